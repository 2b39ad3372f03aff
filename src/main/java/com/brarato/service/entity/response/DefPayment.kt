package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A payment that falls short: how much (diff) of which fee type.
 */
class DefPayment(val diff: Double, val typeId: Int) : Serializable
