/*
 * Lets the user build a named colour scheme from two to four of their favourite colours and save
 * it to ColorBoxDb. Each of the four colour views opens the shared picker dialog in the companion
 * object. Each swatch's listener is built with that view's slot number and the pickedColors array,
 * and the save button later reads that array. Saving skips empty slots, needs at least two colours
 * and a non-blank title, inserts the Collocation, then resets the form for the next scheme.
 */
package mfu.faluo.colorbox

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import java.util.regex.Pattern

import allison.allison.allison.DialogCloseClickListener
import allison.allison.allison.smartphone.FlowLayout
import allison.allison.allison.smartphone.ToastHelper

import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.db.bean.Collocation
import app.colorbox.main.db.bean.ColorEntry

import palette.ui.listener.AddColorClickListener
import palette.ui.listener.util.ColorModel

class AddCollocationActivity : AppCompatActivity() {
    /**
     * Set in onCreate and used for the toast helper and the database, so it is null until onCreate
     * runs.
     */
    var appContext: Context? = null
    /**
     * Assigned in onCreate; every later !! on these four views relies on onCreate having run
     * first.
     */
    var colorView1: TextView? = null
    var colorView2: TextView? = null
    var colorView3: TextView? = null
    var colorView4: TextView? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = applicationContext
        // The toolbar and colour views below are looked up in this layout, so it must be set
        // before any findViewById call.
        setContentView(R.layout.activity_add_collocation)
        supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val toolbar: Toolbar = this.findViewById(R.id.about_toolbar)
        toolbar.setNavigationIcon(R.drawable.left_arrow_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // One slot per colour view, indexed by the storage number 1 to 4 passed to
        // AddColorClickListener. A value of 0 means the slot is empty, which is why the save step
        // keeps only negative values.
        var pickedColors = intArrayOf(0, 0, 0, 0)
        val titleEditText = findViewById<EditText>(R.id.collocation_title)
        colorView1 = findViewById(R.id.color_1)
        (colorView1!!.background as GradientDrawable).apply {
            this.setColor(Color.rgb(255, 255, 255))
        }
        colorView1!!.setOnClickListener {
            // The lambda reads pickedColors when the swatch is tapped, not when the listener is
            // set. After a save replaces the array, later picks therefore write into the new
            // array.
            showColorPicker(this) { color, dialog -> AddColorClickListener(this, color, 1, pickedColors, dialog) }
        }

        colorView2 = findViewById(R.id.color_2)
        (colorView2!!.background as GradientDrawable).apply {
            this.setColor(Color.rgb(255, 255, 255))
        }
        colorView2!!.setOnClickListener {
            showColorPicker(this) { color, dialog -> AddColorClickListener(this, color, 2, pickedColors, dialog) }
        }

        colorView3 = findViewById(R.id.color_3)
        (colorView3!!.background as GradientDrawable).apply {
            this.setColor(Color.rgb(255, 255, 255))
        }
        colorView3!!.setOnClickListener {
            showColorPicker(this) { color, dialog -> AddColorClickListener(this, color, 3, pickedColors, dialog) }
        }

        colorView4 = findViewById(R.id.color_4)
        (colorView4!!.background as GradientDrawable).apply {
            this.setColor(Color.rgb(255, 255, 255))
        }
        colorView4!!.setOnClickListener {
            showColorPicker(this) { color, dialog -> AddColorClickListener(this, color, 4, pickedColors, dialog) }
        }

        val saveColorButton = findViewById<Button>(R.id.btnSaveCollocationColor)
        saveColorButton.setOnClickListener {
            val selectedColors = ArrayList<ColorEntry>()
            // Example: slots [-65536, 0, -16776961, 0] yield two entries in slot order, which
            // passes the two-colour check below.
            for (color in pickedColors) {
                // Empty slots hold 0; picked opaque colours are negative ARGB values
                if (color < 0) {
                    val colorWorth = ColorModel(color)
                    selectedColors.add(ColorEntry().apply {
                        // Six digits without the alpha byte, as CollocationAdapter reads them back
                        this.hex = colorWorth.hex.substring(2)
                        setRgb(colorWorth.toRgbCsv())
                    })
                }
            }
            val notifier = ToastHelper(appContext)
            // With fewer than two picked slots, the user gets a warning and nothing is stored or
            // reset.
            if (selectedColors.size < 2) {
                notifier.showToast("请至少添加2个颜色", notifier.warningType)
            } else {
                val collocation = Collocation().apply {
                    this.setName(titleEditText.text.toString())
                    // Remove all whitespace from the title
                    this.setName(Pattern.compile("\\s*|\t|\r|\n").matcher(this.name).replaceAll(""))
                    if ("" == this.name) {
                        notifier.showToast("请输入配色方案标题", notifier.warningType)
                        // This leaves the whole click handler, not just apply, so nothing is
                        // inserted and the picked colours stay in place for a retry.
                        return@setOnClickListener
                    }
                    this.colors = selectedColors
                }
                // The reset below runs only after the insert call returns.
                ColorBoxDb(appContext).insertCollocation(collocation)
                notifier.showToast("方案已保存", notifier.okType)
                titleEditText.setText("")
                // A fresh array is used so the saved scheme's slots start empty again; the pick
                // lambdas see it through the captured variable.
                pickedColors = intArrayOf(0, 0, 0, 0)
                // Each of the four views gets back its dark prompt label and a white fill,
                // matching the look it has before a pick.
                colorView1!!.text = "单击选择颜色"
                colorView1!!.setTextColor(Color.parseColor("#333333"))
                (colorView1!!.background as GradientDrawable).apply {
                    this.setColor(Color.rgb(
                        255, 255, 255))
                }
                colorView2!!.text = "单击选择颜色"
                colorView2!!.setTextColor(Color.parseColor("#333333"))
                (colorView2!!.background as GradientDrawable).apply {
                    this.setColor(Color.rgb(
                        255, 255, 255))
                }
                colorView3!!.text = "单击选择颜色"
                colorView3!!.setTextColor(Color.parseColor("#333333"))
                (colorView3!!.background as GradientDrawable).apply {
                    this.setColor(Color.rgb(
                        255, 255, 255))
                }
                colorView4!!.text = "单击选择颜色"
                colorView4!!.setTextColor(Color.parseColor("#333333"))
                (colorView4!!.background as GradientDrawable).apply {
                    this.setColor(Color.rgb(
                        255, 255, 255))
                }
            }
        }
    }

