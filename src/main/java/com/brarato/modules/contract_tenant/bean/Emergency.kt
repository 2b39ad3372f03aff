/*
 * Serializable emergency contact whose equality and hash depend only on the mobile number, so name
 * and relationship fields are ignored.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

data class Emergency(
        var contactMobile1: String?,
        var contactName1: String?,
        var relationship: String?,
        var contactRelationship1: Int): Serializable {

    // Two contacts are the same when their mobile numbers match.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Emergency

        if (contactMobile1 != other.contactMobile1) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes only the mobile number to stay consistent with equals; a null number hashes to 0,
        // and two contacts with null numbers compare equal.
        return contactMobile1?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Emergency(contactMobile1=$contactMobile1, contactName1=$contactName1, relationship=$relationship, contactRelationship1=$contactRelationship1)"
    }
}
