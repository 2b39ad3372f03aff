package com.brarato.ui.activity.login.model

import android.app.Activity
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.common.UserManager
import com.brarato.service.entity.response.User
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import org.jetbrains.anko.startActivity

class LoginModel {

    /**
     * Keeps the user in UserCache. The token of an approved or demo account goes to UserCache; that
     * of an account still waiting for approval to UserTempCache, as the splash expects. A user
     * without a token (a profile change) keeps the token there is.
     */
    fun saveUser(user: User) {
        if (user.activityFlag == 1 || user.isDemo) {
            UserCache.saveToken(user.token)
        } else {
            UserTempCache.saveToken(user.token)
        }
        UserTempCache.saveActivityFlag(user.activityFlag)
        UserCache.setDemo(user.isDemo)
        UserCache.setUserId(user.userId)
        UserCache.setCompanyId(user.companyId)
        UserCache.setEmployeeId(user.employeeId)
        UserCache.setSuperFlag(user.superFlag)
        UserCache.setPhoto(user.photo)
        UserCache.setUserName(user.userName)
        UserCache.setUserPhone(user.mobilePhone)
    }

    /**
     * After a login, goes on as the splash does: an approved or demo account gets its data
     * refreshed and the main screen; one waiting for approval the waiting page.
     */
    fun enter(activity: Activity) {
        if (UserCache.isDemo() || UserTempCache.getActivityFlag() == 1) {
            UserManager.getInstance().refreshRequests()
            activity.startActivity<MainActivity>()
        } else {
            activity.startActivity<RegisterWaitingActivity>()
        }
        activity.finish()
    }
}
