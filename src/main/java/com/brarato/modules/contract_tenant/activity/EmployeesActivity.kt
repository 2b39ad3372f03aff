/*
 * Shows the employees cached in UserManager in a RecyclerView, grouped under first-letter headers,
 * with an IndexSideBar kept in step in both directions, and returns the chosen employee to the
 * caller. setData fills the adapter with each header String followed by that group's Employee
 * rows. bindIndexBar depends on that layout: tapping a letter finds its header String in
 * adapter.data, and scrolling maps the first visible row back to a letter. A pick from a row, from
 * the "不限" row or from the search popup goes through onPicked, which replies and closes the
 * screen.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.XAdapter
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.firstLetter
import com.brarato.ext.getBoolean
import com.brarato.ext.getString
import com.brarato.ext.onScroll
import com.brarato.ext.setVisible
import com.brarato.ext.smoothScroll
import com.brarato.ext.toJsonString
import com.brarato.ff.utils.setResult
import com.brarato.modules.contract_tenant.view.EmployeePop
import com.brarato.service.entity.response.Employee
import com.brarato.ui.widget.IndexSideBar
import java.io.Serializable

class EmployeesActivity : BaseActivity() {

    private val pageTitle by lazy {
        intent.getString("name")
    }
    /**
     * When true, the adapter gets one extra leading row before any header, so every group position
     * shifts by one.
     */
    val noLimit by lazy {
        intent.getBoolean("noLimit", false)
    }

    //为 true 时通过 Intent 返回结果,否则通过 Faraday 返回
    private val isNative by lazy {
        intent.getBoolean("isNative")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(pageTitle)
        findViewById<TextView>(R.id.tipTxt).setVisible(false)

        val recycler = findViewById<RecyclerView>(R.id.recyclerView)
        // Reading the lazy adapter here builds it first, so the optional "不限" row sits ahead of
        // the groups that setData appends.
        recycler.adapter = adapter

        setData(UserManager.getInstance().employees)

        bindIndexBar()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The popup hands its chosen employee to onPicked. Every menu item opens it, and the
        // handler always returns true.
        return EmployeePop(this)
            .show(findViewById<Toolbar>(R.id.toolbar)) { onPicked(it) }
            .let { true }
    }

    private val adapter: XAdapter by lazy {
        adapter {
            if (noLimit) {
                addType<Any>(R.layout.item_index_bar_text) { helper, _ ->
                    val textView = helper.itemView.findViewById<TextView>(R.id.estateTxt)
                    textView.text = "不限"
                    // An Employee with id 0 and the "不限" label stands for no restriction.
                    textView.setOnClickListener { onPicked(Employee("不限", 0)) }
                }
                add(Any())
            }

            addType<String>(R.layout.item_index_bar_head) { helper, item ->
                helper.itemView.findViewById<TextView>(R.id.indexTxt).text = item
            }

            addType<Employee>(R.layout.item_index_bar_text) { helper, item ->
                val textView = helper.itemView.findViewById<TextView>(R.id.estateTxt)
                textView.text = item.userName
                textView.setOnClickListener { onPicked(item) }
            }
        }
    }


    private fun bindIndexBar() {
        findViewById<IndexSideBar>(R.id.indexBar).onIndexChange { i, letter ->
            val index = adapter.data.indexOf(letter)
            index.takeIf { it != -1 }?.let {
                findViewById<RecyclerView>(R.id.recyclerView).smoothScroll(index)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).onScroll { dx, dy ->
            val recycler = findViewById<RecyclerView>(R.id.recyclerView)
            val layoutManager = recycler.layoutManager as? LinearLayoutManager
            // Falls back to position 0 without a LinearLayoutManager. With noLimit, row 0 is the
            // Any row, so head becomes "#".
            val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0

            var head = when (val first = adapter.data[firstVisible]) {
                is String -> first
                else -> "#"
            }

            // An Employee row recomputes its letter the same way setData grouped it, so a position
            // in the middle of a group still selects that group's letter.
            if (adapter.data[firstVisible] is Employee) {
                head = (adapter.data[firstVisible] as Employee).userName.firstLetter().toString()
            }

            val letters = findViewById<IndexSideBar>(R.id.indexBar).letters
            val index = letters.indexOf(head)
            // A head that is not among the bar's letters, such as "#", leaves the current
            // selection as it is.
            if (index >= 0) {
                findViewById<IndexSideBar>(R.id.indexBar).setSelected(index)
            }
        }
    }

    override fun buildView(): Int {
        return R.layout.activity_estate_index
    }

    fun onPicked(employee: Employee) {
        val intent = Intent()
        // The extra is set in both branches, but only the isNative branch passes this Intent back.
        intent.putExtra("employee", employee as Serializable)
        if (isNative) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            // Other callers get a JSON string under the key "json" holding the id and name.
            setResult(this, ("json" to mapOf(
                    "id" to employee.employeeId,
                    "name" to employee.userName
            ).toJsonString()))
        }
        finish()
    }

    private fun setData(list: List<Employee>) {
        // For an empty list the side bar letters are never set; with noLimit the "不限" row still
        // shows.
        if (list.isEmpty()) {
            val layout = findViewById<ConstraintLayout>(R.id.rl_empty)
            layout.setVisible(true)
            return
        }

        //分组
        val map = mutableMapOf<String, MutableList<Employee>>()
        for (employee in list) {
            // Employees that share a first letter go into one list in their input order, and the
            // sorted keys below set the order of the groups.
            val letter = employee.userName.firstLetter().toString()
            map.getOrPut(letter) { mutableListOf() }
                    .add(employee)
        }
        //排序
        val letters = map.keys.toList().sorted().toTypedArray()

        //Letters
        findViewById<IndexSideBar>(R.id.indexBar).setLetters(letters)
        //recycler
        for (letter in letters) {
            adapter.add(letter)
            // The !! cannot fail, because every letter came from map's own keys.
            adapter.addAll(map[letter]!!)
        }
    }
}
