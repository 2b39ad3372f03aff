/*
 * Carries a single string-to-string map named contactrelationship.
 */
package com.brarato.modules.contract_tenant.bean

data class Relation(val contactrelationship: Map<String, String>)
