/*
 * Runs a colour-mixing screen in which red, green and blue can be set from three seek bars, three
 * numeric fields or a six-digit hex field, with each input path ending in culeur(). culeur() reads
 * the three fields, rewrites the hex field and recolours three swatches: the complement and two
 * channel rotations. The large preview drawable is handed to ColorSeekListener instead. Clicking
 * any swatch copies its hex through ClipboardCopier, and the save button stores the current colour
 * in ColorBoxDb unless its colour int is already there. Watchers detach themselves around their
 * own writes so that the field updates they trigger stay finite.
 */
package mfu.faluo.colorbox.ui.palette

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import allison.allison.allison.otome.ColorSeekListener
import allison.allison.allison.smartphone.ToastHelper

import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.db.bean.FavorItem

import palette.ui.listener.util.ClipboardCopier
import palette.ui.listener.util.ColorModel

import mfu.faluo.colorbox.R

import kotlin.math.absoluteValue

class PaletteFragment : Fragment() {
    /**
     * The numeric fields and the views below are assigned in onCreateView and read later by
     * culeur() and the listeners, so neither may run before the view is built.
     */
    var etR: EditText? = null
    var etG: EditText? = null
    var etB: EditText? = null
    var etHex: EditText? = null
    /**
     * Backgrounds of the three swatches, recoloured by culeur(); they must be assigned before
     * culeur() first runs or its non-null assertions fail.
     */
    var colorSampleDrawable: GradientDrawable? = null
    var yellowSampleDrawable: GradientDrawable? = null
    var purpleSampleDrawable: GradientDrawable? = null
    var tvComplementaryColor: TextView? = null
    var tvContrast1: TextView? = null
    var tvContrast2: TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_palette, container, false)
        etR = view.findViewById(R.id.etR)
        etG = view.findViewById(R.id.etG)
        etB = view.findViewById(R.id.etB)
        etHex = view.findViewById(R.id.etHex)
        val intMin = 1
        val intMax = 254
        // Each channel starts at a random value in 1..254, so its complement 255 - v also falls in
        // 1..254.
        val seekBarRedRandomProgress = IntRange(intMin, intMax).random()
        val seekBarGreenRandomProgress = IntRange(intMin, intMax).random()
        val seekBarBlueRandomProgress = IntRange(intMin, intMax).random()
        val seekBarRed = view.findViewById<SeekBar>(R.id.seekBarRed)
        seekBarRed.progress = seekBarRedRandomProgress
        val seekBarGreen = view.findViewById<SeekBar>(R.id.seekBarGreen)
        seekBarGreen.progress = seekBarGreenRandomProgress
        val seekBarBlue = view.findViewById<SeekBar>(R.id.seekBarBlue)
        seekBarBlue.progress = seekBarBlueRandomProgress
        // The fields are filled before culeur() runs; an emptied field counts as 0 wherever it is read.
        etR!!.setText(seekBarRedRandomProgress.toString())
        etG!!.setText(seekBarGreenRandomProgress.toString())
        etB!!.setText(seekBarBlueRandomProgress.toString())
        val context = this.context!!
        val colorClickHandler = ClipboardCopier(context)
        tvComplementaryColor = view.findViewById(R.id.palette_complementary_color)
        tvComplementaryColor!!.setBackgroundResource(R.drawable.pre_color_corner)
        colorSampleDrawable = tvComplementaryColor!!.background as GradientDrawable
        colorSampleDrawable!!.setColor(
                Color.rgb(
                        (255 - seekBarRedRandomProgress).absoluteValue,
                        (255 - seekBarGreenRandomProgress).absoluteValue,
                        (255 - seekBarBlueRandomProgress).absoluteValue
                )
        )
        // Copies the complement of the current fields rather than of the start values; e.g. R=200,
        // G=0, B=55 gives 55, 255, 200 before formatting.
        tvComplementaryColor!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (colorSampleDrawable!!.color != null) {
                    val c1 = etR!!.text.toString().toIntOrNull() ?: 0
                    val c2 = etG!!.text.toString().toIntOrNull() ?: 0
                    val c3 = etB!!.text.toString().toIntOrNull() ?: 0
                    val newC1 = (255 - c1).absoluteValue.toString()
                    val newC2 = (255 - c2).absoluteValue.toString()
                    val newC3 = (255 - c3).absoluteValue.toString()
                    val rgbColor = ColorModel(newC1, newC2, newC3)
                    colorClickHandler.copy(rgbColor.formattedHex())
                }
            }
        })
        tvContrast1 = view.findViewById(R.id.palette_contrast_color1)
        tvContrast1!!.setBackgroundResource(R.drawable.pre_color_corner)
        yellowSampleDrawable = tvContrast1!!.background as GradientDrawable
        yellowSampleDrawable!!.setColor(
                Color.rgb(
                        seekBarGreenRandomProgress,
                        seekBarBlueRandomProgress,
                        seekBarRedRandomProgress
                )
        )
        // Copies the fields rotated as G, B, R, the same order the swatch is painted in; e.g. (10,
        // 20, 30) becomes (20, 30, 10).
        tvContrast1!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (yellowSampleDrawable!!.color != null) {
                    val c2 = etG!!.text.toString()
                    val c3 = etB!!.text.toString()
                    val c1 = etR!!.text.toString()
                    val rgbColor = ColorModel(c2, c3, c1)
                    colorClickHandler.copy(rgbColor.formattedHex())
                }
            }
        })
        tvContrast2 = view.findViewById(R.id.palette_contrast_color2)
        tvContrast2!!.setBackgroundResource(R.drawable.pre_color_corner)
        purpleSampleDrawable = tvContrast2!!.background as GradientDrawable
        purpleSampleDrawable!!.setColor(
                Color.rgb(
                        seekBarBlueRandomProgress,
                        seekBarRedRandomProgress,
                        seekBarGreenRandomProgress
                )
        )
        // Copies the fields rotated as B, R, G, matching this swatch; e.g. (10, 20, 30) becomes
        // (30, 10, 20).
        tvContrast2!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (purpleSampleDrawable!!.color != null) {
                    val c3 = etB!!.text.toString()
                    val c1 = etR!!.text.toString()
                    val c2 = etG!!.text.toString()
                    val rgbColor = ColorModel(c3, c1, c2)
                    colorClickHandler.copy(rgbColor.formattedHex())
                }
            }
        })
        val preColorViewBig = view.findViewById<TextView>(R.id.palette_pre_color)
        preColorViewBig.setBackgroundResource(R.drawable.pre_color_corner_big)
        val drawableBig = preColorViewBig.background as GradientDrawable
        drawableBig.setColor(
                Color.rgb(
                        seekBarRedRandomProgress,
                        seekBarGreenRandomProgress,
                        seekBarBlueRandomProgress
                )
        )
        preColorViewBig.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current R, G and B fields, so a click reports the colour the preview shows.
                val c1 = etR!!.text.toString()
                val c2 = etG!!.text.toString()
                val c3 = etB!!.text.toString()
                val rgbColor = ColorModel(c1, c2, c3)
                colorClickHandler.copy(rgbColor.formattedHex())
            }
        })
        // Runs after all three swatch drawables exist and before any watcher is attached, so it
        // fills the hex field once without starting the watcher chain.
        culeur()
        // The width is the screen width minus what ClipboardCopier.dpToPx returns for 5, and all
        // three seek bars get it.
        val idealWidth =
                resources.displayMetrics.widthPixels - ClipboardCopier.dpToPx(
                        this.context!!,
                        5
                )
        val scale = this.context!!.resources.displayMetrics.density
        val idealMargins = 0
        // Adding 0.5 before truncation rounds to the nearest pixel; at density 2 the top margin is
        // 10 px and the bottom margin 20 px.
        val idealMarginTop = (5 * scale + 0.5f).toInt()
        val idealMarginBottom = (5 * 2 * scale + 0.5f).toInt()
        // One LayoutParams instance is later shared by all three seek bars.
        val layoutParams =
                LinearLayout.LayoutParams(
                        idealWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        layoutParams.setMargins(
                idealMargins,
                idealMarginTop,
                idealMargins,
                idealMarginBottom
        )

        // These watchers are added only after the initial setText calls, so filling the fields on
        // creation does not trigger them.
        etR!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // An emptied field is skipped, not refilled, so culeur() and the save button read
                // it as 0.
                if (s != null && s.isNotEmpty()) {
                    var value = s.toString()
                    if (value == "") value = "0"
                    // A value longer than three characters becomes 255 before parsing; e.g. "1000"
                    // gives 255, "300" is clamped to 255 below, and "007" is written back as "7".
                    if (value.length > 3) value = "255"
                    var intValue = value.toInt()
                    if (intValue < 0) intValue = 0
                    else if (intValue > 255) intValue = 255

                    val text = intValue.toString()
                    // Detaching this watcher around its own setText stops the rewrite from calling
                    // afterTextChanged again and looping forever.
                    etR!!.removeTextChangedListener(this)
                    etR!!.setText(text)
                    // Moves the cursor to the end, since setText would otherwise reset it.
                    etR!!.setSelection(text.length)
                    etR!!.addTextChangedListener(this)
                    // 同步到ProgressBar
                    seekBarRed.progress = intValue
                    culeur()
                }
            }
        })
        // Same clamp-and-sync steps as the red field, applied to green.
        etG!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    var value = s.toString()
                    if (value == "") value = "0"
                    if (value.length > 3) value = "255"
                    var intValue = value.toInt()
                    if (intValue < 0) intValue = 0
                    else if (intValue > 255) intValue = 255

                    val text = intValue.toString()
                    etG!!.removeTextChangedListener(this)
                    etG!!.setText(text)
                    etG!!.setSelection(text.length)
                    etG!!.addTextChangedListener(this)
                    // 同步到ProgressBar
                    seekBarGreen.progress = intValue
                    culeur()
                }
            }
        })
        // Same clamp-and-sync steps as the red field, applied to blue.
        etB!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    var value = s.toString()
                    if (value == "") value = "0"
                    if (value.length > 3) value = "255"
                    var intValue = value.toInt()
                    if (intValue < 0) intValue = 0
                    else if (intValue > 255) intValue = 255

                    val text = intValue.toString()
                    etB!!.removeTextChangedListener(this)
                    etB!!.setText(text)
                    etB!!.setSelection(text.length)
                    etB!!.addTextChangedListener(this)
                    // 同步到ProgressBar
                    seekBarBlue.progress = intValue
                    culeur()
                }
            }
        })
        // Turns a six-digit hex value into the three numeric fields and seek bars; a shorter value
        // is ignored until it has six digits.
        etHex!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 1. 预处理：去掉空格和“#”（不区分大小写），超过6位时只保留前6位
                var input = s.toString()
                // Input such as " #1a2B3c " becomes "1a2B3c" after whitespace and "#" are removed.
                input = input.replace("[\\s]+".toRegex(), "")
                input = input.replace("#", "", true)
                if (input.length > 6) input = input.substring(0, 6)
                // 2. 用预处理后的input做正则匹配，大小写均可
                val regex = "[0-9A-Fa-f]{6}".toRegex()
                // 3. 仅在确实非法时清空（过滤空输入）
                if (input.length == 6) {
                    // Validity is judged on the same six characters that are parsed below. A
                    // "#"-prefixed or lowercase value passes. Input shorter than six characters is
                    // left alone.
                    var shouldClear = true
                    if (regex.matches(input))
                        shouldClear = false
                    if (shouldClear) {
                        // Detached so that clearing the field does not re-enter this watcher; the
                        // empty text would be ignored by the length check in any case.
                        etHex!!.removeTextChangedListener(this)
                        etHex!!.setText("")
                        etHex!!.addTextChangedListener(this)
                        // 4. 自定义Toast：带背景样式
                        val toastContext = this@PaletteFragment.context
                        // The toast's own text is replaced by a custom TextView that carries the
                        // warning background.
                        val toast = Toast.makeText(toastContext, "", Toast.LENGTH_LONG)

                        val toastView = TextView(toastContext).apply {
                            text = "颜色值错误！"
                            setPadding(50, 50, 50, 50)
                            setTextColor(Color.parseColor("#FBFBFB"))
                            setBackgroundResource(R.drawable.toast_corner_warning)
                        }

                        toast.setGravity(Gravity.BOTTOM, 0, 100)
                        toast.view = toastView
                        toast.show()
                        return
                    }
                    if (shouldClear == false) {
                        // 5. 解析合法值并更新所有控件
                        val r = input.substring(0, 2).toInt(16)
                        val g = input.substring(2, 4).toInt(16)
                        val b = input.substring(4, 6).toInt(16)
                        // Must be detached before writing the fields. Each R, G or B watcher ends
                        // in culeur(), which rewrites this field, and with this watcher attached
                        // that rewrite would parse the hex again and write the fields again.
                        etHex!!.removeTextChangedListener(this)

                        etR!!.setText(r.toString())
                        etG!!.setText(g.toString())
                        etB!!.setText(b.toString())

                        seekBarRed.progress = r
                        seekBarGreen.progress = g
                        seekBarBlue.progress = b
                        // The R, G and B watchers have just run culeur(), which rewrote this field
                        // as six uppercase digits, so index 6 is its end.
                        etHex!!.setSelection(6)
                        etHex!!.addTextChangedListener(this)
                    }
                }
            }
        })
        // The three ColorSeekListener instances share the three fields and the preview drawable
        // and differ only in the last argument.
        seekBarRed.setOnSeekBarChangeListener(
                ColorSeekListener(
                        etR!!,
                        etG!!,
                        etB!!,
                        drawableBig,
                        1
                )
        )
        seekBarRed.layoutParams = layoutParams
        seekBarGreen.setOnSeekBarChangeListener(
                ColorSeekListener(
                        etR!!,
                        etG!!,
                        etB!!,
                        drawableBig,
                        2
                )
        )
        seekBarGreen.layoutParams = layoutParams
        seekBarBlue.setOnSeekBarChangeListener(
                ColorSeekListener(
                        etR!!,
                        etG!!,
                        etB!!,
                        drawableBig,
                        3
                )
        )
        seekBarBlue.layoutParams = layoutParams
        val btnSaveToFavor = view.findViewById<Button>(R.id.btnSaveToFavor)
        // Reads the stored colour ints first so that a duplicate is reported and not inserted.
        btnSaveToFavor.setOnClickListener {
            val favoriteStore = ColorBoxDb(this@PaletteFragment.context)
            val favoriteColors = favoriteStore.getFavorColorInts()

            val favoriteColor = FavorItem()
            val r = etR!!.text.toString()
            val g = etG!!.text.toString()
            val b = etB!!.text.toString()

            // The R, G and B watchers do not refill an emptied field, so it is saved as 0.
            val finalR = r.toIntOrNull() ?: 0
            val finalG = g.toIntOrNull() ?: 0
            val finalB = b.toIntOrNull() ?: 0
            val redHex = Integer.toHexString(finalR)
            // Pads to two uppercase digits; e.g. 5 gives "05", 171 gives "AB".
            val hexR = if (redHex.uppercase().length < 2) "0" + redHex.uppercase() else redHex.uppercase()
            val greenHex = Integer.toHexString(finalG)
            val hexG = if (greenHex.uppercase().length < 2) "0" + greenHex.uppercase() else greenHex.uppercase()
            val blueHex = Integer.toHexString(finalB)
            val hexB = if (blueHex.uppercase().length < 2) "0" + blueHex.uppercase() else blueHex.uppercase()
            // The stored hex carries an FF alpha prefix; e.g. (255, 128, 0) gives "#FFFF8000".
            favoriteColor.setHex("#FF${hexR}${hexG}${hexB}")
            favoriteColor.setRgb("$finalR,$finalG,$finalB")
            // With each channel in 0..255 the shifted parts do not overlap, so xor acts as or;
            // (255, 128, 0) gives 0xFFFF8000, the same value as the stored hex.
            favoriteColor.colorInt = (0xFF shl 24) xor (finalR shl 16) xor (finalG shl 8) xor finalB

            val toastHelper = ToastHelper(this@PaletteFragment.context)
            // A duplicate is judged by colour int only, so the same colour is never inserted twice
            // from this button.
            if (favoriteColors.contains(favoriteColor.colorInt)) {
                toastHelper.showToast("该颜色已存在于喜欢列表中！", toastHelper.warningType)
            } else {
                favoriteStore.insertFavor(favoriteColor)
                toastHelper.showToast("颜色已添加到喜欢列表中。", toastHelper.okType)
            }
        }
        return view
    }

    @SuppressLint("SetTextI18n")
    fun culeur() {
        val r = etR!!.text.toString()
        val g = etG!!.text.toString()
        val b = etB!!.text.toString()
        val rInt = r.toIntOrNull() ?: 0
        val gInt = g.toIntOrNull() ?: 0
        val bInt = b.toIntOrNull() ?: 0
        if (etHex != null) {
            // Each channel becomes two uppercase hex digits; e.g. 10 gives "0A". The result has no
            // "#", so the hex watcher's stripping step leaves it unchanged.
            val hexR = Integer.toHexString(rInt).uppercase().let { if (it.length < 2) "0$it" else it }
            val hexG = Integer.toHexString(gInt).uppercase().let { if (it.length < 2) "0$it" else it }
            val hexB = Integer.toHexString(bInt).uppercase().let { if (it.length < 2) "0$it" else it }
            // When this runs from an R, G or B watcher that the hex watcher started, the hex
            // watcher is detached and this write does not re-enter it.
            etHex!!.setText("${hexR}${hexG}${hexB}")

            // The complement is 255 minus each channel; e.g. (200, 0, 55) paints (55, 255, 200).
            colorSampleDrawable!!.setColor(Color.rgb((255 - rInt).absoluteValue, (255 - gInt).absoluteValue, (255 - bInt).absoluteValue))
            // The two rotations match the clipboard order used by their click handlers; (10, 20,
            // 30) paints (20, 30, 10) and (30, 10, 20).
            yellowSampleDrawable!!.setColor(Color.rgb(gInt, bInt, rInt))
            purpleSampleDrawable!!.setColor(Color.rgb(bInt, rInt, gInt))
        }
    }
}
