/*
 * Builds one coloured strip per favourite each time the fragment resumes, in the order the
 * database returns them; the tests expect the newest first.
 */
package mfu.faluo.colorbox.ui.like

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.colorbox.main.db.ColorBoxDb

import mfu.faluo.colorbox.R

import palette.ui.listener.util.ColorModel

/**
 * Lists the favourite colours, newest first, one strip each on its own colour.
 */
class LikeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_like, container, false)

    // Reloaded each time the tab shows, so colours liked elsewhere meanwhile are listed.
    override fun onResume() {
        super.onResume()
        val boxes = requireView().findViewById<LinearLayout>(R.id.like_color_boxes)
        // Cleared first so that resuming again rebuilds the list rather than adding a second copy.
        boxes.removeAllViews()
        val density = resources.displayMetrics.density
        // Converts dp to pixels with rounding: at density 2.0, 20 * 2 + 0.5 is 40.5, giving 40 px,
        // and the top margin gives 20 px.
        val margin = (20 * density + 0.5f).toInt()
        val marginTop = (10 * density + 0.5f).toInt()
        for (favor in ColorBoxDb(requireContext()).getAllFavors()) {
            val color = ColorModel(favor.colorInt)
            boxes.addView(TextView(requireContext()).apply {
                text = "${color.toRgbCsv()}   ${color.formattedHex()}"
                // Dark text goes on light colours and light text on dark ones, e.g. #FFFFCC gets
                // #333333.
                setTextColor(Color.parseColor(if (color.isLight()) "#333333" else "#FBFBFB"))
                // The shape resource is set first, so that background is a GradientDrawable that
                // can be tinted.
                setBackgroundResource(R.drawable.color_tab_corner)
                (background as GradientDrawable).setColor(Color.rgb(color.red, color.green, color.blue))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(margin, marginTop, margin, marginTop) }
                setPadding(margin, margin, margin, margin)
            })
        }
    }
}
