/*
 * Final step of the creation flow: it takes the map built by the earlier steps, adds amenities,
 * images and building styles from its form, uploads pending images and submits the building. The
 * argument map is copied into a mutable map, which onNext and preBuildStyleData both edit in place
 * before it is sent.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.create.CreateBuildingDetailForm
import com.brarato.ui.form.model.BuildingStyle

class BuildingDetailFragment : BaseCreateHouseFragment() {

    /**
     * Starts empty when the argument is missing, is not a map or fails the casts, so later steps
     * write into an empty map instead of failing.
     */
    private val value: MutableMap<String, Any> by lazy {
        val temp = mutableMapOf<String, Any>()
        val value: Map<String, Any>? = arguments?.getSerializable("value").let {
            if (it != null && it is Map<*, *>) {
                try {
                    // null keys or values make the whole argument map unusable
                    it.map { (key, value) -> key as String to value as Any }.toMap()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
        value?.let { temp.putAll(it) }
        temp
    }

    override fun setNextButton(btnNext: Button) {
        btnNext.text = "确定"
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("楼栋详情")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateBuildingDetailForm.create(form)
    }

    override fun onNext() {
        if (form.extIsNotValid()) return
        val map = form.getValues(false)
        // Amenities go into a copy of the nested building map from the previous step; when that
        // map is absent or unusable, the amenities are dropped.
        map["amenities"]?.let { amenities ->
            val building = (value["building"] as? Map<*, *>)?.let {
                try {
                    it.map { (key, item) -> key as String to item as Any }.toMap()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }?.toMutableMap()
            building?.let {
                it["amenities"] = amenities
                value["building"] = it
            }
        }
        map["images"]?.let { value["images"] = it }
        // Every form value whose key starts with style_ must be a BuildingStyle, or the cast
        // throws here.
        val styleList = map.filter { it.key.startsWith("style_") }.values.map { it as BuildingStyle }
        preBuildStyleData(styleList, value)
    }

    private fun preBuildStyleData(buildingStyles: List<BuildingStyle>, value: MutableMap<String, Any>) {
        activity?.loading {
            // Each style that has preImages gets its images replaced by the upload result before
            // the list is stored, so the submitted styles carry uploaded images.
            buildingStyles.forEach { item -> item.preImages?.let { item.images = ImageManager.uploadAsync("house_image", it) } }
            value["styleList"] = buildingStyles
            ImageManager.uploadFormImage("images", "apt_common", value)
            val http = Net.jsonRetrofit.create(HouseService::class.java)
            // submitSucceed runs only after createBuilding returns without throwing; its result is
            // not inspected.
            http.createBuilding(value)
            submitSucceed()
        }
    }

    private fun submitSucceed() {
        TipDialog(requireActivity())
            .show(
                "房源创建成功",
                "创建房源成功，您可以返回列表或继续创建",
                "返回",
                "继续创建",
                { (popTo(AddressDetailFragment::class.java, false)) }
            )
            .onNegative { _mActivity.finish() }
    }

    companion object {
        fun newInstance(map: Map<String, Any>) = BuildingDetailFragment().apply {
            arguments = bundleOf("value" to map)
        }
    }
}
