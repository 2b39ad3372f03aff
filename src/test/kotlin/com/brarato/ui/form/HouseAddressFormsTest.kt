package com.brarato.ui.form

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.common.UserManager
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.login.model.LoginModel
import com.brarato.ui.form.create.CreateBuildAddressDetailForm
import com.brarato.ui.widget.BranchDialog
import com.brarato.ui.widget.filterBranch.DepartmentBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The address part of a new building (CreateBuildAddressDetailForm) with the house's department
 * and keeper (DepartElements, BranchPickerElement), on the company's data from the backend.
 */
@RunWith(RobolectricTestRunner::class)
class HouseAddressFormsTest : FormCase() {

    @Before
    fun logIn() {
        Backend.start()
        // 李娜, of 租赁一部, post 管家
        val user = Net.createRx<LoginService>().login(mapOf("mobilePhone" to "13800000004", "password" to "654321")).blockingFirst()
        LoginModel().saveUser(user)
        UserManager.getInstance().refreshRequests()
        fun loaded() = UserManager.getInstance().preference != null && UserManager.getInstance().departLevelWithNoLimit.isNotEmpty() &&
            UserManager.getInstance().postEmployees.isNotEmpty() && LitePal.findAll(CityAreaRoadData::class.java).size == 3
        assertTrue("company data", Host.settleUntil { loaded() })
    }

    @After
    fun stop() = Backend.stop()

    private fun dialogRow(text: String): View {
        fun View.find(): View? = when {
            this is TextView && this.text.toString() == text && isShown -> this
            this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find() }
            else -> null
        }
        return ShadowDialog.getLatestDialog().window!!.decorView.find()!!
    }

    /** Taps a row of the open branch dialog (its list item, the row's parent). */
    private fun tapBranch(name: String) {
        (dialogRow(name).parent as View).performClick()
        layout()
    }

    @Test
    fun aBuildingTakesTheCitysAreasAndTheUsersDepartmentAndKeeper() {
        CreateBuildAddressDetailForm.create(form)
        layout()
        // 李娜's own department and post, from the company tree
        val department = form.getElementByTag("department")!!.value as DepartmentBean
        assertEquals("102" to "总部/租赁一部", department.id to text(row("department"), R.id.elementValue))
        assertEquals("李娜", text(row("lendHouseUserId"), R.id.elementValue))
        assertEquals(listOf("请选择房源所在商圈", "请填写公寓名", "请填写地址"), form.isValidForm())

        // choosing the city sets its first area and road
        row("cityId").performClick()
        pick(0)
        assertEquals("西湖区 文三路", text(row("ELEMENT_BUSINESS"), R.id.elementValue))
        val values = form.getValues(false)
        assertEquals(listOf("330100", "330106", "33010601", "102", "4"),
            listOf("cityId", "townId", "districtId", "department", "lendHouseUserId").map { values[it] })
    }

    @Test
    fun theBranchDialogTakesOnlyALastLevelDepartment() {
        CreateBuildAddressDetailForm.create(form)
        layout()
        row("department").performClick()
        layout()
        val dialog = ShadowDialog.getLatestDialog() as BranchDialog
        tapBranch("总部")
        // 总部 heads departments: not a last level
        dialogRow("确定").performClick()
        assertEquals("请选择最后一级部门或个人", lastToast())
        assertTrue(dialog.isShowing)

        // below 总部: its 不限, its two departments and 张伟, who works in it
        assertTrue(listOf("不限", "租赁一部", "租赁二部", "张伟").all { dialogRow(it).isShown })
        // its 不限 is picked on this level: one 上一级 is back at the top, where 总部 is the one row
        tapBranch("不限")
        dialogRow("上一级").performClick()
        layout()
        val top = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(1, top.childCount)
        top.getChildAt(0).performClick()
        layout()
        tapBranch("租赁二部")
        dialogRow("确定").performClick()
        layout()
        assertFalse(dialog.isShowing)
        assertEquals("103", (form.getElementByTag("department")!!.value as DepartmentBean).id)
        assertEquals("总部/租赁二部", text(row("department"), R.id.elementValue))
    }
}
