/*
 * Pairs the parsed card details with the photo file they came from.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.service.entity.response.OutputInfo
import java.io.File

data class OcrResult(
    val info: OutputInfo,
    val file: File
)
