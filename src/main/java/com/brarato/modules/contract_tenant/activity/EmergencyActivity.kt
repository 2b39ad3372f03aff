/*
 * Shows and maintains a list of emergency contacts. The list arrives as a JSON array in the "data"
 * extra, and when the user saves it goes back re-encoded as JSON in the same extra. Adding and
 * editing both go through EmergencyEditActivity via startForResult. Its reply either appends a
 * contact, replaces the one at the tapped position, or removes it when the reply is OK with no
 * data.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.startForResult
import com.brarato.form.adapter.FormDecoration
import com.brarato.modules.contract_tenant.adapter.EmergencyAdapter
import com.brarato.modules.contract_tenant.bean.Emergency

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_emergency.*

import org.jetbrains.anko.internals.AnkoInternals

class EmergencyActivity : BaseActivity() {
    override fun buildView(): Int {
        return R.layout.activity_emergency
    }

    /**
     * Parsed lazily on first access from the "data" extra. An empty string gives an empty list,
     * and GsonType supplies the ArrayList<Emergency> type so that Gson builds Emergency elements.
     */
    private val data: ArrayList<Emergency> by lazy {
        val gson = Gson()
        val json: String = intent.getString("data")
        if (json.isEmpty()) {
            ArrayList<Emergency>()
        } else {
            gson.fromJson<ArrayList<Emergency>>(json, GsonType(ArrayList::class.java, arrayOf<Type>(Emergency::class.java)))
        }
    }

    private val adapter = EmergencyAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("紧急联系人")

        adapter.setNewData(data)
        adapter.setOnModifyListener(::edit)

        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FormDecoration())

        saveBtn.onClick {
            onSave()
        }
        // When no contacts came in, the add screen opens at once, so the user starts on a new
        // contact.
        if (data.isEmpty())
            add()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_text, menu)
        return true
    }

    /**
     * The item id is not checked, so selecting any menu item opens the add screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        add()
        return true
    }

    /**
     * Opens the edit screen in add mode with a default contact. The result is appended only when
     * it is RESULT_OK and carries data.
     */
    private fun add() {
        startForResult(AnkoInternals.createIntent(this, EmergencyEditActivity::class.java, arrayOf("isAdd" to true, "emergency" to Emergency("", "", "亲属", 25)))) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                val emergency = data.getSerializableExtra("emergency") as Emergency
                adapter.addData(emergency)
            }
        }
    }


    /**
     * pos is the adapter position from the modify listener. The callback uses it again to replace
     * or remove that same row.
     */
    private fun edit(pos: Int, item: Emergency) {
        startForResult(AnkoInternals.createIntent(this, EmergencyEditActivity::class.java, arrayOf("isAdd" to false, "emergency" to item))) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val emergency = data.getSerializableExtra("emergency") as Emergency
                    adapter.setData(pos, emergency)
                } else {
                    // No result data means the contact was deleted
                    adapter.remove(pos)
                }
            }
        }
    }

    /**
     * Encodes the list held in data as JSON and returns it with RESULT_OK under the same "data"
     * key it was read from.
     */
    fun onSave() {
        val intent = Intent()
        intent.putExtra("data", Gson().toJson(data))
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }
}
