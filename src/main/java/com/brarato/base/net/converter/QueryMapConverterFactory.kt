package com.brarato.base.net.converter

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Values of @Query, @QueryMap, @Field, @FieldMap and @Path: strings, numbers, booleans and enums
 * as their text, anything else (lists, maps, beans) as its JSON.
 */
class QueryMapConverterFactory : Converter.Factory() {

    private val gson = Gson()

    override fun stringConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, String> =
        Converter<Any?, String> { value ->
            when (value) {
                null -> ""
                is CharSequence, is Number, is Boolean, is Char, is Enum<*> -> value.toString()
                else -> gson.toJson(value)
            }
        }
}
