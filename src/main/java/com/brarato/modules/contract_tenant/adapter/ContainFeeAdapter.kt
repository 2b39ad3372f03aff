/*
 * Renders a list of HobbyBean rows, each with a round select icon, using the caller's selected id
 * list as the shared selection state. Tapping a row adds or removes that item's id in the same
 * list and redraws only that row, so the caller reads the selection straight from the list it
 * passed in.
 */
package com.brarato.modules.contract_tenant.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setTintDrawable
import com.brarato.service.entity.response.PreferencesResponse

class ContainFeeAdapter(val selected:ArrayList<Int>) : BaseQuickAdapter<PreferencesResponse.HobbyBean, BaseViewHolder>(R.layout.item_contain_fees){

    override fun convert(helper: BaseViewHolder, item: PreferencesResponse.HobbyBean) {
        val nameTxt = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        nameTxt.text  = item.name
        val w =  helper.itemView.findViewById<ImageView>(R.id.selectBtn)
        // Selection is decided by id membership in the shared list, so rows rebound after
        // scrolling show the current state.
        if(selected.contains(item.id)){
            w.setImageDrawable(mContext.getDrawable(R.drawable.ic_round_select_true) ?.setTintDrawable())

        }else{
            w.setImageResource(R.drawable.ic_round_select_false)
        }
        helper.itemView.setOnClickListener {
            // An id is added only when absent, so through this path each id appears at most once.
            if(selected.contains(item.id)){
                selected.remove(item.id)
            }else {

                selected.add(item.id)
            }
            // adapterPosition is read at tap time rather than bind time, so the refresh targets
            // the row's current position.
            notifyItemChanged(helper.adapterPosition)
        }

    }
}
