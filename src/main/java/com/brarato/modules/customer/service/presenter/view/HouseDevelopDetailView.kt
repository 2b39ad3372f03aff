/*
 * Calls a presenter makes to fill the house lead detail page with the record and its follow-ups,
 * and to report a finished give-up.
 */
package com.brarato.modules.customer.service.presenter.view

import com.brarato.modules.customer.service.bean.FollowUpInfoResponse
import com.brarato.modules.customer.service.bean.HouseDevelopInfo

interface HouseDevelopDetailView {
    fun showFollows(follows: MutableList<FollowUpInfoResponse>)

    fun showHouseDevelopInfo(info: HouseDevelopInfo)

    /**
     * 详情请求失败时，显示列表带来的信息
     */
    fun showLocalHouseDevelopInfo()

    fun giveUpSucceed()
}
