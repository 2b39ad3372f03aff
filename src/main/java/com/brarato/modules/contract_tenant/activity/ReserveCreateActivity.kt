/*
 * Builds a reservation screen from the JSON string passed in the intent extra "data". On create it
 * starts the blocked-dates and rent-price requests as jobs, waits for both inside loading, then
 * fills a ReserveForm with a ContractParam built from that JSON and the cached employee id. The
 * price and disableDates fields are shared state: the two requests write them and createForm reads
 * them once. The next button asks the form for its result and, when one is given, posts it to
 * reserveContract, shows a success message, returns RESULT_OK and closes the screen.
 */
package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.toJsonObject
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.form.reserve.ReserveForm
import com.brarato.service.entity.response.CommonResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

class ReserveCreateActivity : BaseActivity() {

    /**
     * Parsed once on first use. The id fields below fall back to 0 when their key is absent, so a
     * request can go out with an id of 0.
     */
    private val json: JsonObject by lazy { intent.getString("data").toJsonObject() }
    private val bizType by lazy { json.getInt("bizType") ?: 0 }
    private val houseId by lazy { json.getInt("houseId") ?: 0 }
    private val roomId by lazy { json.getInt("roomId") ?: 0 }

    private var price: PriceResponse? = null
    private var disableDates: CommonResponse<ShieldDatesResponse>? = null

    private val form by lazy { ReserveForm(this, findViewById<RecyclerView>(R.id.recycleView)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("创建预定")
        findViewById<TextView>(R.id.nextBtn).setOnClickListener { submit() }
        getData()
    }

    /**
     * Order matters: createForm reads price and disableDates, so it runs after both fetches end.
     * Either may still be null if its request failed.
     */
    private fun getData() {
        loading {
            joinAll(getDisableDates(), getPrice())
            createForm()
        }
    }

    private fun getDisableDates(): Job {
        return network {
            val map = hashMapOf<String, Any>(
                "bizType" to bizType,
                "billType" to 1
            )
            // The blocked-date lookup is keyed by room only when bizType is 2. For example,
            // bizType 1 with houseId 7 queries id 7.
            val i = if (bizType == 2) roomId else houseId
            disableDates = Net.jsonRetrofit.create(ContractApi::class.java).shieldDates(i, map)
        }
    }

    private fun getPrice(): Job {
        return network {
            price =
                Net.jsonRetrofit.create(ContractApi::class.java).getRentPrice(houseId, roomId)
        }
    }

    private fun createForm() {
        val param = ContractParam().also {
            it.contract.houseId = houseId
            it.contract.roomId = roomId
            it.contract.bizType = bizType
            it.contract.buildingId = json.getInt("buildingId") ?: 0
            it.contract.addressFull = json.getString("addressFull")
            it.contract.sginUserId = UserCache.getEmployeeId()
            it.contract.paidType = 2
            it.contract.sendMsg = 0 //不发送消息
            it.flatmate.firstName = json.getString("fullName")
            it.flatmate.mobilePhone = json.getString("mobilePhone")
        }
        // Falls back to an empty PriceResponse and an empty date list when a request left its
        // field null.
        form.create(param, price ?: PriceResponse(), disableDates?.data ?: listOf())
    }

    private fun submit() {
        form.getResult {
            // A null result means the form gave nothing to submit, so no request is sent.
            it ?: return@getResult
            loading {
                Net.jsonRetrofit.create(ContractApi::class.java).reserveContract(it)
                // These steps run only after reserveContract returns inside the same loading
                // block.
                showMsg("预定成功")
                setResult(RESULT_OK)
                finish()
            }
        }

    }

    override fun buildView(): Int {
        return R.layout.activity_reserve
    }
}
