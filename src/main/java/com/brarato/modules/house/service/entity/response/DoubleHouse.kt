/*
 * Pairs two house items; item2 may be null, and both can be reassigned.
 */
package com.brarato.modules.house.service.entity.response

data class DoubleHouse(var item1: HouseItemRep, var item2: HouseItemRep?)
