/*
 * A Serializable holder of a payment flag and rent entries.
 */
package com.brarato.service.entity.bean

import com.brarato.service.entity.response.RentResponse

import java.io.Serializable

/**
 * Serializing this also requires every PrListBean to be Serializable.
 */
class RentInfoBean(var hasPay: Int = -1,
                   var prListBeans: List<RentResponse.PrListBean>? = null) : Serializable
