/*
 * Lists the first page of messages and reports the total unread count to the host activity.
 * onViewCreated sets up the list and calls refresh, and refresh runs again each time the fragment
 * is shown after being hidden. refresh sends the list request and the count request independently,
 * so either may finish first.
 */
package com.brarato.modules.message.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.network
import com.brarato.base.ui.BaseFragment
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.modules.message.ui.adapter.MsgListAdapter
import kotlinx.android.synthetic.main.fragment_message.*

/**
 * 消息中心：消息列表，点开即标为已读；未读数交给宿主（MessageListener）
 */
class MessageFragment : BaseFragment() {

    // Implemented by the host activity; if the activity does not implement it, the count is
    // dropped.
    interface MessageListener {
        fun onChange(count: Int)
    }

    // Created once per fragment on first use and shared by every later refresh.
    private val api by lazy { Net.rxRetrofit.create(MessageApi::class.java) }

    private val adapter by lazy { MsgListAdapter(this) }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        msgRecycler.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(msgRecycler)
        refresh()
    }

    /**
     * Read marks are sent as messages are opened, so the unread count is fetched again whenever
     * the tab comes back into view.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    fun refresh() {
        // Only the first page of 30 is requested, so with 45 messages just 30 are listed.
        api.msgList(hashMapOf("pageNum" to 1, "pageSize" to 30)).enqueue(this) {
            adapter.setNewData(it.data)
            emptyTxt.visibility = if (it.data.isEmpty()) View.VISIBLE else View.GONE
        }
        network {
            // Adds up the unread counts of all channels, e.g. channels with 3 and 2 give 5; an
            // empty answer gives 0.
            val count = Net.jsonRetrofit.create(MessageApi::class.java).msgCount(emptyMap()).sumOf { it.count }
            (activity as? MessageListener)?.onChange(count)
        }
    }
}
