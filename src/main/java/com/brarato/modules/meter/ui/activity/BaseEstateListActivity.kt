/*
 * Base screen for managing estates, with a left drawer that lists estates for one business type
 * (house, room or building) and a right ViewPager of subclass fragments under a tab indicator.
 * onCreate sets up the drawer with pull-to-refresh, fills the pager, binds the indicator and then
 * requests house counts through the presenter. The EstateListView callbacks below set the title
 * bar tabs, swap the drawer adapter per type and turn each loaded list into rows. Choosing a title
 * tab stores the type and reloads the drawer. Each load selects its first row, and every selection
 * is sent on Bus as an EstateClickEvent.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.billy.android.swipe.SmartSwipeRefresh
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.Bus
import com.brarato.ext.bindMagicIndicator
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.EstateClickEvent
import com.brarato.modules.meter.service.presenter.BaseEstateListPresenter
import com.brarato.modules.meter.service.presenter.view.EstateListView
import com.brarato.modules.meter.ui.adapter.SlideAdapter
import com.brarato.modules.meter.ui.adapter.SlideTypeBean
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.base.viewpager.ViewPagerAdapter
import com.brarato.utils.TitleBarHelper
import com.brarato.utils.pull
import io.reactivex.Observable
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * 通用的房源管理界面,房源，房间，楼栋
 * */
