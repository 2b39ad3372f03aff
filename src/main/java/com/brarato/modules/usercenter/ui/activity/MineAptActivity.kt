/*
 * Lets the user view and edit the apartment profile through a form. onCreate asks the presenter
 * for company info, and the presenter calls createForm through MineAptView with the response. That
 * callback fills the form with a brand field, a city picker whose options come from the local
 * LitePal CityData table, and a description area. The Save menu item passes the whole form to the
 * presenter's submitAptInfo, and onDestroy releases the form.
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
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.usercenter.service.presenter.MineAptPresenter
import com.brarato.modules.usercenter.service.presenter.view.MineAptView
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.ui.form.DividerElement
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.litepal.extension.findFirst

class MineAptActivity : BaseMvpActivity<MineAptView, MineAptPresenter>(), MineAptView {

    private val form by lazy {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun createPresenter(): MineAptPresenter {
        return MineAptPresenter(this, this, this)
    }

    override fun buildView(): Int = R.layout.form_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar(getString(R.string.title_apt))

        getCompanyInfo()
    }

    private fun getCompanyInfo() {
        mPresenter.getCompanyInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)

        val item = menu.getItem(0)

        item.title = "保存"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The single menu item is the Save entry titled in onCreateOptionsMenu.
            R.id.itemSingle -> submitAptInfo()
        }
        return true
    }

    private fun submitAptInfo() {
        mPresenter.submitAptInfo(form)
    }


    /**
     * Runs once the company info has loaded, so the form stays empty until then; each call
     * replaces all of the rows.
     */
    override fun createForm(companyInfoResponse: CompanyInfoResponse) {
        val items = arrayListOf(
                DividerElement.gap().setDecoration(false),
                EditElement.eText("flatName")
                        .setHint("必填")
                        .setValue(companyInfoResponse.flatName)
                        .setTitle("公寓品牌"),
                PickerElement.createInstance<String>("cityId")
                        .setOptions(LitePal.findAll<CityData>()
                                .map {
                                    it.cityId
                                })
                        .setOptionToString {
                            // Each time an option is shown, a separate database query looks up its
                            // Chinese name. If no row matches, the label is an empty string.
                            LitePal.where("cityId = ?", it.toString())
                                    .findFirst<CityData>()?.chName.orEmpty()
                        }
                        .setValue(companyInfoResponse.cityId.toString())
                        .setTitle("所在城市")
                        .setDecoration(false),
                DividerElement.gap().setDecoration(false),
                TextAreaElement.createInstance("flatDesc")
                        .setHint("选填")
                        .setValue(companyInfoResponse.flatDesc)
                        .setTitle("公寓简介")
                        .setDecoration(false))

        form.replaceElements(items)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, which lets the form release whatever it holds once the
        // screen is gone.
        form.onDestroy()
    }
}
