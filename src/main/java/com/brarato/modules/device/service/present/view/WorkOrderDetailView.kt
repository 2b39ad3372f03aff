/*
 * Lets the presenter push three things to the detail screen: the whole order, a new completion
 * status on its own, or the refreshed follow-up records.
 */
package com.brarato.modules.device.service.present.view

import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder

/**
 * 工单详情：工单本身、完成状态和跟进记录
 */
interface WorkOrderDetailView {
    fun updateInfo(info: ManagerInfoResponse)

    fun updateStatus(status: Int)

    fun updateRecorders(recorders: List<ManagerRecorder>)
}
