/*
 * Holds the result of an upgrade check: flags, change log, version and download URL.
 */
package com.brarato.utils

data class UpgradeInfo(
    val hasNewVersion: Boolean,
    val forceUpgrade: Boolean,
    val changeLog: String,
    val version: String,
    val downloadURL: String
)
