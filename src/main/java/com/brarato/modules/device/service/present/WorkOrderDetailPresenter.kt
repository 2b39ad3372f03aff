/*
 * Loads and edits one work order for a detail screen that serves three kinds of order, with the
 * constructor's type fixed for the presenter's lifetime. Each call picks the matching Retrofit
 * service (clean, repair or view order) through a when on that type, then sends the request with
 * enqueue tied to the lifecycle provider. Reads hand their result straight to the view. Every
 * successful write goes through changeSucceed, which reloads the action records so the history
 * list reflects the change. All calls skip the request when id is 0.
 */
package com.brarato.modules.device.service.present

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net.rxRetrofit
import com.brarato.base.net.callback.enqueue
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.ext.format
import com.brarato.ext.hasPermission
import com.brarato.modules.device.service.api.CleanService
import com.brarato.modules.device.service.api.RepairService
import com.brarato.modules.device.service.api.ViewOrderService
import com.brarato.modules.device.service.present.view.WorkOrderDetailView
import java.util.Date

/**
 * The type chooses the service interface for every request and, in changeState, the name of the
 * field sent.
 */
class WorkOrderDetailPresenter(private val type: WorkOrderEnum, private val mView: WorkOrderDetailView, provider: LifecycleProvider<*>) : BasePresenter<WorkOrderDetailView>(provider) {

    /**
     * Fetches the full order and passes it to updateInfo; with an id of 0 no request is made and
     * the view is left unchanged.
     */
    fun getInfo(id: Int) {
        if (id != 0) {
            val cleanInfo = when(type) {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).getCleanInfo(id)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).getRepairInfo(id)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).getViewOrderInfo(id)
            }
            enqueue(cleanInfo, provider) {
                mView.updateInfo(it)
            }
        }
    }

    fun changeTrackUser(id: Int, trackUserId: Int) {
        if (id != 0) {
            // The request body is a single-entry map keyed trackUserId, holding the new user's id.
            val map = hashMapOf(Pair("trackUserId", trackUserId))
            val observable = when(type) {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).updateAssign(id, map)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).updateAssign(id, map)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).updateAssign(id,map)
            }

            enqueue(observable, provider) {
                changeSucceed(id)
            }
        }
    }

    fun changeVisitTime(id: Int, date: Date) {
        if (id != 0) {
            // The visit time is sent as text formatted with the yyyy-MM-dd HH:mm:ss pattern, so
            // seconds are the finest unit the server receives.
            val map = hashMapOf(Pair("visitTime", date.format("yyyy-MM-dd HH:mm:ss")))
            val observable = when(type) {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).updateVisitTime(id, map)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).updateVisitTime(id, map)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).updateVisitTime(id, map)
            }
            enqueue(observable, provider) {
                changeSucceed(id)
            }
        }
    }

    fun changeState(id:Int, state: Int) {
        if (id != 0) {
            // The same state value goes under a different key per order kind; for example
            // changeState(7, 2) on a repair order sends {repairState=2}, while on a clean order it
            // sends {priority=2}.
            val s = when(type) {
                WorkOrderEnum.CLEAN -> "priority"
                WorkOrderEnum.REPAIR -> "repairState"
                WorkOrderEnum.VIEWORDER -> "viewState"
            }

            val map = hashMapOf(Pair(s, state))
            val observable = when(type) {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).updateState(id, map)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).updateState(id, map)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).updateState(id, map)
            }
            enqueue(observable, provider) {
                changeSucceed(id)
            }
        }
    }

    fun changeStatus(id: Int, status: Int) {
        if (id != 0) {
            val map = hashMapOf(Pair("status", status))
            val observable = when(type) {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).updateStatus(id, map)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).updateStatus(id, map)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).updateStatus(id, map)
            }

            // Besides reloading the records, the status returned in the response body is pushed to
            // the view, so the screen shows what the server stored rather than the value
            // requested.
            enqueue(observable, provider) {
                changeSucceed(id)
                mView.updateStatus(it.status)
            }
        }
    }

    fun addRecorder(id: Int, comment: String) {
        // A comment made only of whitespace is rejected, but an accepted comment is sent
        // untrimmed.
        if (id != 0 && comment.trim().isNotEmpty()) {
            val map = hashMapOf(Pair("comment", comment))
            val observable = when(type) {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).addComment(id, map)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).addComment(id, map)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).addComment(id, map)
            }

            enqueue(observable, provider) {
                changeSucceed(id)
            }
        }
    }

    /**
     * Shared success hook for all writes; it refreshes the history without reloading the order
     * itself.
     */
    private fun changeSucceed(id: Int) {
       getActionRecorder(id)
    }

    fun getActionRecorder(id: Int) {
        // Each kind needs its own permission code ending in _C; without it no records are
        // requested and the list is never updated, even after a successful write.
        val hasPermission = when(type) {
            WorkOrderEnum.CLEAN -> hasPermission("CLEAN_C")
            WorkOrderEnum.REPAIR -> hasPermission("REPAIR_C")
            WorkOrderEnum.VIEWORDER -> hasPermission("VIEWORDER_C")
        }

        if (id != 0 && hasPermission) {
            val observable = when(type)  {
                WorkOrderEnum.CLEAN -> rxRetrofit.create(CleanService::class.java).actions(id)
                WorkOrderEnum.REPAIR -> rxRetrofit.create(RepairService::class.java).actions(id)
                WorkOrderEnum.VIEWORDER -> rxRetrofit.create(ViewOrderService::class.java).actions(id)
            }
            enqueue(observable, provider, false) {
                mView.updateRecorders(it)
            }
        }
    }

}
