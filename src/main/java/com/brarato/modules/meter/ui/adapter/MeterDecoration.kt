/*
 * Draws a section header band above the first item of each group in a RecyclerView list, with the
 * group name on the left and a count on the right. getItemOffsets reserves topGap pixels above
 * each group's first item, and onDrawOver paints the band into that space. Group membership comes
 * from callback.getGroupId, and a negative id marks an item with no group. The first visible
 * group's band stays pinned at the top and is pushed up when the next group's item scrolls into
 * it.
 */
package com.brarato.modules.meter.ui.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ui.adapter.decoration.DecorationCallback

/**
 * @description: 水表电表列表的分组头部装饰
 */
class MeterDecoration(private val context: Context, private val callback: DecorationCallback) :
        RecyclerView.ItemDecoration() {
    /**
     * Fills the header band with the background color set in init.
     */
    private val paint: Paint = Paint()
    private val textPaint: TextPaint = TextPaint()
    /**
     * Header height in pixels, read from a dimension in init. It serves as both the reserved
     * offset and the band height.
     */
    private val topGap: Int
    /**
     * A position below zero means the view is not bound to the adapter, so the rect is left as the
     * superclass set it.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) {
            return
        }
        //获得position所在的组
        val groupId = callback.getGroupId(position)
        if (groupId < 0) {
            return
        }
        //判断是否是组中的第一个位置
        outRect.top = if (position != 0 && !isFirstInGroup(position)) 0 else topGap

    }

    /**
     * Runs after the children are drawn, so the bands cover item content. groupId tracks the last
     * group that got a header, so each group is drawn at most once per frame.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val allItemCount = state.itemCount
        val childCount = parent.childCount
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        //创建一个临时变量groupId,用来存放组ID，当之后的组ID遇到不相同就说明，就该当前组结束
        var groupId = -1

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            var position = parent.getChildAdapterPosition(child)
            // Returning here ends the whole pass, so no later child gets a header in this frame.
            if (position < 0) {
                //当position小于0时，说明该条目正在执行删除动画，已经不属于我们窗口的子布局，直接返回即可
                return
            }
            val newGroupId = callback.getGroupId(position)
            //newGroupId < 0 表示没有分组，不绘制头部
            if (newGroupId < 0) {
                // Resetting to a negative id means the next grouped child always starts a new
                // header.
                groupId = newGroupId
                continue
            }
            if (newGroupId == groupId) {
                //跟上一个组ID相同，则已经绘制过，不在绘制之列
                continue
            }

            groupId = newGroupId
            //获取到组名
            val groupName = callback.getGroupFirstLine(position)
            val groupCount = callback.getGroupFirstLineCount(position)
            // groupId is already updated, so the other children of a group with an empty name also
            // get no header.
            if (TextUtils.isEmpty(groupName)) {
                continue
            }
            //child.top间隙条的顶部
            //child.bottom间隙条结束的底部，因为这两个值在drawRect的时候不够准确
            //bottom在上一个的底部，然后退回一个头部的位置高度
            val bottom = child.bottom
            //传递过来了一个值与child.top比较取最大值
            //child.top不一定是某一个头部的顶部
            val top = Math.max(topGap, child.top)
            //position + 1 的目的是获取下一个组的position
            position++
            val bottom2: Float = if (position < allItemCount) {
                //获取下一个的group
                val nextGroupId = callback.getGroupId(position)
                // When the next item is in another group and this child's bottom is above the
                // pinned top, the band follows the child upward. With topGap=40, child.top=-10 and
                // child.bottom=25, top is 40 and bottom2 is 25, so the band spans -15..25.
                // Otherwise the band spans 0..40.
                if(nextGroupId != groupId  && bottom < top){
                    bottom.toFloat()
                } else top.toFloat()
            } else {
                top.toFloat()
            }

            // The band spans the padded width and ends at bottom2.
            c.drawRect(left.toFloat(), bottom2 - topGap, right.toFloat(), bottom2, paint)
            // The name baseline sits two thirds down the band, because topGap/3 uses integer
            // division. The count baseline sits three quarters down, and the count is
            // right-aligned 20dp in from the right edge.
            c.drawText(groupName, (left + 30).toFloat(), bottom2 - topGap / 3, textPaint)
            //绘制后方的抄表数目
            c.drawText(groupCount, right - textPaint.measureText(groupCount) - getDp(20f), bottom2 - topGap / 4, textPaint)
        }

    }

    /**
     * A position starts a group when its group id differs from the previous position's id.
     * Position 0 always starts a group.
     */
    private fun isFirstInGroup(pos: Int): Boolean {
        return if (pos == 0) {
            true
        } else {
            //判断该语句前一个position的groupValue是否与当前相同
            val prevGroupId = callback.getGroupId(pos - 1)
            val groupId = callback.getGroupId(pos)
            //前后两个条目不是同一个组，那当前position为第一个
            prevGroupId != groupId
        }
    }

    init {
        //绘制间隙的Paint
        paint.color = ContextCompat.getColor(context, R.color.background)
        //绘制的文本的Paint

        //采用默认字体
        textPaint.typeface = Typeface.DEFAULT
        //使用抗锯齿功能
        textPaint.isAntiAlias = true
        //设置绘制文字大小
        textPaint.textSize = getDp(12f)
        //设置画笔颜色
        textPaint.color = ContextCompat.getColor(context, R.color.fontDark)
        val fm = Paint.FontMetrics()
        textPaint.getFontMetrics(fm)
        //从左边开始绘制
        textPaint.textAlign = Paint.Align.LEFT
        // Must be set here because topGap is a val with no initializer.
        topGap = context.resources.getDimensionPixelSize(R.dimen.sectioned_top)
    }
}
