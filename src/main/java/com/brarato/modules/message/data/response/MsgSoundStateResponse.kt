/*
 * Holds one sound state entry: a status code and its template id.
 */
package com.brarato.modules.message.data.response

data class MsgSoundStateResponse(
    val status: Int,
    val templateId: Int,
)
