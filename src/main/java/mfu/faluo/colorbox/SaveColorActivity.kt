/*
 * Builds one tile for each of the 216 preset colors in the save_color_boxes container, and gives
 * each tile a detail dialog. In the dialog the user can copy the color, its inverse and its two
 * channel rotations, and can add it to or remove it from the favourites. onCreate sets appContext
 * before any tile is built, and every later currentContext()!! call depends on that. Favourites
 * are read and added through ColorBoxDb. Removal opens colorbox.db under the external files
 * directory with SQLiteDatabase, creating the three tables first if the directory or file is
 * missing. A long press on a tile copies its hex without opening the dialog.
 */
package mfu.faluo.colorbox

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import allison.allison.allison.smartphone.DialogHelper
import allison.allison.allison.smartphone.ToastHelper
import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.db.bean.FavorItem
import palette.ui.listener.util.ClipboardCopier
import palette.ui.listener.util.ColorModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

/**
 * All wiring happens in onCreate. The two fields start as null, and onCreate assigns both before
 * the tile loop reads them with !!.
 */
class SaveColorActivity : AppCompatActivity() {
    /**
     * 全局 Context 对象
     */
    var appContext: Context? = null

    /**
     * 配色表box
     */
    var colorBoxes: LinearLayout? = null

    /**
     * The work runs in a fixed order: set the context and layout, configure the toolbar, build the
     * color list, then create one tile per color. Each tile gets its own click and long-click
     * listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the tile loop: currentContext() returns this field, and the loop and
        // dialogs dereference it with !!.
        appContext = applicationContext
        setContentView(R.layout.activity_save_colors)
        // The action bar is hidden; the layout's edit_toolbar supplies the back navigation
        // instead.
        supportActionBar?.hide()
        // A single ToastHelper is created here and captured by every tile's dialog, so all copy
        // and favourite messages go through it.
        val toastQueue = ToastHelper(applicationContext)
        //允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //toolbar
        val toolbar = findViewById<Toolbar>(R.id.edit_toolbar)
        toolbar.apply {
            setNavigationIcon(R.drawable.left_arrow_back)
            setNavigationOnClickListener {
                // A missing FROM_MAIN extra defaults to 0, so only an explicit value of 1 counts
                // as having come from the main screen.
                val fromMain = intent.getIntExtra("FROM_MAIN", 0)
                if (fromMain == 1) {
                    // Value 1 closes this screen and returns to whatever launched it.
                    finish()
                } else {
                    // Any other value starts MainActivity without calling finish(), so this
                    // activity stays on the back stack beneath it.
                    startActivity(Intent(this@SaveColorActivity, MainActivity::class.java))
                }
            }
        }
        //color Boxes
        colorBoxes = findViewById(R.id.save_color_boxes)
        // The list order is the tile order on screen, because tiles are added in index order.
        val presetColors = arrayListOf<String>()
        //216色表数据
        presetColors.add("000000")
        // Within each block of six, the second byte changes fastest, stepping 00, 33, 66, 99, CC,
        // FF.
        presetColors.add("003300")
        presetColors.add("006600")
        presetColors.add("009900")
        presetColors.add("00CC00")
        presetColors.add("00FF00")
        // After those six, the third byte steps up one level and the second byte restarts at 00.
        presetColors.add("000033")
        presetColors.add("003333")
        presetColors.add("006633")
        presetColors.add("009933")
        presetColors.add("00CC33")
        presetColors.add("00FF33")
        presetColors.add("000066")
        presetColors.add("003366")
        presetColors.add("006666")
        presetColors.add("009966")
        presetColors.add("00CC66")
        presetColors.add("00FF66")
        presetColors.add("000099")
        presetColors.add("003399")
        presetColors.add("006699")
        presetColors.add("009999")
        presetColors.add("00CC99")
        presetColors.add("00FF99")
        presetColors.add("0000CC")
        presetColors.add("0033CC")
        presetColors.add("0066CC")
        presetColors.add("0099CC")
        presetColors.add("00CCCC")
        presetColors.add("00FFCC")
        presetColors.add("0000FF")
        presetColors.add("0033FF")
        presetColors.add("0066FF")
        presetColors.add("0099FF")
        presetColors.add("00CCFF")
        presetColors.add("00FFFF")
        // The first byte changes slowest, once every 36 entries, so 6 × 6 × 6 gives the 216
        // entries.
        presetColors.add("330000")
        presetColors.add("333300")
        presetColors.add("336600")
        presetColors.add("339900")
        presetColors.add("33CC00")
        presetColors.add("33FF00")
        presetColors.add("330033")
        presetColors.add("333333")
        presetColors.add("336633")
        presetColors.add("339933")
        presetColors.add("33CC33")
        presetColors.add("33FF33")
        presetColors.add("330066")
        presetColors.add("333366")
        presetColors.add("336666")
        presetColors.add("339966")
        presetColors.add("33CC66")
        presetColors.add("33FF66")
        presetColors.add("330099")
        presetColors.add("333399")
        presetColors.add("336699")
        presetColors.add("339999")
        presetColors.add("33CC99")
        presetColors.add("33FF99")
        presetColors.add("3300CC")
        presetColors.add("3333CC")
        presetColors.add("3366CC")
        presetColors.add("3399CC")
        presetColors.add("33CCCC")
        presetColors.add("33FFCC")
        presetColors.add("3300FF")
        presetColors.add("3333FF")
        presetColors.add("3366FF")
        presetColors.add("3399FF")
        presetColors.add("33CCFF")
        presetColors.add("33FFFF")
        presetColors.add("660000")
        presetColors.add("663300")
        presetColors.add("666600")
        presetColors.add("669900")
        presetColors.add("66CC00")
        presetColors.add("66FF00")
        presetColors.add("660033")
        presetColors.add("663333")
        presetColors.add("666633")
        presetColors.add("669933")
        presetColors.add("66CC33")
        presetColors.add("66FF33")
        presetColors.add("660066")
        presetColors.add("663366")
        presetColors.add("666666")
        presetColors.add("669966")
        presetColors.add("66CC66")
        presetColors.add("66FF66")
        presetColors.add("660099")
        presetColors.add("663399")
        presetColors.add("666699")
        presetColors.add("669999")
        presetColors.add("66CC99")
        presetColors.add("66FF99")
        presetColors.add("6600CC")
        presetColors.add("6633CC")
        presetColors.add("6666CC")
        presetColors.add("6699CC")
        presetColors.add("66CCCC")
        presetColors.add("66FFCC")
        presetColors.add("6600FF")
        presetColors.add("6633FF")
        presetColors.add("6666FF")
        presetColors.add("6699FF")
        presetColors.add("66CCFF")
        presetColors.add("66FFFF")
        presetColors.add("990000")
        presetColors.add("993300")
        presetColors.add("996600")
        presetColors.add("999900")
        presetColors.add("99CC00")
        presetColors.add("99FF00")
        presetColors.add("990033")
        presetColors.add("993333")
        presetColors.add("996633")
        presetColors.add("999933")
        presetColors.add("99CC33")
        presetColors.add("99FF33")
        presetColors.add("990066")
        presetColors.add("993366")
        presetColors.add("996666")
        presetColors.add("999966")
        presetColors.add("99CC66")
        presetColors.add("99FF66")
        presetColors.add("990099")
        presetColors.add("993399")
        presetColors.add("996699")
        presetColors.add("999999")
        presetColors.add("99CC99")
        presetColors.add("99FF99")
        presetColors.add("9900CC")
        presetColors.add("9933CC")
        presetColors.add("9966CC")
        presetColors.add("9999CC")
        presetColors.add("99CCCC")
        presetColors.add("99FFCC")
        presetColors.add("9900FF")
        presetColors.add("9933FF")
        presetColors.add("9966FF")
        presetColors.add("9999FF")
        presetColors.add("99CCFF")
        presetColors.add("99FFFF")
        presetColors.add("CC0000")
        presetColors.add("CC3300")
        presetColors.add("CC6600")
        presetColors.add("CC9900")
        presetColors.add("CCCC00")
        presetColors.add("CCFF00")
        presetColors.add("CC0033")
        presetColors.add("CC3333")
        presetColors.add("CC6633")
        presetColors.add("CC9933")
        presetColors.add("CCCC33")
        presetColors.add("CCFF33")
        presetColors.add("CC0066")
        presetColors.add("CC3366")
        presetColors.add("CC6666")
        presetColors.add("CC9966")
        presetColors.add("CCCC66")
        presetColors.add("CCFF66")
        presetColors.add("CC0099")
        presetColors.add("CC3399")
        presetColors.add("CC6699")
        presetColors.add("CC9999")
        presetColors.add("CCCC99")
        presetColors.add("CCFF99")
        presetColors.add("CC00CC")
        presetColors.add("CC33CC")
        presetColors.add("CC66CC")
        presetColors.add("CC99CC")
        presetColors.add("CCCCCC")
        presetColors.add("CCFFCC")
        presetColors.add("CC00FF")
        presetColors.add("CC33FF")
        presetColors.add("CC66FF")
        presetColors.add("CC99FF")
        presetColors.add("CCCCFF")
        presetColors.add("CCFFFF")
        presetColors.add("FF0000")
        presetColors.add("FF3300")
        presetColors.add("FF6600")
        presetColors.add("FF9900")
        presetColors.add("FFCC00")
        presetColors.add("FFFF00")
        presetColors.add("FF0033")
        presetColors.add("FF3333")
        presetColors.add("FF6633")
        presetColors.add("FF9933")
        presetColors.add("FFCC33")
        presetColors.add("FFFF33")
        presetColors.add("FF0066")
        presetColors.add("FF3366")
        presetColors.add("FF6666")
        presetColors.add("FF9966")
        presetColors.add("FFCC66")
        presetColors.add("FFFF66")
        presetColors.add("FF0099")
        presetColors.add("FF3399")
        presetColors.add("FF6699")
        presetColors.add("FF9999")
        presetColors.add("FFCC99")
        presetColors.add("FFFF99")
        presetColors.add("FF00CC")
        presetColors.add("FF33CC")
        presetColors.add("FF66CC")
        presetColors.add("FF99CC")
        presetColors.add("FFCCCC")
        presetColors.add("FFFFCC")
        presetColors.add("FF00FF")
        presetColors.add("FF33FF")
        presetColors.add("FF66FF")
        presetColors.add("FF99FF")
        presetColors.add("FFCCFF")
        presetColors.add("FFFFFF")
        // One ClipboardCopier serves every swatch in every dialog; the long-press handler below
        // makes its own.
        val clipboardHelper = ClipboardCopier(appContext!!)
        /**
         * 添加配色
         */
        for (i in 0 until presetColors.size) {
            // ColorModel is built from the bare hex string. red, green and blue, and the text forms
            // below, all come from it.
            val colorItem = ColorModel(presetColors[i])
            // Each tile is a TextView built with the application context and added straight to
            // colorBoxes.
            val colorText = TextView(appContext!!)
            // The text joins the RGB list and the formatted hex with three spaces, both taken from
            // the same ColorModel.
            colorText.text = "${colorItem.toRgbCsv()}   ${colorItem.formattedHex()}"
            // Text is dark (#333333) when ColorModel reports the color as light, and near-white
            // otherwise, so the label stays readable on the tile's fill.
            colorText.setTextColor(Color.parseColor(if (colorItem.isLight()) "#333333" else "#FBFBFB"))
            colorText.setBackgroundResource(R.drawable.color_tab_corner)
            // The cast needs color_tab_corner to inflate as a GradientDrawable; any other drawable
            // type would throw ClassCastException here.
            val gradient = colorText.background as GradientDrawable
            // The tile's fill is the preset color itself, rebuilt from its red, green and blue
            // components.
            gradient.setColor(Color.rgb(colorItem.red, colorItem.green, colorItem.blue))
            val textParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Converts 20dp to pixels, rounding to nearest. Example: density 2.0 gives 40.5,
            // truncated to 40; density 3.0 gives 60.
            val colorTextMargin = (appContext!!.resources.displayMetrics.density * 20 + 0.5f).toInt()
            // The same rounding for 10dp, which becomes the top and bottom margins; density 2.0
            // gives 20.
            val colorTextMarginTop = (appContext!!.resources.displayMetrics.density * 10 + 0.5f).toInt()
            textParams.setMargins(colorTextMargin, colorTextMarginTop, colorTextMargin, colorTextMarginTop)
            colorText.layoutParams = textParams
            // Padding reuses the 20dp value on all four sides.
            colorText.setPadding(colorTextMargin, colorTextMargin, colorTextMargin, colorTextMargin)
            // Each tile has its own flag, captured by its click listener. It stops fast repeated
            // taps from stacking several dialogs for the same tile.
            var dialogShowing = false
            colorText.setOnClickListener {
                if (!dialogShowing) {
                    // The flag is set before any work, so a second tap during construction is
                    // ignored. Only the dismiss listener below clears it.
                    dialogShowing = true
                    val colorSubView =
                        LayoutInflater.from(currentContext()).inflate(R.layout.like_color_subview, null)
                    colorSubView.setBackgroundResource(R.drawable.subview_corner_white)
                    // The dialog is built with the activity, not appContext, because a dialog
                    // window needs an activity window token.
                    val builder = AlertDialog.Builder(this@SaveColorActivity)
                    builder.setView(colorSubView)
                    val likeAlerDialog = builder.create()
                    // A transparent window background lets the rounded subview_corner_white shape
                    // show at the corners. window is non-null once create() has returned.
                    likeAlerDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    likeAlerDialog.window!!.setWindowAnimations(R.style.popDialogAnime)
                    val likeColorPreColor = colorSubView.findViewById<TextView>(R.id.like_color_pre_color)
                    likeColorPreColor.setBackgroundResource(R.drawable.pre_color_corner)
                    val preBackground = likeColorPreColor.background as GradientDrawable
                    preBackground.setColor(Color.rgb(colorItem.red, colorItem.green, colorItem.blue))
                    // The preview's corner radius comes from ClipboardCopier.dpToPx for 60, turned
                    // into a Float.
                    preBackground.cornerRadius =
                        1f * ClipboardCopier.dpToPx(currentContext()!!, 60)
                    // Tapping the large preview copies the hex but leaves the dialog open, unlike
                    // the two copy buttons further down.
                    likeColorPreColor.setOnClickListener {
                        clipboardHelper.copy(colorItem.formattedHex())
                    }
                    val likeColorTitleRgb = colorSubView.findViewById<TextView>(R.id.like_color_title_rgb)
                    likeColorTitleRgb.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    likeColorTitleRgb.text = colorItem.toRgbCsv()
                    likeColorTitleRgb.setTextColor(resources.getColor(R.color.colorBlack, null))
                    val likeColorTitleHex = colorSubView.findViewById<TextView>(R.id.like_color_title_hex)
                    likeColorTitleHex.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    likeColorTitleHex.text = colorItem.formattedHex()
                    likeColorTitleHex.setTextColor(resources.getColor(R.color.colorBlack, null))
                    val likeColorTitleCmyk = colorSubView.findViewById<TextView>(R.id.like_color_title_cmyk)
                    // CMYK and HSV lines are plain text from ColorModel, without the bold typeface
                    // given to the RGB and hex titles.
                    likeColorTitleCmyk.text = colorItem.toCmykText()
                    likeColorTitleCmyk.setTextColor(resources.getColor(R.color.colorBlack, null))
                    val likeColorTitleHsv = colorSubView.findViewById<TextView>(R.id.like_color_title_hsv)
                    likeColorTitleHsv.text = colorItem.hsvText()
                    likeColorTitleHsv.setTextColor(resources.getColor(R.color.colorBlack, null))
                    val closeLikeColorSubView = colorSubView.findViewById<TextView>(R.id.like_color_close)
                    closeLikeColorSubView.setTextColor(resources.getColor(R.color.colorBlack, null))
                    // Closing here also runs the dismiss listener set below, which re-enables
                    // opening this tile's dialog.
                    closeLikeColorSubView.setOnClickListener { likeAlerDialog.dismiss() }
                    val splitLine = colorSubView.findViewById<View>(R.id.split_line)
                    splitLine.setBackgroundColor(resources.getColor(R.color.solorSplitLine, null))
                    val likeColorComplementaryColor = colorSubView.findViewById<TextView>(R.id.like_color_complementary_color)
                    likeColorComplementaryColor.setBackgroundResource(R.drawable.pre_color_corner)
                    val complementaryBackground = likeColorComplementaryColor.background as GradientDrawable
                    // The inverse color subtracts each channel from 255. Example: 336699 is (51,
                    // 102, 153), which becomes (204, 153, 102), that is CC9966.
                    complementaryBackground.setColor(
                        Color.rgb(
                            abs(255 - colorItem.red),
                            abs(255 - colorItem.green),
                            abs(255 - colorItem.blue)
                        )
                    )
                    // The click builds a fresh ColorModel from the same inverted channels, so the
                    // copied hex matches the swatch fill.
                    likeColorComplementaryColor.setOnClickListener {
                        val colorObj = ColorModel(
                            abs(255 - colorItem.red),
                            abs(255 - colorItem.green),
                            abs(255 - colorItem.blue)
                        )
                        clipboardHelper.copy(colorObj.formattedHex())
                    }
                    val likeColorContrastColor1 = colorSubView.findViewById<TextView>(R.id.like_color_contrast_color1)
                    likeColorContrastColor1.setBackgroundResource(R.drawable.pre_color_corner)
                    val preContrastColor1Background = likeColorContrastColor1.background as GradientDrawable
                    // First rotation moves the channels (r, g, b) to (g, b, r). Example: 336699
                    // becomes (102, 153, 51), that is 669933.
                    preContrastColor1Background.setColor(Color.rgb(colorItem.green, colorItem.blue, colorItem.red))
                    likeColorContrastColor1.setOnClickListener {
                        val colorObj = ColorModel(colorItem.green, colorItem.blue, colorItem.red)
                        clipboardHelper.copy(colorObj.formattedHex())
                    }
                    val likeColorContrastColor2 = colorSubView.findViewById<TextView>(R.id.like_color_contrast_color2)
                    likeColorContrastColor2.setBackgroundResource(R.drawable.pre_color_corner)
                    val preContrastColor2Background = likeColorContrastColor2.background as GradientDrawable
                    // Second rotation uses (b, r, g). Example: 336699 becomes (153, 51, 102), that
                    // is 993366.
                    preContrastColor2Background.setColor(Color.rgb(colorItem.blue, colorItem.red, colorItem.green))
                    likeColorContrastColor2.setOnClickListener {
                        val colorObj = ColorModel(colorItem.blue, colorItem.red, colorItem.green)
                        clipboardHelper.copy(colorObj.formattedHex())
                    }
                    val likeColorCopyRgb = colorSubView.findViewById<Button>(R.id.like_color_copy_rgb)
                    likeColorCopyRgb.setBackgroundResource(R.drawable.subview_corner_white)
                    likeColorCopyRgb.setOnClickListener {
                        // Unlike the swatches, these buttons write to the system ClipboardManager
                        // directly, with a null label. They then show a toast and dismiss the
                        // dialog.
                        val cm = currentContext()!!.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText(null, colorItem.toRgbCsv())
                        cm.setPrimaryClip(mClipData)
                        toastQueue.showToast("${colorItem.toRgbCsv()} 已复制", toastQueue.okType)
                        likeAlerDialog.dismiss()
                    }
                    likeColorCopyRgb.setTextColor(resources.getColor(R.color.colorBlack, null))
                    val likeColorCopyHex = colorSubView.findViewById<Button>(R.id.like_color_copy_hex)
                    likeColorCopyHex.setBackgroundResource(R.drawable.subview_corner_white)
                    likeColorCopyHex.setOnClickListener {
                        val cm = currentContext()!!.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        // Same as the RGB button, except the clip text and the toast use the
                        // formatted hex.
                        val mClipData = ClipData.newPlainText(null, colorItem.formattedHex())
                        cm.setPrimaryClip(mClipData)
                        toastQueue.showToast("${colorItem.formattedHex()} 已复制", toastQueue.okType)
                        likeAlerDialog.dismiss()
                    }
                    likeColorCopyHex.setTextColor(resources.getColor(R.color.colorBlack, null))
                    // Favourites are read once per dialog opening. The button's state and action
                    // below are fixed until the dialog is closed and opened again.
                    val colorLike = ColorBoxDb(currentContext())
                    val likeColorsData = colorLike.getFavorColorInts()
                    val likeColor = colorSubView.findViewById<Button>(R.id.like_color_like)
                    likeColor.setBackgroundResource(R.drawable.subview_corner_white)
                    // The branch is chosen by matching colorInt against the stored ints. It sets
                    // both the button's look and what its click does: remove when found, add
                    // otherwise.
                    if (likeColorsData.contains(colorItem.colorInt)) {
                        likeColor.setCompoundDrawablesWithIntrinsicBounds(
                            currentContext()!!.resources.getDrawable(R.drawable.ico_subview_like_red, null),
                            null, null, null
                        )
                        likeColor.setTextColor(resources.getColor(R.color.colorRed, null))
                        likeColor.text = "  从喜欢列表中移除"
                        likeColor.setOnClickListener {
                            // Removal first asks for confirmation through DialogHelper; only the
                            // positive "移除" listener touches the database.
                            DialogHelper(this@SaveColorActivity).showDialog("从喜欢列表中移除",
                                "确定移除该颜色吗？", "移除",
                                View.OnClickListener {
                                    val context = currentContext()
                                    SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Date())
                                    // The database lives at <external files dir>/db/colorbox.db.
                                    val dbDir = "${context?.getExternalFilesDir(null)}/db"
                                    if (context != null) {
                                        //数据库文件不存在时建库建表
                                        val dir = File(dbDir)
                                        val dbPath = "$dbDir/colorbox.db"
                                        val dbFile = File(dbPath)
                                        // The tables are created when either the directory or the
                                        // file is missing. openOrCreateDatabase creates the file,
                                        // and the three CREATE TABLE statements run only in that
                                        // case.
                                        if (!dir.exists() || !dbFile.exists()) {
                                            dir.mkdirs()
                                            val db = SQLiteDatabase.openOrCreateDatabase(dbPath, null)
                                            // colorbox_favor holds one row per favourite: the
                                            // color int plus its RGB and hex text and an optional
                                            // time. The DELETE below matches on color_int.
                                            db.execSQL("CREATE TABLE colorbox_favor ( \n    cf_id          INTEGER PRIMARY KEY AUTOINCREMENT,\n    color_int      INTEGER    NOT NULL,\n    color_rgb      TEXT    NOT NULL,\n    color_hex      TEXT    NOT NULL,\n    favor_time     DATETIME\n);")
                                            db.execSQL("CREATE TABLE colorbox_collocation ( \n    collocation_id     INTEGER PRIMARY KEY AUTOINCREMENT,\n    collocation_name   TEXT    NOT NULL,\n    collocation_time   DATETIME \n);")
                                            db.execSQL("CREATE TABLE colorbox_collocation_colors ( \n    colors_id           INTEGER PRIMARY KEY AUTOINCREMENT,\n    collocation_id      INTEGER    NOT NULL,\n    colors_int          INTEGER    NOT NULL,\n    colors_rgb          TEXT    NOT NULL,\n    colors_hex          TEXT    NOT NULL,\n    colors_flag         INTEGER \n);")
                                            db.close()
                                        }
                                    }
                                    val colorInt = colorItem.colorInt
                                    // The database is reopened at the same path whether or not it
                                    // was just created, and closed right after the single
                                    // statement.
                                    val db = SQLiteDatabase.openOrCreateDatabase("$dbDir/colorbox.db", null)
                                    // colorInt is an Int, so only a number is spliced into the
                                    // SQL. Every row with that value is removed, duplicates
                                    // included.
                                    db.execSQL("DELETE FROM colorbox_favor WHERE color_int=$colorInt")
                                    db.close()
                                    val toastContext = currentContext()
                                    val tip = "${colorItem.formattedHex()}  已从喜欢列表中移除"
                                    // A long toast with an empty message whose view is replaced by
                                    // a padded TextView. It sits at the bottom, offset 100 pixels.
                                    val t = Toast.makeText(toastContext, "", Toast.LENGTH_LONG)
                                    val tipView = TextView(toastContext)
                                    tipView.text = tip
                                    tipView.setPadding(50, 50, 50, 50)
                                    tipView.setTextColor(Color.parseColor("#FBFBFB"))
                                    tipView.setBackgroundResource(R.drawable.toast_corner_ok)
                                    t.setGravity(Gravity.BOTTOM, 0, 100)
                                    t.setView(tipView)
                                    t.show()
                                    // Only the color detail dialog is dismissed here; this also
                                    // resets the tile's dialogShowing flag.
                                    likeAlerDialog.dismiss()
                                },
                                "不移除"
                            )
                        }
                    } else {
                        likeColor.setCompoundDrawablesWithIntrinsicBounds(
                            currentContext()!!.resources.getDrawable(R.drawable.ico_subview_like, null),
                            null, null, null
                        )
                        likeColor.setTextColor(resources.getColor(R.color.colorBlack, null))
                        likeColor.text = "  添加到喜欢列表"
                        likeColor.setOnClickListener {
                            // The new favourite carries colorInt, the RGB text and the hex, and is
                            // stored through ColorBoxDb.insertFavor. This path is reached only
                            // when colorInt was absent from the list read at dialog open.
                            val likeColorData = FavorItem()
                            likeColorData.colorInt = colorItem.colorInt
                            likeColorData.rgb = colorItem.toRgbCsv()
                            likeColorData.hex = colorItem.formattedHex()
                            colorLike.insertFavor(likeColorData)
                            toastQueue.showToast("已加入喜欢列表", toastQueue.okType)
                            likeAlerDialog.dismiss()
                        }
                    }
                    // Runs on every dismissal (close button, copy buttons, favourite actions, back
                    // or outside touch). It clears the flag so the tile can open its dialog again.
                    likeAlerDialog.setOnDismissListener { dialogShowing = false }
                    // The dialog is shown only after every listener is attached, so no button is
                    // live without its handler.
                    likeAlerDialog.show()
                }
            }
            /**
             * 事件绑定
             */
            colorText.setOnLongClickListener {
                // Long press builds its own ClipboardCopier from applicationContext and copies the
                // hex without opening any dialog.
                val clipboardHelper = ClipboardCopier(applicationContext)
                clipboardHelper.copy(colorItem.formattedHex())
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the tap listener and open the dialog.
                true
            }
            // Every preset tile gets the same "save_colors" tag.
            colorText.tag = "save_colors"
            // Tiles are appended in list order; colorBoxes was assigned from the layout earlier in
            // onCreate, which the !! depends on.
            colorBoxes!!.addView(colorText)
        }
    }

    /**
     * Returns the application context stored in onCreate; it is null only before onCreate runs.
     */
    fun currentContext(): Context? {
        return appContext
    }
}
