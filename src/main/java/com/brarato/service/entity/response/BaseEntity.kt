/*
 * A generic response envelope with an error code, a message and an optional item list.
 */
package com.brarato.service.entity.response

import java.util.ArrayList

/**
 * data is nullable, so callers must handle null.
 */
class BaseEntity<T>(val errorCode: String,
                    val message: String,
                    val data: ArrayList<T>?)
