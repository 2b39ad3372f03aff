package com.brarato.ext

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A generic type for Gson, e.g. GsonType(ArrayList::class.java, arrayOf(URLImage::class.java))
 * stands for ArrayList<URLImage>.
 */
class GsonType(private val raw: Class<*>, private val args: Array<Type>) : ParameterizedType {

    /** One type argument: `GsonType(ArrayList::class.java, Meter::class.java)`. */
    constructor(raw: Class<*>, arg: Type) : this(raw, arrayOf(arg))

    override fun getRawType(): Type = raw

    override fun getActualTypeArguments(): Array<Type> = args

    override fun getOwnerType(): Type? = null
}
