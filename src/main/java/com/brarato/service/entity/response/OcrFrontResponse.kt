/*
 * Wraps the mutable list of Output entries that make up one result.
 */
package com.brarato.service.entity.response

class OcrFrontResponse(
        val outputs: ArrayList<Output>
)
