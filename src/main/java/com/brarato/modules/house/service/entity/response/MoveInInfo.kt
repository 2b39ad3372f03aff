package com.brarato.modules.house.service.entity.response

/**
 * 房间详情-已办理入住
 */
class MoveInInfo (
    val contractId: Int,
    val userName: String,
    val rentStart: String,
    val rentEnd: String,
    val hasMoveIn: Boolean = false
)
