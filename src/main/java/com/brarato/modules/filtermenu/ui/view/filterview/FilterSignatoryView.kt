/*
 * Shows a filter panel for choosing one employee as the signatory, set up by create and then
 * build. build wires a list adapter over mutableNames, fills it from the cached employee list, and
 * restores the last search text. Typing in the search box is debounced and sent to the server, and
 * the results replace the list contents. Tapping a row or the "all" label updates value, notifies
 * valueChangeSubject only when the value differs, hides the panel and closes the keyboard.
 */
package com.brarato.modules.filtermenu.ui.view.filterview

import android.content.Context
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.common.UserManager
import com.brarato.ext.onClick
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.ListEntity
import com.brarato.modules.filtermenu.ui.adapter.FilterTimeAdapter
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.service.entity.response.Employee
import java.util.concurrent.TimeUnit

class FilterSignatoryView private constructor(context: Context) :
  FilterView<Pair<Int, String>>(context, R.layout.view_filter_signatory, 0) {

  companion object {
    /**
     * An id of 0 or a null value shows the title; any other value shows its name. The server map
     * sends signUserId with the id, for example Pair(12, "A") shows "A" and sends signUserId=12.
     */
    fun create(context: Context, titleName: String): FilterView<Pair<Int, String>> {
      return FilterSignatoryView(context)
        .setDisplayValue { if (it == null || it.first == 0) titleName else it.second }
        .setValueToServer { hashMapOf("signUserId" to it?.first) }
        .setTitle(titleName)
        .build()
    }
  }

  /**
   * Holds the last debounced search text, which build writes back into the box with the cursor at
   * the end.
   */
  private var searchContent = ""
  private lateinit var signatoryAdapter: FilterTimeAdapter
  /**
   * This list backs the adapter, and refreshSignDataAdapter replaces its contents in place, so the
   * adapter keeps the same instance.
   */
  private val mutableNames = mutableListOf<ListEntity<Pair<Int, String>>>()

  override fun build(): FilterView<Pair<Int, String>> {

    val recyclerView = findViewById<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView)
    val edtSearch = findViewById<EditText>(R.id.edt_search)
    val tvAll = findViewById<TextView>(R.id.tv_all)
    // The adapter must exist before the first refreshSignDataAdapter call below, because the
    // lateinit field is read there.
    signatoryAdapter = FilterTimeAdapter(mutableNames)
    signatoryAdapter.setOnItemClickListener { adapter, _, position ->
      mutableNames.forEachIndexed { positionIn, e ->
        e.isChecked = position == positionIn
      }
      adapter.notifyDataSetChanged()
      // Re-selecting the current employee changes nothing and emits nothing.
      if (isValueChange(value, mutableNames[position].data)) {
        value = mutableNames[position].data
        valueChangeSubject.onNext(this)
      }
      helper?.hide(needClearPosition = false)
      KeyBoardUtils.closeKeyboard(context, edtSearch)
    }

    recyclerView.apply {
      layoutManager = LinearLayoutManager(recyclerView.context)
      setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.white))
      adapter = signatoryAdapter
    }
    // The first fill comes from the cached employees, with no server call.
    refreshSignDataAdapter(UserManager.getInstance().employees)
    edtSearch.apply {
      setText(searchContent)
      setSelection(searchContent.length)
    }
    onIconClickEmpty(edtSearch)
    setOnQueryText(edtSearch)
    tvAll.onClick {
      // Id 0 is the no-filter value that the display mapping in create turns back into the title.
      if (isValueChange(value, Pair(0, "全部"))) {
        value = Pair(0, "全部")
        valueChangeSubject.onNext(this)
      }
      // Clearing the text also emits a change, so an empty-text server query follows after the
      // debounce.
      edtSearch.setText("")
      refreshSignDataAdapter(UserManager.getInstance().employees)
      helper?.hide(needClearPosition = false)
      KeyBoardUtils.closeKeyboard(context, edtSearch)
    }
    return this
  }

  /**
   * 设置输入框搜索监听
   */
  private fun setOnQueryText(edtSearch: EditText) {

    // textChanges also emits the current text on subscribe, so a query for the restored text runs
    // 300 ms after build.
    RxTextView.textChanges(edtSearch)
      .debounce(300, TimeUnit.MILLISECONDS)
      .subscribe({
        searchContent = it.toString()
        getFilterEmployee(it.toString())
      }, { it.printStackTrace() })
  }

  private fun onIconClickEmpty(editText: EditText) {
    editText.setOnTouchListener { _, motionEvent ->
      setEditTextEmpty(motionEvent, editText)
    }
  }

  /**
   * 点击右侧清除图标时清空输入并恢复员工列表
   */
  private fun setEditTextEmpty(motionEvent: MotionEvent, editText: EditText): Boolean {
    // Index 2 is the right-hand compound drawable; without one, touches pass through untouched.
    val drawable = editText.compoundDrawables[2] ?: return false
    if (motionEvent.action != MotionEvent.ACTION_UP) {
      return false
    }
    // Hit-tests the drawable area; for example, with width 600, paddingRight 20 and drawable 40,
    // only x > 540 clears the box.
    if (motionEvent.x > (editText.width - editText.paddingRight - drawable.intrinsicWidth)
    ) {
      editText.setText("")
      refreshSignDataAdapter(UserManager.getInstance().employees)
    }
    // Returns false in every case, so the EditText still handles the touch itself.
    return false
  }

  private fun getFilterEmployee(searchContent: String) {
    Net.rxRetrofit.create(LoginService::class.java)
      .autoEmployee(searchContent)
      .enqueue(context as LifecycleProvider<*>, false) {
        refreshSignDataAdapter(it.data)
      }

  }

  /**
   * Each Employee becomes an entry of (employeeId, firstName) in the same order as the source
   * list.
   */
  private fun refreshSignDataAdapter(data: List<Employee>) {
    mutableNames.clear()
    for (signatory in data) {
      val listEntity = ListEntity(Pair(signatory.employeeId, signatory.firstName))
      mutableNames.add(listEntity)
    }
    signatoryAdapter.notifyDataSetChanged()
  }

  override fun onOpen(): FilterView<Pair<Int, String>> {
    return this
  }
}
