/*
 * Contract a presenter drives for a verification-code screen: it pushes countdown progress,
 * picture-code dialog state and image, error text, which of four account flows is shown, and a
 * session string.
 */
package com.brarato.modules.usercenter.service.presenter.view

import android.graphics.Bitmap

interface MessageCodeCheckView {


    /**
     * 更新显示的倒计时数字
     */
    fun showTimeTick(millisUntilFinished: Long)

    /**
     * 倒计时完成
     */
    fun showTimeFinish()

    fun showDialogPicCode()

    fun dismissDialogPicCode()

    fun showErrorDialog(message: String)

    fun showPicCode(body: Bitmap)


    fun showCurrentLogin()
    fun showCurrentRegister()
    fun showCurrentForgetPsw()
    fun showCurrentBindPhone()

    fun hideKeyBoard()

    fun resultSession(session: String)

}
