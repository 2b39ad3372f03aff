/*
 * Holds identity document data for a form field and converts it to and from server shape. The
 * constructors fill it from a raw map or from three response types, resolving the numeric document
 * type through a LitePal lookup. setAuth overwrites the fields from a flatmate response. toServer
 * builds the outgoing map and derives gender and birthday from the number for one document type.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.StringUtils
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.helper.FormValue
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.EditFlatmate
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.image.Image
import com.brarato.service.image.URLImage
import org.litepal.LitePal
import java.io.Serializable
import java.util.Date

class CredentialValue : FormValue, Serializable {

    // 证件类型
    var idcardTypeData: IdCardTypeData?= null
    // 证件号码
    var idNum: String? = null
    // 证件图片
    var certifsImages: List<Image>? = null
    // 性别
    var gender: Int? = null

    /**
     * Set only by setAuth. It is neither sent by toServer nor counted by isNull.
     */
    var isAuth = false
    var birthday: Date? = null


    constructor() {

    }

    constructor(idNum: String?, birthday: Date?, certifsImages: List<Image>?, gender: Int?) {
        this.idNum = idNum
        this.birthday = birthday
        this.certifsImages = certifsImages
        this.gender = gender
    }

    /**
     * Casts are unchecked, so a present value of the wrong type throws ClassCastException. The
     * image list is the exception: it becomes null if any element is not an Image.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(serverValue: Map<String, Any?>?) {
        serverValue?.let {
            idcardTypeData = serverValue["idNumType"]?.let { it as IdCardTypeData }
            idNum = serverValue["idNum"]?.let { it as String }
            birthday =serverValue["birthday"]?.let { (it as String).toDate() }
            certifsImages = serverValue["certifsImages"]?.let {
                if (it is List<*>) {
                    kotlin.runCatching { it.map { item -> item as Image } }.getOrNull()
                } else {
                    null
                }
            }
            gender = serverValue["gender"]?.let { it as Int }
        }
    }

    constructor(p: ContractPersonResponse): this(
        idNum = p.idNum,
        birthday = null,
        certifsImages = p.serverImage,
        gender = p.gender
    ) {
        setIdData(p.idNumType)
        birthday = p.birthday?.toDate()
    }

    constructor(p: EditFlatmate): this(
        idNum = p.idNum,
        birthday = null,
        certifsImages = null,
        gender = p.gender
    ) {
        // The image list is never null on this path, only empty when the source has no images.
        // Each URL is wrapped in a URLImage with blank keys.
        val certifs = arrayListOf<Image>()
        p.certifsImages?.forEach {image ->
            certifs.add(URLImage(url= image.url, localKey = "", thumbKey = ""))
        }
        certifsImages = certifs
        setIdData(p.idNumType)
        birthday = p.birthday.toDate()
    }

    /**
     * Gender and images stay null on this path.
     */
    constructor(p: FlatmateResponse) {
        p.idNumType?.let { setIdData(it) }
        if (EmptyUtils.isNotEmpty(p?.birthday)) {
            birthday = p?.birthday?.toDate()
        }
        p.idNum?.let { idNum= it; }
    }

    fun isNull(): Boolean {

        // True only when all five data fields are empty. An empty image list counts as empty.
        return if (idcardTypeData == null && EmptyUtils.isEmpty(idNum) && birthday == null && certifsImages.isNullOrEmpty() && gender == null) true else false
    }

    /**
     * Birthday, gender and number are overwritten even with null. The document type keeps its old
     * value when the response has none. isAuth is true only when authBinding is 1.
     */
    fun setAuth(flatmate: FlatmateResponse) {
        birthday = flatmate.birthday?.toDate()
        gender = flatmate.gender
        idNum = flatmate.idNum
        isAuth = flatmate.authBinding?.let {
             it == 1
        } ?: false
        flatmate.idNumType?.let { setIdData(it) }
    }

    private fun setIdData(idNumType: Int) {
        // Finds the first stored type whose idcardTypeId equals the number as text, so 2 matches
        // "2". If no row matches, the field is null.
        idcardTypeData = LitePal.where("idcardTypeId = ?", idNumType.toString()).findFirst(IdCardTypeData::class.java)
    }

    override fun toServer(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        idcardTypeData?.let { map["idNumType"] = it.idcardTypeId }
        idNum?.let { map["idNum"] = it }
        certifsImages?.let { map["certifsImages"] = it }
        // For type "1" with an 18-character number, getBirAgeSex supplies gender and birthday:
        // sexCode "F" gives 0, anything else gives 1. A missing birthday becomes an empty string.
        // Any other length sends neither field.
        if (idcardTypeData?.idcardTypeId == "1"){
            idNum?.takeIf { it.length == 18 }?.let{
                val map1 = StringUtils.getBirAgeSex(it)
                map["gender"] = if (map1["sexCode"] == "F"){0}else{1}
                map["birthday"] = (map1["birthday"]) ?: ""
            }
        }else{
            gender?.let{ map["gender"] = it }
            birthday?.let { map["birthday"] = it.format() }
        }
        return map
    }

}
