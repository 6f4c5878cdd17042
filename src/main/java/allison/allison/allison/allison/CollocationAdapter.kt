/*
 * Binds a list of saved colour collocations to list rows, each with a bordered title and up to
 * four colour blocks, and handles taps on those rows. A tap opens a details dialog with one tab
 * per colour plus edit, share, copy and delete buttons. Each button uses a small listener class
 * that reaches back into the adapter's context and collocations list by position at click time. A
 * long press copies the text summary straight to the clipboard. Delete runs raw SQL on the
 * database file, then posts a message to a main-thread handler that reloads the whole list from
 * ColorBoxDb and redraws it.
 */
package allison.allison.allison.allison

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import mfu.faluo.colorbox.EditCollocationActivity
import mfu.faluo.colorbox.R

import allison.allison.allison.smartphone.DialogHelper

import androidx.appcompat.app.AlertDialog

import app.colorbox.main.db.ColorBoxDb
import app.colorbox.main.db.bean.Collocation
import app.colorbox.main.db.bean.ColorEntry

import palette.ui.listener.util.ClipboardCopier
import palette.ui.listener.util.ColorModel

/**
 * The adapter is also its own item click and long-click listener, so the list view must register
 * it for all three roles. The list starts empty, so getCount is 0 until collocations is assigned
 * or the handler reloads it.
 */
