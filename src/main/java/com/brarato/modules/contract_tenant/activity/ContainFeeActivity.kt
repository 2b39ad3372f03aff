/*
 * Lets the user choose which fees the rent includes. A JSON list of fee ids arrives under the
 * "ContainFees" extra and is decoded. It is then handed to the adapter along with the fee rows
 * from ContractPrefs. The save button returns that same list object to the caller, re-encoded as
 * JSON. Callers must always supply the extra.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.form.adapter.FormDecoration
import com.brarato.modules.contract_tenant.adapter.ContainFeeAdapter
import com.brarato.modules.contract_tenant.model.ContractPrefs

import java.lang.reflect.Type

class ContainFeeActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setToolbar("租金包含费用")

        // A missing extra throws here, while an empty string yields an empty list below.
        val containFeesString = intent.getStringExtra("ContainFees")!!

        val gson = Gson()

        val containFees: ArrayList<Int> = if (containFeesString.isEmpty()) {
            arrayListOf()
        } else {
            // The element type passed is the boxed Int class, matching the ArrayList<Int> cast.
            gson.fromJson(
                containFeesString,
                GsonType(ArrayList::class.java, arrayOf<Type>(Int::class.javaObjectType))
            ) as ArrayList<Int>
        }

        val fees = ContractPrefs().getContainFees(containFees)

        val adapter = ContainFeeAdapter(containFees)

        adapter.setNewData(fees)

        findViewById<RecyclerView>(R.id.recyclerView).setPadding(0, getDp(10), 0, 0)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(FormDecoration())

        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            onSave(containFees)
        }
    }

    fun onSave(selected: List<Int>) {
        //设置返回数据
        val data = Intent()
        // Uses the same key and JSON shape as the input, so a list 1, 3 comes back as "[1,3]".
        data.putExtra("ContainFees", Gson().toJson(selected))
        setResult(Activity.RESULT_OK, data)
        showMsg("保存成功")
        finish()
    }

    override fun buildView(): Int = R.layout.activity_simple_form

}
