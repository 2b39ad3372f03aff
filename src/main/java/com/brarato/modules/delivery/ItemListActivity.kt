/*
 * Edits the room and common-area item counts carried in the incoming DeliverItemData and returns
 * the edited data to the caller. loadData fetches item templates from ContractApi and builds the
 * form. pickModel switches to another template and rebuilds the form. createForm refills the
 * shared items list, which onSave writes back. Each CountElement changes its RoomItem in place,
 * either inline or through ItemEditActivity, and sets hasChanged so that leaving with Back asks
 * for confirmation.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.getParams
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ItemModel
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.bean.DeliverItemData
import com.brarato.modules.delivery.elelment.CountElement
import com.brarato.service.image.ServerImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import java.lang.reflect.Type
import org.jetbrains.anko.intentFor

class ItemListActivity : BaseActivity() {

    private var form: Form? = null
    /**
     * Lazy, so the intent extra is read on first use; the cast throws if the extra is missing or
     * of another type.
     */
    private val data by lazy {
        intent.getSerializableExtra("data") as DeliverItemData
    }
    /**
     * Holds the RoomItem objects currently shown, rooms first and then commons; onSave hands this
     * exact list back, so in-place edits to these objects are what the caller receives.
     */
    private var items = mutableListOf<RoomItem>()
    private var models = mutableListOf<ItemModel>()
    private var hasChanged = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("物品交割")
        findViewById<TextView>(R.id.saveBtn).onClick { onSave() }
        findViewById<TextView>(R.id.modelTxt).onClick { pickModel() }
        loadData()
    }

    private fun loadData() = loading {
        val api = Net.jsonRetrofit.create(ContractApi::class.java)
        // Replaces the template list with the server's list; the optional entry below goes at
        // index 0 with id 0 and carries the data's existing lists.
        models = api.getItemsModels(data.bizType, data.houseId, data.roomId).data
        //已有物品且不是新合同时，提供“不使用模板”选项
        if (data.items.isNotEmpty() && !data.isNewContract) {
            models.add(
                0,
                ItemModel(0, "不使用模板", 0, 0, 0, data.cList, data.rList)
            )
        }
        if (data.items.isEmpty()) {
            // first() throws if the server returned no templates, since no extra entry is added
            // when there are no items.
            val def = models.first()
            findViewById<TextView>(R.id.modelTxt).text = def.name
            createForm(def.rlist, def.clist)
        } else {
            // Throws if no template has data.modelId; the form shows the data's own lists, not the
            // template's.
            val model = models.first { it.id == data.modelId }
            findViewById<TextView>(R.id.modelTxt).text = model.name
            createForm(data.rList, data.cList)
        }
    }

    private fun pickModel() {
        val i = models.indexOfFirst { it.id == data.modelId }
        // indexOfFirst gives -1 when nothing matches, so maxOf clamps the initial selection to the
        // first entry.
        SinglePicker(this, models).setSelection(maxOf(i, 0)).show { _, item ->
            findViewById<TextView>(R.id.modelTxt).text = item.name
            data.modelId = item.id
            items.clear()
            item.rlist?.let { items.addAll(it) }
            item.clist?.let { items.addAll(it) }
            // Null template lists become empty lists, so an absent section gets no title or
            // elements.
            createForm(item.rlist ?: emptyList(), item.clist ?: emptyList())
        }
    }

    private fun createForm(rooms: List<RoomItem>?, commons: List<RoomItem>?) {
        // Clearing first keeps items in the same order and size as the elements built below.
        items.clear()
        form = Form(this, findViewById(R.id.recyclerView))
        val list = mutableListOf<Element<*>>()
        if (!rooms.isNullOrEmpty()) {
            items.addAll(rooms)
            list.add(TxtElement.lightTitle("房间物品"))
            list.addAll(rooms.map { createElement(it) })
        }

        if (!commons.isNullOrEmpty()) {
            items.addAll(commons)
            list.add(TxtElement.lightTitle("公区物品"))
            list.addAll(commons.map { createElement(it) })
        }
        list.add(DividerElement.bottom())
        form?.replaceElements(list)
    }

    private fun createElement(item: RoomItem): Element<*> {
        // The lambdas capture this RoomItem, so both inline and detailed edits write straight into
        // the object held in items.
        return CountElement().onEdit { onEdit(it, item) }
            .setTitle(item.iname)
            .setValue(item.count)
            .valueChange {
                hasChanged = true
                // A null value from the element is stored as 0.
                item.count = it.value ?: 0
            }
    }

    private fun onEdit(element: CountElement,room:RoomItem) {
        startForResult(intentFor<ItemEditActivity>("data" to room)) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                hasChanged = true
                room.count = data.getIntExtra("cnt",0)
                room.remark = data.getStringExtra("remark")
                room.brand = data.getStringExtra("brand")
                // -1f is the default when no price was returned and is turned into a null price.
                val price:Float = data.getFloatExtra("price",-1f)
                room.price =  if (price == -1f) null else price
                room.images = if (data.getParams() == null) {
                    // 没有 params 时，图片以 JSON 字符串传回
                    val json = data.getString("images")
                    if (json.isEmpty()) {
                        arrayListOf()
                    } else {
                        // The parameterized type makes Gson build ServerImage objects instead of
                        // generic maps.
                        Gson().fromJson<ArrayList<ServerImage>>(
                            json,
                            GsonType(ArrayList::class.java, arrayOf<Type>(ServerImage::class.java))
                        )
                    }
                } else {
                    (data.getParams()?.get("images") as? List<*>)?.let { l ->
                        try {
                            // If any element is not a ServerImage, the cast throws and images
                            // becomes null.
                            l.map { it as ServerImage }
                        }catch (e:Throwable){
                            null
                        }
                    }
                }
                // Refreshes the element, because the count changed outside it.
                element.setValue(room.count)
            }
        }
    }

    private fun onSave() {
        data.items = items
        val intent = Intent()
        intent.putExtra("data", data)
        // The result is set before finish so the caller receives the edited data.
        setResult(Activity.RESULT_OK, intent)
        "保存成功".showMsg()
        finish()
    }

    override fun onBackPressed() {
        // The confirm callback calls super to actually leave; unchanged pages close at once.
        if (hasChanged) {
            TipDialog(this).show("离开当前页面，数据将不保存") { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }

    override fun buildView(): Int = R.layout.activity_item_list
}
