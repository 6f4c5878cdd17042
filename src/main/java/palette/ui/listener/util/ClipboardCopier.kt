/*
 * Copies a string to the system clipboard and confirms it with a long toast near the bottom of the
 * screen. The toast shows a custom padded TextView. A companion object converts sizes to pixels
 * using the display metrics.
 */
package palette.ui.listener.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import mfu.faluo.colorbox.R

class ClipboardCopier(context: Context) {
    companion object DimensionConverter {

        fun spToPx(context: Context, sp: Int): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp.toFloat(),
                context.resources.displayMetrics).toInt()
        }

        fun dpToPx(context: Context, dp: Int): Int {
            // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75
            // gives 27.5 + 0.5, so 28 px.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }

    }

    var context: Context? = context

    /**
     * Needs a non-null context, and the toast shows the copied text followed by a fixed suffix.
     */
    fun copy(description: String) {
        val mgr: ClipboardManager =
            context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val myClip = ClipData.newPlainText(null, description)
        mgr.setPrimaryClip(myClip)

        val finalInfo = "$description 已复制"
        // The toast is made with empty text because its view is replaced below by the custom view.
        val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
        val customView = makeCustomView(finalInfo)
        toast.setGravity(Gravity.BOTTOM, 0, 100)
        toast.view = customView
        toast.show()

    }

    private fun makeCustomView(info: String): View {
        return TextView(context).apply {
            text = info
            setPadding(50, 50, 50, 50)
            setTextColor(Color.parseColor("#FBFBFB"))
            setBackgroundResource(R.drawable.toast_corner_ok)
        }
    }

}
