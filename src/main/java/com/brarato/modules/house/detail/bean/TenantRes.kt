package com.brarato.modules.house.detail.bean

import java.io.Serializable

/**
 * The tenant living in a house, as house details carry it.
 */
class TenantRes : Serializable
