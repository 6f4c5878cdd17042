/*
 * Lets the user load a picture and lists one colour for each of 64 RGB buckets that the picture's
 * pixels fall into. The picture comes either from a shared URI in the fragment arguments or from
 * the file path held in BootCache. onResume resolves that path, opens the file and passes the
 * stream to showPicture. showPicture scales the image, sorts its pixels into buckets through
 * addColor and colorMap, and adds one tappable view per colour to the box layout. Tapping a colour
 * opens a dialog that copies its RGB or hex text or toggles it as a favourite in a SQLite database
 * under the app's external files directory. Tapping the image checks the storage permission and
 * then starts a gallery pick; onActivityResult only writes the chosen path to BootCache, so the
 * next onResume shows the picture.
 */
package mfu.faluo.colorbox.ui.inpicture

import allison.allison.allison.smartphone.FileLogger
import allison.allison.allison.smartphone.OkClickListener
import allison.allison.allison.smartphone.ToastHelper
import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.db.bean.FavorItem
import app.common.core.cache.BootCache
import palette.ui.listener.util.ClipboardCopier
import palette.ui.listener.util.ColorModel
import palette.ui.listener.util.SharedUri

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet

import mfu.faluo.colorbox.R

/**
 * Its views are bound in onResume, and showPicture dereferences imageInfo and its imageView
 * argument with !!, so showPicture must only run after that binding.
 */
class InPictureFragment : Fragment() {

    /**
     * Inflated in onCreateView; onResume dereferences it with !!, which relies on onCreateView
     * having run first in the fragment lifecycle.
     */
    var rootView: View? = null
    /**
     * Receives the colour views; it may also hold other children, which showPicture leaves in
     * place because it only removes views tagged "color".
     */
    private var box: LinearLayout? = null
    private var imageView: ImageView? = null
    /**
     * Shows the original width, height and file name; showPicture sets it before scaling, so it
     * reports the unscaled size.
     */
    private var imageInfo: TextView? = null
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; it must differ from
     * pickRequestCode so each callback reacts only to its own result.
     */
    private val permissionRequestCode = 0x365
    private val pickRequestCode = 0x452
    /**
     * Maps a bucket index from 0 to 63 to the first pixel colour seen in that bucket; showPicture
     * replaces it with a new map for each picture, so it holds at most 64 entries.
     */
    private var colorMap = HashMap<Int, ColorModel>()
    /**
     * Marks each bucket index as taken (1) or free (0); addColor reads and sets it, and
     * showPicture resets it together with colorMap.
     */
    private var colorFlags = IntArray(65)

