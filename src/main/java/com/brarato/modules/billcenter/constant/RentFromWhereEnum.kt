package com.brarato.modules.billcenter.constant

/**
 * Where a check-out settlement comes from: CHECK settles a bill (结账), RENT_CHECK ends the
 * rent (退租).
 */
enum class RentFromWhereEnum {
    CHECK,
    RENT_CHECK
}
