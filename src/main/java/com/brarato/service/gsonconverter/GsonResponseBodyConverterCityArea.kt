package com.brarato.service.gsonconverter

import com.brarato.ext.GsonType
import com.brarato.service.entity.response.CityAreaResponse
import com.brarato.service.entity.response.CityAreaResponse.CityBean
import com.brarato.service.entity.response.CityAreaResponse.CityBean.CityAreaBean
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Reads the areas list response, a JSON object keyed by city id whose values are that city's
 * areas, each with its roads ({"<cityId>":[{"id","name","distinctList":[{"id","name"}]}]}), into
 * CityAreaResponse's list of cities.
 */
class GsonResponseBodyConverterCityArea : Converter<ResponseBody, CityAreaResponse> {

    private val gson = Gson()

    override fun convert(value: ResponseBody): CityAreaResponse = value.use {
        val json = JsonParser.parseString(it.string()).asJsonObject
        val type = GsonType(ArrayList::class.java, arrayOf(CityAreaBean::class.java))
        CityAreaResponse().apply {
            city = json.entrySet()
                .filter { (_, areas) -> areas.isJsonArray }
                .map { (cityId, areas) -> CityBean(cityId, gson.fromJson<List<CityAreaBean>>(areas, type)) }
        }
    }
}
