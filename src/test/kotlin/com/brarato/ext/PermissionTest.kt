package com.brarato.ext

import android.view.ViewGroup
import android.widget.TextView
import com.brarato.R
import com.brarato.base.context.AppProvider
import com.brarato.base.net.Net
import com.brarato.base.utils.ObjectWriter
import com.brarato.common.UserManager
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.ui.activity.login.model.LoginModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** hasPermission answers from the permission list that UserManager caches after a login. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest : AppCase() {

    private fun loginAndRefresh(phone: String, password: String) {
        ObjectWriter.delete(AppProvider.context, "obj_permissionCodes")
        val user = Net.createRx<LoginService>().login(mapOf("mobilePhone" to phone, "password" to password)).blockingFirst()
        LoginModel().saveUser(user)
        UserManager.getInstance().refreshRequests()
        Host.settleUntil(5000) { ObjectWriter.read(AppProvider.context, "obj_permissionCodes") != null }
    }

    @Test
    fun theCachedCodesDecideAndADeniedActionShowsItsMessage() {
        loginAndRefresh("13800000004", "654321")
        assertTrue(hasPermission("REPAIR_C"))
        assertFalse(hasPermission("WALLET_C"))

        var ran = false
        hasPermission("WALLET_C", R.string.no_permission) { ran = true }
        assertFalse(ran)
        val toast = (ShadowToast.getLatestToast().view as ViewGroup).getChildAt(0) as TextView
        assertEquals("暂无权限，如有需要请联系管理员", toast.text.toString())
        hasPermission("REPAIR_C", R.string.no_permission) { ran = true }
        assertTrue(ran)

        // "SUPER" grants every code
        loginAndRefresh("13800000001", "123456")
        assertTrue(hasPermission("WALLET_C"))
    }
}