abstract class BaseEstateListActivity :
    BaseMvpActivity<EstateListView, BaseEstateListPresenter>(),
    EstateListView {

    /**
     * Business type used by every estate request, from both pull-to-refresh and title tab changes;
     * it starts as ROOM until the title bar listener changes it.
     */
    protected var houseBizTypeEnum: HouseBizTypeEnum = HouseBizTypeEnum.ROOM
    /**
     * Selected drawer row per business type, used to mark a row when its list is rebuilt. A load
     * with at least one row ends by selecting row 0, so after such a load the value is 0.
     */
    private var currentPositionHouse = 0/*默认选中*/
    private var currentPositionRoom = 0/*默认选中*/
    private var currentPositionBuilding = 0/*默认选中*/

    /**
     * Read once from the subclass on first use, which is the size check in initRightViewpager; the
     * same list then labels the indicator.
     */
    private val titleData: ArrayList<String> by lazy { setViewpagerTitleDataList() }
    /**
     * Handle returned by pull on the drawer list; onFinishFreshAndLoad uses it to end the pull
     * state.
     */
    private var refresh: SmartSwipeRefresh? = null

    /*下面是数据区*/
    private var slideAdapterHouse: SlideAdapter? = null
    /**
     * One adapter is kept per type so the changeToSlideAdapter methods can swap lists without a
     * new request; each stays null until its type has loaded once.
     */
    private var slideAdapterRoom: SlideAdapter? = null
    private var slideAdapterBuilding: SlideAdapter? = null

    /**
     *通用的viewpager title可返回空 则不显示
     */
    abstract fun setViewpagerTitleDataList(): ArrayList<String>

    /**搜索提示语*/
    open fun setSearchHint(): String? = null

    /**获取界面的fragments 必须与title number相等*/
    abstract fun createRightFragments(): MutableList<Fragment>

    /**左侧drawer分页请求接口*/
    abstract fun setEstatesObservable(): Observable<CommonResponse<SlideContentResponse>>

    /**
     * Passed to the presenter only once, at the end of onCreate.
     */
    abstract fun setHouseCountObservable(): Observable<HouseCountResponse>

    /**通过关键字跳转搜索*/
    abstract fun toSearchBySearchKey(searchKey: String)

    override fun createPresenter(): BaseEstateListPresenter =
        BaseEstateListPresenter(this, this)

    override fun buildView(): Int = R.layout.fragment_viewpager_layout

    /**
     * The pager gets its adapter before the indicator is bound to it, and the house count request
     * is sent only after the views are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLeftRecyclerView()
        initRightViewpager()

        findViewById<ViewPager>(R.id.mViewPager)
            .bindMagicIndicator(
                context,
                findViewById(R.id.magicIndicator),
                titleData
            )

        /*init request*/
        mPresenter.getHouseCount(setHouseCountObservable())
    }

    private fun initLeftRecyclerView() {
        //setupfreshAndLoadManager
        refresh =
            findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).pull {
                // Each pull reads houseBizTypeEnum at that moment, so a refresh reloads whichever
                // type the title bar last chose.
                mPresenter.getEstates(setEstatesObservable(), houseBizTypeEnum)
            }
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).addItemDecoration(
            CustomDividerDecoration(showLastLine = true)
        )
    }

    private fun initRightViewpager() {
        val fragments: MutableList<Fragment> = createRightFragments()

        // An empty title list hides the indicator and skips the size check, so any number of
        // fragments is accepted; otherwise, for example, three titles with two fragments throws
        // during onCreate.
        if (titleData.isEmpty())
            findViewById<MagicIndicator>(R.id.magicIndicator).visibility = View.GONE
        else if (fragments.size != titleData.size) //Throw RuntimeException if not
            throw RuntimeException("title and fragments Length is not the same")

        findViewById<ViewPager>(R.id.mViewPager).adapter =
            ViewPagerAdapter(supportFragmentManager, fragments)
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 3
    }

    override fun showSlideAdapterHouseData(entity: CommonResponse<SlideContentResponse>) {
        setSlideData(HouseBizTypeEnum.HOUSE, entity)
    }

    override fun showSlideAdapterRoomData(entity: CommonResponse<SlideContentResponse>) {
        setSlideData(HouseBizTypeEnum.ROOM, entity)
    }

    override fun showSlideAdapterBuildingData(entity: CommonResponse<SlideContentResponse>) {
        setSlideData(HouseBizTypeEnum.BUILDING, entity)
    }

    private fun setSlideData(houseType: HouseBizTypeEnum, entity: CommonResponse<SlideContentResponse>) {
        val data = entity.data
        // Sorts the response's own list in place by shortName, and only when there are two or more
        // items. The all-estates row is inserted afterwards so it stays at index 0.
        if (data.size > 1) data.sortBy { it.shortName }//首字母排序
        if (houseType != HouseBizTypeEnum.BUILDING) {
            // Only the name of this entry is set; its id keeps the default of
            // SlideContentResponse.
            data.add(0, SlideContentResponse().also { it.name = "全部小区" })/*默认加入全部小区*/
        }

        // Example: ROOM with currentPositionRoom 2 first marks row 2, but the selection of row 0
        // at the end moves the mark to row 0 whenever the list is not empty.
        val currentPosition =
            when (houseType) {
                HouseBizTypeEnum.HOUSE -> currentPositionHouse
                HouseBizTypeEnum.ROOM -> currentPositionRoom
                else -> currentPositionBuilding
            }

        val listContent = data.mapIndexed { index, estateEntity ->
            SlideTypeBean(estateEntity.id, estateEntity.name, index == currentPosition)
        }
        // Each load rebuilds the adapter of its type from the new list and attaches it to the
        // drawer.
        val slideAdapter = SlideAdapter(listContent).apply {
            // data[position] matches the clicked row because listContent is mapped one to one from
            // data, with the same indices.
            setOnItemClickListener { adapter, view, position ->
                onDrawerItemClick(houseType, position, data[position])
            }
        }
        when (houseType) {
            HouseBizTypeEnum.HOUSE -> slideAdapterHouse = slideAdapter
            HouseBizTypeEnum.ROOM -> slideAdapterRoom = slideAdapter
            HouseBizTypeEnum.BUILDING -> slideAdapterBuilding = slideAdapter
        }
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).adapter = slideAdapter

        // Selects the first row after every load. For HOUSE and ROOM that is always the inserted
        // all-estates entry; BUILDING inserts nothing, so nothing is selected when its response
        // is empty.
        data.firstOrNull()?.let { onDrawerItemClick(houseType, 0, it) }
    }

    /**
     * Stores the position for the given type, marks only that index as chosen in whatever
     * SlideAdapter is attached to the drawer at that moment, redraws it and sends the chosen
     * estate id with the type.
     */
    private fun onDrawerItemClick(
        houseTypeGoalEnum: HouseBizTypeEnum,
        position: Int,
        entityData: SlideContentResponse
    ) {
        when (houseTypeGoalEnum) {
            HouseBizTypeEnum.HOUSE -> currentPositionHouse = position
            HouseBizTypeEnum.ROOM -> currentPositionRoom = position
            HouseBizTypeEnum.BUILDING -> currentPositionBuilding = position
        }

        (findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).adapter as? SlideAdapter)?.data?.forEachIndexed { index, entity ->
            entity.isChoice = position == index
        }
        // A full redraw is used because both the old and the new chosen rows change.
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).adapter?.notifyDataSetChanged()
        Bus.send(
            EstateClickEvent(houseTypeGoalEnum, entityData.id)
        )
    }

    /**
     * Does nothing if the drawer's pull handle was never set.
     */
    override fun onFinishFreshAndLoad() {
        refresh?.finished(true)
    }

    /**
     * Adapters 1, 2 and 3 map to house, room and building. A type that has not loaded yet attaches
     * null and empties the drawer.
     */
    override fun changeToSlideAdapter1() {
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).adapter = slideAdapterHouse
    }

    override fun changeToSlideAdapter2() {
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).adapter = slideAdapterRoom
    }

    override fun changeToSlideAdapter3() {
        findViewById<RecyclerView>(R.id.recyclerViewLeftDrawer).adapter = slideAdapterBuilding
    }

    /**
     * Each showType variant only picks which tab labels (shared rent, whole rent, standalone
     * building) the title bar shows.
     */
    override fun showTypeAll() {
        setTitles(arrayListOf("合租", "整租", "独栋"))
    }

    override fun showTypeAptRoom() {
        setTitles(arrayListOf("合租", "整租"))
    }

    override fun showTypeAptBuilding() {
        setTitles(arrayListOf("整租", "独栋"))
    }

    override fun showTypeRoomBuilding() {
        setTitles(arrayListOf("合租", "独栋"))
    }

    override fun showTypeRoom() {
        setTitles(arrayListOf("合租"))
    }

    override fun showTypeApt() {
        setTitles(arrayListOf("整租"))
    }

    override fun showTypeBuilding() {
        setTitles(arrayListOf("独栋"))
    }

    /**
     * Open so subclasses can change the title bar. The tab listener gets a HouseBizTypeEnum,
     * stores it and reloads the drawer for it. A null search hint becomes an empty string, and
     * search keys go to toSearchBySearchKey.
     */
    open fun setTitles(titleNames: ArrayList<String>) {
        TitleBarHelper().setTitle(
            this,
            titleBar = findViewById(R.id.title_bar),
            titleNames = titleNames,
            listener = {
                houseBizTypeEnum = it
                mPresenter.getEstates(setEstatesObservable(), houseBizTypeEnum) //重置当前的Drawer
            },
            hint = setSearchHint() ?: "",
            searchListener = {
                toSearchBySearchKey(it)
            }
        )
    }
}
