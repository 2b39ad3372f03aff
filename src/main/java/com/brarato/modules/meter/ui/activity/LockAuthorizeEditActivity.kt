/*
 * Form screen that either creates or edits an authorization on one lock. The intent extras pick
 * the mode, the lock id and, when editing, the existing record, and the toolbar title follows the
 * mode. On start it fetches the authorization types for the lock and builds the form from them and
 * the existing record. The bottom button validates the form, adds the lock id, sends an update or
 * add request, and closes the screen on success.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.create.CreateAuthorizeForm
import com.brarato.ui.widget.BottomButton
import io.reactivex.Observable
import okhttp3.ResponseBody

class LockAuthorizeEditActivity : BaseForm2Activity() {

    private val isEdit: Boolean by lazy {
        intent.getBooleanExtra("isEdit", false)
    }

    /**
     * Falls back to 0 when the extra is absent.
     */
    private val lockId: Long by lazy {
        intent.getLongExtra("lockId", 0)
    }

    private val lockData: DeviceLockAuthResponse? by lazy {
        // The safe cast yields null when the extra is missing or of another type, as in add mode.
        intent.getSerializableExtra("lockData") as? DeviceLockAuthResponse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (isEdit) "编辑授权" else "新增授权")
        getLockAuthType()
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.setOnClickListener { confirm() }
    }


    private fun getLockAuthType() {
        val observable = Net.rxRetrofit.create(DeviceService::class.java)
                .lockAuthType(lockId)
        observable.enqueue(
                context = this,
                onSuccess = {
                    CreateAuthorizeForm.create(form, it.data.orEmpty(), isEdit, lockData)
                })
    }

    private fun confirm() {
        // An invalid form sends no request.
        if (form.extIsNotValid()) return
        val values = form.getValues(true)
        // lockId is put into the body values as well as passed as the path argument.
        values["lockId"] = lockId
        val observable: Observable<ResponseBody>

        if (isEdit) {
            observable = Net.rxRetrofit.create(DeviceService::class.java)
                    .updateAuthLock(lockId, lockData?.authId ?: 0, values)
        } else {
            observable = Net.rxRetrofit.create(DeviceService::class.java)
                    .addLockAuth(lockId, values)
        }
        observable.enqueue(
                context = this,
                onSuccess = {
                    showMsg(if (isEdit) "编辑成功" else "授权成功")
                    finish()
                }
        )
    }
}
