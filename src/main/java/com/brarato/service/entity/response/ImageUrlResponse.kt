/*
 * Pair of the full image URL and the full original-image URL, both non-null.
 */
package com.brarato.service.entity.response

data class ImageUrlResponse(val imageUrlFull: String, val imageOriginUrlFull: String)
