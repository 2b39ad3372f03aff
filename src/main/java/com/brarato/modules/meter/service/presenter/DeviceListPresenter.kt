/*
 * Reacts to taps on device rows, whether locks, electric meters, cold-water or hot-water meters,
 * checking the user's permission code before most actions. A tap on the row body opens an
 * authorization or detail screen with the row's ids as extras, while a tap on the right-hand menu
 * sends an unlock or switch command through deviceListModel. That model reports back through the
 * DeviceListListener overrides at the end, which refresh the matching row in the view, most of
 * them after showing a message. A missing permission shows an error string and stops there, and a
 * null device type does nothing.
 */
package com.brarato.modules.meter.service.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.hasPermission
import com.brarato.modules.meter.service.entity.DeviceListResponse.DataBean.ChildListBean
import com.brarato.modules.meter.service.entity.DeviceLockStatusResponse
import com.brarato.modules.meter.service.presenter.view.DeviceListView
import com.brarato.modules.meter.ui.activity.DeviceDetailActivity
import com.brarato.modules.meter.ui.activity.LockAuthorizeListActivity

class DeviceListPresenter(private val context: Context, provider: LifecycleProvider<FragmentEvent>, private val view: DeviceListView)
    : BasePresenter<DeviceListView>(provider), DeviceListModelImpl.DeviceListListener {

    /**
     * Passing this as the listener is what routes the model's results to the success overrides
     * below.
     */
    private val deviceListModel: DeviceListModelImpl = DeviceListModelImpl(provider,this)

    fun onItemContentClick(bean: ChildListBean,deviceTypeEnum: DeviceTypeEnum?){
        when(deviceTypeEnum){
            // Opening a lock's authorization list has no permission check here, unlike the three
            // meter types, each of which needs its own viewing code.
            DeviceTypeEnum.DEVICE_TYPE_LOCK ->  itemClickLock(bean)
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC ->{
                if(UserManager.getInstance().hasPermission("ELEMETER_I") ){
                    itemClickElectric(bean)
                }else{
                    showError(R.string.tip_no_view_ele_info_permission)
                }
            }
            DeviceTypeEnum.DEVICE_TYPE_WATER ->{
                if(UserManager.getInstance().hasPermission("WATERMETER_I") ){
                    itemClickWater(bean)
                }else{
                    showError(R.string.tip_no_view_cold_water_permission)
                }
            }
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER ->{
                if(UserManager.getInstance().hasPermission("HOTWATERMETER_I") ){
                    itemClickHotWater(bean)
                }else{
                    showError(R.string.tip_no_view_hot_water_permission)
                }
            }
            null -> {}
        }
    }

    /**
     * 门锁-跳转授权列表
     */
    private fun itemClickLock(bean: ChildListBean) {
        val intent = Intent(context, LockAuthorizeListActivity::class.java)
        // The target screen receives the lock through four extras, with the address taken from
        // address2; any reader must use these same key names.
        intent.putExtra("uuid", bean.uuid)
        intent.putExtra("sequenceId", bean.sequenceId)
        intent.putExtra("lockId", bean.lockId)
        intent.putExtra("address", bean.address2)
        context.startActivity(intent)
    }

    /**
     * 电表-跳转到电量详情
     */
    private fun itemClickElectric(bean: ChildListBean) {
        val intent = Intent(context, DeviceDetailActivity::class.java)
        val bundle = Bundle()
        // Electric, cold-water and hot-water details all open the same DeviceDetailActivity with a
        // meterId; the rechargeType enum tells that screen which kind of meter the id refers to.
        bundle.putInt("meterId", bean.elemeterId)
        bundle.putSerializable("rechargeType", DeviceTypeEnum.DEVICE_TYPE_ELECTRIC)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }


    /**
     * 冷水表-跳转到详情
     */
    private fun itemClickWater(bean: ChildListBean) {
        val intent = Intent(context, DeviceDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("meterId", bean.watermeterId)
        bundle.putSerializable("rechargeType", DeviceTypeEnum.DEVICE_TYPE_WATER)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * 热水表-跳转到详情
     */
    private fun itemClickHotWater(bean: ChildListBean) {
        val intent = Intent(context, DeviceDetailActivity::class.java)
        val bundle = Bundle()
        // Hot water reuses the row's watermeterId, so the two water kinds differ only by the
        // rechargeType value.
        bundle.putInt("meterId", bean.watermeterId)
        bundle.putSerializable("rechargeType", DeviceTypeEnum.DEVICE_TYPE_HOT_WATER)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     *右侧菜单点击
     */
    fun onItemRightMenuClick(bean: ChildListBean,deviceTypeEnum: DeviceTypeEnum?, isRightMenuFirst: Boolean){
        // isRightMenuFirst is ignored for locks, which only have a remote-open action.
        when(deviceTypeEnum){
            DeviceTypeEnum.DEVICE_TYPE_LOCK ->   rightMenuClickLock(bean)
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> rightMenuClickElectric(bean,isRightMenuFirst)
            DeviceTypeEnum.DEVICE_TYPE_WATER -> rightMenuClickWater(bean,isRightMenuFirst)
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> rightMenuClickHotWater(bean,isRightMenuFirst)
            null -> {}
        }
    }

    /**
     * 远程开锁
     */
    private fun rightMenuClickLock(bean: ChildListBean) {
        // Example: without LOCK_O the error is shown and lockRemoteOpen is never called, so no
        // listener callback follows either.
        if (!UserManager.getInstance().hasPermission("LOCK_O")) {
            showError(R.string.tip_no_remote_unlock_permission)
            return
        }
        deviceListModel.lockRemoteOpen(bean.lockId)
    }

    /**
     * 电表-关闭电源和打开电源
     * [isRightMenuFirst] true关闭电源，false打开电源
     */
    private fun rightMenuClickElectric(bean: ChildListBean, isRightMenuFirst: Boolean) {
        // Each direction has its own permission code, so a user may be allowed one and not the
        // other. Example: isRightMenuFirst false without ELEMETER_O shows the no-power error and
        // sends nothing.
        if (isRightMenuFirst) {
            if(!hasPermission("ELEMETER_F")){
                showError(R.string.tip_no_close_power_permission)
            }else{
                deviceListModel.eleSwitchOff(bean.elemeterId)
            }
        } else {
            if(!hasPermission("ELEMETER_O")){
                showError(R.string.tip_no_provide_power_permission)
            }else{
                deviceListModel.eleSwitchOn(bean.elemeterId)
            }
        }

    }


    /**
     * 冷水表-关闭水阀和打开水阀
     *
     * [isRightMenuFirst] true关闭水阀，false打开水阀
     *
     */
    private fun rightMenuClickWater(bean: ChildListBean,isRightMenuFirst: Boolean) {
        if (isRightMenuFirst) {
            if(!hasPermission("WATERMETER_F")){
                showError(R.string.tip_no_close_water_permission)
            }else{
                deviceListModel.waterSwitchOff(bean.watermeterId)
            }
        } else {
            if(!hasPermission("WATERMETER_O")){
                showError(R.string.tip_no_provide_water_permission)
            }else{
                deviceListModel.waterSwitchOn(bean.watermeterId)
            }
        }
    }


    /**
     * 热水表-关闭水阀和打开水阀
     *
     * [isRightMenuFirst] true关闭水阀，false打开水阀
     */
    private fun rightMenuClickHotWater(bean: ChildListBean,isRightMenuFirst: Boolean) {
        // Hot water checks the same WATERMETER_F and WATERMETER_O codes and shows the same error
        // strings as cold water, then calls the hot-water model methods with watermeterId.
        if (isRightMenuFirst) {
            if(!hasPermission("WATERMETER_F")){
                showError(R.string.tip_no_close_water_permission)
            }else{
                deviceListModel.hotWaterSwitchOff(bean.watermeterId)
            }
        } else {
            if(!hasPermission("WATERMETER_O")){
                showError(R.string.tip_no_provide_water_permission)
            }else{
                deviceListModel.hotWaterSwitchOn(bean.watermeterId)
            }
        }
    }
    override fun lockRemoteOpenSuccess() {
        showMsg("开锁成功")
        //刷新此条
        view.notifyLockItemSuccess()
    }

    override fun eleSwitchOnSuccess() {
        // On and off successes share the command-sent message and the same row refresh, so the
        // view is not told which direction was applied; the message only confirms the command was
        // sent.
        showMsg("指令发送成功，请稍后查看")
        view.notifyEleItemSuccess()
    }

    override fun eleSwitchOffSuccess() {
        showMsg("指令发送成功，请稍后查看")
        view.notifyEleItemSuccess()
    }

    override fun waterSwitchOnSuccess() {
        showMsg("指令发送成功，请稍后查看")
        view.notifyWaterItemSuccess()
    }

    override fun waterSwitchOffSuccess() {
        showMsg("指令发送成功，请稍后查看")
        view.notifyWaterItemSuccess()
    }

    override fun hotWaterSwitchOnSuccess() {
        showMsg("指令发送成功，请稍后查看")
        // Hot-water results refresh through notifyWaterItemSuccess, the same call used for cold
        // water.
        view.notifyWaterItemSuccess()
    }

    override fun hotWaterSwitchOffSuccess() {
        showMsg("指令发送成功，请稍后查看")
        view.notifyWaterItemSuccess()
    }

    override fun getLockStateSuccess(response: DeviceLockStatusResponse) {
        // The returned status is not read; any status result only triggers a lock row refresh,
        // with no message.
        view.notifyLockItemSuccess()
    }




}
