package com.brarato.modules.message.data.response

/**
 * How many unread messages one message channel holds.
 */
data class MsgCountResponse(
    var msgType: Int = 0,
    var count: Int = 0
)
