/*
 * View contract that receives a UserInfoZipResponse, from which the implementing screen builds its
 * account form.
 */
package com.brarato.modules.usercenter.service.presenter.view

import com.brarato.service.entity.response.UserInfoZipResponse

interface MineAccountView {
    fun createForm(userInfoZipResponse: UserInfoZipResponse)
}
