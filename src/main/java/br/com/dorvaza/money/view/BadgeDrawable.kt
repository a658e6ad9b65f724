/*
 * setCount stores the text and calls invalidateSelf so the host redraws. draw reads bounds on
 * every call, so the badge follows size changes without extra state. setAlpha and setColorFilter
 * change both paints together, so the circle and digits fade or tint alike.
 */
package br.com.dorvaza.money.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Red circle with the count in white, drawn at the top right of its bounds. Nothing is drawn for
 * an empty count or "0".
 */
class BadgeDrawable(context: Context) : Drawable() {

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textRect = Rect()
    private var count = ""

    init {
        badgePaint.color = Color.RED
        badgePaint.style = Paint.Style.FILL

        textPaint.color = Color.WHITE
        textPaint.typeface = Typeface.DEFAULT_BOLD
        // 10 scaled pixels, so the digits grow with the user's font size setting.
        textPaint.textSize = 10 * context.resources.displayMetrics.scaledDensity
        textPaint.textAlign = Paint.Align.CENTER
    }

    fun setCount(count: String) {
        this.count = count
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // Only the exact strings "" and "0" hide the badge; "00" or " 0" would still be drawn.
        if (count.isEmpty() || count == "0") {
            return
        }

        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        // The diameter is half the larger side. For 48 by 32 bounds, radius = 48 / 2 / 2 = 12, and
        // the centre sits 12 in from the right and top edges.
        val radius = Math.max(width, height) / 2f / 2
        val centerX = bounds.right - radius
        val centerY = bounds.top + radius

        canvas.drawCircle(centerX, centerY, radius, badgePaint)

        // Centres the digits vertically on the circle.
        textPaint.getTextBounds(count, 0, count.length, textRect)
        val textY = centerY + (textRect.bottom - textRect.top) / 2f
        canvas.drawText(count, centerX, textY, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        badgePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        badgePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    /**
     * Translucent, because pixels outside the circle are left untouched.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
