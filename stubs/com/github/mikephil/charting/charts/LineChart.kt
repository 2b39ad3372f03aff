// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// a line chart that draws its one data set plainly: left-axis grid and labels, x labels from the
// formatter, the line through its points (straight segments), the area below it and the values.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var description = Description()
    var isDragEnabled = true

    /** Setting the data redraws the chart. */
    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    private var noDataText = "No chart data available."
    /**
     * Stored but never read, like isDragEnabled: this view handles no touch, while
     * MPAndroidChart's chart pans and zooms on touch.
     */
    private var touchEnabled = true
    private val offsets = FloatArray(4)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    /**
     * This and setDrawBorders ignore their argument here; MPAndroidChart fills the grid background
     * or borders the content area when given true.
     */
    fun setDrawGridBackground(draw: Boolean) {}

    fun setDrawBorders(draw: Boolean) {}

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    /** No animation here: the chart is drawn at once. */
    fun animateXY(durationMillisX: Int, durationMillisY: Int) = invalidate()

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        floatArrayOf(left, top, right, bottom).forEachIndexed { i, v -> offsets[i] = v * density }
    }

    fun setNoDataText(text: String) {
        noDataText = text
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the first data set is drawn, and the legend, description and right axis never are;
        // MPAndroidChart draws all of them.
        val set = data?.dataSets?.firstOrNull()
        if (set == null || set.entries.isEmpty()) {
            paint.textSize = 14 * density
            paint.color = xAxis.textColor
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, paint)
            return
        }
        val textPx = axisLeft.textSize * density
        val left = offsets[0] + textPx * 3
        val top = offsets[1] + textPx
        val right = width - offsets[2]
        val bottom = height - offsets[3] - xAxis.textSize * density * 1.5f
        val minX = xAxis.axisMinimum
        val maxX = set.entries.maxOf { it.x }.coerceAtLeast(minX + 1)
        val minY = axisLeft.axisMinimum
        val maxY = set.entries.maxOf { it.y }.let { if (it <= minY) minY + 1 else it * 1.1f }
        fun px(x: Float) = left + (x - minX) / (maxX - minX) * (right - left)
        fun py(y: Float) = bottom - (y - minY) / (maxY - minY) * (bottom - top)

        // left axis: grid lines and labels
        paint.textSize = textPx
        paint.textAlign = Paint.Align.RIGHT
        val steps = (axisLeft.labelCount - 1).coerceAtLeast(1)
        for (i in 0..steps) {
            val v = minY + (maxY - minY) * i / steps
            if (axisLeft.drawGridLines) {
                paint.color = axisLeft.gridColor
                paint.strokeWidth = axisLeft.gridLineWidth * density
                canvas.drawLine(left, py(v), right, py(v), paint)
            }
            paint.color = axisLeft.textColor
            canvas.drawText(axisLeft.label(Math.round(v * 100) / 100f), left - textPx / 2, py(v) + textPx / 3, paint)
        }
        // x labels at whole steps
        paint.textSize = xAxis.textSize * density
        paint.textAlign = Paint.Align.CENTER
        paint.color = xAxis.textColor
        var x = minX
        val step = if (xAxis.granularity > 0) xAxis.granularity else 1f
        while (x <= maxX) {
            // The labels always sit at the bottom whatever xAxis.position says, unlike
            // MPAndroidChart, which places them by that position.
            canvas.drawText(xAxis.label(x), px(x), height - offsets[3], paint)
            x += step
        }
        // the line, the area below it, its points and values
        val line = Path()
        set.entries.forEachIndexed { i, e -> if (i == 0) line.moveTo(px(e.x), py(e.y)) else line.lineTo(px(e.x), py(e.y)) }
        if (set.drawFilled) {
            val area = Path(line).apply {
                lineTo(px(set.entries.last().x), bottom)
                lineTo(px(set.entries.first().x), bottom)
                close()
            }
            paint.style = Paint.Style.FILL
            paint.color = set.fillColor
            paint.alpha = 80
            canvas.drawPath(area, paint)
            paint.alpha = 255
        }
        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidth * density
        canvas.drawPath(line, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = set.valueTextSize * density
        set.entries.forEach { e ->
            paint.color = set.circleColor
            canvas.drawCircle(px(e.x), py(e.y), set.circleRadius * density, paint)
            if (set.drawCircleHole) {
                paint.color = set.circleHoleColor
                canvas.drawCircle(px(e.x), py(e.y), set.circleHoleRadius * density, paint)
            }
            paint.color = set.valueTextColors.firstOrNull() ?: xAxis.textColor
            canvas.drawText("${e.y}", px(e.x), py(e.y) - set.circleRadius * density * 1.5f, paint)
        }
    }
}
