/*
 * Account-editing screen in an MVP setup. onCreate asks the presenter for user info, and the
 * presenter answers through createForm, which fills a RecyclerView form with avatar, name,
 * nickname, gender, country and ID fields. The single toolbar menu item, retitled to save, hands
 * the whole Form back to the presenter. Country options are read from local LitePal CountryData
 * rows.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.rule.Rule
import com.brarato.modules.usercenter.service.presenter.MineAccountPresenter
import com.brarato.modules.usercenter.service.presenter.view.MineAccountView
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.response.UserInfoZipResponse
import com.brarato.service.image.URLImage
import com.brarato.ui.form.AvatarElement
import com.brarato.ui.form.DividerElement
import org.litepal.LitePal

class MineAccountActivity : BaseMvpActivity<MineAccountView, MineAccountPresenter>(), MineAccountView {
    private val form by lazy {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun buildView(): Int {
        return R.layout.form_layout
    }



    override fun createPresenter(): MineAccountPresenter {
        return MineAccountPresenter(this, this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.title_account))
        // The form stays empty until the presenter calls createForm back.
        getUserInfo()
    }

    private fun getUserInfo() {
        mPresenter.getUserInfo()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)

        // Retitles the first inflated item, and onOptionsItemSelected reacts to R.id.itemSingle.
        val item = menu.getItem(0)
        item.title = "保存"
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemSingle -> {
                submitAccountInfo()
            }
        }
        // Returns true for every item id, so no selection reaches the superclass handler.
        return true
    }

    private fun submitAccountInfo() {
        // Passes the whole Form, whose elements are keyed by names such as firstName, gender and
        // idCard.
        mPresenter.submitAccountInfo(form)
    }

    override fun createForm(userInfoZipResponse: UserInfoZipResponse) {
        val userInfo = userInfoZipResponse.userInfoResponse
        // Element keys name the submitted fields, and the gaps with setDecoration(false) only
        // group rows visually. Gender options are 0 and 1, shown as 女 for 0 and 男 otherwise. An
        // empty or null idCard becomes null, so the field shows its 选填 hint.
        val data: MutableList<Element<*>> = arrayListOf(
            DividerElement.gap().setDecoration(false),
            AvatarElement("photo").setValue(URLImage(userInfo.photo, "", "")).setTitle("头像").setDecoration(false),
            DividerElement.gap().setDecoration(false),
            EditElement.eText("firstName").setHint("真实姓名").setValue(userInfo.firstName).setTitle("姓名"),
            EditElement.eText("userName").setHint("必填").setValue(userInfo.userName).setTitle("昵称"),
            PickerElement.createInstance<Int>("gender")
                .setOptions(listOf(0, 1))
                .setOptionToString { if (it == 0) "女" else "男" }
                .setValue(userInfo.gender)
                .setTitle("性别"),
            PickerElement.createInstance<Int>("country")
                .setOptions(LitePal.findAll(CountryData::class.java).map { it.countryId })
                .setOptionToString {
                    // Runs one query per displayed option. An id with no matching CountryData row
                    // gets an empty label.
                    LitePal.where(
                        "countryId = ?", "$it"
                    ).findFirst(CountryData::class.java)?.countryName ?: ""
                }
                .setValue(userInfo.country)
                .setTitle("国家"),
            EditElement.eText("idCard").setHint("选填")
                .setValue(if (userInfo.idCard.isNullOrEmpty()) null else userInfo.idCard)
                .setTitle("证件").addRule(Rule.idIdentityCard(true))
                .setDecoration(false)
        )
        // Installs the freshly built list as the form's rows.
        form.replaceElements(data)
    }

}
