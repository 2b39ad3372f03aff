/*
 * Builds ready-made single-choice filter elements for a filter menu. Each builder chains a title,
 * an option list, a label function and a Convert that turns the chosen value into request
 * parameters. Most of them send the option's Int code under the element's tag. The vacancy and
 * departure builders instead spread the choice over start and end keys. Every call returns a new
 * Element, so the returned elements share no state.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSingleElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterDepartureElement
import com.brarato.service.entity.response.FilterHouseFloor

object FilterSingleElements {
    /**
     * The Int in each pair is only an option index; the Convert below turns it into a day range.
     * For example, option 2 sends kongzhiStart=21 and kongzhiEnd=30, while option 3 sends 30 with
     * a null end.
     */
    fun createVaraDateSingleElement(tag: String = "vara"): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName("空置天数")
            .setOptions(
                listOf(
                    0 to "小于10天",
                    1 to "11~20天",
                    2 to "21~30天",
                    3 to "大于30天"
                )
            )
            .setOptionToString { it.second }
            .setValueToServer(Convert { element ->
                val params = hashMapOf<String, Any?>()
                // Selected option -> vacant days range (start to end), open-ended above 30
                val values = when (element.value?.first) {
                    0 -> {
                        0 to 10
                    }
                    1 -> {
                        11 to 20
                    }
                    2 -> {
                        21 to 30
                    }
                    3 -> {
                        30 to null
                    }
                    else -> {
                        // When nothing is selected, both keys are still put into the map, with
                        // null values, instead of being left out.
                        null to null
                    }
                }
                params["kongzhiStart"] = values.first
                params["kongzhiEnd"] = values.second
                params as HashMap<String, Any?>?
            })
    }

    /**
     * Options are listed in the order 2, 1, 3, so the order on screen differs from the numeric
     * codes. The selected code goes out under element.tag, or null when nothing is chosen.
     */
    fun createBizTypeSingleElement(tag: String = "bizType"): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName("房源类型")
            .setOptions(
                listOf(
                    2 to "合租",
                    1 to "整租",
                    3 to "独栋",
                )
            )
            .setOptionToString { e -> e.second }
            .setValueToServer(Convert { element ->
                hashMapOf(
                    element.tag to element.value?.first
                ) as HashMap<String, Any?>?
            })
    }

    /**
     * The value sent is the code of the single chosen item, 1 to 4, keyed by the element's tag.
     */
    fun createUnFinishedSingleElement(tag: String = "uncompletedType"): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName("待完善项")
            .setOptions(
                listOf(
                    1 to "基本信息",
                    2 to "图片",
                    3 to "定价",
                    4 to "描述"
                )
            )
            .setOptionToString { e -> e.second }
            .setValueToServer(Convert { element ->
                hashMapOf(
                    element.tag to element.value?.first
                ) as HashMap<String, Any?>?
            })
    }

    /**
     * Code 1 means no photos and 2 means has photos; the parameter key is the tag, hasPics by
     * default.
     */
    fun createPhotoElement(tag: String = "hasPics", titleName: String="照片"): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName(titleName)
            .setOptions(
                listOf(
                    1 to "无照片",
                    2 to "含照片"
                )
            )
            .setOptionToString { e -> e.second }
            .setValueToServer(Convert { element ->
                hashMapOf(
                    element.tag to element.value?.first
                ) as HashMap<String, Any?>?
            })
    }

    /**
     * Code 2 (has remarks) is listed before code 1, so it shows first.
     */
    fun createRemarkElement(tag: String = "hasNotes", titleName: String = "房源备注"): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName(titleName)
            .setOptions(
                listOf(
                    2 to "有备注",
                    1 to "无备注"
                )
            )
            .setOptionToString { e -> e.second }
            .setValueToServer(Convert { element ->
                hashMapOf(
                    element.tag to element.value?.first
                ) as HashMap<String, Any?>?
            })
    }

    /**
     * No options are set here, so the FilterHouseFloor list has to be put on the returned element
     * before it can offer choices. The label is floorAlias followed by the floor suffix, and only
     * the floor's id is sent.
     */
    fun createFloorElement(tag: String = "floorId", titleName: String = "楼层"): Element<*> {
        return FilterSingleElement.createInstance<FilterHouseFloor>(tag)
            .setTitleName(titleName)
            .setOptionToString { e ->
                e.floorAlias + "层"
            }
            .setValueToServer(Convert { element ->
                hashMapOf(
                    element.tag to element.value?.id
                ) as HashMap<String, Any?>?
            })
    }

    fun createDepartureElement(tag: String = "departure"): Element<*> {
        return FilterDepartureElement.createInstance(tag)
            .setValueToServer(Convert { element ->
                var departureStart: String? = null
                var departureEnd: String? = null
                var departureType: Int? = null
                element.value?.let {
                    departureType = it.departureType
                    // Only departureType 5 copies explicit start and end dates from the value.
                    if (it.departureType == 5) {
                        departureStart = it.departureStart
                        departureEnd = it.departureEnd
                    } else {
                        // departureStart is still null at this point, so for every type other than
                        // 5 both dates go out as null and only departureType carries the choice.
                        departureEnd = departureStart
                    }
                }
                // These keys are fixed and do not depend on the tag argument.
                hashMapOf("departureType" to departureType,
                    "departureStart" to departureStart,
                    "departureEnd" to departureEnd
                ) as HashMap<String, Any?>?
            })
    }

    /**
     * itemChange receives the clicked option's code, which lets a caller react to the choice right
     * away as well as through the request parameters.
     */
    fun createTradeTypeElement(tag: String = "income", titleName: String = "交易类型", itemChange: ((Int?) -> Unit)? = null): Element<*> {
        return FilterSingleElement.createInstance<Pair<Int, String>>(tag)
            .setTitleName(titleName)
            .setOptions(
                listOf(
                    1 to "收入",
                    2 to "支出"
                )
            )
            .setOptionToString { e -> e.second }
            .setOnItemClick {
                // it can be null, in which case the callback gets null.
                itemChange?.invoke(it?.first)
            }
            .setValueToServer(Convert { element ->
                hashMapOf(
                    tag to element.value?.first
                ) as HashMap<String, Any?>?
            })
    }


    /**
     * The options are raw code strings; "4,5" is one option that stands for two codes, and no
     * value conversion is set here.
     */
    fun createFinanceTypeElement(tag: String = "tradeTypes", titleName: String = "财务类型"): Element<*> {
        return FilterSingleElement.createInstance<String>(tag)
            .setTitleName(titleName)
            .setOptions(listOf("1", "4,5", "3","6"))
            .setOptionToString {
                // Any option other than "1", "3" or "6", which in this list means only "4,5", gets
                // the fee label.
                when (it) {
                    "1" -> "交易"
                    "3" -> "提现"
                    "6" -> "佣金"
                    else -> "手续费"
                }
            }

    }

}
