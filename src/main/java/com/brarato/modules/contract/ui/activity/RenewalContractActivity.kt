/*
 * Runs a contract renewal screen. On creation it loads the contract's info and person data in
 * parallel, moves the rental dates on to a new term and passes the combined result to
 * RenewalContractFragment. EventBus ActivityEvents then drive a contract preview, a bill preview
 * or the renewal submission, and each event's map is merged into the shared `value` map together
 * with identifiers from the loaded contract. Registering with EventBus in onCreate is paired with
 * unregistering in onDestroy. After a successful renewal the screen opens either the Flutter
 * sign-code page or a tip dialog that leads to the Flutter contract detail, then closes.
 */
package com.brarato.modules.contract.ui.activity

import android.os.Bundle
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.ext.plus
import com.brarato.ext.toDate
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.modules.contract.service.entity.response.RenewalContractResponse
import com.brarato.modules.contract.ui.fragment.reset.RenewalContractFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.WebActivity
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class RenewalContractActivity : BaseFragmentActivity() {

    override fun buildView(): Int {
        return R.layout.activity_frame_layout
    }

    /**
     * Read from the launch intent on first access, defaulting to 0. It is used for loading and
     * again as the sign-code page argument.
     */
    private val contractId: Int by lazy {
        intent.getInt("contractId", 0)
    }

    private var contractInfoZipPersonResponse: ContractInfoZipPersonResponse? = null

    private var isNewEleContract = false // 是否是新的电子合同



    /**
     * Accumulates form fields across events. Preview, bill preview and submission all merge into
     * it, so later requests also carry keys left by earlier events.
     */
    private val value = hashMapOf<String, Any?>()
    private var contractInfoResponse: ContractInfoResponse? = null
    private var isOwner = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        contractWithPersonalInfo(contractId) {
            contractInfoZipPersonResponse = it
            contractInfoResponse = it.contractInfoResponse?.let { contractInfo ->
                contractInfo.rentStart = (contractInfo.rentEnd?.toDate()?.plus(1) ?: Date()).format()
                contractInfo.rentEnd = ""
                contractInfo.actSginTime = ""
                contractInfo
            }
            // billType 5 marks the owner side, and getValues sends billType back as 5 or 1
            // accordingly.
            isOwner = contractInfoResponse?.billType == 5
            initDefaultFragment()
        }
    }

    /**
     * zip emits a single combined response only after both contractInfo and contractPerson have
     * emitted, so the callback never sees half the data.
     */
    private fun contractWithPersonalInfo(id: Int, method: (result: ContractInfoZipPersonResponse) -> Unit) {
        val service = Net.rxRetrofit.create(ContractService::class.java)
        Observable.zip(
                service.contractInfo(id),
                service.contractPerson(id),
                BiFunction<ContractInfoResponse, ContractPersonResponse, ContractInfoZipPersonResponse> { n1, n2 ->
                    ContractInfoZipPersonResponse(contractInfoResponse = n1, contractPersonResponse = n2)
                }).enqueue(this) {
            method(it)
        }
    }


    /**
     * Must run after loading, because the bundle carries the loaded response and isOwner.
     */
    private fun initDefaultFragment() {
        val bundle = bundleOf(
                Pair("contractInfoZipPersonResponse", contractInfoZipPersonResponse),
                Pair("isOwner", isOwner),
                Pair("actionType", ContractActionEnum.ACTION_RENEW)
        )
        loadRootFragment(R.id.frameLayout, RenewalContractFragment.newInstance(bundle))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {

        // Messages not listed are ignored.
        when (event.message) {
            EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> onContractFinished(getValues(event))
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_CONTRACT -> {
                getPreview(event)
            }
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
                // The merge into value persists, but removing preLivingCost and null entries acts
                // only on the copy, so the shared map keeps those keys.
                value.putAll(getValues(event))
                val values = HashMap<String, Any?>()
                values.putAll(value)
                values.remove("preLivingCost")
                // Falls back to 0 while contract info has not loaded.
                values["parentId"] = contractInfoResponse?.contractId ?: 0
                values["tagId"] = 5
                MapRemoveNullUtil.removeNullValue(values)
                startActivity(intentFor<PreViewBillActivity>("values" to values))
            }

            else -> {
            }
        }

    }


    private fun onContractFinished(eventValue: HashMap<String, Any?>) {

        loading {

            value.putAll(eventValue)
            val ele = value["preing"]
            ele?.let {
                // A preing of 1 marks a new electronic contract. When the key is absent, the flag
                // keeps its previous value. The flag later selects the dialog message.
                isNewEleContract = (it as Int) == 1
            }
            // Fixed to 1 on every submission.
            value["yearType"] = 1
            // Receives value before the renewal request reads it.
            ImageManager.uploadFormImage("contractImages", "contract_photo", value, 2)

            // Uses the contract info's id, or 0 if it has not loaded.
            val flId = contractInfoResponse?.id ?: 0
            val api = Net.jsonRetrofit.create(ContractService::class.java)
            val response = api.renewal(flId, value)
            submitSucceed(response)
        }

    }

    private fun getPreview(event: ActivityEvent) {

        value.putAll(getValues(event))
        value["parentId"] = contractInfoResponse?.contractId ?: 0
        value["tagId"] = 5
        // Unlike the bill preview, this strips null entries from the shared map itself.
        MapRemoveNullUtil.removeNullValue(value)

        val service = Net.rxRetrofit.create(ContractService::class.java)
        service.previewContract(value).enqueue(this, false) {
            doNextStepAfterPreviewSuccess(it)
        }
    }


    private fun doNextStepAfterPreviewSuccess(u: KVResponse) {

        // Opens the web screen with the preview response's v.
        startActivity<WebActivity>("title" to "合同预览", "web" to u.v)
    }


    private fun submitSucceed(res: RenewalContractResponse) {

        val fmCheck = res.fmCheck
        // Any fmCheck other than 1 goes straight to the sign-code page, passing the sendMsg field
        // that the submitted events supplied.
        if (fmCheck != 1) {
            val haveSendSms = value["sendMsg"] as Int
            startFlutter(
                pageName = Page.ContractSignCode,
                args = arrayOf("contractId" to contractId, "haveSendSms" to haveSendSms)
            )
            close()

        } else {

            //获取合同审核配置,判断是否显示审核提示
            val preferencesResponse = UserManager.getInstance().preference
            // The approval hint is used only when the preference's contractCheck.fm equals 1. A
            // missing preference or a missing contractCheck leaves it false.
            var isHaveCheck = false
            preferencesResponse?.contractCheck?.let {
                isHaveCheck = it.fm == 1
            }
            // For a new electronic contract, the text depends on whether approval is configured.
            // Any other contract gets the billing text.
            val message = if (isNewEleContract) {
                if (isHaveCheck)
                    "已向租客发送签约邀请，请等待管理员审批合同。"
                else
                    "已向租客发送签约邀请。"
            } else {
                "系统已经创建相应的收款提醒及待定款项账单。"
            }

            // The dialog is non-cancelable. Its callback opens the contract detail for the
            // returned id, then closes.
            TipDialog(this).cancelable(false).showTip("合同续租成功", message) {
                startFlutter(pageName = Page.ContractDetail, args = arrayOf("id" to res.id))
                close()
            }
        }
    }

    /**
     * Both success paths end here, so the Flutter side is always sent CloseContractDetail when
     * this screen finishes.
     */
    private fun close() {

        finish()
        notifyFlutter(NotificationKey.CloseContractDetail)
    }

    private fun getValues(event: ActivityEvent): HashMap<String, Any?> {

        val eventObject: Any = event.`object`
        // Keys are cast to String. If any cast fails, the whole event map is dropped and only the
        // contract fields below remain.
        val mapData = if (eventObject is Map<*, *>) {
            try {
                eventObject.map { entry ->
                    (entry.key as String) to (entry.value as Any)
                }.toMap()
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        } else null

        val values = hashMapOf<String, Any?>()
        mapData?.let { values.putAll(it) }

        // These overwrite any event keys with the same names. Here contractId is the info's id,
        // whereas parentId elsewhere uses the info's contractId.
        contractInfoResponse?.let {
            values["contractId"] = it.id
            values["flId"] = it.flId
            values["flatmateId"] = it.flatmateId
            values["bizType"] = it.bizType
            values["houseId"] = it.houseId
            values["roomId"] = it.roomId
        }
        // constate is always 1, and billType is 5 for the owner side and 1 otherwise.
        values["constate"] = 1
        values["billType"] = if (isOwner) 5 else 1
        return values
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
