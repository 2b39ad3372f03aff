/*
 * Builds the building-detail form: create assembles an ordered element list (image picker,
 * divider, amenity picker, title, a fixed first style entry and an adder for more style entries)
 * and hands it to form.replaceElements in one call. Each style entry's click runs
 * showTipAtFirstAdd, which reads and writes a boolean through the pref delegate. That delegate
 * keeps values in a preferences file keyed by property name, so the tip flag outlives the process
 * and the toast appears once.
 */
package com.brarato.ui.form.create

import android.content.Context
import android.widget.Toast

import com.brarato.common.UserManager
import com.brarato.base.utils.prefFile
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.form.model.MultiPickerElement
import com.brarato.service.entity.litepal.Feature
import com.brarato.ui.form.BuildingStyleElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImagePreviewSelectorElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.BuildIngStyleRule

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CreateBuildingDetailForm {
    companion object {
        // Persisted flag: whether the swipe-to-delete tip has already been shown
        private var shareFirstAddKEY by pref(false)

        /**
         * A lookup uses the property name as key; a missing key or a stored value of another type
         * yields default.
         */
        private inline fun <reified T> pref(default: T) = object : ReadWriteProperty<Any?, T> {
            val prefs by lazy { prefFile("yxr_prefs") }
            override fun getValue(thisRef: Any?, property: KProperty<*>): T =
                    (prefs.all[property.name] as? T) ?: default

            // Only String, Boolean, Int, Float and Long are written, each via apply, so the write
            // is asynchronous; any other type throws.
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(value) {
                val name = property.name
                when (this) {
                    is String -> prefs.edit().putString(name, this).apply()
                    is Boolean -> prefs.edit().putBoolean(name, this).apply()
                    is Int -> prefs.edit().putInt(name, this).apply()
                    is Float -> prefs.edit().putFloat(name, this).apply()
                    is Long -> prefs.edit().putLong(name, this).apply()
                    else -> throw Exception("Unsupported Type")
                }
            }
        }

        fun create(form: Form) {

            val adoptedListStyle = mutableListOf<Element<*>>()

            adoptedListStyle.add(ImagePreviewSelectorElement("images").setTitle("添加楼栋公共区域图片"))

            adoptedListStyle.add(DividerElement.gap())

            // Only Feature options whose status is 1 are offered.
            adoptedListStyle.add(
                    MultiPickerElement.createElement<Feature>("amenities")
                            .setOptionFilter { it.status == 1 }
                            .setOptions(UserManager.getInstance().preference?.bldCommAmenity)
                            .setTitle("公共配备")
                            .setValueToServer {
                                // The selection goes to the server as one entry with the values
                                // joined by ", ", e.g. [a, b] becomes "a, b"; a null value gives
                                // null.
                                hashMapOf(it.tag to it.value?.joinToString())
                            })

            adoptedListStyle.add(TxtElement.lightTitle("房源类型"))
            // The first style entry sits at index 0 and cannot be deleted, so the form starts with
            // one style the user cannot remove.
            adoptedListStyle.add(BuildingStyleElement.createInstance("style_0", 0)
                    .setCanDelete(false)
                    .addRule(BuildIngStyleRule.rule())
                    .onClick { showTipAtFirstAdd(form.context) })
            adoptedListStyle.add(AddElement.createElement("styleList", AddElement.Adder {
                // For it = 2 the key is "style_21" and the position is 3.
                BuildingStyleElement.createInstance("style_${it}1", it + 1)
                        .addRule(BuildIngStyleRule.rule())
                        .onClick { element -> showTipAtFirstAdd(form.context) }
            }, null))

            form.replaceElements(adoptedListStyle)

        }

        internal fun showTipAtFirstAdd(context: Context) {
            if (!shareFirstAddKEY) {
                // The flag is set before the toast is shown, so the tip is not offered again.
                shareFirstAddKEY = true
                Toast.makeText(context, "左滑可删除", Toast.LENGTH_SHORT).show()
            }
        }

    }
}
