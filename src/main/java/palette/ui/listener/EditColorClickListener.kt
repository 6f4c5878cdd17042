/*
 * Handles a click on a colour choice by writing that colour into one of four slots of an
 * EditCollocationActivity and then closing the dialog. The activity exposes its colour views
 * through the methods colorView1() to colorView4(), and each is called again for every use. An
 * index of 1, 2 or 3 picks savedColors[0], [1] or [2], and any other value picks slot four. The
 * label joins the RGB and hex text with two spaces.
 */
package palette.ui.listener

import palette.ui.listener.util.ColorModel

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import mfu.faluo.colorbox.EditCollocationActivity

import androidx.appcompat.app.AlertDialog

class EditColorClickListener(val activity: EditCollocationActivity,
                             val colorModel: ColorModel,
                             val index: Int,
                             val savedColors: IntArray,
                             val dialog: AlertDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        // Color.rgb gives a fully opaque colour from the three split channels.
        val color = Color.rgb(colorModel.red, colorModel.green, colorModel.blue)
        val textColor = if (colorModel.isLight()) "#333333" else "#FBFBFB"

        // Each branch returns its view so that the text colour is set once below; the cast
        // requires each view's background to be a GradientDrawable.
        val tColor = when (index) {
            1 -> {
                savedColors[0] = colorModel.colorInt
                (activity.colorView1()!!.background as GradientDrawable).setColor(color)
                activity.colorView1()!!.text = "${colorModel.toRgbCsv()}  ${colorModel.formattedHex()}"
                activity.colorView1()!!
            }
            2 -> {
                savedColors[1] = colorModel.colorInt
                (activity.colorView2()!!.background as GradientDrawable).setColor(color)
                activity.colorView2()!!.text = "${colorModel.toRgbCsv()}  ${colorModel.formattedHex()}"
                activity.colorView2()!!
            }
            3 -> {
                savedColors[2] = colorModel.colorInt
                (activity.colorView3()!!.background as GradientDrawable).setColor(color)
                activity.colorView3()!!.text = "${colorModel.toRgbCsv()}  ${colorModel.formattedHex()}"
                activity.colorView3()!!
            }
            else -> {
                savedColors[3] = colorModel.colorInt
                (activity.colorView4()!!.background as GradientDrawable).setColor(color)
                activity.colorView4()!!.text = "${colorModel.toRgbCsv()}  ${colorModel.formattedHex()}"
                activity.colorView4()!!
            }
        }

        // For example, isLight false gives light #FBFBFB text on a dark swatch.
        tColor.setTextColor(Color.parseColor(textColor))

        // The dialog is dismissed only after the slot and its view are updated.
        dialog.dismiss()
    }

}
