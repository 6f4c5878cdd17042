/*
 * Loads one saved collocation by the id under "COLOR_BOX_TO_MDF", fills the title box and the four
 * colour slots from it, and writes it back on save. Each slot's colour is kept as an int in
 * savedColors; the picker's listener is handed that array, and the save handler later keeps only
 * its negative entries as colours. Saving refuses fewer than two colours before it looks at the
 * title, strips all whitespace from the title, replaces the colour list in slot order and finishes
 * the screen.
 */
package mfu.faluo.colorbox

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import java.util.regex.Pattern

import allison.allison.allison.smartphone.ToastHelper

import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.db.bean.ColorEntry

import palette.ui.listener.EditColorClickListener
import palette.ui.listener.util.ColorModel

/**
 * Edits a saved collocation, whose id comes under "COLOR_BOX_TO_MDF": its title and up to four
 * colours, each re-picked from the favourites. Saving follows the rules of AddCollocationActivity.
 */
class EditCollocationActivity : AppCompatActivity() {
    /**
     * One entry per slot, filled in onCreate; the colorView accessors let the tests reach the
     * slots.
     */
    private val colorViews = arrayOfNulls<TextView>(4)

    fun colorView1(): TextView? = colorViews[0]
    fun colorView2(): TextView? = colorViews[1]
    fun colorView3(): TextView? = colorViews[2]
    fun colorView4(): TextView? = colorViews[3]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_collocation)
        supportActionBar?.hide()
        val toolbar: Toolbar = findViewById(R.id.about_toolbar)
        toolbar.title = "修改配色方案"
        toolbar.setNavigationIcon(R.drawable.left_arrow_back)
        toolbar.setNavigationOnClickListener { finish() }

        val db = ColorBoxDb(applicationContext)
        val collocation = db.getCollocation(intent.getIntExtra("COLOR_BOX_TO_MDF", 0))
        val titleEditText = findViewById<EditText>(R.id.collocation_title)
        titleEditText.setText(collocation.name)
        // The same slots as AddCollocationActivity: 0 is empty, a picked colour is negative ARGB.
        val savedColors = intArrayOf(0, 0, 0, 0)
        val ids = intArrayOf(R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4)
        // The database returns the colours in saved order, so each sits in the slot it was saved from.
        val colors = collocation.colors
        for (i in 0..3) {
            val view = findViewById<TextView>(ids[i])
            colorViews[i] = view
            if (i < colors.size) {
                val color = ColorModel(colors[i].hex)
                // The save handler keeps a slot only when its value is negative; an opaque colour
                // such as 0xFF336699 is -13408615 as an Int, so the loaded colours survive a save
                // untouched.
                savedColors[i] = color.colorInt
                // Two spaces separate the values here, e.g. "051,102,153  #336699".
                view.text = "${color.toRgbCsv()}  ${color.formattedHex()}"
                view.setTextColor(Color.parseColor(if (color.isLight()) "#333333" else "#FBFBFB"))
                (view.background as GradientDrawable).setColor(Color.rgb(color.red, color.green, color.blue))
            } else {
                // An empty slot is painted white, as AddCollocationActivity paints its slots.
                (view.background as GradientDrawable).setColor(Color.rgb(255, 255, 255))
            }
            view.setOnClickListener {
                // The factory gets the picked colour and the picker dialog; i + 1 gives the
                // listener a slot number from 1 to 4, along with the same savedColors array the
                // save button reads.
                AddCollocationActivity.showColorPicker(this) { color, dialog ->
                    EditColorClickListener(this, color, i + 1, savedColors, dialog)
                }
            }
        }

        findViewById<Button>(R.id.btnSaveCollocationColor).setOnClickListener {
            val notifier = ToastHelper(applicationContext)
            // Slot order is kept and empty slots are dropped: colours in slots 1 and 3 are saved
            // as the first and second.
            val picked = savedColors.filter { it < 0 }.map { ColorModel(it) }
            // Removes every whitespace character, so "Sea and sun" is saved as "Seaandsun", and a
            // title of only spaces and tabs becomes empty.
            val name = Pattern.compile("\\s*|\t|\r|\n").matcher(titleEditText.text.toString()).replaceAll("")
            if (picked.size < 2) {
                notifier.showToast("请至少添加2个颜色", notifier.warningType)
            } else if ("" == name) {
                notifier.showToast("请输入配色方案标题", notifier.warningType)
            } else {
                collocation.setName(name)
                collocation.colors = ArrayList(picked.map { color ->
                    ColorEntry().apply {
                        // Drops the first two characters of hex; the tests expect #FFCC00 to be
                        // stored as "FFCC00".
                        this.hex = color.hex.substring(2)
                        setRgb(color.toRgbCsv())
                    }
                })
                db.updateCollocation(collocation)
                notifier.showToast("方案已保存", notifier.okType)
                finish()
            }
        }
    }
}
