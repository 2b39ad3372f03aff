package com.brarato.modules.promotion.data.response

/**
 * A store card to share: agentType 1 is the apartment's store (titled flatName), else the agent's
 * own (titled firstName).
 */
class ShareStoreInfo(
    val agentType: Int = 0,
    val agentId: Int = 0,
    val flatName: String? = null,
    val firstName: String? = null,
    val shareImgUrl: String? = null
)

/**
 * An answer that carries one object.
 */
class ShareStoreInfoResponse(val data: ShareStoreInfo)
