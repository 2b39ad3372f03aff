/*
 * Holds a person's country, occupation and company as a form value, built empty, from a form map,
 * or from a ContractPersonResponse or EditFlatmate. The two response constructors look up
 * CountryData and JobData rows stored through LitePal by matching ids, and leave a field null when
 * no row matches. toServer writes back only the fields that are set, sending the ids rather than
 * the rows. isNull is true only when country and job are null and EmptyUtils reports the company
 * as empty.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.base.utils.EmptyUtils
import com.brarato.form.helper.FormValue
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.EditFlatmate
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import org.litepal.LitePal

class MoreInfoValue : FormValue {
    var countryData: CountryData? = null
    var jobData: JobData? = null
    var company: String? = null

    constructor() {

    }
    /**
     * A null map leaves every field null. Each key is copied only when present; the country is
     * a CountryData or its id, and a value of another type for the other keys throws
     * ClassCastException.
     */
    constructor(serverValue: Map<String, Any?>?) {
        serverValue?.let {
            serverValue["country"]?.let {
                // CreateMoreInfoForm's picker holds the country's id
                countryData = it as? CountryData ?: LitePal.where("countryId = ?", it.toString()).findFirst(CountryData::class.java)
            }
            serverValue["occupation"]?.let {
                jobData = serverValue["occupation"] as JobData
            }
            serverValue["company"]?.let {
                company = serverValue["company"] as String
            }
        }
    }

    constructor(p: ContractPersonResponse) {
        // Loads every CountryData row and keeps the first whose countryId equals p.country;
        // getOrNull gives null when none match, and the job lookup below works the same way.
        countryData = LitePal.findAll(CountryData::class.java).filter {
            it.countryId == p.country
        }.getOrNull(0)
        jobData =
            LitePal.findAll(JobData::class.java).filter {
                Integer.valueOf(it.jobId) == p.occupation
            }.getOrNull(0)
        company = p.company
    }

    constructor(p: EditFlatmate) {
        // Same lookups as the ContractPersonResponse constructor, reading the EditFlatmate fields
        // instead.
        countryData = LitePal.findAll(CountryData::class.java).filter {
            it.countryId == p.country
        }.getOrNull(0)
        jobData =
            LitePal.findAll(JobData::class.java).filter {
                Integer.valueOf(it.jobId) == p.occupation
            }.getOrNull(0)
        company = p.company
    }

    fun isNull(): Boolean {
        return countryData == null && jobData == null && EmptyUtils.isEmpty(company)
    }

    override fun toServer(): HashMap<String, Any> {
        val returnData = hashMapOf<String, Any>()

        countryData?.let {
            returnData["country"] = it.countryId
        }

        jobData?.let {
            returnData["occupation"] = it.jobId
        }

        company?.let {
            returnData["company"] = it
        }
        return returnData
    }
}
