/*
 * Shows the estates that hold devices of one device type, filling the base list screen with two
 * request streams keyed by that type's id and with a single right-hand fragment that is given the
 * same type. Search keys are not queried here but posted on the bus as a SearchEvent. The title
 * bar gets an extra icon that opens a type popup anchored under the bar. The popup content is
 * built once and reused, and the last shown window is dismissed on destroy. The type must arrive
 * as the "type" intent extra, which actionStart supplies.
 */
package com.brarato.modules.meter.ui.activity

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.SearchEvent
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.ui.fragment.DeviceListFragment
import com.brarato.modules.meter.ui.widget.popupwindow.PopDeviceType
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import io.reactivex.Observable
import org.jetbrains.anko.startActivity

class DeviceListActivity : BaseEstateListActivity() {

    private lateinit var mFilterAction: TitleBar.ImageAction
    private var popupWindowDeviceType: PopupWindow? = null
    private var popDeviceType: BasePop? = null

    /**
     * Read on first use. The hard cast throws if the "type" extra is missing or of another class,
     * so both observables and the fragment need the activity started through actionStart.
     */
    private val typeEnum: DeviceTypeEnum by lazy {
        intent.getSerializableExtra("type") as DeviceTypeEnum
    }

    override fun setHouseCountObservable(): Observable<HouseCountResponse> =
            Net.rxRetrofit.create(DeviceService::class.java)
                    .geHouseType(typeEnum.typeId)

    override fun setEstatesObservable(): Observable<CommonResponse<SlideContentResponse>> =
            Net.rxRetrofit.create(DeviceService::class.java)
                    .getEstates(typeEnum.typeId, houseBizTypeEnum.typeId)

    /**
     * No pager titles are supplied; the screen's content comes only from the one fragment below.
     */
    override fun setViewpagerTitleDataList(): ArrayList<String> = arrayListOf()

    override fun createRightFragments(): MutableList<Fragment> {
        val fragment = DeviceListFragment()
        // Passes the enum under the same "type" key the activity itself reads, so the fragment
        // shows the same device type.
        fragment.arguments = bundleOf("type" to typeEnum)
        return mutableListOf(
                fragment)
    }

    override fun toSearchBySearchKey(string: String) {
        // Nothing is fetched here; any subscriber to SearchEvent on the Bus receives the raw key.
        Bus.send(SearchEvent(string))
    }


    override fun setTitles(titleNames: ArrayList<String>) {
        super.setTitles(titleNames)
        // The filter icon is appended after the base class has set the titles; tapping it opens
        // the type popup for this screen's type.
        mFilterAction = object :
                TitleBar.ImageAction(R.drawable.ic_navbars_icon_more) {
            override fun performAction(view: View) {
                showPopupWindowInstallType(typeEnum)
            }
        }
        findViewById<TitleBar>(R.id.title_bar).addAction(mFilterAction)
    }

    private fun showPopupWindowInstallType(type: DeviceTypeEnum) {
        // The popup content is created on the first tap with that tap's type and reused
        // afterwards, while the window reference is replaced on every show.
        if (popDeviceType == null) {
            popDeviceType = PopDeviceType(type)
        }
        // Full width and content height, anchored to the title bar with TOP gravity and no offset.
        popupWindowDeviceType = PopupWindowManager.getInstance().showPop(
                popDeviceType,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                findViewById<TitleBar>(R.id.title_bar),
                Gravity.TOP,
                0,
                0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recently shown window is dismissed, so it is not left attached after the
        // activity is gone.
        if (popupWindowDeviceType != null)
            popupWindowDeviceType!!.dismiss()
    }

    companion object {
        fun actionStart(context: Context, dte: DeviceTypeEnum) {
            context.startActivity<DeviceListActivity>("type" to dte)
        }
    }

}
