/*
 * Lets the user edit one RoomItem received under the "data" extra and hands the edited fields back
 * to the caller. createForm builds form elements whose change callbacks write straight into that
 * same item, so the item holds the latest input. The save button runs uploadImages, which
 * validates the form, uploads the selected images inside a loading block and then calls onSave.
 * onSave packs the item's fields into a result Intent and closes the screen.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.toJsonString
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.elelment.CountElement
import com.brarato.service.image.ImageManager
import com.brarato.service.image.URLImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import kotlinx.android.synthetic.main.activity_simple_form.*

class ItemEditActivity : BaseActivity() {
    
    override fun buildView(): Int = R.layout.activity_simple_form
    
    // Read lazily on first use; the cast throws if the extra is missing or is not a RoomItem.
    private val item by lazy {
        intent.getSerializableExtra("data") as RoomItem
    }
    
    private val form by lazy {
        Form(this, recyclerView)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A commonArea of 1 picks the first title; any other value gets the second.
        setToolbar(if (item.commonArea == 1) "编辑公区物品" else "编辑房间物品")
        createForm()
        saveBtn.onClick {
            uploadImages()
        }
    }
    
    private fun createForm() {
        val list = mutableListOf<Element<*>>()
    
        list.add(DividerElement.gap())
        
        list.add(
            TextElement("")
                .setTitle("物品")
                .setNoValueDisplayText(item.iname)
        )
    
        // A cleared count is stored as 0 rather than null.
        list.add(
            CountElement()
                .setTitle("数量")
                .valueChange { item.count = it.value ?: 0 }
                .setValue(item.count)
        )
    
        // A zero price is shown as an empty field
        list.add(
            InputElement.float("")
                .setHint("请输入")
                .onValueChange { item.price = it }
                .setTitle("单价(元)")
                .setValue(if (item.price ?: 0f == 0f) null else item.price)
        )
        
        list.add(
            InputElement.text("")
                .setHint("请输入")
                .onValueChange { item.brand = it }
                .setTitle("品牌")
                .setValue(item.brand)
                .setDecoration(false)
        )
        
        list.add(DividerElement.gap())
    
        list.add(
            ImageSelectorElement("img")
                .setValue(mutableListOf<URLImage>().apply {
                    // A null image list leaves the selector empty; each stored image is rebuilt as
                    // a URLImage from its name, file name and extension.
                    item.images?.let { images ->
                        addAll(images.map { URLImage(it.name, it.fileName, it.extName) })
                    }
                })
                .setTitle("附件")
        )
    
        list.add(
            TextAreaElement.createInstance("remark")
                .setHint("房间物品描述")
                .valueChange { item.remark = it.value?: "" }
                .setValue(item.remark)
                .setTitle("备注")
        )
        
        // Replaces every element the form held with this list.
        form.replaceElements(list)
    }
    
    
    private fun uploadImages() {
        recyclerView.clearFocus()
        
        // Stops without uploading or saving when any element fails validation.
        if (form.extIsNotValid()) return
        
        // Only the images are read back from the form here, because the other fields were already
        // written into item by their callbacks.
        loading {
            
            (form.getElementByTag("img") as? ImageSelectorElement)
                ?.value
                .let {
                    // Uploads only when at least one image is selected; otherwise item.images is
                    // cleared.
                    item.images = if (it.isNullOrEmpty()) null else ImageManager.uploadAsync("bill_proof", it)
                }
            
            // Runs after item.images has been assigned, so the result carries the uploaded list.
            onSave()
        }
    }
    
    
    fun onSave() {
        recyclerView.clearFocus()
        val intent = Intent()
        intent.putExtra("cnt", item.count)
        intent.putExtra("remark", item.remark)
        intent.putExtra("price", item.price)
        intent.putExtra("brand", item.brand)
        // Images go back as a JSON string, or as a null extra when there are none.
        intent.putExtra("images", item.images?.toJsonString())
        setResult(Activity.RESULT_OK, intent)
        
        "保存成功".showMsg()
        finish()
    }
}
