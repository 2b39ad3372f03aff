package com.brarato.ui.form

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.afterTextChanged
import com.brarato.form.model.BasePickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.response.CommonResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * A row whose value is picked from a search on the server: a tap opens a search box, each key the
 * user types (after a short pause) becomes a search through flatMapSearchKey, the results are
 * listed through responseItemToString, and the one tapped becomes the value.
 */
class SearchElement<R> private constructor(tag: String) : BasePickerElement<R>(tag, 1752337390) {

    private var responseItemToString: Convert<R, String>? = null
    private var flatMapSearchKey: Convert<String, Observable<CommonResponse<R>>?>? = null
    private var dialog: SearchDialog<R>? = null

    init {
        onClick { if (!isDisabled) showSearch() }
    }

    /** How a result is listed. */
    fun setResponseItemToString(convert: Convert<R, String>): SearchElement<R> {
        responseItemToString = convert
        return this
    }

    /** The search for a typed key; null searches nothing (the list is emptied). */
    fun setFlatMapSearchKey(convert: Convert<String, Observable<CommonResponse<R>>?>): SearchElement<R> {
        flatMapSearchKey = convert
        return this
    }

    private fun showSearch() {
        val search = flatMapSearchKey ?: return
        val toText = responseItemToString ?: Convert { it.toString() }
        dialog = SearchDialog(context, title?.toString().orEmpty(), search, toText) { value = it }.also { it.show() }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    companion object {
        fun <R> newInstance(tag: String): SearchElement<R> = SearchElement(tag)
    }
}

/** The search box of a SearchElement; it closes when a result is picked. */
private class SearchDialog<T>(
    context: Context,
    private val title: String,
    private val search: Convert<String, Observable<CommonResponse<T>>?>,
    private val toText: Convert<T, String>,
    private val onPick: (T) -> Unit
) : BaseDialog(context) {

    private val keys = PublishSubject.create<String>()
    private var results: List<T> = emptyList()
    private var disposable: Disposable? = null

    private val adapter = object : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_search_result) {
        override fun convert(helper: BaseViewHolder, item: T) {
            helper.setText(R.id.resultTxt, toText.apply(item))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_search_element)
        findViewById<TextView>(R.id.searchTitle)?.text = title
        val list = findViewById<RecyclerView>(R.id.resultList)!!
        list.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(list)
        adapter.setOnItemClickListener { _, _, position ->
            onPick(results[position])
            dismiss()
        }
        val edit = findViewById<EditText>(R.id.searchEdt)!!
        edit.setCursorThemeColor()
        edit.afterTextChanged { keys.onNext(it.toString().trim()) }

        disposable = keys.debounce(300, TimeUnit.MILLISECONDS)
            .switchMap { key -> find(key) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                results = it
                adapter.setNewData(it.toMutableList())
            }
        setOnDismissListener { disposable?.dispose() }
    }

    /** The results of one key; a failed search lists nothing. */
    private fun find(key: String): Observable<List<T>> {
        val request = if (key.isEmpty()) null else search.apply(key)
        return request?.subscribeOn(Schedulers.io())
            ?.map<List<T>> { it.data }
            ?.onErrorReturnItem(emptyList())
            ?: Observable.just(emptyList())
    }
}
