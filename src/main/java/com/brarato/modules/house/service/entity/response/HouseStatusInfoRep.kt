package com.brarato.modules.house.service.entity.response

import java.io.Serializable

/**
 * The status panel of a house or room (read by the house detail screen).
 */
class HouseStatusInfoRep : Serializable
