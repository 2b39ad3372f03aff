/*
 * Lists the shown ReceTypeListBean options for owners or non-owners from the user's stored
 * preference and sets defaultType along the way.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.common.UserManager
import com.brarato.service.entity.response.PreferencesResponse

class ReceiveType {
    private val typeList = UserManager.getInstance().preference?.receType

    var defaultType: PreferencesResponse.ReceTypeListBean? = null

    fun getOptions(isOwner: Boolean): List<PreferencesResponse.ReceTypeListBean> {
        val options = arrayListOf<PreferencesResponse.ReceTypeListBean>()

        val list = if (isOwner) {
            typeList?.flReceTypeList
        } else {
            typeList?.fmReceTypeList
        }
        //isShow是否显示
        //isHobby是否选中，未选中时默认取第一项
        list?.forEach {
            if (it.isShow) options += it
            // If several items have isHobby set, the last one wins, and it becomes the default
            // even when isShow is false.
            if (it.isHobby) this.defaultType = it
        }
        // A defaultType from an earlier call is kept, because this field is never cleared; with no
        // options it stays null.
        if (defaultType == null) {
            defaultType = options.firstOrNull()
        }
        return options
    }
}
