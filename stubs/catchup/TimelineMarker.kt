// Stand-in for the timeline library view of the train-stop rows (not served here): a dot on a
// vertical line; j and k switch the line above and below the dot, b() redraws.
package catchup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import catchup.catchup.R

class TimelineMarker(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    @JvmField
    var j = true
    @JvmField
    var k = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        strokeWidth = 6f
    }

    fun b() = invalidate()

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        val y = height / 2f
        if (j) canvas.drawLine(x, 0f, x, y, paint)
        if (k) canvas.drawLine(x, y, x, height.toFloat(), paint)
        canvas.drawCircle(x, y, width / 5f, paint)
    }
}
