/*
 * Runs the owner-contract entry flow: it hosts a CreateContractFragment, gathers form data sent
 * back over EventBus into one activity-wide values map, and submits that map. When a finished form
 * has paidType 3, a PaidByBillFragment is pushed with a copy; a later paid-by-bill event merges
 * more data and submits after 500 ms. With any other paidType, submission is immediate. Submitting
 * uploads three image fields, calls ContractService.book, then shows a success dialog. Preview
 * events open PreViewBillActivity with the same map, and EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.brarato.modules.contract.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.ext.stringKeyed
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.ui.fragment.create.CreateContractFragment
import com.brarato.modules.contract.ui.fragment.create.PaidByBillFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor

/**
 * 发起业主合同
 */
class OwnerActivity : BaseFragmentActivity() {
    private var ownerFragment: CreateContractFragment? = null
    /**
     * Accumulates every merged event payload, with later merges overwriting earlier keys;
     * createContract submits this map.
     */
    private val values = hashMapOf<String, Any>()

    override fun buildView(): Int {
        return R.layout.activity_frame_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        initDefaultFragment()
    }

    private fun initDefaultFragment() {
        ownerFragment = CreateContractFragment()
        // The extras bundle is edited in place; when the intent has no extras it is null, so
        // contractType, isOwner and value never reach the fragment.
        val bundle = intent.extras
        bundle?.putInt("contractType", 3)
        bundle?.putBoolean("isOwner", true)
        val value = intent.getSerializableExtra("value")
        // Entries with a non-String key or a null value are skipped.
        val map = (value as? Map<*, *>)?.stringKeyed()
        if (map != null) {
            values.putAll(map)
            // The fragment receives the activity's own values map rather than the raw extra.
            bundle?.putSerializable("value", values)
        }
        loadRootFragment(R.id.frameLayout, CreateContractFragment.newInstance(bundle))
    }

    /**
     * 订阅EventBus回来的数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        when (event.message) {
            EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> {
                dealPaidByBill(event)
            }
            EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED -> {
                val value: Any = event.`object`
                val map = (value as? Map<*, *>)?.stringKeyed()
                if (map != null) {
                    values.putAll(map)
                }
                delay(500) {
                    createContract()
                }
            }
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
                // Merged into values in place, so preview data also stays in the map a later
                // submit uses; nulls are stripped before it is sent as an extra.
                values.putAll(getValues(event))
                MapRemoveNullUtil.removeNullValue(values)
                startActivity(intentFor<PreViewBillActivity>("values" to values))
            }
            else -> {}
        }
    }

    /**
     * 延迟执行
     */
    private fun LifecycleProvider<*>.delay(millis: Long, method: (Long) -> Unit) {
        // The timer is bound to the lifecycle, so the 500 ms callback is dropped if the activity
        // ends first; errors go to the empty handler.
        Observable.timer(millis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({
                method(it)
            }, { })
    }

    /**
     * 处理分时段支付的账单，否则直接创建合同
     *
     * @param event
     */
    private fun dealPaidByBill(event: ActivityEvent) {
        values.putAll(getValues(event))
        // The containsKey check avoids casting a missing value; a present paidType that is not an
        // Int throws here.
        if (values.containsKey("paidType") && values["paidType"] as Int == 3) {
            val map = HashMap<String, Any>()
            map.putAll(values)
            // Only the copy loses preLivingCost and null entries; values itself keeps them.
            map.remove("preLivingCost")
            MapRemoveNullUtil.removeNullValue(map)
            start(PaidByBillFragment.newInstance(bundleOf("values" to map, "isOnline" to false)))
        } else {
            createContract()
        }
    }

    /**
     * 接口调用 合同创建
     */
    private fun createContract() {
        loading {
            // The three uploads run in this order before book, all inside the block passed to
            // loading, and submitSucceed follows book.
            ImageManager.uploadFormImage("contractImages", "contract_photo", values, 2)
            ImageManager.uploadFormImage("certifsImages", "certifs_photo", values, 2)
            ImageManager.uploadFormImage("proofImages", "bill_proof", values, 2)
            val service = Net.jsonRetrofit.create(ContractService::class.java)
            service.book(values)
            submitSucceed()
        }
    }

    /**
     * 组装提交参数
     */
    private fun getValues(event: ActivityEvent): HashMap<String, Any> {
        val value: Any = event.`object`
        val map = (value as? Map<*, *>)?.stringKeyed()
        // Example: an event map {paidType=3} plus a searchHouse extra yields paidType, houseId,
        // roomId, bizType, constate=1, billType=5 and yearType=1; without the extra, only the
        // three constants are added.
        val values = hashMapOf<String, Any>()
        if (map != null) values.putAll(map)
        (intent.getSerializableExtra("searchHouse") as SearchHouseResponse?)?.let { data ->
            values["houseId"] = data.houseId
            values["roomId"] = data.roomId
            values["bizType"] = data.bizType
        }
        values["constate"] = 1
        values["billType"] = 5
        values["yearType"] = 1
        return values
    }

    /**
     * 合同录入提交申请并创建成功
     */
    private fun submitSucceed() {
        TipDialog(this)
            .show("合同创建成功", "系统已经创建相应的付款提醒及待定款项账单。", "返回","继续登记",positiveAction = {
                finish()
            }).onNegative {
                // CLEAR_TOP returns to an existing MainActivity in the task and closes the
                // activities above it.
                val intent = intentFor<MainActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
