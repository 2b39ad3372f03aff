/*
 * Reads the CreateHouseResponse handed over as the "data" extra and builds a form from it. The
 * form has a centred slogan followed by one action row per entry in houseRooms. Tapping a row
 * opens HouseDetailActivity for that room. The bottom button only closes the screen.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import android.view.Gravity
import com.brarato.R
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.BottomButton
import org.jetbrains.anko.intentFor

/**
 * 共享房添加地址之后的界面，已经创建好了HouseId和RoomId，需要填写其他信息才能完进行线上发布
 */
class HousePublishActivity : BaseForm2Activity() {

    /**
     * Evaluated on first access in initElement. The cast throws if the extra is missing or of
     * another type.
     */
    internal val data by lazy { intent.getSerializableExtra("data") as CreateHouseResponse }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("发布房源")
        findViewById<BottomButton>(R.id.bottomBtn).apply {
            mainButton?.apply {
                text = "返回列表"
                setOnClickListener {
                    finish()
                }
            }
        }
        initElement()
    }

    private fun initElement() {
        val elements = arrayListOf<com.brarato.form.model.Element<*>>()
        elements.add(TxtElement.slogan("填入详细地址有助于\n更好的日常管理").setTextSize(14f).setGravity(Gravity.CENTER).setDecoration(false))

        // Rows follow houseRooms order, and an empty list leaves only the slogan. Each row's
        // lambda captures its own bedroom.
        data.houseRooms.forEach { bedroom ->
            elements.add(ActionElement()
                    .action {
                        // bizType comes from the response as a whole, while houseId and roomId
                        // come from the tapped room.
                        startActivity(intentFor<HouseDetailActivity>("bizType" to data.bizType, "houseId" to bedroom.houseId, "roomId" to bedroom.roomId))
                    }
                    .setValue("待完善")
                    .setTitle("${bedroom.serialNum}房"))
        }
        // The full list is built first and handed to the form in one call.
        form.replaceElements(elements)
    }
}
