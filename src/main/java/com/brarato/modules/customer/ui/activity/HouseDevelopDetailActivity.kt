/*
 * Shows one house lead passed in the HouseInfo extra, first from that copy and then from the
 * server response delivered through the presenter. mInfo holds the latest record and is the only
 * source the display reads. The follow, give-up and edit buttons do nothing while mInfo is null.
 * Coming back to the screen reloads and sets the result to OK so the caller can refresh. A
 * finished give-up also sets OK, then closes the screen.
 */
package com.brarato.modules.customer.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.onClick
import com.brarato.ext.toJsonString
import com.brarato.modules.customer.service.bean.FollowUpInfoResponse
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.service.presenter.HouseDevelopDetailPresenter
import com.brarato.modules.customer.service.presenter.view.HouseDevelopDetailView
import com.brarato.modules.customer.ui.adapter.FollowUpListAdapter

/**
 * 房源开发详情：房源信息、跟进记录，跟进、放弃（私盘）或转为私盘（公盘）、编辑
 */
class HouseDevelopDetailActivity : BaseActivity(), HouseDevelopDetailView {

    /**
     * Null when the extra is missing or of another type; load then returns without making any
     * request.
     */
    private var mInfo: HouseDevelopInfo? = null

    private val presenter by lazy { HouseDevelopDetailPresenter(this, this) }

    private val followAdapter = FollowUpListAdapter(mutableListOf())

    override fun buildView(): Int = R.layout.activity_house_develop_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("房源详情")
        mInfo = intent.getSerializableExtra("HouseInfo") as? HouseDevelopInfo
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = followAdapter
        }
        findViewById<TextView>(R.id.tv_follow).onClick {
            mInfo?.let { presenter.followUp(it.id, findViewById<RelativeLayout>(R.id.main)) }
        }
        findViewById<TextView>(R.id.tv_give_up).onClick { mInfo?.let { presenter.giveUpFollow(it) } }
        findViewById<TextView>(R.id.tv_edit).onClick {
            // The edit screen receives the record as JSON text.
            mInfo?.let { HouseDevelopEditActivity.actionStart(this, it.toJsonString()) }
        }
        load()
    }

    /**
     * 编辑后回到这里：重新读取，并让列表刷新
     */
    override fun onRestart() {
        super.onRestart()
        // The result becomes OK whenever the user returns here, whether or not anything was
        // edited.
        setResult(Activity.RESULT_OK)
        load()
    }

    private fun load() {
        val id = mInfo?.id ?: return
        // The local copy is drawn at once, so the page is not blank while both requests run.
        showLocalHouseDevelopInfo()
        presenter.getHouseDevelopInfo(id)
        presenter.getHouseDevelopFollows(id)
    }

    override fun showFollows(follows: MutableList<FollowUpInfoResponse>) {
        followAdapter.setNewData(follows)
    }

    override fun showHouseDevelopInfo(info: HouseDevelopInfo) {
        // Replacing mInfo means that later edits and give-ups use the server record.
        mInfo = info
        showLocalHouseDevelopInfo()
    }

    override fun showLocalHouseDevelopInfo() {
        val info = mInfo ?: return
        // An empty name shows a placeholder, and a missing address is filled with its own
        // placeholder inside the summary line.
        findViewById<TextView>(R.id.tv_name).text = if (info.name.isEmpty()) "姓名未填" else info.name
        findViewById<TextView>(R.id.tv_phone).text = info.phone
        findViewById<TextView>(R.id.tv_status).text = info.statusStr
        findViewById<TextView>(R.id.tv_content).text =
            "${info.houseModelStr} | ${info.houseStateStr} | ${info.address ?: "地址未填"}"
        // A sourceType of 1 is a private lead; any other value shows the transfer-to-private
        // label.
        findViewById<TextView>(R.id.tv_give_up).text = if (info.sourceType == 1) "放弃跟进" else "转为私盘"
    }

    override fun giveUpSucceed() {
        // sourceType is read before finishing, so the message matches the label the button showed.
        showMsg(if (mInfo?.sourceType == 1) "已放弃跟进" else "已转为私盘")
        setResult(Activity.RESULT_OK)
        finish()
    }
}
