/*
 * Parses the body once into a JsonObject and fills a new SettingsListResponse key by key through
 * the private list helper. Each named key maps to one field. When list returns null for a key, the
 * let skips the assignment and the field keeps its initial value. Keys not named here are ignored.
 */
package com.brarato.service.gsonconverter

import com.brarato.ext.GsonType
import com.brarato.service.entity.response.SettingsListResponse
import com.brarato.service.entity.response.SettingsListResponse.*
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Reads the settings lists response, a JSON object with one list per requested type, e.g.
 * {"bank":[{"id":"…","name":"工商银行"}],"citylist":[…]}, into SettingsListResponse, whose fields
 * are named otherwise. Types not in the response stay null.
 */
class GsonResponseBodyConverterSettingsList : Converter<ResponseBody, SettingsListResponse> {

    /**
     * One Gson instance per converter, reused for every list it reads.
     */
    private val gson = Gson()

    /**
     * value.use closes the body even when parsing throws. A body that is not a JSON object makes
     * asJsonObject throw, and that error reaches the caller.
     */
    override fun convert(value: ResponseBody): SettingsListResponse = value.use {
        val json = JsonParser.parseString(it.string()).asJsonObject
        SettingsListResponse().apply {
            // Keys and field names differ ("bank" fills banklist, "country" fills countrylist), so
            // each new list needs its own line here.
            json.list("bank", BanklistBean::class.java)?.let { l -> banklist = l }
            json.list("citylist", CitylistBean::class.java)?.let { l -> citylist = l }
            json.list("country", CountryListBean::class.java)?.let { l -> countrylist = l }
            json.list("job", JobListBean::class.java)?.let { l -> jobList = l }
            json.list("idcardtypes", IDcarTypeListBean::class.java)?.let { l -> idcardTypeList = l }
            json.list("potentialflatmatetype", FlatmateTypeListBean::class.java)?.let { l -> flatmateTypeList = l }
            json.list("demandhousetype", DemandHouseTypeListBean::class.java)?.let { l -> demandHouseTypeList = l }
            json.list("demandpoint", DemandPointListBean::class.java)?.let { l -> demandPointList = l }
            json.list("orientation", OrientationListBean::class.java)?.let { l -> orientationList = l }
            json.list("roomtype", RoomTypeListBean::class.java)?.let { l -> roomTypeList = l }
            json.list("livingcosttypelist", LivingCostTypeBean::class.java)?.let { l -> livingCostTypeBeans = l }
            json.list("potentialhousemodel", HouseModelBean::class.java)?.let { l -> houseModelList = l }
            json.list("potentialhousestate", HouseStateBean::class.java)?.let { l -> houseStateList = l }
            json.list("channel", ChannelBean::class.java)?.let { l -> channelBeanList = l }
            json.list("config", ConfigBean::class.java)?.let { l -> configList = l }
            json.list("contactrelationship", RelationBean::class.java)?.let { l -> relationBeanList = l }
            json.list("contags", ContractTagBean::class.java)?.let { l -> contractTagList = l }
            json.list("aptfeature", AptfeatureBean::class.java)?.let { l -> aptfeatureBeans = l }
            json.list("amenity", AmenityBean::class.java)?.let { l -> amenityBeans = l }
            json.list("actiontypes", ActionTypesBean::class.java)?.let { l -> actiontypesBeans = l }
        }
    }

    private fun <T> JsonObject.list(key: String, type: Class<T>): List<T>? {
        // get returns null for a missing key, and takeIf turns a non-array value, such as a JSON
        // null or an object, into null too; both end in return null.
        val array = get(key)?.takeIf { it.isJsonArray } ?: return null
        // GsonType pairs ArrayList with the element class, so the array is read as a list of type.
        return gson.fromJson(array, GsonType(ArrayList::class.java, arrayOf(type)))
    }
}
