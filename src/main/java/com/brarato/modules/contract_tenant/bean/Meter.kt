/*
 * Meter is both the meter record and its own Gson deserializer: the JsonAdapter annotation points
 * Gson at this class, and deserialize fills a new instance field by field from a JSON object.
 * Numeric fields the helpers return null for fall back to 0, and a blank alias is derived from the
 * type code. Images are parsed separately, so a failure there cannot lose the other fields.
 */
package com.brarato.modules.contract_tenant.bean

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.brarato.ext.GsonType
import com.brarato.ext.getFloat
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.service.image.ServerImage
import java.io.Serializable
import java.lang.reflect.Type

/**
 * 该资源下的表信息
 */
@JsonAdapter(Meter::class)
class Meter : JsonDeserializer<Meter>, Serializable {

    /**
     * 表别名id
     */
    var typeId: Int = 0
    /**
     * 智能表0不是 1是
     */
    var inteligentFlag: Int = 0

    // 收费表读数
    var feeMeter: Float? = null

    //共用类型  0是单独 1共用
    var commonType: Int = 0

    /***** 租客建档  */

    //智能表 出厂编号
    var remark: String? = null

    //水电表1冷水 2电表 3燃气 4热水
    var type: Int = 0

    /****** 业务缴纳费用单独需要的字段  */

    // 水电表id
    var meterId: Int = 0

    //支付模式   支付模式 0预付费 1后付费
    var paymentMode: Int = 0

    //仪表图片
    var images: List<ServerImage>? = null

    /**
     * 表别名
     */
    var meterTypeName: String = ""

    /**
     * Only paymentMode 0 yields the prepaid label; 1 or any other value reads as postpaid.
     */
    val desc: String
        get() = if (paymentMode == 0) "预付费" else "后付费"

    /**
     * Only a flag of exactly 1 counts as smart.
     */
    val isSmart: Boolean
        get() = inteligentFlag == 1

    //0是单独 1共用
    val isCommon: Boolean
        get() = commonType == 1

    val isPrePay: Boolean
        get() = paymentMode == 0

    /**
     * 自定义反序列化
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Meter {

        // A fresh instance is returned because the instance Gson creates for the annotation serves
        // only as the adapter.
        val meter = Meter()

        val jsonObject = json.asJsonObject

        //表别名
        meter.meterTypeName = jsonObject.getString("meterTypeName") ?: ""

        //0是单独 1共用
        meter.commonType = jsonObject.getInt("commonType") ?: 0

        //表id
        meter.meterId = jsonObject.getInt("meterId") ?: 0

        //智能表 1是 0否
        meter.inteligentFlag = jsonObject.getInt("inteligentFlag") ?: 0

        //默认表读数
        meter.feeMeter = jsonObject.getFloat("feeMeter")

        //支付模式 0预付费1后付费
        meter.paymentMode = jsonObject.getInt("paymentMode") ?: 0

        //后台存储类型 1水表2电表3燃气表4热水表
        meter.type = jsonObject.getInt("type") ?: 0

        //表型号id
        meter.typeId = jsonObject.getInt("typeId") ?: 0

        //智能表出厂编号
        meter.remark = jsonObject.getString("remark")

        //表别名
        if (meter.meterTypeName.isEmpty()) {
            // For example, type 3 with no alias gives 燃气表; an unknown type keeps the empty string.
            meter.meterTypeName = when (meter.type) {
                1 -> "冷水表"
                2 -> "电表"
                3 -> "燃气表"
                4 -> "热水表"
                else -> ""
            }
        }

        // Only image parsing is guarded, so bad image data leaves images null while the other
        // fields stay set.
        try {

            //表图
            jsonObject.get("images")?.run {
                if (!isJsonNull) {
                    // Images may arrive as a real JSON array, which is serialized back to text
                    // here, or as a string holding JSON text.
                    var images = if (isJsonArray) toString() else asString
                    if (images.isNotEmpty()) meter.images = Gson().fromJson<ArrayList<ServerImage>>(
                            images,
                            GsonType(ArrayList::class.java, arrayOf(ServerImage::class.java))
                    )
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return meter
    }
}
