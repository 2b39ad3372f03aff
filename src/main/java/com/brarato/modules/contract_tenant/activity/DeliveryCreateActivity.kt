/*
 * Edits the handover part of a contract held in the ContractInfo passed in under "data", and
 * returns the edited copy to the caller on save. Outside renewal mode, room items and meters that
 * are missing are fetched first, and then a two-row form is built. Each row opens a sub-screen,
 * and the result is written back into the shared info object. When that happens, hasChanged is
 * set, and the back button then asks for confirmation.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.ItemListActivity
import com.brarato.modules.delivery.MeterEditActivity
import com.brarato.modules.delivery.MeterInfoActivity
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.modules.delivery.bean.DeliverItemData
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import java.lang.reflect.Type
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class DeliveryCreateActivity : BaseActivity() {
    /**
     * Read from the "action" extra, defaulting to 0. It selects renewal mode and whether item
     * models count as new.
     */
    private var action = 0
    private var hasChanged = false
    private lateinit var info: ContractInfo // 交割单数据

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("物业交割")

        action = intent.getIntExtra("action", 0)
        // The caller must pass a ContractInfo under "data", otherwise this cast throws before any
        // view is wired.
        info = intent.getSerializableExtra("data") as ContractInfo

        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }

        // Renewal mode builds the form straight from the data passed in, with no network calls.
        if (isRenew()) {
            createForm()
        } else {
            getData()
        }
    }

    private fun isRenew(): Boolean {
        // && binds tighter than ||, so e.g. action 0 with tagId 5 and parentId 3 is renewal, while
        // tagId 5 with parentId 0 is not.
        return action == 2 || info.tagId == 5 && info.parentId > 0
    }

    private fun getData() {
        // Each fetch runs only when its field is null or empty, so data the caller already
        // supplied is kept. The form is built once the block completes.
        loading {
            if (info.roomItems.isNullOrEmpty()) {
                val api = Net.jsonRetrofit.create(ContractApi::class.java)
                val models = api.getItemsModels(info.bizType, info.houseId, info.roomId).data
                // Only the first returned model is used, and its id is stored alongside the items.
                // first() throws on an empty list.
                val model = models.first()
                info.roomItemsModelId = model.id

                val list = ArrayList<RoomItem>()
                // rlist entries come before clist entries, and a null list is skipped.
                model.rlist?.let { list.addAll(it) }
                model.clist?.let { list.addAll(it) }
                info.roomItems = list
            }

            if (info.livingCost.isNullOrEmpty()) {
                info.livingCost = ArrayList()
                val api = Net.jsonRetrofit.create(MeterApi::class.java)
                val data = api.meterList(info.houseId, info.roomId, info.bizType)
                info.livingCost?.addAll(data.data)
                info.livingCost?.addAll(data.otherData)
            }
        }.invokeOnCompletion { createForm() }
    }

    private fun createForm() {
        val roomItems = info.roomItems
        val meters = info.livingCost

        val form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))

        val elements = arrayListOf<Element<*>>(DividerElement.gap())
        elements.add(ActionElement().action { editRoomItems(it) }
                .setHint("${roomItems?.count { it.count > 0 } ?: 0}项")
                .setTitle("房间物品"))
        val size = meters?.size ?: 0
        elements.add(ActionElement().action { editMeter(it) }
                .setHint("请前往网页端配置仪表")
                .setValue(if (size > 0) "${size}项" else null)
                .setTitle("水电煤读数")
                .disable(size == 0)
                .setDecoration(false))

        form.replaceElements(elements)
    }

    // 编辑物品
    private fun editRoomItems(element: ActionElement) {
        val list = info.roomItems ?: ArrayList()
        val data = DeliverItemData(list, info.bizType, info.houseId, info.roomId, info.roomItemsModelId, isNewModels())
        // Only a RESULT_OK reply with an intent updates the row and info. A cancel leaves
        // everything unchanged.
        startForResult(intentFor<ItemListActivity>("data" to data)) { res, intent ->
            if (res == Activity.RESULT_OK && intent != null) {
                val data = intent.getSerializableExtra("data") as DeliverItemData
                element.setHint("${data.items.count { it.count > 0 }}项")
                element.reload()
                info.roomItems = data.items
                info.roomItemsModelId = data.modelId
                hasChanged = true
            }
        }
    }

    /**
     * True for action 0, 3 or 5. It is passed to the item list screen.
     */
    private fun isNewModels() = action == 0 || action == 3 || action == 5

    private fun editMeter(element: ActionElement) {
        if (isRenew()) {
            val data = Gson().toJson(info.livingCost)
            // In renewal mode the meter screen is opened without waiting for a result, so info is
            // not changed here.
            startActivity<MeterInfoActivity>("data" to data, "time" to info.deliveryDate)
        } else {
            val json = Gson().toJson(info.livingCost)
            startForResult(intentFor<MeterEditActivity>("data" to json, "deliverNow" to info.deliverNow)) { res, data ->
                if (res == Activity.RESULT_OK && data != null) {
                    info.deliverNow = data.getBooleanExtra("deliverNow", false)
                    // The meters and delivery date are replaced only when the editor reports
                    // deliverNow. hasChanged is still set when it does not.
                    if (info.deliverNow) {
                        info.deliveryDate = data.getStringExtra("time")
                        val str = data.getStringExtra("data")
                        val gson = Gson()
                        // An empty string gives an empty list. Otherwise Gson parses the JSON as
                        // ArrayList<Meter> through the built GsonType.
                        val list = if (str.isEmpty()) ArrayList<Meter>()
                        else gson.fromJson<ArrayList<Meter>>(str, GsonType(ArrayList::class.java, arrayOf<Type>(Meter::class.java)))
                        element.setValue("${list.size}项")
                        info.livingCost = list
                    }
                    hasChanged = true
                }
            }
        }
    }

    private fun onSave() {
        // Saving is blocked when deliverNow is set and either livingCost is null (the chain yields
        // null, and null != false) or some meter that is not prepaid lacks feeMeter. If every
        // meter is prepaid, the list is empty and saving proceeds.
        if (info.deliverNow && info.livingCost?.filter { !it.isPrePay }?.map { it.feeMeter }?.contains(null) != false) {
            Toast.makeText(this, "请填写水电煤数据", Toast.LENGTH_SHORT).show()
            return
        }

        val intent = Intent()
        // The whole info object is returned, not just the changed fields.
        intent.putExtra("data", info)
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }

    override fun onBackPressed() {
        if (hasChanged) {
            // The page closes only if the dialog is confirmed.
            TipDialog(this).show("离开当前页面，数据将不保存") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun buildView() = R.layout.activity_simple_form
}
