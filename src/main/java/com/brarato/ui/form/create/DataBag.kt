/*
 * Groups the house and room ids, the business type, the target form, its host fragment, the
 * contract action, optional rent price and channel data, and three flags that default to true into
 * one immutable value.
 */
package com.brarato.ui.form.create

import com.brarato.enumpackage.ContractActionEnum
import com.brarato.form.helper.Form
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.ui.base.BaseMyFragment

data class DataBag(
    val houseId: Int,
    val roomId: Int,
    val bizType: Int,
    val form: Form,
    val baseMyFragment: BaseMyFragment<*, *>,
    val contractActionEnum: ContractActionEnum,
    val rentPrice: RentPriceResponse?,
    val channels: List<ChannelResponse>?,
    val isOwner: Boolean = true,
    val isPaperContract: Boolean = true,
    val isOnlineContract: Boolean = true
)
