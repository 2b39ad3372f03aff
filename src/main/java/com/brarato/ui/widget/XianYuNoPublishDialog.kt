/*
 * Shows a fixed notice dialog: it inflates its layout, rounds the top container, gives the
 * acknowledge button a rounded background in the theme's primary color, and dismisses itself when
 * that button is tapped.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setCorner

class XianYuNoPublishDialog(context: Context) : BaseDialog(context) {

    /**
     * The non-null assertion makes a missing view id throw right away instead of returning null.
     */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xianyu_no_published_dialog)

        val rc = findViewById<RelativeLayout>(R.id.rc_top)
        rc.setCorner(4f)
        val btn = findViewById<Button>(R.id.btn_I_know)
        btn.background = ResourceUtil.createShapeDrawable(null,null,4f,null,0,ThemeCache.primary)

        findViewById<Button>(R.id.btn_I_know).setOnClickListener {
            dismiss()
        }

    }

}
