package com.brarato.modules.house.ui.fragment.typenew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brarato.R
import com.brarato.base.ui.BaseFragment
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.ui.fragment.search.HouseSearchFragment
import com.brarato.utils.TitleBarHelper
import kotlinx.android.synthetic.main.fragment_house_with_filter.*

/**
 * 房源页：标题栏切换整租、合租、独栋，每类一个房源列表；搜索结果在当前类型的搜索列表中
 */
class HouseWithFilterFragment : BaseFragment() {

    private var current: HouseListFragment? = null

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_house_with_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TitleBarHelper().setTitle(
            requireActivity(), titleBar,
            arrayListOf(HouseBizTypeEnum.HOUSE.typeName, HouseBizTypeEnum.ROOM.typeName, HouseBizTypeEnum.BUILDING.typeName),
            { type -> show(type) },
            "搜索小区、门牌号"
        ) { key -> search(key) }
        // A tab of the main screen: there is nothing to go back to.
        titleBar.setLeftVisible(false)
    }

    /**
     * Each type keeps its own list (and its filters) once made.
     */
    private fun show(type: HouseBizTypeEnum) = show(type.name) { HouseListFragment.newInstance(type) }

    /**
     * The type shown gets its search list (no filters), which asks the server only for a typed key;
     * picking a type in the title goes back to that type's list.
     */
    private fun search(key: String) {
        val type = current?.arguments?.getSerializable("bizType") as? HouseBizTypeEnum ?: HouseBizTypeEnum.HOUSE
        show("search" + type.name) { HouseSearchFragment.newInstance(type) }.getSearchList(key)
    }

    private fun show(tag: String, create: () -> HouseListFragment): HouseListFragment {
        val fragment = childFragmentManager.findFragmentByTag(tag) as? HouseListFragment ?: create()
        childFragmentManager.beginTransaction().apply {
            childFragmentManager.fragments.filter { it is HouseListFragment && it !== fragment }.forEach { hide(it) }
            if (!fragment.isAdded) add(R.id.houseContainer, fragment, tag)
            show(fragment)
        }.commitNowAllowingStateLoss()
        current = fragment
        return fragment
    }
}
