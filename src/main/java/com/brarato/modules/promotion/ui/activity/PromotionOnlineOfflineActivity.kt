/*
 * Shows one view-pager page for each of PromotionStatusEnum PROMOTION, TOBEPROMOTION and UNFINISH,
 * and keeps the tab titles, toolbar title and current channel in step with the server. In online
 * mode it loads the open channels, picks one, and lets a toolbar popup switch between them;
 * offline mode fixes the channel to SHOP and offers store sharing instead. Each channel switch
 * fetches the three counts, rewrites the tab titles as name(count), and broadcasts EventFlavorType
 * on Bus together with the per-channel search texts. Text typed in the search dialog is saved
 * under the current channel and sent as FilterBySearchEvent, and any EventNotifyCount on the bus
 * triggers a fresh count request.
 */
package com.brarato.modules.promotion.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.network
import com.brarato.base.utils.Bus
import com.brarato.base.utils.ext.screenWidth
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.wrapContent
import com.brarato.base.utils.registerInBus
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.ext.getBoolean
import com.brarato.ext.getInt
import com.brarato.ext.loadBitmap
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setVisible
import com.brarato.modules.filtermenu.data.event.FilterBySearchEvent
import com.brarato.modules.promotion.data.EventFlavorType
import com.brarato.modules.promotion.data.EventNotifyCount
import com.brarato.modules.promotion.data.EventPromotionStatusCount
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.modules.promotion.data.PromotionStatusEnum
import com.brarato.modules.promotion.data.api.PromotionApi
import com.brarato.modules.promotion.data.api.PromotionOnlineOfflineApi
import com.brarato.modules.promotion.ui.fragment.PromotionOnlineOfflineFragment
import com.brarato.modules.promotion.ui.widget.PopFlavor
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.ui.base.viewpager.BaseViewpagerActivity
import com.brarato.ui.fragment.SearchDialogFragment
import com.brarato.ui.widget.BottomSheetDialog
import com.brarato.ui.widget.NoScrollViewPager
import com.brarato.utils.WXShareUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import net.lucode.hackware.magicindicator.MagicIndicator

import org.jetbrains.anko.dip

class PromotionOnlineOfflineActivity : BaseViewpagerActivity() {

    /**
     * Read from the launching intent, defaulting to true; it chooses between the channel list flow
     * and the fixed SHOP flow, and also gates the title popup, the search item and the share item.
     */
    private val isOnline by lazy {
        intent.getBoolean("isOnline", true)
    }
    /**
     * Channel requested by the caller; 0 means no preselection, so getFlavors falls back to the
     * first open channel.
     */
    private val channel by lazy { intent.getInt("type", 0) }
    /**
     * Open channels, filled once in getFlavors in a fixed order (XIANYU, BEIKE, WUBA, FANGTIANXIA,
     * TAPP), whatever order the server returns them in.
     */
    private val types: ArrayList<PromotionFlavorEnum> by lazy { arrayListOf<PromotionFlavorEnum>() }
    private var searchDialogFragment: SearchDialogFragment? = null
    // stays null until a channel has been selected
    private var type: PromotionFlavorEnum? = null
    /**
     * Last search text for each channel, so switching back restores the dialog text; the same map
     * is passed along in every EventFlavorType.
     */
    private val searchMap = HashMap<PromotionFlavorEnum, String>()

    override fun setTitleText(): String = ""

    /**
     * Order must match createFragments, since titles and pages are paired by position;
     * getNotifyCount later replaces these with titles that carry counts.
     */
    override fun setViewpagerTitleDataList(): Array<String> {
        return arrayOf(
            PromotionStatusEnum.PROMOTION.typeName,
            PromotionStatusEnum.TOBEPROMOTION.typeName,
            PromotionStatusEnum.UNFINISH.typeName
        )
    }

    override fun createFragments(): List<Fragment> {
        return arrayListOf(
            PromotionOnlineOfflineFragment.newInstance(PromotionStatusEnum.PROMOTION, isOnline),
            PromotionOnlineOfflineFragment.newInstance(PromotionStatusEnum.TOBEPROMOTION, isOnline),
            PromotionOnlineOfflineFragment.newInstance(PromotionStatusEnum.UNFINISH, isOnline)
        )
    }

