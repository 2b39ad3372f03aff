/*
 * Shows the status panel of one house or room and lets the user switch its status. The ids come
 * from the intent extras. onCreate wires the two buttons, then loads the panel through
 * getHouseStatusSimpleInfo inside a network block and passes it to show. Each status change posts
 * to the room or the house endpoint and feeds the returned panel through show again, so the screen
 * always reflects the server's answer.
 */
package com.brarato.modules.house.detail.activity

import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.NumberUtils
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.service.entity.response.HouseStatusInfoRep

/**
 * 房源详情：a house (bizType 1 整租, 3 独栋) or a room (bizType 2) with its status; a vacant one can be
 * set rentable (空房可租) or not (空房不可租).
 */
class HouseDetailActivity : BaseActivity() {

    /**
     * Missing extras fall back to bizType 1 and id 0.
     */
    private val bizType by lazy { intent.getIntExtra("bizType", 1) }
    private val houseId by lazy { intent.getIntExtra("houseId", 0) }
    private val roomId by lazy { intent.getIntExtra("roomId", 0) }

    override fun buildView(): Int = R.layout.activity_house_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("房源详情")
        findViewById<TextView>(R.id.tv_rentable).setOnClickListener { changeStatus(1) }
        findViewById<TextView>(R.id.tv_unrentable).setOnClickListener { changeStatus(2) }
        network {
            show(Net.jsonRetrofit.create(HouseService::class.java).getHouseStatusSimpleInfo(
                mapOf("bizType" to bizType, "houseId" to houseId, "roomId" to roomId)))
        }
    }

    private fun show(info: HouseStatusInfoRep) {
        findViewById<TextView>(R.id.tv_address).text = info.addressFull
        findViewById<TextView>(R.id.tv_info).text = info.houseInfoStr
        // The rent is formatted by NumberUtils.formatNum and wrapped as ¥…/月.
        findViewById<TextView>(R.id.tv_price).text = "¥${NumberUtils.formatNum(info.price)}/月"
        findViewById<TextView>(R.id.tv_status).text = info.houseStatusStr
    }

    /**
     * A room changes on its own; a house (whole or a building's) as a whole.
     */
    private fun changeStatus(status: Int) {
        val api = Net.rxRetrofit.create(HouseService::class.java)
        // houseStatus carries the code of the tapped button: 1 from tv_rentable, 2 from
        // tv_unrentable.
        val body = mapOf<String, Any>("houseStatus" to status)
        (if (bizType == 2) api.actionChangeRoom(roomId, body) else api.actionChangeHouse(houseId, body))
            .enqueue(this) { show(it) }
    }
}
