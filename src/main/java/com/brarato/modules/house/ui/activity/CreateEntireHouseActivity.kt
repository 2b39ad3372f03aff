/*
 * Hosts whole-house creation starting at CommonHouseAddressFragment and submits the result when a
 * completion event arrives. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy; the EVENTBUS_CREATE_HOUSE_COMPLETE handler turns the event's map into a mutable
 * string-keyed map, uploads images, sends the house data, then shows a dialog to continue or
 * leave.
 */
package com.brarato.modules.house.ui.activity

import android.content.Intent
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.CommonHouseAddressFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.base.BaseFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateEntireHouseActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableSlideBack(false)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        if (findFragment(CommonHouseAddressFragment::class.java) == null) {
            loadRootFragment(R.id.frameLayout, CommonHouseAddressFragment.newInstance(true))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        when (event.message) {

            EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE -> {
                (event.`object` as? Map<*, *>)
                    ?.runCatching { map { (it.key as String) to (it.value as Any) }.toMap() }
                    ?.onFailure { it.printStackTrace() }
                    ?.getOrNull()
                    ?.toMutableMap()
                    ?.run {
                        this["bizType"] = 1
                        loading {
                            // 先上传房源图片
                            // 图片上传
                            ImageManager.uploadFormImage(
                                "images",
                                "house_image",
                                this@run
                            )
                            // 上传房源信息
                           with(Net.jsonRetrofit.create(HouseService::class.java)) {
                                // create gets the same map that was passed to the image upload;
                                // submitSucceed is reached only if create returns without
                                // throwing.
                                create(this@run)
                                submitSucceed()
                            }
                        }
                    }
            }
            else -> {}
        }
    }

    private fun submitSucceed() {
        TipDialog(this@CreateEntireHouseActivity)
            .show(
                "房源创建成功",
                "创建房源成功，您可以返回列表或继续创建",
                "返回",
                "继续创建"
            ) {
                // Returns to CommonHouseAddressFragment so another house can be entered from the
                // start.
                popTo(CommonHouseAddressFragment::class.java, false)
            }
            .onNegative {
                // CLEAR_TOP brings an existing MainActivity forward by removing activities above
                // it, and finish closes this flow.
                startActivity(Intent(this@CreateEntireHouseActivity, MainActivity::class.java)
                    .apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) })
                finish()
            }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs the register call in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
