/*
 * Hosts the shared-house address form fragment and waits for its completion event on the EventBus.
 * When the event arrives, it copies the event's map, tags it with bizType 2, uploads the form
 * images and submits the house inside a loading block. It then shows a dialog: one button goes to
 * HousePublishActivity with the response, the other returns to MainActivity. Registering in
 * onCreate and unregistering in onDestroy bound how long the event subscription lasts.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.RichText
import com.brarato.ext.colour
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.CommonHouseAddressFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.base.BaseFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor

/**
 * 共享房创建地址界面
 */
class CreateSharedHouseActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableSlideBack(false)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        // The fragment is added only when none is found, so a recreated activity does not get a
        // second copy on top of the restored one.
        if (findFragment(CommonHouseAddressFragment::class.java) == null) {
            loadRootFragment(R.id.frameLayout, CommonHouseAddressFragment.newInstance(false))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        // Events with any other message are ignored.
        if (event.message == EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE) {
            // Entries with a null key or value make the whole payload unusable
            val map = (event.`object` as? Map<*, *>)?.let {
                try {
                    // A key that is not a String also makes the cast throw; the catch then yields
                    // null, and nothing is submitted.
                    it.map { entry -> entry.key as String to entry.value as Any }.toMap()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }?.toMutableMap()
            if (map != null) {
                // This is set on the copy after conversion, so it overrides any bizType the
                // fragment supplied.
                map["bizType"] = 2
                loading {
                    // The upload runs before create and gets the same map. submitSucceed is
                    // reached only if both calls return without throwing.
                    ImageManager.uploadFormImage("images", "house_image", map)
                    val response = Net.jsonRetrofit.create(HouseService::class.java).create(map)
                    submitSucceed(response)
                }
            }
        }
    }

    private fun submitSucceed(response: CreateHouseResponse) {
        val tip = RichText(
                "已创建",
                response.bedRooms.toString().colour(ThemeCache.primary),
                "个房间\n您可以执行以下操作"
        )
        TipDialog(this)
                .show("房源创建成功", tip, "返回", "完善单间信息",
                        {
                            // The response travels as the "data" extra, which HousePublishActivity
                            // reads back through its lazy data property.
                            startActivity(intentFor<HousePublishActivity>("data" to response))
                            finish()
                        })
                .onNegative {
                    // clearTop brings an existing MainActivity forward and drops the activities
                    // above it in the task.
                    startActivity(intentFor<MainActivity>().clearTop())
                    finish()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
