/*
 * Loads the user's personal and company records to build the account form, and submits edits to
 * it. getUserInfo fetches both records inside the activity's loading block and passes them
 * together to the view. submitAccountInfo validates the form, uploads a newly picked photo, then
 * sends the values. On success it stores the returned user, notifies Flutter and closes the
 * screen.
 */
package com.brarato.modules.usercenter.service.presenter

import android.app.Activity
import android.content.Context

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.modules.usercenter.service.presenter.view.MineAccountView
import com.brarato.service.entity.response.User
import com.brarato.service.entity.response.UserInfoZipResponse
import com.brarato.service.image.Image
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage
import com.brarato.ui.activity.login.model.LoginModel

/**
 * The context must be a BaseActivity, because every request runs through its loading extension and
 * the success path finishes it; any other Context fails the cast.
 */
class MineAccountPresenter(
        private val mContext: Context,
        private val mView: MineAccountView,
        provider: LifecycleProvider<*>
) : BasePresenter<MineAccountView>(provider) {

    fun getUserInfo() {
        (mContext as BaseActivity).loading {
            val userInfo = Net.jsonRetrofit.create(UserService::class.java).userInfo()
            val companyInfo = Net.jsonRetrofit.create(UserService::class.java).companyInfo()
            mView.createForm(UserInfoZipResponse(userInfo, companyInfo))
        }
    }

    fun submitAccountInfo(form: Form) {
        if (form.extIsNotValid()) return
        val value = form.getValues(false)
        submit(value)
    }

    private fun submit(value: HashMap<String, Any?>) {
        (mContext as BaseActivity).loading {

            // The upload must finish first so that the map sent to reviseUseInfo holds the server
            // name rather than the local Image; if "photo" is not an Image, nothing is uploaded
            // and the value is sent as it is.
            uploadFormImage("photo", "user_photo", value)
            val user = Net.jsonRetrofit.create(UserService::class.java).reviseUseInfo(value)

            submitSucceed(user)
        }
    }

    // Uploads a locally picked image and replaces it in the values with the server-side name.
    suspend fun uploadFormImage(tag: String, prefix: String, values: MutableMap<String, Any?>) {

        (values[tag] as? Image)?.also {

            val serverImages = ImageManager.uploadAsync(prefix, listOf(it))

            // Only one image is uploaded, so index 0 is its result; a null name throws here, which
            // stops submit before the profile request.
            values[tag] = (serverImages[0] as ServerImage).name!!
        }

    }

    private fun submitSucceed(it: User) {

        // Stores the user returned by the server rather than the submitted values, so the saved
        // data matches what the server accepted.
        LoginModel().saveUser(it)
        notifyFlutter(NotificationKey.UpdateHeadPhoto)
        showMsg("修改成功")
        (mContext as Activity).finish()
    }
}
