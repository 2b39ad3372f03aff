/*
 * A Retrofit converter factory that answers every response type with the single converter passed
 * to create.
 */
package com.brarato.base.net.converter

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Parses every response body with the one given converter.
 */
class MyGsononverterFactory private constructor(private val converter: Converter<ResponseBody, *>) : Converter.Factory() {

    companion object {
        @JvmStatic
        fun create(converter: Converter<ResponseBody, *>) = MyGsononverterFactory(converter)
    }

    /**
     * Type and annotations are ignored and null is never returned, so factories added after this
     * one never see a response body.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        converter
}
