/*
 * Shows and edits the co-residents (FmSign entries) of a contract, starting from the FlatMateInfo
 * passed in the "mate" extra. onCreate builds the list before wiring the switch, and both steps
 * read mate.checkInType and tenant. Adding and editing go through MatesEditActivity via
 * startForResult, and its results insert, replace or remove rows in MateAdapter. When a tenant
 * exists and the switch is on, the tenant sits at row 0. onSave drops that row and returns the
 * rest as JSON, with the switch state as checkInType.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.selector
import com.brarato.base.utils.setSolid
import com.brarato.base.utils.shape
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.findColor
import com.brarato.ext.startForResult
import com.brarato.form.adapter.FormDecoration
import com.brarato.modules.contract_tenant.adapter.MateAdapter
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FmSign

import kotlinx.android.synthetic.main.activity_mate_list.*

import org.jetbrains.anko.intentFor

//入住人
class MatesActivity : BaseActivity() {

    /**
     * Read lazily on first use in initData; if the extra is missing or of another type, the cast
     * throws there.
     */
    private val mate by lazy { intent.getSerializableExtra("mate") as FlatMateInfo }

    private val adapter = MateAdapter()

    /**
     * When non-null, this entry occupies row 0 whenever the switch is checked, and every index-0
     * insert and removal in this class relies on that.
     */
    private var tenant: FmSign? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("入住人")

        initData()
        //设置头部switch
        initSwitcher()

        //编辑的回调
        adapter.setOnModifyListener(::onEdit)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FormDecoration())
        saveBtn.setOnClickListener { onSave() }
    }


    //数据来源
    private fun initData() {
        val list = arrayListOf<FmSign>()
        // checkInType 1 puts the tenant first, matching the checked state that initSwitcher gives
        // the switch.
        if (mate.checkInType == 1) tenant?.let { list.add(it) }
        // A null fmSignList adds nothing, so with no tenant and a null list the screen shows zero
        // rows.
        list.addAll(mate.fmSignList ?: emptyList())
        adapter.setNewData(list)
    }

    //switch切换，租客列表切换
    private fun initSwitcher() {
        val color = ThemeCache.primary
        val backgroundColor = findColor(R.color.background)

        switcher.thumbDrawable = selector(
            shape {
                setSize(32.dp, 32.dp)
                cornerRadius = 16f.dp.toFloat()
                setSolid(color)
            },
            shape {
                setSize(32.dp, 32.dp)
                cornerRadius = 16f.dp.toFloat()
                setSolid(backgroundColor)
            }
        )
        switcher.trackDrawable = selector(
            shape {
                setSize(32.dp, 32.dp)
                cornerRadius = 16f.dp.toFloat()
                setSolid(backgroundColor)
            },
            shape {
                setSize(32.dp, 32.dp)
                cornerRadius = 16f.dp.toFloat()
                setSolid(color)
            }
        )

        switcher.isChecked = mate.checkInType == 1
        //如果有主租客，则添加到列表头部
        if (tenant != null) {
            // The listener is attached only when a tenant exists; otherwise toggling changes only
            // the returned checkInType. Checking inserts the tenant at row 0, and unchecking
            // removes row 0.
            switcher.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) adapter.addData(0, tenant!!) else adapter.remove(0)
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_text, menu)
        return true
    }

    /**
     * Every menu item opens the add screen, whichever item was tapped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        createNewMate()
        return true
    }

    //添加新租客
    private fun createNewMate() {
        // A blank FmSign is passed in, and the returned one is appended after the existing rows; a
        // cancelled result or one without data adds nothing.
        startForResult(intentFor<MatesEditActivity>("isAdd" to true, "mate" to FmSign())) { i, intent ->
            if (i == Activity.RESULT_OK && intent != null) {
                val data = intent.getSerializableExtra("mate") as FmSign
                adapter.addData(data)
            }
        }
    }

    //编辑成员
    private fun onEdit(editPos: Int, mate: FmSign) {

        // RESULT_OK with data replaces the row at editPos, while RESULT_OK without data means the
        // editor deleted the entry, so that row is removed.
        startForResult(intentFor<MatesEditActivity>("isAdd" to false, "mate" to mate)) { i, intent ->
            if (i == Activity.RESULT_OK) {
                //编辑成功后，需要回传mate对象，删除时没有这个，直接调用adapter.remove
                if (intent != null) {
                    val data = intent.getSerializableExtra("mate") as FmSign
                    adapter.setData(editPos, data)
                } else adapter.remove(editPos)
            }
        }
    }

    //保存数据
    private fun onSave() {
        val mates = adapter.data

        // Drops the tenant row so that only co-residents are serialized; this removes it from the
        // adapter's own list.
        if (tenant != null && switcher.isChecked) mates.removeAt(0)

        val list = Gson().toJson(mates)
        val intent = Intent()
        intent.putExtra("FmSign", list)
        // 1 when checked and 0 otherwise, returned to the caller alongside the FmSign JSON.
        intent.putExtra("checkInType", if (switcher.isChecked) 1 else 0)
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }


    override fun buildView(): Int = R.layout.activity_mate_list
}
