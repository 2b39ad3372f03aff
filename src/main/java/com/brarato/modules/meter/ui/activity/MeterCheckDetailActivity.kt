/*
 * Shows one meter reading record received as JSON, lets the user enter the current and previous
 * readings, and submits a new reading through the presenter. The record is decoded lazily into
 * info, and the form is built from it. Each change to either reading element stores the parsed
 * number in scale or preScale, then recomputes the difference and the cost and turns the submit
 * button on or off. The "more" menu leads to the reading history or, with permission, a meter
 * change screen whose success closes this screen with RESULT_OK. setIntelligentReading writes a
 * reading supplied through the view interface into the current-reading element.
 */
package com.brarato.modules.meter.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.hasPermission
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.presenter.MeterCheckDetailPresenter
import com.brarato.modules.meter.service.presenter.view.MeterCheckDetailView
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.ui.form.DateInputBean
import com.brarato.ui.form.DateInputImageElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.widget.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_meter_check_detail.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.intentFor
import java.util.Date

/**
 * 抄表详情页面
 */
class MeterCheckDetailActivity : BaseMvpActivity<MeterCheckDetailView, MeterCheckDetailPresenter>(), MeterCheckDetailView {

    /**
     * Decoded from the "meterInfo" extra on first access, which happens in onCreate when the title
     * is built.
     */
    val info: MeterRecorderInfo by lazy {
        Gson().fromJson(intent.getStringExtra("meterInfo"), MeterRecorderInfo::class.java)
    }

    /**
     * Created on first use and bound to the layout's recyclerView; every element lookup by tag
     * goes through it.
     */
    private val form by lazy { Form(this, recyclerView) }

    /**
     * 本次读数
     */
    private var scale: Float? = null

    /**
     * 上次读数
     */
    private var preScale: Float = 0f


    override fun createPresenter(): MeterCheckDetailPresenter = MeterCheckDetailPresenter(this, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Title by bizType: 1 shows only the room. 2 shows the room plus "公区" when commonType is
        // 1, otherwise the serial number or nothing. Any other value shows floor-room, e.g. floor
        // "3" and room "301" give "3-301".
        setToolbar(when (info.bizType) {
            1 -> info.room
            2 -> "${info.room}-${if (info.commonType == 1) "公区" else info.serialNum ?: ""}"
            else -> "${info.floor}-${info.room}"
        })
        initForm()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        // The shared single-item menu is reused and its first item is retitled.
        val item = menu.getItem(0)
        item.title = "更多"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item opens the sheet and reports the event as handled.
        showBottomSheet()
        return true
    }


