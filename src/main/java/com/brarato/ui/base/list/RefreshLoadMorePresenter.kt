/*
 * Runs a list request and routes the outcome to the view. Success becomes a refresh or an append
 * depending on isLoadMore. Failure empties the list only on a refresh, and a null observable shows
 * the empty view without sending a request. onFinishFreshAndLoad runs on every path, before any
 * data callback.
 */
package com.brarato.ui.base.list

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.callback.enqueue
import io.reactivex.Observable

class RefreshLoadMorePresenter<T>(provider: LifecycleProvider<*>, private val mView: RefreshLoadMoreView<T>) :
    BasePresenter<RefreshLoadMoreView<T>>(provider) {


    fun getContent(observable: Observable<T>?, map: Map<String, Any?>, isLoadMore: Boolean = false) {
        // Read when the request is issued: the value is 1 if the key is missing or not an Int, and
        // the view later records it as its current page.
        val pageNum = map["pageNum"] as? Int ?: 1

        if (observable == null) {
            mView.showContentEmptyView()
            mView.onFinishFreshAndLoad()
        }else{
            observable.enqueue(provider, false,
                {getContentSuccess(it, pageNum, isLoadMore)},
                {getContentFailed(isLoadMore)})
        }
    }

    private fun getContentFailed(isLoadMore: Boolean) {
        mView.onFinishFreshAndLoad()
        if (!isLoadMore) {
            mView.showContentEmptyView()
        }
    }

    private fun getContentSuccess(it: T, pageNumb: Int, isLoadMore: Boolean) {
        mView.onFinishFreshAndLoad()

        if (isLoadMore) {
            mView.showContentDataMore(it, pageNumb)
        } else {
            mView.showContentDataRefresh(it, pageNumb)
        }
    }

}