    /**
     * Only inflates the layout; looking up the child views is left to onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_in_picture, container, false)

        return rootView
    }

    /**
     * Replaces the colours shown for the previous picture with those of the given stream. When box
     * or fileStream is null it does nothing at all, so a missing file leaves the old colours on
     * screen.
     */
    @SuppressLint("SetTextI18n")
    fun showPicture(box: LinearLayout?, imageView: ImageView?, fileStream: InputStream?,imgName:String) {
        if(box != null && fileStream != null) {
            // 先清空上一次添加到操作区的颜色控件
            for (i in box.childCount downTo 0) {
                // The loop walks from the last index down, so removing a child never shifts a
                // child not yet visited; the first index equals childCount, where getChildAt
                // returns null and the null check skips it.
                val view = box.getChildAt(i)
                if (view != null) {
                    if (view is TextView) {
                        val tag = view.tag
                        // Only views tagged "color" by the loop further down are removed; any
                        // other children of box stay.
                        if (tag is String && tag == "color") {
                            box.removeView(view)
                        }
                    }
                }
            }
            // The whole stream is consumed here; the caller in onResume closes it after this
            // method returns.
            var bitmap = BitmapFactory.decodeStream(fileStream)
            // A file that is no picture decodes to null and is reported as one that can't be had.
            if (bitmap == null) {
                val toastTool = ToastHelper(context)
                toastTool.showToast("无法获取到图片。", toastTool.warningType)
                return
            }
            // 获取原始尺寸
            val oWidth = bitmap.width
            val oHeight = bitmap.height
            // 缩放后的尺寸
            var width = oWidth
            var height = oHeight

            // Example: a picture of 3000 by 2000 named a.jpg shows "3000 X 2000", a blank line,
            // then "a.jpg".
            imageInfo!!.text = "" + oWidth + " X " + oHeight + "\n\n" + imgName
            // 调整最大尺寸
            val fixLength = 500
            // The longer side is brought down to 500 pixels and the other side is scaled in
            // proportion with integer division; a picture with both sides at most 500 keeps its
            // size. Example: 3000 by 2000 gives width 500 and height 500 * 2000 / 3000 = 333; 800
            // by 1200 gives width 500 * 800 / 1200 = 333 and height 500.
            if (width > fixLength || height > fixLength) {
                // A square picture takes the else branch, which gives the same 500 by 500 result.
                if (width > height) {
                    height = fixLength * height / width
                    width = fixLength
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                } else {
                    width = fixLength * width / height
                    height = fixLength
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                }
            }
            // 取像素点
            val pointLength = if (width > 0) width * height else oWidth * oHeight
            val arr = IntArray(pointLength)
            if (width <= 0) {
                width = oWidth
                height = oHeight
            }
            // 清除背景并显示图片
            imageView!!.background = null
            // The view shows the scaled bitmap, at most 500 pixels on its longer side, not the
            // decoded original.
            imageView.setImageBitmap(bitmap)
            // 获取照片取色点
            bitmap.getPixels(arr, 0, width, 0, 0, width, height)
            // Both are reset before bucketing, so buckets filled by an earlier picture can't block
            // this picture's colours.
            colorMap = HashMap()
            colorFlags = IntArray(65) { 0 }
            for (p in arr) {
                val color = ColorModel(p)

                val r = color.red
                val g = color.green
                val b = color.blue

                // 每个通道按64分为4段，rgb组合成64个区块，每个区块只保留第一个取到的颜色
                val flag = if (r > 192) {
                    if (g > 192) {
                        if (b > 192) 0
                        else if (b > 128) 1
                        else if (b > 64) 2
                        else 3
                    } else if (g > 128) {
                        if (b > 192) 4
                        else if (b > 128) 5
                        else if (b > 64) 6
                        else 7
                    } else if (g > 64) {
                        if (b > 192) 8
                        else if (b > 128) 9
                        else if (b > 64) 10
                        else 11
                    } else {
                        if (b > 192) 12
                        else if (b > 128) 13
                        else if (b > 64) 14
                        else 15
                    }
                } else if (r > 128) {
                    if (g > 192) {
                        if (b > 192) 16
                        else if (b > 128) 17
                        else if (b > 64) 18
                        else 19
                    } else if (g > 128) {
                        if (b > 192) 20
                        else if (b > 128) 21
                        else if (b > 64) 22
                        else 23
                    } else if (g > 64) {
                        if (b > 192) 24
                        else if (b > 128) 25
                        else if (b > 64) 26
                        else 27
                    } else {
                        if (b > 192) 28
                        else if (b > 128) 29
                        else if (b > 64) 30
                        else 31
                    }
                } else if (r > 64) {
                    // Red from 65 to 128 selects indices 32 to 47.
                    if (g > 192) {
                        if (b > 192) 32
                        else if (b > 128) 33
                        else if (b > 64) 34
                        else 35
                    } else if (g > 128) {
                        if (b > 192) 36
                        else if (b > 128) 37
                        else if (b > 64) 38
                        else 39
                    } else if (g > 64) {
                        if (b > 192) 40
                        else if (b > 128) 41
                        else if (b > 64) 42
                        else 43
                    } else {
                        if (b > 192) 44
                        else if (b > 128) 45
                        else if (b > 64) 46
                        else 47
                    }
                } else {
                    // Red of 64 or less selects the last sixteen indices, 48 to 63; pure black
                    // lands in 63, while pure white went to 0 in the first branch.
                    if (g > 192) {
                        if (b > 192) 48
                        else if (b > 128) 49
                        else if (b > 64) 50
                        else 51
                    } else if (g > 128) {
                        if (b > 192) 52
                        else if (b > 128) 53
                        else if (b > 64) 54
                        else 55
                    } else if (g > 64) {
                        if (b > 192) 56
                        else if (b > 128) 57
                        else if (b > 64) 58
                        else 59
                    } else {
                        if (b > 192) 60
                        else if (b > 128) 61
                        else if (b > 64) 62
                        else 63
                    }
                }

                // Only the first colour per bucket is kept, so later pixels in an already filled
                // bucket change nothing.
                addColor(color, flag)
            }
            // 检查db是否存在
            val dbContext = context
            SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(Date())
            // The database file is db/colorbox.db under the app's external files directory; the
            // same path is opened again below to read favourites.
            val dbDirPath = "${dbContext?.getExternalFilesDir(null)}/db"
            val dbPath = "$dbDirPath/colorbox.db"
            if (dbContext != null) {
                val dbDirFile = File(dbDirPath)
                val dbFile = File(dbPath)
                // Tables are created only when the directory or the file is missing; an existing
                // file is used as it is, with no check of its tables.
                if (!dbDirFile.exists() || !dbFile.exists()) {
                    dbDirFile.mkdirs()
                    // 新建库
                    val favorDB = SQLiteDatabase.openOrCreateDatabase(dbPath, null)
                    // 创建表 - 收藏 color favor
                    favorDB.execSQL("CREATE TABLE colorbox_favor ( \n" +
                            "    cf_id          INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                            "    color_int      INTEGER    NOT NULL,\n" +
                            "    color_rgb      TEXT    NOT NULL,\n" +
                            "    color_hex      TEXT    NOT NULL,\n" +
                            "    favor_time     DATETIME\n" +
                            ");")
                    // The two collocation tables are created with the favourites table, so one
                    // existence check covers all three; this file itself queries only
                    // colorbox_favor.
                    favorDB.execSQL("CREATE TABLE colorbox_collocation ( \n" +
                            "    collocation_id     INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                            "    collocation_name   TEXT    NOT NULL,\n" +
                            "    collocation_time   DATETIME \n" +
                            ");")
                    favorDB.execSQL("CREATE TABLE colorbox_collocation_colors ( \n" +
                            "    colors_id           INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                            "    collocation_id      INTEGER    NOT NULL,\n" +
                            "    colors_int          INTEGER    NOT NULL,\n" +
                            "    colors_rgb          TEXT    NOT NULL,\n" +
                            "    colors_hex          TEXT    NOT NULL,\n" +
                            "    colors_flag         INTEGER \n" +
                            ");")
                    // Closed straight away; the read below opens its own connection to the same
                    // path.
                    favorDB.close()
                }
            }
            // 直接访问收藏库取得收藏颜色，减少后续查询数据库次数
            var favorColorId: HashSet<Int>
            // Every stored color_int is read once, so each dialog can decide liked or not from the
            // set without a query of its own; the DESC order has no effect once the values are in
            // a HashSet.
            val favorDB = SQLiteDatabase.openOrCreateDatabase(dbPath, null)
            val favorCursor = favorDB.query("colorbox_favor",
                                            null,
                                            null,
                                            null,
                                            null,
                            null,
                                            "cf_id DESC")
            val temp = HashSet<Int>()
            while (favorCursor.moveToNext()){
                // Duplicate color_int rows collapse into one entry of the set.
                temp.add(favorCursor.getInt(favorCursor.getColumnIndex("color_int")))
            }
            favorCursor.close()
            favorDB.close()
            // favorColorId is a local var captured by every colour view's listeners below. When a
            // like or unlike reassigns it, every colour view of this picture sees the new set the
            // next time its dialog opens.
            favorColorId = temp
            // 显示颜色，直接遍历，排序结果未使用
            colorMap.toSortedMap()
                // One view is added per filled bucket, in the HashMap's iteration order over
                // bucket indices.
                for(k in colorMap.keys){
                    val currentColor = colorMap[k]
                    if (currentColor != null) {
                        val colorSubView = TextView(context!!)
                        colorSubView.text = "${currentColor.toRgbCsv()}   ${currentColor.formattedHex()}"
                        // The text is dark on light colours and light on dark ones, as decided by
                        // ColorModel's isLight.
                        val color = if (currentColor.isLight()) "#333333" else "#FBFBFB"
                        colorSubView.setTextColor(Color.parseColor(color))
                        // 背景drawable按颜色着色
                        colorSubView.setBackgroundResource(R.drawable.color_tab_corner)
                        (colorSubView.background as GradientDrawable).setColor(Color.rgb(currentColor.red,currentColor.green,currentColor.blue))
                        // Each colour view fills the width of box, and its height wraps its text.
                        val layoutParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val displayMetrics = context!!.resources.displayMetrics
                        // dp转px
                        val density = displayMetrics.density
                        // 上边距0
                        val topSpace = (0 * density + 0.5f).toInt()
                        // 下、左、右边距20dp
                        val space = (20 * density + 0.5f).toInt()
                        // dp values are turned into pixels with rounding. At density 2.0 the 20dp
                        // space is (20 * 2.0 + 0.5).toInt() = 40 pixels. The top margin is always
                        // 0, so stacked views are separated only by each one's bottom margin.
                        layoutParam.setMargins(space, topSpace, space, space)
                        colorSubView.layoutParams = layoutParam
                        // 内边距也设置space
                        colorSubView.setPadding(space, space, space, space)
                        // The dialog is built anew on every tap, so its like button reflects
                        // favorColorId as it stands at that moment.
                        colorSubView.setOnClickListener {
                            val subView = LayoutInflater.from(context).inflate(R.layout.selected_color_subview, null)
                            subView.setBackgroundResource(R.drawable.subview_corner_white)
                            val builder = AlertDialog.Builder(context)
                            builder.setView(subView)
                            val dialog = builder.create()
                            // A transparent window background lets the rounded
                            // subview_corner_white shape show its corners.
                            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                            dialog.window!!.setWindowAnimations(R.style.popDialogAnime)
                            val preColor = subView.findViewById<TextView>(R.id.select_color_pre_color)
                            preColor.setBackgroundResource(R.drawable.pre_color_corner)
                            (preColor.background as GradientDrawable).setColor(Color.rgb(currentColor.red, currentColor.green, currentColor.blue))
                            // rgb标题显示
                            val titleRgbView = subView.findViewById<TextView>(R.id.select_color_title_rgb)
                            titleRgbView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            titleRgbView.text = currentColor.toRgbCsv()
                            titleRgbView.setTextColor(resources.getColor(R.color.colorBlack,null))
                            // hex标题显示
                            val titleHexView = subView.findViewById<TextView>(R.id.select_color_title_hex)
                            titleHexView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            titleHexView.text = currentColor.formattedHex()
                            titleHexView.setTextColor(resources.getColor(R.color.colorBlack,null))
                            // 关闭按钮
                            val close = subView.findViewById<TextView>(R.id.select_color_close)
                            close.setTextColor(resources.getColor(R.color.colorBlack,null))
                            close.setOnClickListener {
                                dialog.dismiss()
                            }
                            // 分割线
                            val splitLine = subView.findViewById<View>(R.id.split_line)
                            splitLine.setBackgroundColor(resources.getColor(R.color.solorSplitLine,null))
                            //复制rgb
                            val rgbBtn = subView.findViewById<Button>(R.id.select_color_copy_rgb)
                            rgbBtn.setBackgroundResource(R.drawable.subview_corner_white)
                            rgbBtn.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Copies the comma-separated RGB text as a plain-text clip
                                    // with no label, shows a custom toast and closes the dialog.
                                    val clip = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    val mClipData = ClipData.newPlainText(null, currentColor.toRgbCsv())
                                    clip.setPrimaryClip(mClipData)
                                    val message = "${currentColor.toRgbCsv()} 已复制"
                                    // The toast is made with empty text and then given its own
                                    // TextView, which replaces the default look; every toast in
                                    // this file is built the same way.
                                    val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                                    val toastView = TextView(context)
                                    toastView.text = message
                                    toastView.setPadding(50,50,50,50)
                                    toastView.setTextColor(Color.parseColor("#FBFBFB"))
                                    toastView.setBackgroundResource(R.drawable.toast_corner_ok)
                                    toast.setGravity(Gravity.BOTTOM,0,100)
                                    toast.view = toastView
                                    toast.show()
                                    dialog.dismiss()
                                }
                            })
                            rgbBtn.setTextColor(resources.getColor(R.color.colorBlack,null))
                            // 复制hex
                            val hexBtn = subView.findViewById<Button>(R.id.select_color_copy_hex)
                            hexBtn.setBackgroundResource(R.drawable.subview_corner_white)
                            hexBtn.setOnClickListener(object:View.OnClickListener{
                                override fun onClick(v: View?) {
                                    val clip = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    // Works like the RGB button but copies the formatted hex text.
                                    val mClipData = ClipData.newPlainText(null, currentColor.formattedHex())
                                    clip.setPrimaryClip(mClipData)
                                    val message = "${currentColor.formattedHex()} 已复制"
                                    val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                                    val toastView = TextView(context)
                                    toastView.text = message
                                    toastView.setPadding(50,50,50,50)
                                    toastView.setTextColor(Color.parseColor("#FBFBFB"))
                                    toastView.setBackgroundResource(R.drawable.toast_corner_ok)
                                    toast.setGravity(Gravity.BOTTOM,0,100)
                                    toast.view = toastView
                                    toast.show()
                                    dialog.dismiss()
                                }
                            })
                            hexBtn.setTextColor(resources.getColor(R.color.colorBlack,null))
                            //保存到/移除收藏
                            val isLiked = favorColorId.contains(currentColor.colorInt)
                            val likeBtn = subView.findViewById<Button>(R.id.select_color_like)
                            likeBtn.setBackgroundResource(R.drawable.subview_corner_white)
                            likeBtn.setOnClickListener{
                                // A new ColorBoxDb is made on each press; isLiked decides whether
                                // a favourite is deleted or inserted.
                                val favor = ColorBoxDb(context)
                                val toastTool = ToastHelper(context)
                                val message = if(isLiked){
                                    // Favourites are keyed by colorInt. Removal goes by that id,
                                    // which is the same key the in-memory set holds.
                                    favor.deleteFavor(currentColor.colorInt)
                                    "已从喜欢列表中移除"
                                }else{
                                    // The new favourite carries the int value plus the RGB and hex
                                    // texts; no time is set here.
                                    val newFavor = FavorItem()
                                    newFavor.colorInt = currentColor.colorInt
                                    newFavor.setRgb(currentColor.toRgbCsv())
                                    newFavor.setHex(currentColor.formattedHex())
                                    favor.insertFavor(newFavor)
                                    "已加入喜欢列表"
                                }

                                toastTool.showToast(message,toastTool.normalType)
                                // 重置跟踪参数
                                favorColorId = favor.getFavorColorInts()
                                // 关闭对话框
                                dialog.dismiss()
                            }
                            likeBtn.setTextColor(resources.getColor(R.color.colorBlack,null))
                            // The label, text colour and left icon show what the button will do:
                            // red with the red icon to remove, black to add.
                            val icon = if(isLiked) {
                                likeBtn.text = "  从喜欢列表中移除"
                                likeBtn.setTextColor(resources.getColor(R.color.colorRed,null))
                                R.drawable.ico_subview_like_red
                            } else {
                                likeBtn.text = "  添加到喜欢列表"
                                likeBtn.setTextColor(resources.getColor(R.color.colorBlack,null))
                                R.drawable.ico_subview_like
                            }
                            // getDrawable is called with a null theme, and the icon is placed to
                            // the left of the label.
                            likeBtn.setCompoundDrawablesWithIntrinsicBounds(context!!.resources.getDrawable(icon,null),null,null,null)
                            dialog.show()
                        }
                        // 长按快速复制hex
                        colorSubView.setOnLongClickListener {
                            // 复制hex
                            ClipboardCopier(context!!).copy(currentColor.formattedHex())
                            // Returning true consumes the long press, so the click dialog does not
                            // also open.
                            true
                        }
                        // 给控件加个取色tag
                        colorSubView.tag = "color"
                        // 添加到操作区
                        box.addView(colorSubView)
                    }
                }
            // The count equals the number of filled buckets, so it is at most 64.
            val message = "一共获取到 ${colorMap.size} 个颜色"
            val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
            val toastView = TextView(context)
            toastView.text = message
            toastView.setPadding(50,50,50,50)
            toastView.setTextColor(Color.parseColor("#FBFBFB"))
            toastView.setBackgroundResource(R.drawable.toast_corner_ok)
            toast.setGravity(Gravity.BOTTOM,0,100)
            toast.view = toastView
            toast.show()
        }
    }

    /**
     * Runs in full on every resume: it rebinds the views, reloads the current picture from the
     * share or the cache, rebuilds its colours and resets the image click listener.
     */
    @SuppressLint("Recycle")
    // Runs in onResume, after MainActivity.onResume has put a shared picture into the arguments.
    override fun onResume() {
        super.onResume()
        val quickLog = FileLogger(context)
        // 判断是否有分享
        val thisBundle = arguments
        // The shared URI is removed from the arguments once it has been read. Later onResume calls
        // then fall back to the cached path instead of handling the same share again. storagePart
        // has already written that path to the cache.
        val uriBundle = thisBundle?.getSerializable("uriFromShare")
        // Anything other than a SharedUri with a non-null uri counts as no share, and the
        // arguments are then left untouched.
        val shareUri = if(thisBundle != null && uriBundle != null && uriBundle is SharedUri && uriBundle.uri != null){
            thisBundle.remove("uriFromShare")
            uriBundle.uri
        }else{
            null
        }
        // 取得各个控件
        imageView = rootView!!.findViewById(R.id.imageView)
        box = rootView!!.findViewById(R.id.box)
        val colorsBox = rootView!!.findViewById<LinearLayout>(R.id.colorsBox)
        imageInfo = rootView!!.findViewById(R.id.imageInfo)
        // 显示的图片文件路径
        var picturePath = ""
        if (shareUri != null){
            val sdPath = shareUri.toString() // 直接按照uri转换成字符串
            //对路径进行转义
            val newURL = URLDecoder.decode(sdPath,"UTF-8")
            val newURL2 = newURL.replace("%2F","/",true)
            quickLog.write(quickLog.logLevel,"分享路径：$shareUri","InPictureF")

            //直接进行字符串截取，截取到正确的路径
            val storagePath = if(newURL2.contains("storage",true)){
                storagePart(newURL2)
            }else{
                val columnName = MediaStore.Images.Media.DATA
                val projection = arrayOf(columnName)
                val cursor = context!!.contentResolver.query(shareUri, projection, null, null, null)
                if(cursor != null){
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the DATA
                        // column is absent; the catch below turns that into an empty path.
                        val index2 = cursor.getColumnIndexOrThrow(columnName)
                        // An empty cursor or a null path gives an empty path, like any other.
                        val shareUriPath = if (cursor.moveToFirst()) cursor.getString(index2) else null
                        if(shareUriPath != null && shareUriPath.contains("storage",true)){
                            storagePart(shareUriPath)
                        }else{
                            ""
                        }
                    }catch (e:IllegalArgumentException){
                        quickLog.log(e,"InPictureFragment")
                        ""
                    }finally {
                        // Runs on every exit from the try, including the catch, so the cursor is
                        // always closed once it exists.
                        cursor.close()
                    }
                }else{
                    // 取不到路径时提示
                    val message = "无法取到图片路径！"
                    val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                    val toastView = TextView(context)
                    toastView.text = message
                    toastView.setPadding(50,50,50,50)
                    toastView.setTextColor(Color.parseColor("#FBFBFB"))
                    toastView.setBackgroundResource(R.drawable.toast_corner_warning)
                    toast.setGravity(Gravity.BOTTOM,0,100)
                    toast.view = toastView
                    toast.show()
                    ""
                }
            }

            quickLog.write(quickLog.logLevel,"实际分享路径：$storagePath","InPictureF")

            // An empty path skips loading below, so whatever colours were shown before stay on
            // screen.
            picturePath = storagePath
        }else{
            // With no share, the last saved path is shown again. onActivityResult only writes this
            // cache, so a freshly picked image appears when onResume reads it here.
            val cacheUri = BootCache.getInstance().filePath
            if(cacheUri.isEmpty()){
                // 文件路径为空，什么都不用做
                picturePath = ""
            }else{
                quickLog.write(quickLog.logLevel,"从缓存中取得路径：$cacheUri","InPictureF")
                picturePath = cacheUri
            }
        }
        if(picturePath.isNotEmpty()){
            // The name shown under the size is the text after the last slash, or the whole path
            // when it has no slash.
            val pathList = picturePath.split("/")
            val picName = if(pathList.isNotEmpty()){
                pathList.last()
            }else{
                ""
            }
            var input:FileInputStream? = null
            val file = File(picturePath)
            // A missing file still reaches showPicture, with a null stream; showPicture then
            // returns at once, so only this warning appears.
            if (!file.exists()){
                val message = "无法获取到图片。"
                val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                val toastView = TextView(context)
                toastView.text = message
                toastView.setPadding(50,50,50,50)
                toastView.setTextColor(Color.parseColor("#FBFBFB"))
                toastView.setBackgroundResource(R.drawable.toast_corner_warning)
                toast.setGravity(Gravity.BOTTOM,0,100)
                toast.view = toastView
                toast.show()
            }else{
                input = FileInputStream(file)
            }
            showPicture(box, imageView, input, picName)
            // Closed after showPicture has read the stream; when the file was missing there is
            // nothing to close.
            input?.close()
        }
        // 点击图片时进行权限判断：无权限则说明并申请，有权限则进入相册选择图片
        imageView!!.setOnClickListener {
            if(ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                val message = "将要从您手机相册中选取一张图片，为此需要您授予“读取设备上的照片及文件”权限。\n" +
                        "不授权也不会影响其它功能，只是“图片取色”将无法使用。\n\n" +
                        "授权后您也可以随时取消该权限。取消方法如下(以小米手机MIUI11.0.5为例)：\n\n" +
                        "1、进入系统设置->应用设置->应用管理；\n" +
                        "2、在应用列表中选择“${context!!.resources.getString(R.string.app_name)}”并点按进入；\n" +
                        "3、点按“权限管理”，之后关闭“读写手机存储”即可。\n\n" +
                        "关闭权限后如果想再次使用“图片取色”功能，需要您重新授权。"
                val dialogContext = context!!
                // Handed to OkClickListener together with the dialog for the OK button; the
                // outcome of the request arrives in onRequestPermissionsResult under
                // permissionRequestCode.
                val requestListener = View.OnClickListener {
                    val permissionArr = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    requestPermissions(permissionArr,permissionRequestCode)
                }
                // 权限说明对话框
                val subView = LayoutInflater.from(dialogContext).inflate(R.layout.long_text_subview, null)
                subView.setBackgroundResource(R.drawable.subview_corner_white)
                val builder = AlertDialog.Builder(dialogContext)
                builder.setView(subView)
                val dialog = builder.create()
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                // The dialog ignores back and outside taps, and its close view is hidden, which
                // leaves the OK button as its only control.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                val titleView = subView.findViewById<TextView>(R.id.long_text_title)
                titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                titleView.text = "权限申请"
                subView.findViewById<TextView>(R.id.long_text_close).visibility = View.GONE
                val splitLine = subView.findViewById<View>(R.id.split_line)
                splitLine.setBackgroundColor(dialogContext.resources.getColor(R.color.solorSplitLine,null))
                val scrollView = subView.findViewById<ScrollView>(R.id.long_text_scrollview)
                // 内容区域高度为屏幕高度的一半
                val scrollHeight = dialogContext.resources.displayMetrics.heightPixels / 2
                scrollView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollHeight)
                scrollView.setPadding(0,0,0,0)
                subView.findViewById<TextView>(R.id.long_text_content).text = message
                val okBtn = subView.findViewById<Button>(R.id.long_text_ok)
                okBtn.setBackgroundResource(R.drawable.btn_dialog_normal)
                okBtn.setOnClickListener(OkClickListener(requestListener, dialog))
                okBtn.text = "知道了"
                okBtn.setTextColor(Color.parseColor("#FFFFFF"))
                dialog.show()
            }else{
                // 进入图库获取照片
                val intent = Intent(Intent.ACTION_PICK)
                // Picks from external images; the chosen URI comes back through onActivityResult
                // under pickRequestCode.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, pickRequestCode)
            }
        }
    }

    /**
     * Turns the picked URI into a file path and saves it to BootCache without showing the picture;
     * only the pick request with a non-null intent is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val quickLog = FileLogger(context)
        if (requestCode == pickRequestCode && data != null){
            // 选择了图片，那么对结果进行处理
            data.data?.let {

                // 取到文件路径
                val filePath = it.path
                quickLog.write(quickLog.logLevel,"原始路径 = $filePath","InPictureF")
                // A non-empty URI path goes one of two ways. Media-store URIs are resolved through
                // the DATA column. Other paths have every "/raw/" removed, case-sensitively, so
                // /raw//storage/emulated/0/a.png becomes /storage/emulated/0/a.png.
                if(filePath != null && filePath != ""){
                    // 如果是媒体库的URI，则查询真实文件路径
                    if(filePath.contains("external/images/media",true)){
                        var cursor: Cursor? = null
                        try {
                            val contentResolver = context!!.contentResolver
                            val projection = arrayOf(MediaStore.Images.Media.DATA)
                            cursor = contentResolver.query(it, projection, null, null, null)
                            if (cursor != null) {
                                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                                cursor.moveToFirst()
                                // An empty result or a null path throws, and is reported below.
                                val trueFilePath = cursor.getString(columnIndex)!!
                                // 写入缓存
                                BootCache.getInstance().saveFilePath(trueFilePath)
                                quickLog.write(quickLog.logLevel,"URI转化路径 = $trueFilePath","InPictureF")
                            }
                        } catch (e: Exception) {
                            // Any failure here, including a missing column or a null path, ends
                            // with a warning and no cache write.
                            e.printStackTrace()
                            val toastTool = ToastHelper(context)
                            toastTool.showToast("无法取到图片路径！", toastTool.warningType)
                        } finally {
                            // 关闭资源
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }else{
                        // 否则直接过滤路径
                        val trueFilePath = filePath.replace("/raw/","",false)
                        // 写入缓存
                        BootCache.getInstance().saveFilePath(trueFilePath)
                        quickLog.write(quickLog.logLevel,"过滤后的路径 = $trueFilePath","InPictureF")
                    }
                }else{
                    // A URI with an empty or null path only shows a warning, and the cache keeps
                    // its earlier path.
                    val message = "路径错误！"
                    val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                    val toastView = TextView(context)
                    toastView.text = message
                    toastView.setPadding(50,50,50,50)
                    toastView.setTextColor(Color.parseColor("#FBFBFB"))
                    toastView.setBackgroundResource(R.drawable.toast_corner_warning)
                    toast.setGravity(Gravity.BOTTOM,0,100)
                    toast.view = toastView
                    toast.show()
                }
            }
        }
    }

    /**
     * Handles only permissionRequestCode. A grant opens the gallery exactly as the image click
     * does. A denial, or an empty result array as a cancelled request can give, shows a warning
     * instead.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == permissionRequestCode){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // 进入相册
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, pickRequestCode)
            }else{
                val warningMessage = "‘巧妇难为无米之炊’，该功能只有得到您的权限许可后才可以使用。"
                val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                val toastView = TextView(context)
                toastView.text = warningMessage
                toastView.setPadding(50,50,50,50)
                toastView.setTextColor(Color.parseColor("#FBFBFB"))
                toastView.setBackgroundResource(R.drawable.toast_corner_warning)
                toast.setGravity(Gravity.BOTTOM,0,100)
                toast.view = toastView
                toast.show()
            }
        }
    }

    /**
     * 添加颜色到map中，每个区块只添加一次
     * */
    fun addColor(color: ColorModel, i: Int){
        // The first colour given for a bucket wins, and later ones are dropped. The index must lie
        // within colorFlags, which the values 0 to 63 from showPicture always do.
        if(colorFlags[i] == 0){
            this.colorMap[i] = color
            colorFlags[i] = 1
        }
    }

    fun storagePart(shareUriPath:String):String{
        val storagePos = shareUriPath.indexOf("storage",0,true)
        return if(storagePos > 0){
            val storagePath = shareUriPath.substring(storagePos,shareUriPath.length)
            BootCache.getInstance().saveFilePath(storagePath)
            storagePath
        }else{
            ""
        }
    }

}
