/*
 * Supplies three fixed onboarding pages, each inflated from item_guide_page. Binding fills a title
 * and description by position. On the last page it turns the description into a rounded button in
 * the theme's primary color, and tapping that button invokes the onGuideFinish callback.
 */
package com.brarato.modules.splash

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.dp
import com.brarato.utils.ViewHelper

/**
 * The callback runs on every tap of the last page's button; nothing here stops repeated calls.
 */
class GuideAdapter(private val onGuideFinish: () -> Unit) : RecyclerView.Adapter<ViewHelper>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHelper {
        val itemView =
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_guide_page,
                        parent,
                        false
                )
        return ViewHelper(itemView)
    }

    /**
     * Holders are recycled, so the else branch resets text size, padding, background and listener;
     * otherwise a view first bound as the last page would keep its button styling and click action
     * on other pages.
     */
    override fun onBindViewHolder(holder: ViewHelper, position: Int) {
        val guideTxt = holder.containerView.findViewById<TextView>(R.id.guideTxt)
        val desTxt = holder.containerView.findViewById<TextView>(R.id.descTxt)

        // set action button on last page
        if (position == itemCount - 1) {
            desTxt.setTextSize(16f)
            val padding = 16.dp
            desTxt.setPadding(padding, padding, padding, padding)
            desTxt.background =
                    ResourceUtil.createShapeDrawable(radius = 4f, solidColor = ThemeCache.primary)
            desTxt.setOnClickListener {
                onGuideFinish()
            }
        } else {
            desTxt.setTextSize(14f)
            desTxt.setPadding(0, 0, 0, 0)
            desTxt.setBackgroundResource(R.color.transparent)
            desTxt.setOnClickListener(null)
        }

        // Only positions 0–2 are filled, which matches the fixed item count; page 2 deliberately
        // shows an empty title.
        when (position) {
            0 -> {
                guideTxt.text = "管房出房，就用寓小二"
                desTxt.text =
                        "房源管理、全网导客、工单管理、租后服务\n享受高效运营无限可能"
            }
            1 -> {
                guideTxt.text = "团队协作"
                desTxt.text = "协作，是精细化运营的唯一策略\n团队，可以创造更多"
            }
            2 -> {
                guideTxt.text = ""
                desTxt.text = "即刻启动公寓信息化"
            }
        }
    }

    /**
     * This count must match the three when branches here and the three entries of pages and colors
     * in OnGuidePageChange, which index by the same position.
     */
    override fun getItemCount(): Int = 3
}
