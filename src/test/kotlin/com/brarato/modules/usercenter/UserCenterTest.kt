/*
 * Drives the account-centre screens under Robolectric and checks that each edit reaches the test
 * backend's data. Most tests reach their screen through fromMenu, which goes via the 账户管理 list.
 * They find form rows by title with field, fill them with type, and save through the toolbar's
 * single menu item or a bottom button. They then poll with until, because the save lands in
 * server.data asynchronously. The form takes a value only when its field loses focus, so type must
 * run requestFocus, setText and clearFocus in that order.
 */
package com.brarato.modules.usercenter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.modules.message.ui.activity.MessageSwitchActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.modules.usercenter.ui.activity.MineAboutActivity
import com.brarato.modules.usercenter.ui.activity.MineAccountActivity
import com.brarato.modules.usercenter.ui.activity.MineAccountManagerActivity
import com.brarato.modules.usercenter.ui.activity.MineAptActivity
import com.brarato.modules.usercenter.ui.activity.MineFeedBackActivity
import com.brarato.modules.usercenter.ui.activity.MinePwdManagerActivity
import com.brarato.tools.Host
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.form.lastToast
import com.brarato.ui.widget.BottomButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The account centre (账户管理, 关于我们, 意见反馈) from the quick-entry menu, as 张伟. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class UserCenterTest : AppCase() {

    /**
     * Reads the first entry of server.data's employees array afresh on each call, so a polling
     * loop sees the latest saved fields; the profile and password tests expect their edits to land
     * on this entry.
     */
    private fun me() = server.data.getAsJsonArray("employees")[0].asJsonObject

    /** 账户管理, then its entry [title]. */
    private inline fun <reified A : android.app.Activity> fromMenu(title: String): A {
        // The entry list has to be laid out before click, otherwise its rows do not exist yet as
        // child views and the title cannot be found.
        val menu = Person.openMenu<MineAccountManagerActivity>("账户管理")
        menu.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        menu.click(title)
        // The caller's type argument A is passed on to Person.top as the screen expected after the
        // click.
        return Person.top()
    }

    /** The value field of the form row titled [title]. */
    private fun android.app.Activity.field(title: String): EditText {
        // The form rows can fill in after the screen opens, so this waits for the titled row; the
        // second lookup can then use !! safely because the row was just found.
        until(title) { findViewById<RecyclerView>(R.id.recyclerView).laidOut().withText(title) != null }
        // withText yields the title view; its parent is the row, and the row's elementValue
        // EditText is the input.
        return (findViewById<RecyclerView>(R.id.recyclerView).withText(title)!!.parent as View).findViewById(R.id.elementValue)
    }

    /** Types [text] into the row titled [title]; the form takes it when the field loses focus. */
    private fun android.app.Activity.type(title: String, text: String) = field(title).run {
        // Focus is taken first so that clearFocus is a real focus change; without it the field
        // never loses focus and the form keeps its old value.
        requestFocus()
        setText(text)
        clearFocus()
    }

    @Test
    fun theProfileIsSavedAndAWrongIdNumberIsRefused() {
        val profile = fromMenu<MineAccountActivity>("个人资料")
        assertEquals("zhangwei", profile.field("昵称").text.toString())
        // The seeded id number is kept so it can be typed back after the refused save.
        val seeded = profile.field("证件").text.toString()
        profile.type("昵称", "老张")
        // Five digits fail the id-number check, and the save is refused with a toast before
        // anything reaches the backend's data.
        profile.type("证件", "12345")
        shadowOf(profile).clickMenuItem(R.id.itemSingle)
        assertEquals("请输入正确的身份证号", lastToast())

        profile.type("证件", seeded)
        shadowOf(profile).clickMenuItem(R.id.itemSingle)
        // The second save sends the new nickname, and the test waits for userName on the employee
        // entry to change.
        until("profile held") { me()["userName"].asString == "老张" }
    }

    @Test
    fun theCompanyProfileIsSaved() {
        val apt = fromMenu<MineAptActivity>("公寓资料")
        assertEquals("锦绣公寓", apt.field("公寓品牌").text.toString())
        apt.type("公寓品牌", "锦绣好房")
        shadowOf(apt).clickMenuItem(R.id.itemSingle)
        // The brand typed into the form is expected back as flatName on the company object.
        until("company held") { server.data.getAsJsonObject("company")["flatName"].asString == "锦绣好房" }
    }

    @Test
    fun aNotificationSoundIsSwitchedOn() {
        val switches = fromMenu<MessageSwitchActivity>("新消息通知")
        val list = switches.findViewById<RecyclerView>(R.id.recyclerView)
        until("switches") { list.laidOut().withText("合同提醒") != null }
        // The switch sits in the same row as its title, under elementSwitch.
        val contract = (list.withText("合同提醒")!!.parent as View).findViewById<SwitchCompat>(R.id.elementSwitch)
        assertEquals(false, contract.isChecked)
        contract.performClick()
        // The test expects the contract reminder at index 1 of soundStates, with its status moving
        // to 1 once switched on.
        until("sound held") { server.data.getAsJsonArray("soundStates")[1].asJsonObject["status"].asInt == 1 }
    }

    @Test
    fun theLoginPasswordIsChangedWithTheOldOne() {
        val pwd = fromMenu<MinePwdManagerActivity>("账户安全")
        // 000000 is not the account's password, so the first save is refused with 原密码错误.
        pwd.type("原密码", "000000")
        pwd.type("新密码", "654321")
        pwd.type("确认新密码", "654321")
        val save = pwd.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!
        save.performClick()
        // runCatching makes a failing lastToast count as not yet, so the loop keeps polling until
        // the server's refusal shows.
        until("refused") { runCatching { lastToast() }.getOrNull() == "原密码错误" }
        // 123456 is the account's seeded password, the same one BackendTest logs in with, so the
        // second save goes through.
        pwd.type("原密码", "123456")
        save.performClick()
        until("password held") { me()["password"].asString == "654321" }
    }

    @Test
    fun logoutReturnsToTheLogin() {
        val menu = Person.openMenu<MineAccountManagerActivity>("账户管理")
        menu.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        // 退出登录 opens a confirmation dialog; its positive button performs the logout.
        menu.click("退出登录")
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // After logout the login screen is the one expected on top.
        Person.top<PrimaryLoginActivity>()
    }

    @Test
    fun aboutChecksForAnUpdateAndFeedbackThanks() {
        // 关于我们 is a direct menu entry, not one under 账户管理.
        val about = Person.openMenu<MineAboutActivity>("关于我们")
        about.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        about.click("版本升级")
        until("upgrade dialog") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.titleTxt)?.text?.toString() == "版本更新 7.3.0"
        }
        ShadowDialog.getLatestDialog().dismiss()
        // Finishing the about screen brings the main screen back on top, so Host.topActivity
        // returns it below.
        about.finish()

        val main = Host.topActivity()!!
        main.findViewById<View>(R.id.tabMenu).performClick()
        // tabMenu opens the quick-entry popup, and its content view is reached through the
        // application's latest popup window.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("意见反馈")
        val feedback = Person.top<MineFeedBackActivity>()
        feedback.findViewById<EditText>(R.id.mContentEt).setText("希望增加夜间模式")
        shadowOf(feedback).clickMenuItem(R.id.itemSingle)
        until("thanks") { runCatching { lastToast() }.getOrNull() == "感谢您百忙之中提出您的建议!" }
        // The feedback text is stored as remark on the first feedBacks entry.
        assertEquals("希望增加夜间模式", server.data.getAsJsonArray("feedBacks")[0].asJsonObject["remark"].asString)
    }
}
