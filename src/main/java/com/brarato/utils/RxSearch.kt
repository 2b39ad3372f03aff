package com.brarato.utils

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable

/**
 * The text of a SearchView as it is typed and when it is submitted.
 */
object RxSearch {

    fun fromSearchView(searchView: SearchView): Observable<String> = Observable.create { emitter ->
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                emitter.onNext(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                emitter.onNext(newText)
                return true
            }
        })
        emitter.setCancellable { searchView.setOnQueryTextListener(null) }
    }
}
