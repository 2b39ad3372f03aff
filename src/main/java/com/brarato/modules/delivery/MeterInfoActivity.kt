/*
 * Shows meter readings passed in as a JSON extra in read-only form, grouped into room meters and
 * common-area meters. onCreate hides the save button, decodes the "data" extra into Meter objects
 * and passes them with the "time" extra to createForm. createForm builds the rows in order: a gap,
 * the handover time, each non-empty group under its header, then a bottom divider. Tapping a meter
 * row sends that Meter as JSON to a non-editable MeterDetailActivity.
 */
package com.brarato.modules.delivery

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.GsonType
import com.brarato.ext.formatNum
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TextThreeElement
import org.jetbrains.anko.startActivity

class MeterInfoActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("水电煤读数")

        findViewById<TextView>(R.id.saveBtn).setVisible(false)

        val tag = intent.getStringExtra("time")
        val data = intent.getStringExtra("data")

        val type = GsonType(ArrayList::class.java, Meter::class.java)
        // An empty "data" string gives an empty list without calling Gson.
        val rooms = if (data.isEmpty()) ArrayList() else Gson().fromJson<ArrayList<Meter>>(data, type)

        createForm(rooms, tag)
    }

    private fun createForm(data: List<Meter>, time: String) {
        val form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        val list = arrayListOf<Element<*>>()
        list.add(DividerElement.gap())
        list.add(TextElement.createInstance("").setTitle("交割时间")
                .setValue(time)
                .setDecoration(false))

        //房间
        val roomList = data.filter { !it.isCommon }
        if (roomList.isNotEmpty()) {
            list.add(titleElement("房间"))
            // Every row except the last in a group is decorated, so with three room meters indices
            // 0 and 1 are decorated and index 2 is not.
            roomList.forEachIndexed { index, meter -> list.add(element(meter).setDecoration(index != roomList.size - 1)) }
        }

        //公区
        val cList = data.filter { it.isCommon }
        if (cList.isNotEmpty()) {
            list.add(titleElement("公区"))
            cList.forEachIndexed { index, meter -> list.add(element(meter).setDecoration(index != cList.size - 1)) }
        }

        list.add(DividerElement.bottom())
        form.replaceElements(list)
    }

    private fun element(meter: Meter): Element<*> {
        // Smart meters get the ic_zhi icon before the title; other meters get 0.
        val titleRsId = if (meter.isSmart) R.drawable.ic_zhi else 0
        // The hint shows the formatted feeMeter reading, or "--" when it is null.
        return ActionElement().drawableStart(titleRsId).setHint(meter.feeMeter?.formatNum() ?: "--").action { toDetail(meter) }.setTitle(meter.meterTypeName)
    }

    private fun titleElement(title: String): Element<*> {
        // The group name sits on the left and the "底数" column label on the right, above each row's
        // reading.
        return TextThreeElement().setText(title, "", "底数")
                .setGravity(Gravity.START, Gravity.CENTER, Gravity.END)
                .padding(16, 8, 32, 0)
                .setBackground(R.color.background)
                .setTextColor(R.color.fontLight)
                .setDecoration(false)
    }

    private fun toDetail(meter: Meter) {
        // With editable set to false the detail screen only displays the meter, which is passed as
        // JSON under "data".
        startActivity<MeterDetailActivity>(
                "editable" to false,
                "data" to Gson().toJson(meter))
    }
}
