/*
 * The picture list arrives under "images" and each address is wrapped in an ImageSelectBean. The
 * grid adapter gets that shared list together with the limit, and the confirm button later reads
 * the isSelected and selectedIndex fields back from the same beans.
 */
package com.brarato.modules.house.share.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.modules.house.share.service.entity.ImageSelectBean
import com.brarato.modules.house.share.ui.adapter.EditShareImageAdapter

/**
 * 编辑海报图片：pick up to imageSize of the house's pictures ("images"), in order; "确定" hands their
 * addresses back as "imageUrl".
 */
class EditImageActivity : BaseActivity() {

    /**
     * Falls back to 4 when the caller passes no limit.
     */
    private val limit by lazy { intent.getIntExtra("imageSize", 4) }
    /**
     * Tries a String array first, then an ArrayList of String, then any Serializable list, keeping
     * only its strings. If none is present the grid is empty.
     */
    private val images by lazy {
        intent.getStringArrayExtra("images")?.toList()
            ?: intent.getStringArrayListExtra("images")
            ?: (intent.getSerializableExtra("images") as? List<*>)?.filterIsInstance<String>()
            ?: emptyList()
    }
    private val data = mutableListOf<ImageSelectBean>()

    override fun buildView(): Int = R.layout.activity_edit_image

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("选择图片")
        images.forEach { data.add(ImageSelectBean(it)) }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = EditShareImageAdapter(data, limit)
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Returned in picking order: beans with selectedIndex 2 and 1 come back as the
            // first-picked, then the second.
            val picked = data.filter { it.isSelected }.sortedBy { it.selectedIndex }.map { it.image }
            // With nothing picked, an error is shown and the screen stays open with no result set.
            if (picked.isEmpty()) {
                showError("请选择图片")
                return@setOnClickListener
            }
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("imageUrl", ArrayList(picked)))
            finish()
        }
    }
}
