/*
 * Builds multi-select form elements for room count, orientation and house style. Each element
 * shows its options' labels. When sent to the server, it maps its tag to the selected ids joined
 * into one string.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.base.FilterMultiElement
import com.brarato.service.entity.response.FilterHouseType

object FilterMultiElements {
	
	/**
	 * 居室
	 */
	fun createBedRoomMultiElement(tag: String = "bedRooms",
						   titleName: String = "居室",
						   isRoom: Boolean = false): Element<*> {
		
		// isRoom switches to the 2 to 5+ list, whose last option sends 19; otherwise the 1 to 4+
		// list is used, with 18 for its last option.
		return FilterMultiElement.createInstance<Pair<Int, String>>(tag)
				.setTitleName(titleName)
				.setOptions(
					if (isRoom) listOf(
						Pair(2, "2居"),
						Pair(3, "3居"),
						Pair(4, "4居"),
						Pair(19, "5居+")
					) else listOf(
						Pair(1, "1居"),
						Pair(2, "2居"),
						Pair(3, "3居"),
						Pair(18, "4居+")
					)
				)
				.setOptionToString {
					it.second
				}
				.setValueToServer {
					// joinToString uses its default ", " separator, so picking 2居 and 4居+ sends
					// "2, 18"; a null value maps the tag to null.
					val key = it.tag
					val value = it.value?.map {
						it.first
					}?.joinToString()
					hashMapOf(key to value)
				}
	}
	
	
	/**
	 * 朝向
	 */
	
	fun createOrientationElement(tag: String = "orientations",
								 titleName: String = "朝向"): Element<*> {
		
		return FilterMultiElement.createInstance<Pair<Int, String>>(tag)
				.setTitleName(titleName)
				.setOptions(listOf(
					Pair(1, "东"),
					Pair(3, "南"),
					Pair(2, "西"),
					Pair(4, "北"),
					Pair(19, "其他")
				))
				.setOptionToString {
					it.second
				}
				.setValueToServer {
					val key = it.tag
					val value = it.value?.map {
						it.first
					}?.joinToString()
					hashMapOf(key to value)
				}
	}
	
	
	/**
	 * 房型
	 */
	fun createHouseStyleElement(tag: String = "styleIds",
								titleName: String = "房型"): Element<*> {
		// No options are set in this builder; only the label and id mappings are defined.
		return FilterMultiElement.createInstance<FilterHouseType>(tag)
				.setTitleName(titleName)
				.setOptionToString {
					it.name
				}
				.setValueToServer {
					val key = it.tag
					val value = it.value?.map {
						it.id
					}?.joinToString()
					hashMapOf(key to value)
				}
	}
}