    /**
     * The bus subscription is set up before the first request, so an EventNotifyCount sent at any
     * later point gets a count refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBusObservable()
        initTitle()
        getFlavors()
    }

    private fun initBusObservable() {
        Bus.observe<EventNotifyCount>().subscribe({ getNotifyCount(it.type) }, {}).registerInBus(this)
    }

    /**
     * 初始化标题
     */
    private fun initTitle() {
        if (isOnline) {
            val popFlavor = PopFlavor()
            popFlavor.setOnItemClickListener { _, bean ->
                changeType(bean)
            }

            // Centres the popup under the toolbar; for example, a 1080 px screen at density 3
            // gives popWidth 468 and marginStart (1080 - 468) / 2 = 306.
            val popWidth = dip(156)
            val marginStart = (screenWidth() - popWidth) / 2
            findViewById<TextView>(R.id.toolbarTxt).compoundDrawablePadding = dip(4)
            findViewById<TextView>(R.id.toolbarTxt).setDrawableEnd(R.drawable.ic_screen_down_black)
            findViewById<TextView>(R.id.toolbarTxt).setOnClickListener {
                PopupWindowManager.getInstance().showPop(
                    popFlavor,
                    popWidth,
                    wrapContent(),
                    findViewById<Toolbar>(R.id.toolbar),
                    Gravity.START,
                    marginStart,
                    dip(-10)
                )
            }
        }
    }

