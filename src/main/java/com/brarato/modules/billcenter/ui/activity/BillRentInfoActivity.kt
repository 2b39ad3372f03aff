/*
 * Shows an editable list of rent fee items handed in by the caller and returns the edited list as
 * an activity result. actionStart packs the title, the receivable/payable flag, the rent end and
 * the items into an Intent and starts the screen for a result. prListBeanList is the one list that
 * the adapter and every edit path share. Removals from the adapter and items returned from
 * BillRentAddModifyActivity change it and then refresh the adapter. Saving sends hasPay with that
 * list back, and backing out after any change asks for confirmation first.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.onClick
import com.brarato.ext.setTxtColor
import com.brarato.ext.startForResult
import com.brarato.modules.billcenter.ui.adapter.RentInfoAdapter
import com.brarato.service.entity.bean.RentInfoBean
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.adapter.decoration.NewDecoration
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_rent_info.*
import org.jetbrains.anko.internals.AnkoInternals

class BillRentInfoActivity : BaseActivity() {

    private val titleName by lazy { intent.getStringExtra(EXTRA_TITLE) }
    /**
     * A missing extra falls back to 1, so the screen then offers to add receivable items.
     */
    private val hasPay by lazy { intent.getIntExtra(EXTRA_HASPAY, 1) }
    /**
     * Null when the extra is absent or is not a list; initRecyclerView then starts from an empty
     * list.
     */
    private val preList by lazy {
        val extra = intent.getSerializableExtra(EXTRA_PRLIST)
        if (extra is List<*>) {
            // Any element that is not a PrListBean makes the whole list unusable
            try {
                extra.map { it as RentResponse.PrListBean }
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
    }
    private var mRentInfoAdapter: RentInfoAdapter? = null
    /**
     * Working copy shown and edited by the adapter; preList itself is never changed here.
     */
    private val prListBeanList by lazy { ArrayList<RentResponse.PrListBean>() }

    private val rentEnd by lazy { intent.getStringExtra(EXTRA_RENT_END) }

    /**
     * Set by every removal or returned edit, even if the values end up the same; only
     * onBackPressed reads it.
     */
    private var isChange: Boolean = false//是否改动过费用项

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_HASPAY = "hasPay"
        private const val EXTRA_PRLIST = "prList"
        private const val EXTRA_RENT_END = "rentEnd"

        fun actionStart(
            context: BaseActivity,//宿主Activity
                        title: String,//界面标题
                        hasPay: Int,//1 为应收，否则为应付
                        rentEnd: String,
                        preList: List<RentResponse.PrListBean>,//数据列表
                        method: (RentInfoBean) -> Unit//返回结果

        ) {
            val intent = AnkoInternals.createIntent(context, BillRentInfoActivity::class.java, arrayOf(
                    EXTRA_TITLE to title,
                    EXTRA_HASPAY to hasPay,
                    EXTRA_RENT_END to rentEnd,
                    EXTRA_PRLIST to preList))

            // The callback runs only for RESULT_OK with a RentInfoBean under "preListData"; any
            // other result is ignored.
            context.startForResult(intent) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    (data?.getSerializableExtra("preListData") as? RentInfoBean)?.let {
                        method.invoke(it)
                    }
                }
            }
        }
    }

    override fun buildView(): Int = R.layout.activity_rent_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(titleName)
        initView()
        initRecyclerView()
    }

    private fun initView() {
        //menu
        cancelBtn.text = if (hasPay == 1) "添加收款项" else "添加付款项"
        cancelBtn.setTxtColor(R.color.fontDark)
        saveBtn.onClick { onSave() }
        cancelBtn.onClick { addNewItem() }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(NewDecoration())
        //获取数据
        prListBeanList.clear()
        preList?.let { prListBeanList.addAll(it) }
        mRentInfoAdapter = RentInfoAdapter(prListBeanList)
        recyclerView.adapter = mRentInfoAdapter
        // Positions reported by the adapter index prListBeanList directly.
        mRentInfoAdapter?.onRemove { position, data -> onRemove(position, data) }
        mRentInfoAdapter?.onClick { position, data -> onItemClick(position, data) }
    }

    private fun onRemove(position: Int, data: RentResponse.PrListBean) {
        // A non-deletable item stays, and isChange is left as it was.
        if (data.canDelete()) {
            prListBeanList.removeAt(position)
            mRentInfoAdapter?.notifyDataSetChanged()
            isChange = true
        } else {
            toast("该费用项不可删除")
        }
    }

    private fun onItemClick(position: Int, data: RentResponse.PrListBean) {
        // The item goes to the edit screen as JSON with its position; addAdapterData later uses
        // the returned bean's position field to find the slot.
        BillRentAddModifyActivity.actionStart(this, hasPay, false, rentEnd, position, Gson().toJson(data)) {
            isChange = true
            val prListBean = Gson().fromJson(it, RentResponse.PrListBean::class.java)
            addAdapterData(prListBean)
        }
    }

    private fun addNewItem() {
        // No position or data is passed; addAdapterData appends the result only when its isAdd
        // flag is set.
        BillRentAddModifyActivity.actionStart(this, hasPay, true, rentEnd, preListString = null) {
            isChange = true
            val prListBean = Gson().fromJson(it, RentResponse.PrListBean::class.java)
            addAdapterData(prListBean)
        }
    }

    /**
     * isDel is checked first, so a bean with both isDel and isAdd is removed. Example: with 3
     * items and a returned bean of position 1 and isDel set, the list drops to 2 items and the old
     * third item moves to index 1.
     */
    private fun addAdapterData(prListBean: RentResponse.PrListBean) {
        if (prListBean.isDel) {
            prListBeanList.removeAt(prListBean.position)
            mRentInfoAdapter?.notifyDataSetChanged()
            isChange = true
        } else {
            if (prListBean.isAdd) {
                // Every newly added item is given subTypeId 2 before it is appended.
                prListBean.subTypeId = 2
                prListBeanList.add(prListBean)
            } else {
                prListBeanList[prListBean.position] = prListBean
            }
            mRentInfoAdapter?.notifyDataSetChanged()
        }
    }

    private fun onSave() {
        showMsg("保存成功")
        val intent = Intent()
        // The key must match the one actionStart reads, or the caller's callback never fires.
        intent.putExtra("preListData", RentInfoBean(hasPay, prListBeanList) as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // With changes, super.onBackPressed runs only from the dialog's confirm action. No result
        // is set, so the caller's callback is skipped and the edits are dropped.
        if (isChange) {
            TipDialog(this)
                    .show("离开当前界面，数据将不保存哦") { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }
}
