/*
 * Shows the authorization records of one lock, loaded in a single request by the lock id from the
 * intent, with no paging, search or drop-down filter. Child clicks on a row freeze or unfreeze,
 * delete, or edit an authorization, each behind its own permission code. Freeze, unfreeze and
 * delete call the device service and then reload the first page. A bottom button opens the
 * authorize screen for a new record, and onRestart reloads the list whenever the user comes back
 * here.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.hasPermission
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.filter.DropDownMenu
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.modules.meter.ui.adapter.DeviceRoomLocksAdapter
import com.brarato.service.entity.response.BaseEntity
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 授权记录列表
 */
class LockAuthorizeListActivity : BaseListWithFilterActivity<BaseEntity<DeviceLockAuthResponse>, DeviceLockAuthResponse>() {

    //设备编号
    private val sequenceId: String by lazy { intent.getStringExtra("sequenceId") ?: "" }
    //设备id
    private val lockId: Int by lazy { intent.getIntExtra("lockId", 0) }
    //设备名称地址
    private val address: String by lazy { intent.getStringExtra("address") ?: "" }

    override fun setTitleName() = address

    /**
     * The filter map is ignored: the request depends only on lockId, so every refresh fetches the
     * same full list. A missing "lockId" extra makes this 0.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<BaseEntity<DeviceLockAuthResponse>> {
        return Net.rxRetrofit.create(DeviceService::class.java).run {
            getLockAuthorize(lockId)
        }
    }

    /**
     * The rows are the response's data field as is, with no filtering or sorting.
     */
    override fun getObservableResponseList(t: BaseEntity<DeviceLockAuthResponse>)
            = t.data

    override fun getAdapter(): BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder> {
        val roomLocksAdapter = DeviceRoomLocksAdapter().apply {

            // A position of -1 means the row is no longer bound, so the click is dropped instead
            // of indexing the data list.
            setOnItemChildClickListener { _, view, position ->
                if (position != -1) {
                    val lockData = data[position] as DeviceLockAuthResponse
                    val authId = lockData.authId
                    when (view.id) {
                        R.id.right_toggle -> {
                            // Status 0 is taken as active, so the toggle freezes it under LOCK_D.
                            // Any other status unfreezes under LOCK_E.
                            if (lockData.status != 0) {
                                hasPermission("LOCK_E", R.string.tip_no_resume_authorize_permission) {
                                    unFrozenLock(lockId, authId)
                                }
                            } else {
                                hasPermission("LOCK_D", R.string.tip_no_stop_authorize_permission) {
                                    frozenLock(lockId, authId)
                                }
                            }
                        }
                        R.id.right_delete -> hasPermission("LOCK_C", R.string.tip_no_delete_authorize_permission) {
                            deleteLockAuth(lockId, authId)
                        }
                        // Tapping the row content needs LOCK_U and opens the editor in edit mode
                        // with this row's record.
                        com.printer.R.id.content -> hasPermission("LOCK_U", R.string.tip_no_edit_door_permission) {
                            toAuthorizeLock(true, lockData)
                        }
                    }
                }
            }
        }

        return roomLocksAdapter
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>) = false

    override fun isNeedRefreshByPosition() = true

    override fun addSearchAction() = false

    override fun addDefaultDecoration() = true

    /**
     * Load-more is off because the single response already holds the whole list.
     */
    override fun isAllowLoadMore() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rows hide their toggle and delete buttons until swiped left, so a hint is shown on
        // entry.
        showMsg("左滑可对设备进行操作")
        // rlTop and rlBottom are looked up only after super.onCreate, which must already have put
        // in place the base layout that holds them.
        findViewById<RelativeLayout>(R.id.rlTop).addView(addViewToTopParent())
        findViewById<RelativeLayout>(R.id.rlBottom).addView(addViewToBottomParent())
    }

    /**
     * 授权或编辑后回到这里：重新读取列表
     */
    override fun onRestart() {
        // onRestart runs after any return from a stopped state, including from the editor. The
        // list reloads then, so new or edited authorizations appear.
        super.onRestart()
        refreshFirstPage()
    }

    /**
     * Left empty because row actions go through the child click listener set in getAdapter.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder>, view: View, position: Int) {

    }

    private fun addViewToTopParent(): View {
        return TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, dip(30)).apply {
                setMargins(context.dip(15), 0, 0, 0)
            }
            // sequenceId falls back to an empty string when the extra is missing, so the header
            // then shows only the format text.
            text = String.format(getString(R.string.format_meter_number), sequenceId)
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }


    private fun addViewToBottomParent(): View {
        // The view is inflated with no parent, so its RelativeLayout params are set here before it
        // is added to rlBottom.
        return LayoutInflater.from(this).inflate(R.layout.view_btn_bottom_layout, null).apply {
            layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, context.dip(54))
            val tvClick = findViewById<TextView>(R.id.tv_click)
            tvClick.apply {
                setTintColor()
                text = "门锁授权"
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                gravity = Gravity.CENTER
                onClick {
                    // A new authorization needs LOCK_A and opens the editor with no record and
                    // isEdit false.
                    hasPermission("LOCK_A", R.string.tip_no_authorize_door_permission) {
                        toAuthorizeLock(false, null)
                    }
                }
            }
        }
    }

    /**
     * 删除授权
     */
    private fun deleteLockAuth(lockId: Int, authId: Int) {
        Net.rxRetrofit.create(DeviceService::class.java).run {
            deleteLockAuth(lockId, authId)
        }.enqueue(this) {
            // The trailing block reloads the first page, so the list shows the change made by this
            // call.
            refreshFirstPage()
        }
    }

    /**
     * 解冻门锁授权接口
     */
    private fun unFrozenLock(lockId: Int, authId: Int) {
        Net.rxRetrofit.create(DeviceService::class.java).run {
            unFrozenLock(lockId, authId)
        }.enqueue(this) {
            refreshFirstPage()
        }
    }

    /**
     * 冻结门锁授权接口
     */
    private fun frozenLock(lockId: Int, authId: Int) {
        Net.rxRetrofit.create(DeviceService::class.java).run {
            frozenLock(lockId, authId)
        }.enqueue(this) {
            refreshFirstPage()
        }
    }

    /**
     * 门锁授权
     */
    private fun toAuthorizeLock(isEdit: Boolean, dataBean: DeviceLockAuthResponse?) {
        // lockId is sent as a Long even though it is held as an Int. lockData is null when the
        // editor is opened to create a new authorization.
        startActivity<LockAuthorizeEditActivity>(
                "lockData" to dataBean, "lockId" to lockId.toLong(),
                "isEdit" to isEdit)
    }


}