    private fun getFlavors() {
        if (isOnline) {
            Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java)
                .getProductFlavors(1)
                .enqueue(this) { items ->
                    val list = items.map { it.type }
                    if (list.contains(PromotionFlavorEnum.XIANYU.typeId)) {
                        types.add(PromotionFlavorEnum.XIANYU)
                    }
                    if (list.contains(PromotionFlavorEnum.BEIKE.typeId)) {
                        types.add(PromotionFlavorEnum.BEIKE)
                    }
                    if (list.contains(PromotionFlavorEnum.WUBA.typeId)) {
                        types.add(PromotionFlavorEnum.WUBA)
                    }
                    if (list.contains(PromotionFlavorEnum.FANGTIANXIA.typeId)) {
                        types.add(PromotionFlavorEnum.FANGTIANXIA)
                    }
                    if (list.contains(PromotionFlavorEnum.TAPP.typeId)) {
                        types.add(PromotionFlavorEnum.TAPP)
                    }
                    if (types.isEmpty()) {
                        showError("渠道都未开通")
                    } else {
                        // Example: with types [XIANYU, WUBA], a channel equal to WUBA.typeId
                        // selects WUBA, while a channel that matches neither falls back to XIANYU.
                        if (channel != 0) {
                            val pfe = types.firstOrNull { it.typeId == channel }
                            changeType(pfe ?: types.first())
                        } else {
                            changeType(types.first())
                        }
                    }
                }
        } else {
            // Offline mode never calls changeType, so type stays null and the indicator, paging
            // and search item are left as the base activity sets them.
            setToolbar(PromotionFlavorEnum.SHOP.typeName)
            getNotifyCount(PromotionFlavorEnum.SHOP)
            Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe({
                    Bus.send(EventFlavorType(PromotionFlavorEnum.SHOP, true, searchMap))
                }, {})
        }
    }

    /**
     * 切换类型
     */
    private fun changeType(type: PromotionFlavorEnum) {
        setToolbar(type.typeName)
        // A type outside types, for example one picked from the popup, sends false. It also hides
        // the indicator, disables paging and hides search. Sent 500 ms later on the main thread, as
        // the offline branch does, so that the pages made after the channel list answers hear it.
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe({ Bus.send(EventFlavorType(type, types.contains(type), searchMap)) }, {})
        // Both the indicator and paging follow the same membership test as the event flag, so a
        // channel outside types is shown as a single page.
        findViewById<MagicIndicator>(R.id.magicIndicator).setVisible(types.contains(type))
        findViewById<NoScrollViewPager>(R.id.viewPager).setScrollable(types.contains(type))
        this.type = type
        // Forces onCreateOptionsMenu to run again so the search item reflects the newly chosen
        // channel.
        invalidateOptionsMenu()

        // Only channels from types get their saved text back in the dialog; for others the dialog
        // keeps its current text.
        if (types.contains(type)) {
            searchDialogFragment?.setText(searchMap[type])
        }
        getNotifyCount(type)
    }

    private fun getNotifyCount(type: PromotionFlavorEnum) {
        Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java)
            .getHousePromotionCount(type.typeId)
            .enqueue(this) {
                // Each count is appended to its tab name, for example PROMOTION with
                // promotionCount 3 becomes its typeName followed by (3).
                resetTitle(
                    arrayListOf(
                        "${PromotionStatusEnum.PROMOTION.typeName}(${it.promotionCount})",
                        "${PromotionStatusEnum.TOBEPROMOTION.typeName}(${it.toBePromotedCount})",
                        "${PromotionStatusEnum.UNFINISH.typeName}(${it.toBeCompletedCount})"
                    )
                )
                // Only offline mode rebroadcasts the raw counts as EventPromotionStatusCount.
                if (!isOnline) {
                    Bus.send(
                        EventPromotionStatusCount(
                            it.promotionCount,
                            it.toBePromotedCount,
                            it.toBeCompletedCount
                        )
                    )
                }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_item_double, menu)
        val item = menu.findItem(R.id.itemDouble1)
        val item1 = menu.findItem(R.id.itemDouble2)
        item.setIcon(R.drawable.icon_navbars_search)
        item1.setIcon(R.drawable.ic_navbars_icon_share)
        // The first inflation happens before the channel list arrives, while type is still null,
        // so online search stays hidden until changeType validates a channel and calls
        // invalidateOptionsMenu.
        item.isVisible = if (isOnline) types.contains(type) else true
        // Sharing is offered only offline, and only when WXShareUtils.isAbleShare() reports it is
        // available.
        item1.isVisible = WXShareUtils.isAbleShare() && !isOnline
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemDouble1 -> {
                showSearchView(item)
            }
            R.id.itemDouble2 -> {
                shareStore()
            }
        }
        return true
    }

    /**
     * 分享店铺
     */
    private fun shareStore() {
        val col = R.color.fontDark
        val list = arrayListOf(
            BottomSheetBean(0, "分享我的店铺", col),
            BottomSheetBean(1, "分享公寓店铺", col)
        )

        // Sheet index 0 sends storeType 2 and index 1 sends storeType 1, following the mapping in
        // share's doc comment.
        BottomSheetDialog(LifeCycle.stackTop(), list, "转发给中介，提高看房效率") { _, i ->
            when (i) {
                0 -> {
                    share(2)
                }
                1 -> {
                    share(1)
                }
            }
        }.show()
    }

    /**
     * 分享数据
     * @param storeType 1公寓店铺，2我的店铺
     */
    private fun share(storeType: Int) {
        // The store info request and the bitmap load run inside the network block in order,
        // because the share card needs both the image and the agent fields.
        network(this) {
            val map = mutableMapOf<String, Any>()
            map["storeType"] = storeType

            val apiNormal = Net.jsonRetrofit.create(PromotionApi::class.java)
            val shareStoreInfo = apiNormal.shareStoreInfo(map)

            val data = shareStoreInfo.data
            val bitmap = loadBitmap(data.shareImgUrl)
            val path =
                "/pages/apartment/index?agentType=${data.agentType}&agentId=${data.agentId}"
            // agentType 1 uses flatName as the title, and any other value uses firstName; the same
            // agentType and agentId also go into the mini program path.
            val title = if (data.agentType == 1) data.flatName else data.firstName
            WXShareUtils.shareToMiniProgram(
                bitmap,
                path,
                "${title}的优质好房,佣金多,信誉好,结账快,点击查看更多",
                "",
                "MINI_PROGRAM_ORIGINAL_ID"
            )
        }
    }

    /**
     * 显示搜索框
     * @param item 菜单Item
     */
    private fun showSearchView(item: MenuItem) {
        // The dialog is built only once, so its callback reads the type property at the moment a
        // search is submitted, not when the dialog was created.
        if (searchDialogFragment == null) {
            searchDialogFragment = SearchDialogFragment.newInstance(
                findViewById<Toolbar>(R.id.toolbar),
                item,
                getString(R.string.search_tip_house)
            ) {
                (searchMap as MutableMap<PromotionFlavorEnum?, String>)[type] = it
                Bus.send(FilterBySearchEvent(it))
            }
        }
        searchDialogFragment?.let {
            // Skips show when the dialog is already attached, which would otherwise add the same
            // fragment a second time.
            if (!it.isAdded) {
                searchDialogFragment?.show(supportFragmentManager, null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerInBus(this) call in initBusObservable, and runs when the activity
        // is destroyed.
        Bus.unregister(this)
    }

}
