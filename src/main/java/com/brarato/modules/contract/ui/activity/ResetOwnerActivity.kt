/*
 * Loads a contract's info and its person data together by contract id, then shows a reset form
 * fragment for the owner. Events posted on EventBus drive the rest of the flow. A finished
 * contract form either opens a bill step or submits. A finished bill step submits after a short
 * pause. A preview request opens a bill preview screen. Each event adds its entries to the shared
 * values map, which the image uploads and the book request read.
 */
package com.brarato.modules.contract.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.stringKeyed
import com.brarato.ext.getInt
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.ui.fragment.create.PaidByBillFragment
import com.brarato.modules.contract.ui.fragment.reset.ResetContractFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * desc   :(房东重置合同)
 */
class ResetOwnerActivity : BaseFragmentActivity() {
    /**
     * Collects entries from every event and is never cleared, so a later event overwrites an
     * earlier value with the same key and older keys stay until submission.
     */
    private val values = HashMap<String, Any?>()

    private var contractInfoZipPersonResponse: ContractInfoZipPersonResponse? = null
    private var contractInfoResponse: ContractInfoResponse? = null
    private lateinit var resetOwnerFragment: ResetContractFragment
    override fun buildView() = R.layout.activity_frame_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // If the extra is missing, id 0 is still sent to both requests.
        val contractId = intent.getInt("contractId", 0)
        // The fragment is built only in this callback, so resetOwnerFragment stays uninitialized
        // until both responses arrive.
        contractWithPersonalInfo(contractId) {
            contractInfoZipPersonResponse = it
            contractInfoResponse = it.contractInfoResponse
            initDefaultFragment()
        }
    }

    private fun contractWithPersonalInfo(contractId: Int, method: (ContractInfoZipPersonResponse) -> Unit) {
        val contractService = Net.rxRetrofit.create(ContractService::class.java)
        // Zip emits only after each source has emitted, pairing their first results into one
        // response object.
        val observable = Observable.zip(
            contractService.contractInfo(contractId),
            contractService.contractPerson(contractId),
            BiFunction<ContractInfoResponse, ContractPersonResponse, ContractInfoZipPersonResponse> { t1: ContractInfoResponse, t2: ContractPersonResponse ->
                ContractInfoZipPersonResponse(t1, t2)
            })
        observable.enqueue(this) {
            method(it)
        }
    }

    private fun initDefaultFragment() {
        // Runs only from the loaded callback, so the combined response is already set here.
        val args = bundleOf("contractInfoZipPersonResponse" to contractInfoZipPersonResponse)
        args.putBoolean("isOwner", true)
        args.putSerializable("actionType", ContractActionEnum.ACTION_RESET)

        resetOwnerFragment = ResetContractFragment.newInstance(args)
        loadRootFragment(R.id.frameLayout, resetOwnerFragment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(activityEvent: ActivityEvent) {
        // Messages not listed below are ignored.
        when (activityEvent.message) {
            EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> {
                dealPaidByBill(activityEvent)
            }

            EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED -> {
                // Same filtering as in getValues: entries with a non-String key or a null value are skipped.
                val map = (activityEvent.`object` as? Map<*, *>)?.stringKeyed()
                // Only the payload's own entries are merged here; unlike the other branches, no
                // contract ids or fixed flags are added.
                if (map != null) {
                    values.putAll(map)
                }
                // Submits 500 ms later on the main thread; the timer is bound to the lifecycle, so
                // a destroyed activity never submits.
                delay(500) {
                    resetContract()
                }
            }

            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
                values.putAll(getValues(activityEvent))
                // Null removal runs on the shared map itself, so dropped keys stay gone for later
                // submissions.
                MapRemoveNullUtil.removeNullValue(values)
                startActivity<PreViewBillActivity>(
                    "values" to values
                )
            }
            else -> {}
        }
    }

    /**
     * The error handler is empty, so a timer failure silently skips method.
     */
    private fun LifecycleProvider<*>.delay(l: Long, method: (Long) -> Unit) {
        Observable.timer(l, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.bindToLifecycle<Long>())
            .subscribe({
                method(it)
            }, {})
    }

    private fun dealPaidByBill(activityEvent: ActivityEvent) {
        values.putAll(getValues(activityEvent))
        // paidType must be an Int when present. For example, paidType 3 pushes the bill fragment,
        // while 2 or a missing key submits at once.
        if (values.containsKey("paidType") && values["paidType"] as Int == 3) {
            val map = hashMapOf<String, Any?>()
            // Works on a copy so that dropping preLivingCost and null entries leaves the shared
            // values untouched for the later submit.
            map.putAll(values)
            map.remove("preLivingCost")
            MapRemoveNullUtil.removeNullValue(map)
            val fragment = PaidByBillFragment.newInstance(bundleOf("values" to map))
            start(fragment)
        } else {
            resetContract()
        }
    }

    private fun resetContract() {
        // Inside loading, the three uploads are called on values before book, so book receives the
        // map after each upload has been given it; the success dialog follows book.
        loading {
            ImageManager.uploadFormImage("contractImages", "contract_photo", values, 2)
            ImageManager.uploadFormImage("certifsImages", "certifs_photo", values, 2)
            ImageManager.uploadFormImage("proofImages", "bill_proof", values, 2)
            val contractService = Net.jsonRetrofit.create(ContractService::class.java)
            contractService.book(values)
            submitSucceed()
        }
    }

    /**
     * Builds a fresh map in this order: event payload, then contract fields, then fixed flags.
     * Later writes win, so a contractId in the payload is replaced by the loaded one.
     */
    private fun getValues(event: ActivityEvent): HashMap<String, Any?> {
        // entries with a non-String key or a null value are skipped
        val map = (event.`object` as? Map<*, *>)?.stringKeyed()
        val maps = hashMapOf<String, Any?>()
        if (map != null) {
            maps.putAll(map)
        }

        // Skipped while the contract has not loaded, leaving those four keys as the payload gave
        // them.
        contractInfoResponse?.run {
            maps["contractId"] = id
            maps["bizType"] = bizType
            maps["houseId"] = houseId
            maps["roomId"] = roomId
        }
        maps.let {
            it["constate"] = 1
            it["billType"] = 5
            it["reseting"] = 1
            it["yearType"] = 1
        }
        return maps
    }

    private fun submitSucceed() {
        TipDialog(this).showTip("重置成功", "合同已重置成功，已创建相应付款提醒。") {
            // CLEAR_TOP removes the screens above an existing MainActivity, returning the user
            // there after confirmation.
            val intent = intentFor<MainActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arriving before the fragment exists are dropped; form may also be null.
        if (::resetOwnerFragment.isInitialized) {
            resetOwnerFragment.form?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
