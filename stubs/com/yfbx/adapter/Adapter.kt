// Stand-in for the yfbx RecyclerView adapter DSL (com.yfbx.adapter): a list adapter with one row
// layout, and a multi-type one whose rows are bound by the exact runtime class name of each item.
package com.yfbx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** A row layout and how an item is bound into it. */
class Binder(val layoutId: Int, val bind: (Holder, Any) -> Unit)

/** Adapter over [data]; with a [layoutId] and [bind] every row is that one layout. */
open class BaseAdapter<T>(
    private val layoutId: Int = 0,
    private val bind: ((Holder, T) -> Unit)? = null
) : RecyclerView.Adapter<Holder>() {

    val data: MutableList<T> = mutableListOf()

    override fun getItemCount() = data.size

    protected open fun layoutOf(viewType: Int) = layoutId

    protected open fun bindItem(holder: Holder, item: T) {
        bind?.invoke(holder, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutOf(viewType), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = bindItem(holder, data[position])

    fun add(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun addAll(list: List<T>) {
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun addAll(list: List<T>, index: Int) {
        data.addAll(index, list)
        notifyItemRangeInserted(index, list.size)
    }

    fun update(index: Int, item: T) {
        data[index] = item
        notifyItemChanged(index)
    }

    fun remove(position: Int) {
        if (position !in data.indices) return
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun setNewData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
}

/** Rows of several types: each item is bound by the binder registered for its class name. */
class XAdapter : BaseAdapter<Any>() {

    private val typeNames = mutableListOf<String>()
    private val binders = mutableMapOf<String, Binder>()

    fun addType(typeName: String, binder: Binder) {
        if (typeName !in binders) typeNames.add(typeName)
        binders[typeName] = binder
    }

    fun addType(typeName: String, layoutId: Int, bind: (holder: Holder, item: Any) -> Unit) =
        addType(typeName, Binder(layoutId, bind))

    inline fun <reified T> addType(layoutId: Int, noinline bind: (holder: Holder, item: T) -> Unit) =
        addType(T::class.java.name, layoutId) { holder, item -> bind(holder, item as T) }

    inline fun <reified T> addType(binder: Binder) = addType(T::class.java.name, binder)

    fun getBinder(typeName: String): Binder =
        binders[typeName] ?: throw IllegalArgumentException("no binder for $typeName")

    inline fun <reified T> getBinder(): Binder = getBinder(T::class.java.name)

    override fun getItemViewType(position: Int): Int {
        val name = data[position].javaClass.name
        val index = typeNames.indexOf(name)
        if (index < 0) throw IllegalStateException("no binder for $name")
        return index
    }

    override fun layoutOf(viewType: Int) = binders.getValue(typeNames[viewType]).layoutId

    override fun bindItem(holder: Holder, item: Any) = getBinder(item.javaClass.name).bind(holder, item)
}

fun adapter(init: XAdapter.() -> Unit): XAdapter = XAdapter().apply(init)

fun <T> adapter(layoutId: Int, bind: (holder: Holder, item: T) -> Unit): BaseAdapter<T> = BaseAdapter(layoutId, bind)

/** Sets a new multi-type adapter on this list (and a vertical layout manager if it has none). */
fun RecyclerView.bind(init: XAdapter.() -> Unit): XAdapter {
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    return XAdapter().apply(init).also { adapter = it }
}