    companion object {
        /**
         * Opens the picker of favourites; tapping a swatch runs the listener that pick makes for
         * that colour and this dialog.
         */
        @SuppressLint("ResourceAsColor")
        fun showColorPicker(activity: AppCompatActivity, pick: (ColorModel, AlertDialog) -> View.OnClickListener) {
            // The dialog is rebuilt on each call, so favourites added since the last open show up.
            val layout = activity.layoutInflater.inflate(R.layout.chose_color_subview, null)
            layout.setBackgroundResource(R.drawable.subview_corner_white)
            val builder = AlertDialog.Builder(activity).apply {
                setView(layout)
            }
            val dialog: AlertDialog = builder.create()
            // With a transparent window background, only the layout's own rounded white drawable
            // shows.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val title = layout.findViewById<TextView>(R.id.chose_color_title)
            title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            title.setTextColor(activity.resources.getColor(R.color.colorBlack, null))
            val close = layout.findViewById<TextView>(R.id.chose_color_close)
            close.setTextColor(activity.resources.getColor(R.color.colorBlack, null))
            // The close label is wired to DialogCloseClickListener for this dialog.
            close.setOnClickListener(DialogCloseClickListener(dialog))
            val splitLine = layout.findViewById<View>(R.id.split_line)
            splitLine.setBackgroundColor(activity.resources.getColor(R.color.solorSplitLine, null))
            val scrollView = layout.findViewById<ScrollView>(R.id.color_main_scrollview)
            // The list is capped at a third of the screen height; on a 2400 px tall screen the
            // scroll area is 800 px.
            scrollView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.resources.displayMetrics.heightPixels / 3)
            scrollView.setPadding(0, 0, 0, 80)
            val colorDatabase = ColorBoxDb(activity.applicationContext)
            val preferenceColors = colorDatabase.getAllFavors()
            val flowLayout = FlowLayout(layout.context)
            // With no favourites, a custom warning toast appears near the bottom. The dialog still
            // opens afterwards, with an empty flow layout.
            if (preferenceColors.size == 0) {
                val toast = Toast.makeText(activity.applicationContext, "", Toast.LENGTH_LONG)
                toast.setGravity(Gravity.BOTTOM, 0, 100)
                val textView = TextView(activity.applicationContext)
                textView.apply {
                    setText("“喜欢列表”中没有颜色！")
                    setPadding(50, 50, 50, 50)
                    setTextColor(Color.parseColor("#FBFBFB"))
                    setBackgroundResource(R.drawable.toast_corner_warning)
                }
                toast.setView(textView)
                toast.show()
            } else {
                for (item in preferenceColors) {
                    val color = TextView(activity.applicationContext)
                    val colorInt = item.colorInt
                    val colorWorth = ColorModel(colorInt)
                    color.setBackgroundResource(R.drawable.pre_color_corner)
                    (color.background as GradientDrawable).apply {
                        // Only red, green and blue are passed, so each swatch is drawn opaque
                        // whatever alpha the favourite holds.
                        this.setColor(Color.rgb(colorWorth.red, colorWorth.green, colorWorth.blue))
                    }
                    // The swatch is 160 × 160 raw pixels, while the margins are converted from dp.
                    val layoutParams = LinearLayout.LayoutParams(160, 160)
                    val scale: Float = activity.applicationContext.resources.displayMetrics.density
                    // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0,
                    // margin is 40 and margin2 is 20.
                    val margin = (20 * scale + 0.5f).toInt()
                    val margin2 = (10 * scale + 0.5f).toInt()
                    layoutParams.setMargins(margin, margin2, margin, margin2)
                    color.layoutParams = layoutParams
                    color.setPadding(20, 10, 20, 10)
                    // pick runs once per swatch while the dialog is built, so each listener is
                    // bound to that swatch's ColorModel and this same dialog.
                    color.setOnClickListener(pick(colorWorth, dialog))
                    flowLayout.addView(color)
                }
            }
            // The flow layout is added even when it has no children, so the dialog opens either
            // way.
            scrollView.addView(flowLayout)
            dialog.show()
        }
    }
}
