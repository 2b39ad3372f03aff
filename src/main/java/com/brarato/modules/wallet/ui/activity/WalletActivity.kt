/*
 * Shows the wallet's current and total income and draws a line chart of per-month proceeds.
 * onCreate sets up the chart first, then asks the presenter for data. The data comes back through
 * the WalletView callback showWalletInfo, which fills the two income fields and hands the value
 * list to showLineChart. showLineChart turns the list into chart entries and styles them with
 * initLineDataSet.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.ext.format
import com.brarato.modules.wallet.service.enity.response.WalletInfoZip
import com.brarato.modules.wallet.service.presenter.WalletPresenter
import com.brarato.modules.wallet.service.presenter.view.WalletView
import kotlinx.android.synthetic.main.activity_wallet.*

import java.util.Date

/**
 * Acts as its own WalletView, so the presenter's results arrive in showWalletInfo on this
 * activity.
 */
class WalletActivity : BaseMvpActivity<WalletView, WalletPresenter>(), WalletView {

    override fun createPresenter(): WalletPresenter =
            WalletPresenter(this, this)

    override fun buildView(): Int = R.layout.activity_wallet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.title_wallet_income))
        // Axis and formatter setup must run before data arrives, because the x-axis labels depend
        // on the month captured here.
        initChart()
        getWalletProceeds()
    }

    /*初始化图表*/
    private fun initChart() {
        // The current month number is read once, when the chart is set up. The leading zero is
        // dropped, so March becomes "3". The label formatter reuses this value and never refreshes
        // it.
        var nowData = Date().format("MM")
        if (nowData.startsWith("0")) {
            nowData = nowData.substring(1)
        }
        val desc = Description()
        desc.isEnabled = false
        mLineChart.apply {
            //不显示表格颜色
            setDrawGridBackground(false)
            //不显示边框
            setDrawBorders(false)
            //不可以拖动
            isDragEnabled = false
            //不可以触摸
            setTouchEnabled(false)
            //设置入场动画
            animateXY(1500, 2500)
            //设置偏移
            setExtraOffsets(15f, 15f, 15f, 15f)
            //设置右下角的描述内容
            description = desc
            //设置背景颜色
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            //没有数据的时候，显示“暂无数据”
            setNoDataText("暂无数据")
        }

        mLineChart.xAxis.apply {
            axisLineColor = ContextCompat.getColor(context, R.color.white)
            //不显示x轴网格
            setDrawGridLines(false)
            // Six labels match the six-month window that the formatter below assumes.
            labelCount = 6
            //设置值显示在下方
            position = XAxis.XAxisPosition.BOTTOM
            axisMinimum = 0f
            granularity = 1f
            textColor = ContextCompat.getColor(context, R.color.lineCharText)
            textSize = 12f
            //按当前月份往前推算显示的月份
            valueFormatter = IAxisValueFormatter { value, axis ->
                val month: Int
                // Maps index 0..5 onto the six months ending with the current one, wrapping back
                // past January. For example, with nowData "3", value 0 gives 3-6+0+1 = -2, plus 12
                // = 10, so "10月". Value 5 gives 3, so "3月". The mapping only lines up when the
                // data list holds six months in that order.
                month = when {
                    nowData.toInt() - 6 + value.toInt() + 1 <= 0 -> nowData.toInt() - 6 + value.toInt() + 1 + 12
                    else -> nowData.toInt() - 6 + value.toInt() + 1
                }
                month.toString() + "月"
            }
        }

        mLineChart.axisLeft.apply {
            //设置左边轴的颜色
            axisLineColor = ContextCompat.getColor(context, R.color.white)
            // Horizontal grid lines stay on for the left axis only; the x axis turns its grid off
            // above.
            setDrawGridLines(true)
            labelCount = 3
            //y轴从0开始
            axisMinimum = 0f
            //设置y轴网格颜色
            gridColor = ContextCompat.getColor(context, R.color.lineGrid)
            //设置y轴坐标值的颜色
            textColor = ContextCompat.getColor(context, R.color.lineCharText)
            //设置轴文字大小
            textSize = 12f
            //设置y轴网格线的宽度
            gridLineWidth = 0.5f

        }

        mLineChart.axisRight.apply {
            //不显示右边的y轴
            setDrawGridLines(false)
            // Values are plotted against the left axis alone.
            isEnabled = false
            //右边Y轴控制
            axisMinimum = 0f
        }

        mLineChart.legend.apply {
            form = Legend.LegendForm.LINE
            setDrawInside(false)
            //设置线图例的文字显示
            textSize = 12f
            //设置垂直对齐（内容居于在填充范围的底部）
            verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            //设置水平对齐（内容居于在填充范围的左边）
            horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            //设置线图例方位
            orientation = Legend.LegendOrientation.HORIZONTAL
            // The legend is styled but then hidden, so the data set name passed to showLineChart
            // is never shown.
            isEnabled = false
        }
    }

    /*获取钱包收益数据线图*/
    private fun getWalletProceeds() {
        mPresenter.getInfo()

    }

    /**
     * The presenter delivers the combined response here. The two income numbers go straight into
     * their text fields, and the list feeds the chart.
     */
    override fun showWalletInfo(it: WalletInfoZip) {

        var info = it.walletProceedsInfo
        mOcurrIncome.text = info.ocurr_income.toString()
        mTotalIncome.text = info.total_income.toString()
        // The mode is left to initLineDataSet, so this chart is always drawn as a smooth curve.
        showLineChart(it.list, "曲线图", ContextCompat.getColor(context, R.color.line))
    }

    //线图表现
    private fun showLineChart(dataList: List<Float>, name: String, color: Int) {
        val entries = mutableListOf<Entry>()
        // Each value's list position becomes its x value, so index i gets the month label that the
        // formatter produces for i.
        dataList.forEachIndexed { index, d ->
            entries.add(Entry(index.toFloat(), d))
        }
        val lineDataSet = LineDataSet(entries, name)
        initLineDataSet(lineDataSet, color, null)

        val lineData = LineData(lineDataSet)
        // Assigning data replaces any earlier set, so a repeated callback redraws rather than
        // adding a second line.
        mLineChart.data = lineData
    }

    //设置线
    private fun initLineDataSet(lineDataSet: LineDataSet, color: Int, mode: LineDataSet.Mode?) {
        lineDataSet.apply {
            //设置曲线的颜色
            setColor(color)
            //设置小圆点的颜色
            setCircleColor(ContextCompat.getColor(context, R.color.lineCircle))
            //设置小圆点中心的颜色
            setCircleColorHole(ContextCompat.getColor(context, R.color.lineCircleHold))
            //设置折线显示的宽度
            lineWidth = 1f

            //设置显示点的半径
            circleRadius = 7f
            //设置中心点的半径
            circleHoleRadius = 4f
            //绘制中心空心点
            setDrawCircleHole(true)
            //设置取值文字大小
            valueTextSize = 12f
            setValueTextColors(listOf(ContextCompat.getColor(context, R.color.lineDataColor)))
            //线下面是否填充颜色
            setDrawFilled(true)
            //设置填充颜色
            fillColor = ContextCompat.getColor(context, R.color.fillColor)
            // These sizes apply to the legend form for this set, which stays invisible while the
            // legend is disabled.
            formLineWidth = 1f
            formSize = 15f
            //设置曲线模式
            this.mode = mode ?: LineDataSet.Mode.CUBIC_BEZIER
        }
    }

}
