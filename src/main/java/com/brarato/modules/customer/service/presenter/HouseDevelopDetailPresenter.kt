/*
 * Drives the house-development detail screen: it fetches follow-up records and details through
 * HouseDevelopApi, abandons a record or adds a follow-up, and passes the results to
 * HouseDevelopDetailView. Each request is enqueued against the activity lifecycle provider. The
 * follow-up popup is kept in followUpWindow so that a successful submission can close it and
 * reload the records, and a lifecycle subscription made at construction dismisses it on destroy.
 */
package com.brarato.modules.customer.service.presenter

import android.view.Gravity
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.ActivityEvent
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.ext.hasPermission
import com.brarato.modules.customer.service.api.HouseDevelopApi
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.service.presenter.view.HouseDevelopDetailView
import com.brarato.modules.customer.ui.popupwindow.HouseDevelopPopFollowUp
import com.brarato.modules.customer.ui.popupwindow.PopFollowUp

class HouseDevelopDetailPresenter(
    private val mView : HouseDevelopDetailView,
    provider: LifecycleProvider<ActivityEvent>
) : BasePresenter<HouseDevelopDetailView>(provider){
    init {
        // This runs before followUpWindow's initializer, which does no harm because the callback
        // can only see the field as null or as a real window.
        unBindTimeCount(provider)
    }
    private var followUpWindow : PopupWindow? = null

    /**
     * Every lifecycle event is observed but only DESTROY acts; the empty handler swallows errors.
     */
    private fun unBindTimeCount(provider: LifecycleProvider<ActivityEvent>) {
        provider.lifecycle()
            .subscribe({
                if (it == ActivityEvent.DESTROY) {
                    followUpWindow?.dismiss()
                }
            }, {})
    }

    fun getHouseDevelopFollows(id: Int) {
        // Without the permission no request is sent, and showError false keeps failures off
        // screen.
        if (!hasPermission(this@HouseDevelopDetailPresenter, "HOUSEPOTENTIAL_L")) return
        Net.rxRetrofit.create(HouseDevelopApi::class.java).getHouseDevelopFollows(id)
            .enqueue(
                provider, false, {
                    mView.showFollows(it)
                }
            )
    }

    fun getHouseDevelopInfo(id : Int) {
        // On failure the view falls back to showLocalHouseDevelopInfo instead of showing an error.
        if (!hasPermission(this@HouseDevelopDetailPresenter, "HOUSEPOTENTIAL_R")) return
        Net.rxRetrofit.create(HouseDevelopApi::class.java).getHouseDevelopInfo(id)
            .enqueue(
                provider,
                showError = false, result = {
                    mView.showHouseDevelopInfo(it)
                }, error = {
                    mView.showLocalHouseDevelopInfo()
                }
            )
    }

    fun giveUpFollow(info : HouseDevelopInfo) {
        // A sourceType of 1 posts an action with type 5, and any other value calls the transfer
        // endpoint; either way giveUpSucceed runs on success.
        val observable =
            if(info.sourceType == 1) Net.rxRetrofit.create(HouseDevelopApi::class.java)
                .action(
                    mutableMapOf(
                        "actionType" to 5,
                        "comment" to "放弃跟进",
                        "housePotentialId" to info.id
                    )
                )
            else Net.rxRetrofit.create(HouseDevelopApi::class.java).publicToPrivate(info.id)
        observable.enqueue(provider, result = {
            mView.giveUpSucceed()
        })
    }

    fun followUp(id : Int,main: RelativeLayout){
        val up = HouseDevelopPopFollowUp(object : PopFollowUp.IFollowUp{
            override fun follow(comment: String, i: Int) {
                // An empty comment shows a prompt and sends nothing, so the popup stays open.
                if (comment.isEmpty()){
                    showError("请填写跟进记录")
                    return
                }
                // On success the window is closed and the records are fetched again, which repeats
                // the permission check.
                Net.rxRetrofit.create(HouseDevelopApi::class.java).action(
                    mutableMapOf(
                        "actionType" to 6,
                        "comment" to comment,
                        "housePotentialId" to id
                    )
                ).enqueue(
                    provider,
                    showError = false,
                    result = {
                        followUpWindow!!.dismiss()
                        getHouseDevelopFollows(id)
                    }
                )
            }
        })
        // A second call replaces this reference, so only the latest popup is dismissed later.
        followUpWindow = PopupWindowManager.getInstance()
            .showPop(up, -1, -2, main, Gravity.BOTTOM , 0, 0)
    }
}
