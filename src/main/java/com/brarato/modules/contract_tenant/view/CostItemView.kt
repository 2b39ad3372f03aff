/*
 * Row view for one cost item that shows its name, an optional cycle, an editable amount and a
 * unit, and reports delete and name taps through callbacks set by its host. setItem binds a
 * CostItem and keeps its price in step with the edit field: each text change writes the parsed
 * amount into the item, and losing focus rewrites the field from that price and reports it through
 * onValueChange. A name tap hands back the item most recently bound.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.afterTextChanged
import com.brarato.ext.formatNum
import com.brarato.modules.contract_tenant.bean.CostItem

class CostItemView @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyleAttr:Int=0):LinearLayout(context,attrs,defStyleAttr) {

    private val delBtn: ImageView
    private val nameTxt: TextView
    private val cycleTxt: TextView
    private val valueTxt: EditText
    private val unitTxt: TextView
    private val nameBtn:LinearLayout

    private var item:CostItem?=null

    init {
        // With attachToRoot true, the inflated children are placed inside this LinearLayout.
        val layout=LayoutInflater.from(context).inflate(R.layout.layout_cost_item,this,true)
        delBtn=layout.findViewById(R.id.deleteBtn)
        nameTxt=layout.findViewById(R.id.nameTxt)
        cycleTxt=layout.findViewById(R.id.cycleTxt)
        valueTxt=layout.findViewById(R.id.valueTxt)
        unitTxt=layout.findViewById(R.id.unitTxt)
        nameBtn=layout.findViewById(R.id.nameBtn)
    }

    fun setOnDeleteClickListener(listener:()->Unit){
        delBtn.setOnClickListener {
            listener()
        }
    }

    fun setOnNameClickListener(listener: (CostItem?)->Unit){
        nameBtn.setOnClickListener {
            listener(item)
        }
    }

    fun setName(name:CharSequence){
        nameTxt.text=name
    }

    fun setValue(value:CharSequence){
        valueTxt.setText(value)
    }

    fun setUnit(unit:CharSequence){
        unitTxt.setText(unit)
    }

    fun getValue():String?{
       // Empty text gives null rather than an empty string.
       return if (TextUtils.isEmpty(valueTxt.text)) null else valueTxt.text.toString()
    }

    private var onValueChange:((Float)->Unit)?=null

    fun setOnValueChange(onValueChange: (Float)->Unit) {
        this.onValueChange = onValueChange
    }

    fun setItem(item: CostItem){
        this.item=item
        this.nameTxt.text=item.name
        // Only added fees (type 1) with a non-empty cycleName show a cycle, wrapped as "(name)";
        // every other case clears the text.
        if (item.type==1){
            if (!item.cycleName.isNullOrEmpty()) {
                this.cycleTxt.text=String.format("(%s)",item.cycleName)
            }else{
                this.cycleTxt.text=""
            }
        }else{
            this.cycleTxt.text=""
        }

        valueTxt.setCursorThemeColor()
        valueTxt.setText(item.price?.formatNum())
        // Cycle ids 14 and 99 and a null cycle show the plain currency unit; any other id shows a
        // per-month unit.
        val unit=when(item.cycleId){
            14, 99, null->"元"
            else->"元/月"
        }
        this.unitTxt.text=unit

        valueTxt.afterTextChanged {
            if (it.isNullOrEmpty()){
                this.item?.price=0f
            }else{
                // Commas are stripped before parsing, so "1,200.5" stores 1200.5f; text that still
                // fails to parse stores 0f.
                this.item?.price = it.toString().replace(",", "").toFloatOrNull() ?: 0f
            }
        }

        valueTxt.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // On losing focus the field is rewritten from the stored price, and the listener
                // receives that price, or 0f when it is null.
                this.valueTxt.setText(this.item?.price?.formatNum())
                this.onValueChange?.invoke(this.item?.price?:0f)
            }
        }

    }

}
