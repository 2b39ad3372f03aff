package com.brarato.base.utils

import java.security.MessageDigest

object MD5 {

    /**
     * Lower-case hex of the UTF-8 bytes' MD5.
     */
    @JvmStatic
    fun getMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
