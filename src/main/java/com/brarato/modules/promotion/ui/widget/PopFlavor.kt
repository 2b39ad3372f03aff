/*
 * Shows a popup that lists five promotion channels by typeName and passes the one the user picks
 * back to a callback. initPop fills the popup's RecyclerView through PopSingleAdapter. Callers
 * must call setOnItemClickListener before any row is tapped, because the stored action is lateinit
 * and reading it unset throws.
 */
package com.brarato.modules.promotion.ui.widget

import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.ui.adapter.PopSingleAdapter
import com.brarato.ui.adapter.decoration.CustomDividerDecoration

class PopFlavor : BasePop(LifeCycle.stackTop(), R.layout.popupwindow_bobo_center) {

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        val recyclerView = popupView.findViewById<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(CustomDividerDecoration())

        // The order here sets both the rows shown and the index lookup in the click handler. For
        // example, position 1 maps to FANGTIANXIA.
        val titleList = arrayListOf(
            PromotionFlavorEnum.XIANYU,
            PromotionFlavorEnum.FANGTIANXIA,
            PromotionFlavorEnum.BEIKE,
            PromotionFlavorEnum.WUBA,
            PromotionFlavorEnum.TAPP
        )

        val list = titleList.map { it.typeName }

        val adapter = PopSingleAdapter(list).apply {
            bindToRecyclerView(recyclerView)
            setOnItemClickListener { adapter, view, position ->
                action(position, titleList[position])
                // The popup closes only after the callback has returned.
                popupWindow.dismiss()
            }
        }
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var action: (Int, PromotionFlavorEnum) -> Unit

    fun setOnItemClickListener(action: (Int, PromotionFlavorEnum) -> Unit) {
        this@PopFlavor.action = action
    }


}
