// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// the points, the line's data set with its look, and the chart data.
package com.github.mikephil.charting.data

import android.graphics.Color

open class Entry(val x: Float, val y: Float)

class LineDataSet(val entries: List<Entry>, val label: String) {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var color = Color.BLUE
        private set
    var circleColor = Color.BLUE
        private set
    var circleHoleColor = Color.WHITE
        private set
    var drawCircleHole = true
        private set
    var drawFilled = false
        private set
    var valueTextColors: List<Int> = listOf(Color.BLACK)
        private set
    var lineWidth = 1f
    var circleRadius = 4f
    var circleHoleRadius = 2f
    var valueTextSize = 10f
    var fillColor = Color.LTGRAY
    var formLineWidth = 1f
    var formSize = 8f
    /**
     * Ignored when drawing: the line always runs in straight segments, while MPAndroidChart draws
     * stepped or curved lines for those modes.
     */
    var mode = Mode.LINEAR

    fun setColor(color: Int) {
        this.color = color
    }

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun setCircleColorHole(color: Int) {
        circleHoleColor = color
    }

    fun setDrawCircleHole(draw: Boolean) {
        drawCircleHole = draw
    }

    fun setDrawFilled(filled: Boolean) {
        drawFilled = filled
    }

    fun setValueTextColors(colors: List<Int>) {
        valueTextColors = colors
    }
}

class LineData(vararg val dataSets: LineDataSet)
