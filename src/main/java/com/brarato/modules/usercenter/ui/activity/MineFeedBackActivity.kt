/*
 * Provides a feedback screen with one text field. Tapping the surrounding layout or pressing Back
 * hides the keyboard. The Submit menu item sends the current user id and the typed text through
 * UserService.feedBack, and the enqueue callback shows a thank-you message.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showMsg
import com.brarato.modules.usercenter.service.api.UserService
import kotlinx.android.synthetic.main.activity_feed_back.*

class MineFeedBackActivity : BaseActivity() {
    override fun buildView(): Int = R.layout.activity_feed_back


    /** 视图创建之后处理逻辑的方法 **/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar(getString(R.string.title_feed_back))
        initView()
    }


    private fun initView() {
        // Makes the cursor of the text field follow the app's theme colour.
        mContentEt.setCursorThemeColor()
        mWhole.setOnClickListener {
            KeyBoardUtils.closeKeyboard(this@MineFeedBackActivity, mContentEt)

        }
    }


    override fun onBackPressed() {
        // The keyboard is closed before super.onBackPressed, while the field is still attached to
        // the window.
        KeyBoardUtils.closeKeyboard(this@MineFeedBackActivity, mContentEt)
        super.onBackPressed()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)

        val item = menu.getItem(0)

        item.title = "提交"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The single menu item is Submit.
            R.id.itemSingle -> submit()
        }
        return true
    }

    /** Sends the typed text as the user's feedback; the thanks show when the server has it. */
    private fun submit() {
        // The text goes out exactly as typed, so an empty field is sent too. The user id is
        // converted to a string for the request.
        Net.createRx<UserService>().feedBack(UserCache.getUserId().toString(), mContentEt.text.toString())
            .enqueue(this) { showMsg("感谢您百忙之中提出您的建议!") }
    }
}
