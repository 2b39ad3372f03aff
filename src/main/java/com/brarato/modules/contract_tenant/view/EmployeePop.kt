/*
 * Shows a full-width drop-down popup with a search field that filters the employee list from
 * UserManager by user name and reports the tapped employee through a callback. During
 * construction, popView inflates the layout and wires the EditText's text listener to updateData.
 * updateData either clears the adapter or refills it with the matching employees. show stores the
 * callback, dims the host window to half alpha and anchors the popup below the given view. The
 * dismiss listener restores full alpha, so dimming is undone however the popup closes.
 */
package com.brarato.modules.contract_tenant.view

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.BaseAdapter
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.common.UserManager
import com.brarato.ext.afterTextChanged
import com.brarato.ext.setCorner
import com.brarato.service.entity.response.Employee

//员工选择 搜索 pop
class EmployeePop
(
    private val activity: FragmentActivity
) : PopupWindow() {

    // The list reference is taken once at construction, and every search filters it.
    private val employees = UserManager.getInstance().employees

    private var onPicked: ((Employee) -> Unit)? = null

    // Each row click forwards its bound item to whichever callback the latest show call stored;
    // with no callback, the tap does nothing.
    private val adapter: BaseAdapter<Employee> by lazy {
        adapter(R.layout.item_employee_search) { helper, item ->
            val textView: TextView = helper.itemView.findViewById(R.id.textView)
            textView.text = item.userName
            helper.itemView.setOnClickListener { onPicked?.invoke(item) }
        }
    }

    init {
        width = matchParent()
        height = wrapContent()
        contentView = popView()
        animationStyle = R.style.AnimFromTop
        // A background drawable, even a transparent one, is needed for outside touches to dismiss
        // a PopupWindow on older Android versions.
        setBackgroundDrawable(ColorDrawable())
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        setOnDismissListener { setWindowAlpha(1f) }
    }

    private fun setWindowAlpha(value: Float) {
        // Window attributes must be reassigned for the alpha change to take effect.
        activity.window.attributes = activity.window.attributes.also { it.alpha = value }
    }

    fun show(anchor: View, onPicked: ((Employee) -> Unit)? = null) {
        this.onPicked = onPicked
        setWindowAlpha(0.5f)
        showAsDropDown(anchor)
    }

    private fun popView(): View {
        val view = activity.layoutInflater.inflate(R.layout.pop_emploee_search, null, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        view.findViewById<EditText>(R.id.editText).setCorner(24f)
        view.findViewById<EditText>(R.id.editText).afterTextChanged {
            updateData(it)
        }
        view.findViewById<EditText>(R.id.editText).requestFocus()
        return view
    }

    private fun updateData(value: Editable?) {
        when {
            // Empty or null text clears the results rather than listing everyone; typing "an"
            // keeps names containing "an" or "AN", because the match ignores case.
            value.isNullOrEmpty() -> adapter.clear()
            else -> adapter.setNewData(employees.filter { it.userName.contains(value.toString(), true) })
        }
    }
}
