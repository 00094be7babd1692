/*
 * Lays out children in rows that fill from the right edge leftwards, starting a new row below when
 * the next child would not fit. onMeasure adds up row widths and heights to size the view.
 * onLayout then repeats the same wrapping over the measured sizes to place each child, so both
 * must keep the same rules for spacing, margins and GONE children. The generate and check
 * overrides ensure every child carries MarginLayoutParams, which both passes cast to.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

// Children are placed from the right edge leftwards, wrapping to a new row
// when the next child would cross the left padding.
class FlowLayout(
    context: Context,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    /**
     * Gap between neighbouring children in one row; verticalSpacing is the gap between rows.
     */
    var horizontalSpacing = 0
    var verticalSpacing = 0

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams =
        MarginLayoutParams(context, attrs)

    public override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams =
        MarginLayoutParams(p)

    public override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    public override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is MarginLayoutParams

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val rowRight = width - paddingRight
        var childTop = paddingTop
        val childCount = childCount
        var childRight = rowRight
        var currentLineHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val widthWithMargins = lp.leftMargin + childWidth + lp.rightMargin

            // The first child of a row never wraps, even when it is wider than the row. Example:
            // rowRight 300, paddingLeft 0, childRight 100, spacing 10 and width with margins 120
            // give 100 - 10 - 120 = -30, which is below 0, so a new row starts.
            if (childRight != rowRight && childRight - horizontalSpacing - widthWithMargins < paddingLeft) {
                childTop += currentLineHeight + verticalSpacing
                childRight = rowRight
                currentLineHeight = 0
            } else if (childRight != rowRight) {
                childRight -= horizontalSpacing
            }

            val right = childRight - lp.rightMargin
            val left = right - childWidth
            val top = lp.topMargin + childTop
            child.layout(left, top, right, top + childHeight)

            // The next child's right edge starts left of this child's left margin; the spacing is
            // taken off at the top of the next iteration.
            childRight = left - lp.leftMargin
            // Row height includes the vertical margins, the same height that onMeasure counts.
            currentLineHeight = max(currentLineHeight, childHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // With no width limit, every child stays on a single row.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            val availableWidth = widthSize - paddingLeft - paddingRight
            max(availableWidth, 0)
        }

        var totalHeight = paddingTop + paddingBottom
        var maxWidth = 0
        var currentLineWidth = 0
        var currentLineHeight = 0
        var hasChildren = false
        val childCount = childCount

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)

            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin

            var extraSpacing = 0
            if (currentLineWidth != 0) {
                extraSpacing = horizontalSpacing
            }

            hasChildren = true
            // An empty row always takes the child, so a child wider than maxLineWidth still gets a
            // row of its own.
            if (currentLineWidth <= 0 || currentLineWidth + extraSpacing + childWidth <= maxLineWidth) {
                currentLineWidth += extraSpacing + childWidth
                currentLineHeight = max(currentLineHeight, childHeight)
                continue
            }
            maxWidth = max(maxWidth, currentLineWidth)
            totalHeight += currentLineHeight + verticalSpacing
            currentLineWidth = childWidth
            currentLineHeight = childHeight
        }

        // Closes the last row with its height but adds no trailing vertical spacing.
        if (hasChildren) {
            maxWidth = max(maxWidth, currentLineWidth)
            totalHeight += currentLineHeight
        }
        val calculatedWidth = paddingLeft + maxWidth + paddingRight
        // resolveSize keeps the computed size under UNSPECIFIED, caps it at the given size under
        // AT_MOST and uses the given size under EXACTLY.
        setMeasuredDimension(
            View.resolveSize(calculatedWidth, widthMeasureSpec),
            View.resolveSize(totalHeight, heightMeasureSpec)
        )
    }
}
