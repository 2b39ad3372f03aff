// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// the chart's description, legend and axes, as settings that LineChart reads when it draws.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IAxisValueFormatter

open class ComponentBase {
    /**
     * LineChart here never reads isEnabled, so a disabled axis is still drawn; in MPAndroidChart a
     * disabled component is not drawn.
     */
    var isEnabled = true
    var textSize = 10f
    var textColor = Color.BLACK
}

class Description : ComponentBase()

class Legend : ComponentBase() {
    enum class LegendForm { NONE, SQUARE, CIRCLE, LINE }
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var form = LegendForm.SQUARE
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation = LegendOrientation.HORIZONTAL
    var drawInside = false
        private set

    fun setDrawInside(inside: Boolean) {
        drawInside = inside
    }
}

open class AxisBase : ComponentBase() {
    var axisLineColor = Color.GRAY
    var gridColor = Color.LTGRAY
    var gridLineWidth = 1f
    var labelCount = 6
    var axisMinimum = 0f
    var granularity = 0f
    var valueFormatter: IAxisValueFormatter? = null
    var drawGridLines = true
        private set

    fun setDrawGridLines(draw: Boolean) {
        drawGridLines = draw
    }

    /** The label of [value]: the formatter's text, else the number. */
    fun label(value: Float): String =
        valueFormatter?.getFormattedValue(value, this) ?: if (value == value.toInt().toFloat()) "${value.toInt()}" else "$value"
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()