    /**
     * 显示更多
     */
    private fun showBottomSheet() {
        val list = arrayListOf<BottomSheetBean>()
        val color = R.color.fontDark
        list.add(BottomSheetBean(0, "抄表记录", color))
        // The meter change entry is listed only with the COST_C permission, and the permission is
        // checked again when it is tapped.
        if (hasPermission(this, "COST_C")) {
            list.add(BottomSheetBean(1, "换表", color))
        }
        BottomSheetDialog(this, list, null) { bean, _ ->
            when (bean.id) {
                0 -> MeterCheckHistoryActivity.actionStart(this, info.costHouseId)
                1 -> hasPermission(this, "COST_C", R.string.tip_no_meter_record_change_permission) {
                    //换表
                    startForResult(intentFor<MeterCheckChangeActivity>("contractId" to info.contractId,
                            "costHouseId" to info.costHouseId)) { resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            // A successful meter change is passed on to this screen's caller, and
                            // this screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        }.show()
    }


    /**
     * 初始化表单
     */
    private fun initForm() {
        val list = arrayListOf<Any>()

        //本次抄表
        list.add(DateInputImageElement.newInstance("scale")
            .setHint(if (info.inteligentFlag == 1) "请输入/点击拉取当前读数" else "请输入读数")
            .setMaxDate(Date())
            .setMinDate(info.currDate?.toDate() ?: Date())
            .setImageHidden(info.inteligentFlag != 1)
            .setImageClickListener {
                // The image button is shown only when inteligentFlag is 1, so this pull is
                // reachable only then.
                mPresenter.readLogs(info)
            }.onValueChange {
                // Input that does not parse as a number clears the current reading.
                scale = it.input?.toFloatOrNull()
                makeDiffScale()
            }.setTitle("本次抄表")
            .setValue(DateInputBean(Date().format(), null))
            .addRule(Rule.required("请输入仪表读数"))
            .setValueToServer {
                it.value?.let {
                    // The date and the raw input text go to the server under currDate and
                    // currScale; nothing is sent when the element has no value.
                    hashMapOf("currDate" to it.date, "currScale" to it.input)
                }
            })

        //上次抄表
        list.add(DateInputImageElement.newInstance("preScale")
            .setHint("请输入读数")
            .setMaxDate(Date())
            .onValueChange {
                // An unparsable or empty previous reading counts as 0, so the difference becomes
                // the whole current reading.
                preScale = it.input?.toFloatOrNull() ?: 0f
                makeDiffScale()
                val scale = (form.getElementByTag("scale") as? DateInputImageElement)
                // Moving the previous date also moves the earliest date allowed for the current
                // reading.
                scale?.setMinDate(it.date.toDate()!!)
            }.setTitle("上次抄表")
            .setValue(DateInputBean(info.currDate ?: Date().format(), info.currScale.toString()))
            .addRule(Rule.required("请输入仪表读数"))
            .setValueToServer {
                it.value?.let {
                    hashMapOf("preDate" to it.date, "preScale" to it.input)
                }
            }
            .disable(info.parameter == 1)
            .setDecoration(false))

        list.add(DividerElement.gap())
        // Shown read-only, with "--" when there is no name.
        list.add(TextElement.disable("租客姓名", info.flamateName ?: "--"))
        list.add(ImageSelectorElement("enclosureImages").setTitle("附件").setDecoration(false))

        form.replaceElements(list)
    }


    /**
     * 计算差值和费用
     */
    private fun makeDiffScale() {
        // A missing current reading gives 0. Example: scale 120.5 and preScale 100 give 20.5, and
        // with unitPrice 2 the cost is 41.
        val diffScale = scale?.let { it - preScale } ?: 0f
        tx_scaleDiff.text = if (diffScale > 0) diffScale.formatAllNum() else "0"
        tx_price.text = "¥${if (diffScale > 0) (info.unitPrice * diffScale).formatAllNum() else "0.00"}"
        // Submitting is allowed only with a current reading not below the previous one; an equal
        // reading, difference 0, is accepted.
        if (scale != null && !(diffScale < 0)) {
            btn_recorder_meter.backgroundColor = ThemeCache.primary
            btn_recorder_meter.setOnClickListener {
                mPresenter.makeRecorder(form, info)
            }
        } else {
            btn_recorder_meter.backgroundColor = findColor(R.color.tab)
            // The listener is removed, not just recolored, so a tap does nothing while the
            // readings are invalid.
            btn_recorder_meter.setOnClickListener(null)
        }
    }

    /**
     * 设置智能读数
     */
    override fun setIntelligentReading(readScale: Float) {
        (form.getElementByTag("scale") as? DateInputImageElement)?.let {
            // The reading is written only if the element already has a value, and its date is
            // kept.
            it.value?.let { value ->
                it.value = DateInputBean(value.date, readScale.toString())
            }
        }
    }


    override fun buildView(): Int = R.layout.activity_meter_check_detail


    override fun onBackPressed() {
        // The leave warning appears only when a current reading has been typed; otherwise back
        // closes at once.
        if ((form.getValues(false)["currScale"] as? String)?.isNotEmpty() == true) {
            TipDialog(this).show("离开当前界面，数据将不保存哦") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
