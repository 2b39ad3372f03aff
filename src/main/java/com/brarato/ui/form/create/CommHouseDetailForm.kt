/*
 * Builds the input fields for a listing's house detail step and hands them to the given Form in
 * one call. The isEntireRent flag picks between two layouts. The whole-unit layout adds an
 * orientation picker and a features picker and offers whole-unit amenity options. The shared
 * layout titles the image picker for common areas and offers shared-room amenity options. Options
 * come from the local LitePal database and from the preference cached by UserManager, so both must
 * be loaded before create runs.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.MultiPickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.OrientationData
import com.brarato.ui.form.ApartmentElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImagePreviewSelectorElement
import org.litepal.LitePal

class CommHouseDetailForm {
    companion object {
        fun create(form: Form, isEntireRent: Boolean) {
            // Insertion order is display order, with divider gaps between the groups; the list is
            // only handed over at the end, so nothing reaches the form half-built.
            val elements: MutableList<Element<*>> = java.util.ArrayList()
            //house images
            elements.add(
                ImagePreviewSelectorElement("images")
                    .setDecoration(false)
                    .setTitle(if (isEntireRent) form.context.getString(R.string.btn_image_select) else "添加公共区域图片")
            )
            //分割线
            elements.add(DividerElement.gap())

            //户型
            elements.add(ApartmentElement.newInstance().setDecoration(false))
            //分割线
            elements.add(DividerElement.gap())

            //面积
            elements.add(
                EditElement.eFloat("space")
                    .setHint("必填")
                    .addRule(
                        Rule.minFloat(
                            0f,
                            "面积要大于0",
                            "请填写面积"
                        )
                    )
                    .setTitle("面积(㎡)")
            )

            //朝向
            if (isEntireRent) {
                // Each orientation record is displayed by its name, but only its orientationId is
                // sent under the element's tag. With no choice made, that entry maps to null, and
                // the required rule carries the prompt for that case. LitePal.findAll reads the
                // options synchronously on the calling thread.
                elements.add(
                    PickerElement.createInstance<OrientationData>("orientation")
                        .setOptions(LitePal.findAll(OrientationData::class.java))
                        .setOptionToString { orientation -> orientation.name }
                        .setDisplayValue(
                            Convert { input: OrientationData -> input.name }
                        )
                        .setValueToServer(
                            Convert { element: Element<OrientationData?> ->
                                hashMapOf(element.tag to element.value?.orientationId)
                            }
                        )
                        .addRule(
                            Rule.required("请选择朝向")
                        )
                        .setDecoration(false)
                        .setTitle("朝向")
                )
            }

            //分割线
            elements.add(DividerElement.gap())

            //房间公共配备
            if (isEntireRent) {
                // The picked ids are sent as one string using joinToString's default ", "
                // separator, so a selection of 3 and 7 becomes "3, 7". A null selection sends null
                // under the tag.
                elements.add(
                    MultiPickerElement.createElement<Feature>("amenities")
                        .setOptionFilter(object : MultiPickerElement.IOptionFilter<Feature> {
                            override fun isValid(item: Feature): Boolean {
                                // Only items whose status is exactly 1 are offered. Any other
                                // status value hides the item from the picker.
                                return item.status == 1
                            }

                        })
                        //获取整租列表
                        .setOptions(UserManager.getInstance().preference?.aptAmenity)
                        .setTitle("配备")
                        .setValueToServer(
                            Convert { element: Element<Array<Int?>?> ->
                                hashMapOf(
                                    element.tag to element.value?.joinToString()
                                )
                            }
                        ))
            } else {
                // This picker keeps the same "amenities" tag and the same string format as the
                // whole-unit picker. Only the option list, taken from roomCommAmenity, and the
                // title differ.
                elements.add(
                    MultiPickerElement.createElement<Feature>("amenities")
                        .setOptionFilter(object : MultiPickerElement.IOptionFilter<Feature> {
                            override fun isValid(item: Feature): Boolean {
                                // This applies the same status filter as the whole-unit amenities,
                                // so the two layouts hide the same kinds of items.
                                return item.status == 1
                            }

                        })
                        //获取合租列表
                        .setOptions(UserManager.getInstance().preference?.roomCommAmenity)
                        .setTitle("公共配备")
                        .setValueToServer(
                            Convert { element: Element<Array<Int?>?> ->
                                hashMapOf(
                                    element.tag to element.value?.joinToString()
                                )
                            }
                        )
                )
            }

            //特色
            if (isEntireRent) {
                // The features picker exists only in the whole-unit layout, so a shared-room form
                // never sends a "specials" entry.
                elements.add(
                    MultiPickerElement.createElement<Feature>("specials")
                        .setOptionFilter(object : MultiPickerElement.IOptionFilter<Feature> {
                            override fun isValid(item: Feature): Boolean {
                                // Features also appear only when status equals 1.
                                return item.status == 1
                            }
                        })
                        //获取特色的列表
                        .setOptions(UserManager.getInstance().preference?.aptFeature)
                        .setTitle("特色")
                        .setDecoration(false)
                        .setValueToServer(
                            Convert { element: Element<Array<Int?>?> ->
                                hashMapOf(
                                    element.tag to element.value?.joinToString()
                                )
                            }
                        ))
            }
            //分割线
            elements.add(DividerElement.gap())

            //备注
            elements.add(
                TextAreaElement.createInstance("description")
                    .setHint("补充说明写在这里吧！想怎么写都行，有房，任性！")
                    .setTitle("备注")
            )

            // Replacing the elements, rather than appending to them, lets a second call with the
            // other flag switch layouts without leaving fields from the first.
            form.replaceElements(elements)
        }
    }


}