class CollocationAdapter(private val context: Context) : BaseAdapter(),
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set when a details dialog opens and cleared only by that dialog's dismiss listener, so a
     * second tap while a dialog is up is ignored.
     */
    private var dialogShowing: Boolean = false
    /**
     * Public and replaced wholesale on reload, so a reference kept from before a reload stops
     * tracking the adapter. The listeners below index into whatever list is current when they are
     * clicked.
     */
    var collocations: ArrayList<Collocation> = ArrayList()
    /**
     * Runs on the main thread: "list has changed" (what = 1) reloads the collocations and redraws.
     */
    private var uiHandler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == 1) {
            // The reload replaces the list instead of removing one entry, so positions line up
            // again with the database's order after a delete.
            collocations = ColorBoxDb(context).getAllCollocations()
            notifyDataSetChanged()
        }
        // Returns true, marking every message as handled, including any whose what is not 1.
        true
    }

    /**
     * Mode 0 (edit) expects owner to be the adapter and target an AlertDialog. Mode 1 (share)
     * expects target to be an ArrayList<ColorEntry>. Any other mode throws.
     */
    class ActionClickListener(private val mode: Int, private val position: Int, private val owner: Any, private val target: Any):
        View.OnClickListener {

        override fun onClick(v: View?) {
            when (mode) {
                // 0 编辑 1 分享
                0 -> {
                    // Edit mode passes the collocation's id under the extra key COLOR_BOX_TO_MDF,
                    // then closes the details dialog.
                    val adapter = owner as CollocationAdapter
                    val intent = Intent(adapter.context, EditCollocationActivity::class.java)
                    intent.putExtra("COLOR_BOX_TO_MDF", adapter.collocations[position].id)
                    adapter.context.startActivity(intent)
                    (target as AlertDialog).dismiss()
                }
                1 -> {
                    val adapter = owner as CollocationAdapter
                    // Share text is a header line with the scheme name, then one line per colour
                    // (RGB CSV, six spaces, formatted hex), a blank line, and a footer with the
                    // app name.
                    val colors = target as ArrayList<ColorEntry>
                    val colorClipboardBuilder: StringBuilder = StringBuilder()
                    colorClipboardBuilder.append("配色方案：" + adapter.collocations[position].name)
                    colorClipboardBuilder.append("\n")
                    for (colorItem in colors) {
                        val color = ColorModel(colorItem.hex)
                        colorClipboardBuilder.append(color.toRgbCsv()).append("      ").append(color.formattedHex())
                            .append("\n")
                    }
                    colorClipboardBuilder.append("\n")
                    colorClipboardBuilder.append("——来自 " + adapter.context.resources.getString(R.string.app_name) + " 颜色分享")
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, colorClipboardBuilder.toString())
                    val shareActivityTitle = "分享配色方案"
                    // The chooser lets the user pick the receiving app. Unlike edit mode, share
                    // mode leaves the details dialog open.
                    adapter.context.startActivity(Intent.createChooser(shareIntent, shareActivityTitle))
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Closes the details dialog and does nothing else.
     */
    class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Copies one colour's formatted hex through ClipboardCopier. The colour is fixed when the tab
     * is built.
     */
    class CopyClickListener(private val clipboard: ClipboardCopier, private val value: ColorModel) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            clipboard.copy(value.formattedHex())
        }
    }

    /**
     * Delete takes two steps. This click only opens a confirmation through DialogHelper. The
     * nested confirm listener reads the adapter, position and dialog through this listener's
     * fields.
     */
    class DeleteClickListener(private val adapter: CollocationAdapter, private val position: Int, private val dialog: AlertDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val confirmDialog = DialogHelper(adapter.context)
            confirmDialog.showDialog("删除配色方案", "确定删除配色方案 " + adapter.collocations[position].name + " 吗？",
                "删除", DeleteConfirmListener(this), "不删除")
        }

        class DeleteConfirmListener(private val clickListener: DeleteClickListener) : View.OnClickListener {
            override fun onClick(v: View?) {
                // The id is read by position when confirm is pressed, not when the details dialog
                // opened.
                val db = ColorBoxDb(clickListener.adapter.context)
                val collocationId = clickListener.adapter.collocations[clickListener.position].id
                // An id of 0 or less skips the SQL, but the reload message, the tip and the
                // dismiss below still run.
                if (collocationId > 0) {
                    // The SQL uses the id from the row returned by getCollocation, not
                    // collocationId directly.
                    val collocation = db.getCollocation(collocationId)
                    // The database file is opened directly by path under the directory reported by
                    // ColorBoxDb, not through that class's own methods.
                    val dbFilePath = db.dbDir + "/colorbox.db"
                    val database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null)
                    // Colour rows go before the collocation row, so no colour row is left pointing
                    // at a removed collocation. The id is joined into the SQL text as a number.
                    database.execSQL(
                        "DELETE FROM colorbox_collocation_colors WHERE collocation_id=" + collocation.id
                    )
                    database.execSQL(
                        "DELETE FROM colorbox_collocation WHERE collocation_id=" + collocation.id
                    )
                    database.close()
                }
                // Tells the handler that the list has changed
                val updateListMessage: Message = Message.obtain()
                updateListMessage.what = 1
                clickListener.adapter.uiHandler.sendMessage(updateListMessage)

                // Because the reload is queued, collocations still holds the old list here, so
                // this position still names the deleted scheme. A synchronous reload would make it
                // name the next entry or go out of range.
                showTip(clickListener.adapter.context, "方案 " + clickListener.adapter.collocations[clickListener.position].name + " 已删除")
                // Dismissing fires the details dialog's dismiss listener, which clears
                // dialogShowing.
                clickListener.dialog.dismiss()
            }
        }
    }


    /**
     * Rows are recycled: a new row is inflated only when baseView is null, and its ViewHolder
     * travels in the view's tag.
     */
    override fun getView(position: Int, baseView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (null == baseView) {
            view = View.inflate(context, R.layout.color_list_adapter, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = baseView.tag as ViewHolder
            view = baseView
        }
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Blocks fill half the screen less a 40 dp allowance. If dpToPx(context, 40) returns 120
        // on a 1080-pixel screen, itemWidth is 480 and each of the four blocks is 120.
        val itemWidth = (screenWidth - ClipboardCopier.dpToPx(context, 40)) / 2

        // Colours 0 and 1 are read without a size check, so each collocation needs at least two.
        // The third and fourth fall back to white.
        val colors = collocations[position].colors
        val titleBg = GradientDrawable()
        titleBg.setColor(Color.rgb(255, 255, 255))
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // left corners are rounded and the right edge stays square.
        titleBg.cornerRadii = floatArrayOf(
            ClipboardCopier.dpToPx(context, 10).toFloat(),
            ClipboardCopier.dpToPx(context, 10).toFloat(),
            0F, 0F, 0F, 0F,
            ClipboardCopier.dpToPx(context, 10).toFloat(),
            ClipboardCopier.dpToPx(context, 10).toFloat())
        val mainColor = ColorModel(colors[0].hex)
        // A 2-pixel border in the first colour.
        titleBg.setStroke(2, Color.rgb(mainColor.red, mainColor.green, mainColor.blue))
        holder.titleLayout.background = titleBg
        holder.titleView.text = collocations[position].name

        // One LayoutParams object is shared by all four blocks, so they always have the same
        // width.
        val colorItemParam = LinearLayout.LayoutParams(itemWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT)
        holder.color_1View.layoutParams = colorItemParam
        holder.color_1View.setBackgroundColor(Color.rgb(mainColor.red, mainColor.green, mainColor.blue))
        holder.color_2View.layoutParams = colorItemParam
        val color02 = ColorModel(colors[1].hex)
        holder.color_2View.setBackgroundColor(Color.rgb(color02.red, color02.green, color02.blue))
        holder.color_3View.layoutParams = colorItemParam
        if (colors.size > 2) {
            val color03 = ColorModel(colors[2].hex)
            holder.color_3View.setBackgroundColor(Color.rgb(color03.red, color03.green, color03.blue))
        } else {
            // The white branch also clears a colour left from a recycled row's earlier binding.
            holder.color_3View.setBackgroundColor(Color.rgb(255, 255, 255))
        }
        holder.color_4View.layoutParams = colorItemParam
        // The corner resource is set again on every bind, and the cast below needs that resource
        // to be a shape drawable. mutate() gives this view its own copy of the shape's colour.
        holder.color_4View.setBackgroundResource(R.drawable.color_block_right_corner)
        val deputyColorBg = holder.color_4View.background.mutate() as GradientDrawable
        if (colors.size > 3) {
            val color04 = ColorModel(colors[3].hex)
            deputyColorBg.setColor(Color.rgb(color04.red, color04.green, color04.blue))
        } else {
            deputyColorBg.setColor(Color.rgb(255, 255, 255))
        }

        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Repeated taps while the dialog is open are dropped.
        if (dialogShowing) {
            return
        }
        dialogShowing = true

        val colorBoxSubView =
            LayoutInflater.from(context).inflate(R.layout.color_details_subview, null)
        colorBoxSubView.setBackgroundResource(R.drawable.subview_corner_white)
        val builder = AlertDialog.Builder(context)
        builder.setView(colorBoxSubView)
        val dialog = builder.create()
        // create() has attached a window, so window is non-null here. A transparent window lets
        // the subview's rounded background show at its corners.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setWindowAnimations(R.style.popDialogAnime)

        val titleView: TextView =
            colorBoxSubView.findViewById(R.id.color_details_title)
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        titleView.setTextColor(context.resources.getColor(R.color.colorBlack, null))
        titleView.text = collocations[position].name
        val closeView: TextView =
            colorBoxSubView.findViewById(R.id.color_details_close)
        closeView.setTextColor(context.resources.getColor(R.color.colorBlack, null))
        closeView.setOnClickListener(DismissClickListener(dialog))
        val splitLine = colorBoxSubView.findViewById<View>(R.id.split_line)
        splitLine.setBackgroundColor(context.resources.getColor(R.color.solorSplitLine, null))
        val splitLine2 = colorBoxSubView.findViewById<View>(R.id.split_line2)
        splitLine2.setBackgroundColor(context.resources.getColor(R.color.solorSplitLine, null))

        val colors = collocations[position].colors
        val colorsView =
            colorBoxSubView.findViewById<LinearLayout>(R.id.color_details_LR)
        val clipboard = ClipboardCopier(context)
        // One tab per colour, all sharing a single ClipboardCopier. Tapping a tab copies that
        // colour's hex.
        for (colorItem in colors) {
            val colorTabView = TextView(context)
            val colorValue = ColorModel(colorItem.hex)
            colorTabView.text = colorValue.toRgbCsv() + "   " + colorValue.formattedHex()
            // Light colors get text #333333, and all others get #FBFBFB.
            val textColor = if (colorValue.isLight()) "#333333" else "#FBFBFB"
            colorTabView.setTextColor(Color.parseColor(textColor))
            colorTabView.setBackgroundResource(R.drawable.color_tab_corner)
            val colorTabBg = colorTabView.background.mutate() as GradientDrawable
            colorTabBg.setColor(Color.rgb(colorValue.red, colorValue.green, colorValue.blue))
            val tabParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // dp values converted to pixels
            val density = context.resources.displayMetrics.density
            // Manual dp-to-pixel conversion with rounding. At density 2.75, 20 dp gives 55.5 and
            // becomes 55, and 10 dp gives 28.
            val tabMarginWide = (20 * density + 0.5F).toInt()
            val tabMargin = (10 * density + 0.5F).toInt()
            tabParam.setMargins(tabMarginWide, tabMargin, tabMarginWide, tabMargin)
            colorTabView.layoutParams = tabParam
            // Padding uses the wide 20 dp value on all four sides.
            colorTabView.setPadding(tabMarginWide, tabMarginWide, tabMarginWide, tabMarginWide)
            colorTabView.setOnClickListener(CopyClickListener(clipboard, colorValue))
            colorsView.addView(colorTabView)
        }
        val editView = colorBoxSubView.findViewById<Button>(R.id.color_details_edit)
        // Edit mode receives the dialog as its target so it can dismiss it after starting the
        // editor.
        editView.setOnClickListener(ActionClickListener(0, position, this, dialog))
        val shareView = colorBoxSubView.findViewById<Button>(R.id.color_details_share)
        shareView.setBackgroundResource(R.drawable.subview_corner_white)
        // Share captures this collocation's colour list now, but it still reads the name by
        // position at click time.
        shareView.setOnClickListener(ActionClickListener(1, position, this, colors))
        val copyToView = colorBoxSubView.findViewById<Button>(R.id.color_details_copy)
        // Copy builds the same text as share, without the blank line and footer, then shows a tip
        // and closes the dialog.
        copyToView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val clip =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val colorClipboardBuilder = StringBuilder()
                colorClipboardBuilder.append("配色方案：" + collocations[position].name)
                colorClipboardBuilder.append("\n")
                for (colorItem in colors) {
                    val color = ColorModel(colorItem.hex)
                    colorClipboardBuilder.append(color.toRgbCsv()).append("      ")
                        .append(color.formattedHex())
                        .append("\n")
                }
                val clipData =
                    ClipData.newPlainText(null, colorClipboardBuilder.toString())
                clip.setPrimaryClip(clipData)
                showTip(context, "方案 " + collocations[position].name + " 已复制")
                dialog.dismiss()
            }
        })
        val deleteView: Button =
            colorBoxSubView.findViewById(R.id.color_details_delete)
        deleteView.setOnClickListener(DeleteClickListener(this, position, dialog))
        // Every dismissal resets the guard, whether by close, edit, copy, delete or the back key.
        dialog.setOnDismissListener { dialogShowing = false }
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        val colors = collocations[position].colors

        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val colorClipboardBuilder = StringBuilder()
        colorClipboardBuilder.append("配色方案：" + collocations[position].name)
        colorClipboardBuilder.append("\n")
        for (colorItem in colors) {
            val color = ColorModel(colorItem.hex)
            // Same line format as the dialog's copy button: RGB CSV, six spaces, formatted hex.
            colorClipboardBuilder.append(color.toRgbCsv()).append("      ").append(color.formattedHex()).append("\n")
        }
        val clipData =
            ClipData.newPlainText(null, colorClipboardBuilder.toString())
        clip.setPrimaryClip(clipData)
        showTip(context, "方案 " + collocations[position].name + " 已复制")
        return true
    }

    override fun getCount(): Int {
        return collocations.size
    }

    override fun getItem(position: Int): Any {
        return collocations[position]
    }

    /**
     * The id is just the position, not the collocation's database id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up the row's views once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder(var view: View) {
        var titleLayout: LinearLayout = view.findViewById(R.id.ln_colors_title)
        var titleView: TextView = view.findViewById(R.id.color_list_title)
        var color_1View: TextView = view.findViewById(R.id.color_1)
        var color_2View: TextView = view.findViewById(R.id.color_2)
        var color_3View: TextView = view.findViewById(R.id.color_3)
        var color_4View: TextView = view.findViewById(R.id.color_4)
    }

    companion object {
        // Shows the tip as a rounded toast above the bottom edge
        private fun showTip(context: Context, tip: String) {
            // The toast starts with empty text and a custom TextView replaces its view. It sits
            // 100 pixels above the bottom, with 50 pixels of padding.
            val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
            val tipView = TextView(context)
            tipView.text = tip
            tipView.setPadding(50, 50, 50, 50)
            tipView.setTextColor(Color.parseColor("#FBFBFB"))
            tipView.setBackgroundResource(R.drawable.toast_corner_ok)
            toast.setGravity(Gravity.BOTTOM, 0, 100)
            toast.view = tipView
            toast.show()
        }
    }
}
