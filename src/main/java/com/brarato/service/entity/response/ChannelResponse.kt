/*
 * A mutable, Serializable channel description whose fields are all settable after construction.
 */
package com.brarato.service.entity.response

import java.io.Serializable

/**
 * 渠道信息
 */

class ChannelResponse : Serializable {

    /**
     * Non-null fields start as an empty string or 0, so a fresh instance never has a null name or
     * title.
     */
    var channelName: String = ""
    var onlineFlag: Int = 0
    var channelType: Int = 0
    var desc: String? = null
    /**
     * discount is nullable but starts at 0f rather than null.
     */
    var discount: Float? = 0f

    var enabled: Int = 0

    var title: String = ""

    var tag: String? = null
    var messages: List<String>? = null
    var type: Int = 0
    var published: Int = 0
}
