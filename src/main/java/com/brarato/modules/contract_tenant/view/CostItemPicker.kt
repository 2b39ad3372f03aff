/*
 * Bottom dialog with three wheels for choosing a cost item: the first wheel picks deposit (type 0)
 * or added fee (type 1), the second lists the matching options from the current user's contract
 * preferences, and the third lists billing cycles, which only fees use. Changing the first wheel
 * reloads the other two through setDepositData or setFeeData, and each preselects the rows that
 * match the constructor's item. Call show with a callback; on confirm the choice is written into
 * that item, or into a new CostItem when it is null, and passed to the callback.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.response.PreferencesResponse
import kotlinx.android.synthetic.main.dialog_picker_triple.*

class CostItemPicker(context: Context,private val cycleList: List<PreferencesResponse.CycleListBean>?,val item:CostItem?=CostItem()) : BaseDialog(context) {

    // Wheel entry whose toString returns only the name, so the wheel shows the label while value
    // carries the type code.
    data class PairValue(val name:String,val value:Int){
        override fun toString(): String {
            return name
        }
    }

    private val prefs=UserManager.getInstance().preference

    // Owner sessions read flContract and all others read fmContract; it is null when the user has
    // no preferences.
    private val contract=if (ContractPrefs.isOwner) prefs?.flContract else prefs?.fmContract

    // Each entry's index equals its value, so a wheel1 position can be read as a type code and the
    // reverse.
    private val typeList= listOf(PairValue("其他押金",0),PairValue("加收费用",1))

    private var depositList= getDepositList()

    private var addFeeList= getAddFeeList()

    private var listener:((CostItem)->Unit)?=null

    override fun gravity(): Int = Gravity.BOTTOM

    override fun anim(): Int = R.style.AnimFromBottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_triple)
        cancelBtn.setOnClickListener {
            dismiss()
        }
        okBtn.setOnClickListener {
            onConfirm()
        }
        okBtn.setTextColor(ThemeCache.primary)
        wheel1.setData(typeList)
        // A null item or type falls back to the deposit branch.
        wheel1.setSelectedItemPosition(item?.type?:0)
        if ((item?.type?:0)==0){
            setDepositData()
        }else{
            setFeeData()
        }
        wheel1.setOnItemSelectedListener { picker, data, position ->
            when (position){
                0->{
                    setDepositData()
                }
                1->{
                    setFeeData()
                }
            }
        }
    }

    /** 设置押金数据
     *
     */
    private fun setDepositData(){
        wheel2.setData(depositList)
        // Deposits have no cycle, so the third wheel is emptied.
        wheel3.setData(listOf<PreferencesResponse.CycleListBean>())
        // indexOfFirst gives -1 when the item's id is absent, and that case falls back to the
        // first row.
        val selectIndex=depositList?.indexOfFirst { it.id == item?.id }?:0
        wheel2.setSelectedItemPosition(if(selectIndex>=0) selectIndex else 0)
    }

    /** 设置加收数据
     *
     */
    private fun setFeeData(){
        wheel2.setData(addFeeList)
        wheel3.setData(cycleList)
        val feeSelectIndex=addFeeList?.indexOfFirst { it.id==item?.id }?:0
        wheel2.setSelectedItemPosition(if(feeSelectIndex>=0) feeSelectIndex else 0)
        val cycleIndex=cycleList?.indexOfFirst { it.id==item?.cycleId }?:0
        wheel3.setSelectedItemPosition(if(cycleIndex>=0) cycleIndex else 0)
    }

    /** 点击确定
     *
     */
    private fun onConfirm(){
        val typeSelect=typeList[wheel1.currentItemPosition]
        // Writes into the caller's own item instead of a copy.
        val item= item?:CostItem()
        // If the second wheel is empty, the dialog closes without calling the listener.
        if (wheel2.data.isNullOrEmpty()) {
            dismiss()
            return
        }
        if (typeSelect.value==0){
            val selectFee=depositList?.get(wheel2.currentItemPosition)
            item.type=typeSelect.value
            item.id= selectFee?.id?:0
            item.name=selectFee?.name?:""
        }else{
            val selectFee=addFeeList?.get(wheel2.currentItemPosition)
            val select3=cycleList?.get(wheel3.getCurrentItemPosition())
            item.type=typeSelect.value
            item.id=selectFee?.id?:0
            item.name=selectFee?.name?:""
            item.cycleId=select3?.id
            item.cycleName=select3?.name?:""
        }
        listener?.invoke(item)
        dismiss()
    }

    fun show(listener: (CostItem)->Unit) {
        this.listener=listener
        show()
    }

    /** 获取押金选项列表
     *
     */
    private fun getDepositList():List<PreferencesResponse.DepositListBean>?{
        // Drops the entry described as the regular deposit and any entry whose isShow is false or
        // null.
        return contract?.depositList?.filter {  it.description!="常规押金" &&it.isShow==true }
    }

    /** 获取加收租金选项列表
     *
     */
    private fun getAddFeeList():List<PreferencesResponse.AddFeeListBean>?{
        return contract?.addFeeList?.filter {  it.isShow==true }
    }
}
