/*
 * Holds one serializable price row: nullable price and amount, type codes, and from and to text.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

data class ScattCon(var price: Float?,//价格
                    val scattMergeType: Int?,
                    val scattType: Int,
                    val from: String,
                    val to: String,
                    var amount: Float?
) : Serializable
