package com.brarato.modules.message.data.response

/**
 * A message of the message centre; status 1 is unread, 0 read.
 */
data class MsgItemResponse(
    var id: Int = 0,
    var msgTitle: String? = null,
    var msgContent: String? = null,
    var pushTime: String? = null,
    var status: Int = 0
)
