/*
 * Drives the colours and likes tabs of MainActivity, and the add and edit screens, through their
 * views under Robolectric, and checks both the database and what is shown. Helpers build state as
 * a user would: like() stores favourites, pick() chooses one through the picker, and saved() fills
 * and saves the add screen, while grid(), item() and details() reach the collocation list and its
 * details dialog. Toasts, view texts and the clipboard are read through helpers shared with
 * MenuScreensTest.
 */
package mfu.faluo.colorbox;

import static mfu.faluo.colorbox.MenuScreensTest.clipboard;
import static mfu.faluo.colorbox.MenuScreensTest.text;
import static mfu.faluo.colorbox.MenuScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.colorbox.main.db.ColorBoxDb;
import app.colorbox.main.db.bean.Collocation;
import app.colorbox.main.db.bean.FavorItem;
import app.colorbox.main.listener.ScrollFabListener;
import mfu.faluo.colorbox.ui.colors.ColorsFragment;
import mfu.faluo.colorbox.ui.like.LikeFragment;

/** The colours (collocations) and likes tabs, and adding, editing, sharing and deleting a collocation. */
@RunWith(RobolectricTestRunner.class)
public class CollocationsTest {

    /**
     * Opened on the same application context the screens run in, so rows stored here show on
     * screen.
     */
    private final ColorBoxDb db = new ColorBoxDb(RuntimeEnvironment.getApplication());

    /**
     * Inserts in argument order, so the last colour given is the newest and sits at index 0 in the
     * picker.
     */
    private void like(int... colors) {
        for (int color : colors) {
            FavorItem favor = new FavorItem();
            favor.colorInt = color;
            db.insertFavor(favor);
        }
    }

    /** Opens the picker from a colour view and picks the favourite at index; the newest is 0. */
    private static void pick(TextView colorView, int index) {
        colorView.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's swatches are the children of the single child of its scroll view, in the
        // picker's order.
        ViewGroup flow = (ViewGroup) ((ScrollView) picker.findViewById(R.id.color_main_scrollview)).getChildAt(0);
        flow.getChildAt(index).performClick();
        // Choosing a swatch closes the picker, which callers rely on before the next pick.
        assertFalse(picker.isShowing());
    }

    private static GridView grid(MainActivity activity) {
        return ((ColorsFragment) MainActivityTest.showTab(activity, R.id.navigation_colors))
                .requireView().findViewById(R.id.collocation_grid);
    }

    private static View item(GridView grid, int position) {
        // Asks the adapter for a fresh view of the position instead of reading the grid's
        // children.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static Dialog details(GridView grid, int position) {
        // Runs pending main-thread work first, so the grid reflects the latest data before the
        // click.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(item(grid, position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private Collocation saved(String name, int... colors) {
        AddCollocationActivity add = Robolectric.buildActivity(AddCollocationActivity.class).setup().get();
        int[] views = {R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4};
        // Each value in colors is a favourite index, put into the slot of the same position:
        // saved("Duo", 0, 1) puts the newest favourite in slot 1 and the next one in slot 2.
        for (int i = 0; i < colors.length; i++) {
            pick(add.findViewById(views[i]), colors[i]);
        }
        ((TextView) add.findViewById(R.id.collocation_title)).setText(name);
        add.findViewById(R.id.btnSaveCollocationColor).performClick();
        // get(0) is the saved collocation only because each test saves a single one.
        return db.getAllCollocations().get(0);
    }

    @Test
    public void addingACollocationFollowsItsRulesAndListsIt() {
        MainActivity activity = MainActivityTest.launch();
        // The button is found through the root view because it lives in the fragment's layout, not
        // inside the grid.
        grid(activity).getRootView().findViewById(R.id.fab_add_collocation).performClick();
        // The add screen is built from the intent the button started, so it runs as the app would
        // start it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        AddCollocationActivity add = (AddCollocationActivity) Robolectric
                .buildActivity(AddCollocationActivity.class, started).setup().get();

        // With no favourites yet, a tap still opens the picker, but it toasts that the likes list
        // has no colours.
        add.findViewById(R.id.color_1).performClick();
        assertEquals("“喜欢列表”中没有颜色！", toast());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.dismiss();

        like(Color.rgb(0xCC, 0x00, 0x00), Color.rgb(0x33, 0x66, 0x99));
        // Index 0 is #336699, the later of the two likes.
        pick(add.getColorView1(), 0);
        assertEquals("051,102,153   #336699", add.getColorView1().getText().toString());
        // One colour is too few, so saving only shows a toast.
        add.findViewById(R.id.btnSaveCollocationColor).performClick();
        assertEquals("请至少添加2个颜色", toast());
        // Index 1 is #CC0000; leaving slot 2 empty checks that gaps between slots are allowed.
        pick(add.getColorView3(), 1);
        ((TextView) add.findViewById(R.id.collocation_title)).setText(" \t ");
        // The title is all whitespace, which strips to empty, so nothing is saved.
        add.findViewById(R.id.btnSaveCollocationColor).performClick();
        assertEquals("请输入配色方案标题", toast());
        assertTrue(db.getAllCollocations().isEmpty());

        ((TextView) add.findViewById(R.id.collocation_title)).setText("Sea and sun");
        add.findViewById(R.id.btnSaveCollocationColor).performClick();
        assertEquals("方案已保存", toast());
        // After a save, the add screen resets its slot text and title for another collocation.
        assertEquals("单击选择颜色", add.getColorView1().getText().toString());
        assertEquals("", ((TextView) add.findViewById(R.id.collocation_title)).getText().toString());

        GridView grid = grid(activity);
        assertEquals(1, grid.getCount());
        View item = item(grid, 0);
        // The spaces were stripped from the title on save.
        assertEquals("Seaandsun", text(item, R.id.color_list_title));
        LinearLayout colors = details(grid, 0).findViewById(R.id.color_details_LR);
        // Saved #336699 reads back as itself, not with an alpha byte in front.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < colors.getChildCount(); i++) {
            shown.add(((TextView) colors.getChildAt(i)).getText().toString());
        }
        assertTrue(shown.contains("051,102,153   #336699"));
        assertTrue(shown.contains("204,000,000   #CC0000"));
    }

    /** MainActivity on the colours tab, listing "Duo" of #336699 and #CC0000. */
    private MainActivity listingDuo() {
        like(Color.rgb(0xCC, 0x00, 0x00), Color.rgb(0x33, 0x66, 0x99));
        // Favourite 0 is #336699 and favourite 1 is #CC0000, so slots 1 and 2 hold them in that
        // order.
        saved("Duo", 0, 1);
        return MainActivityTest.launch();
    }

    @Test
    public void detailsCopyAndShareTheCollocation() {
        MainActivity activity = listingDuo();
        GridView grid = grid(activity);
        // The colours come back in the order of their slots: #336699 was picked first.
        String copy = "配色方案：Duo\n051,102,153      #336699\n204,000,000      #CC0000\n";

        Dialog dialog = details(grid, 0);
        assertEquals("Duo", text(dialog, R.id.color_details_title));
        // Child 1 of the details row is #CC0000, the second saved colour.
        TextView tab = (TextView) ((LinearLayout) dialog.findViewById(R.id.color_details_LR)).getChildAt(1);
        // A dark colour gets the light text.
        assertEquals(Color.parseColor("#FBFBFB"), tab.getCurrentTextColor());
        // Tapping a single colour copies just its hex.
        tab.performClick();
        assertEquals("#CC0000", clipboard());
        dialog.findViewById(R.id.color_details_share).performClick();
        // Sharing starts a chooser that wraps the ACTION_SEND intent; its text is the copy text
        // plus a signature line.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(copy + "\n——来自 颜色工具 颜色分享", share.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.color_details_copy).performClick();
        assertEquals(copy, clipboard());
        assertEquals("方案 Duo 已复制", toast());
        assertFalse(dialog.isShowing());

        // The clipboard is emptied, so the long click below must copy the text itself.
        clipboardClear();
        // Calls the grid's own long-click listener directly.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item(grid, 0), 0, 0);
        assertEquals(copy, clipboard());
    }

    private static void clipboardClear() {
        RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager.class)
                .setPrimaryClip(android.content.ClipData.newPlainText(null, ""));
    }

    @Test
    public void editingUpdatesTheCollocation() {
        // Newest first in the picker: #FFCC00 is 0, #336699 is 1 and #CC0000 is 2.
        like(Color.rgb(0xCC, 0x00, 0x00), Color.rgb(0x33, 0x66, 0x99), Color.rgb(0xFF, 0xCC, 0x00));
        // So slot 1 holds #336699 and slot 2 holds #CC0000.
        Collocation collocation = saved("Trio", 1, 2);
        MainActivity activity = MainActivityTest.launch();
        GridView grid = grid(activity);
        details(grid, 0).findViewById(R.id.color_details_edit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The edit button passes the collocation's id under the key the edit screen reads.
        assertEquals(collocation.id, started.getIntExtra("COLOR_BOX_TO_MDF", 0));
        EditCollocationActivity edit = Robolectric.buildActivity(EditCollocationActivity.class, started).setup().get();
        assertEquals("Trio", ((TextView) edit.findViewById(R.id.collocation_title)).getText().toString());
        // The edit screen separates the values with two spaces, not the three used on the other
        // screens.
        assertEquals("051,102,153  #336699", edit.colorView1().getText().toString());
        assertEquals("204,000,000  #CC0000", edit.colorView2().getText().toString());
        // The empty slots are white, not the last colour painted on the shared shape.
        assertEquals(Color.WHITE, ((GradientDrawable) edit.colorView4().getBackground()).getColor().getDefaultColor());

        // Replaces slot 1 with #FFCC00, while slot 2 keeps its loaded colour.
        pick(edit.colorView1(), 0);
        assertEquals("255,204,000  #FFCC00", edit.colorView1().getText().toString());
        ((TextView) edit.findViewById(R.id.collocation_title)).setText("");
        // An empty title is refused even when there are enough colours.
        edit.findViewById(R.id.btnSaveCollocationColor).performClick();
        assertEquals("请输入配色方案标题", toast());
        ((TextView) edit.findViewById(R.id.collocation_title)).setText("Warm");
        edit.findViewById(R.id.btnSaveCollocationColor).performClick();
        assertEquals("方案已保存", toast());
        // A successful save finishes the edit screen.
        assertTrue(edit.isFinishing());

        Collocation updated = db.getCollocation(collocation.id);
        assertEquals("Warm", updated.name);
        assertEquals(2, updated.colors.size());
        // Two colours remain and slot order holds, with the hex stored without the # and without
        // an alpha byte.
        assertEquals("FFCC00", updated.colors.get(0).hex);
        ShadowLooper.idleMainLooper();
        // The grid is fetched again through the tab and shows the new name.
        assertEquals("Warm", text(item(grid(activity), 0), R.id.color_list_title));
    }

    @Test
    public void deletingNeedsTheConfirmAndLeavesTheList() {
        GridView grid = grid(listingDuo());
        Dialog dialog = details(grid, 0);
        // Cancel runs first and must leave the collocation in place, which is checked at the top
        // of the next pass; OK then deletes it.
        for (int button : new int[] {R.id.comfirm_cancel, R.id.comfirm_ok}) {
            assertEquals(1, db.getAllCollocations().size());
            dialog.findViewById(R.id.color_details_delete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("删除配色方案", text(confirm, R.id.perm_title));
            confirm.findViewById(button).performClick();
        }
        assertEquals("方案 Duo 已删除", toast());
        assertFalse(dialog.isShowing());
        assertTrue(db.getAllCollocations().isEmpty());
        // The collocation's colour rows go too; id 1 is taken to be the one saved in this fresh
        // database.
        assertTrue(db.getColors(1).isEmpty());
        ShadowLooper.idleMainLooper();
        // Runs pending work before counting, so the grid reflects the deletion.
        assertEquals(0, grid.getCount());
    }

    @Test
    public void theAddButtonHidesWhenTheListIsDraggedBackAndShowsWhenDraggedOn() {
        GridView grid = grid(MainActivityTest.launch());
        FloatingActionButton fab = grid.getRootView().findViewById(R.id.fab_add_collocation);
        // A listener of its own over the same button, fed scroll events by hand instead of real
        // drags.
        ScrollFabListener listener = new ScrollFabListener(grid.getContext(), fab);
        // Each pair is a first visible item and the visibility expected after it: 5 shows the
        // button, going back to 2 hides it, and moving on to 3 shows it again.
        int[][] drags = {{5, View.VISIBLE}, {2, View.GONE}, {3, View.VISIBLE}};
        for (int[] drag : drags) {
            listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            // The last two arguments say 4 items are visible out of 20.
            listener.onScroll(grid, drag[0], 4, 20);
            ShadowLooper.idleMainLooper();
            assertEquals(drag[1], fab.getVisibility());
        }
        // A fling decides nothing, though the list went back.
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScroll(grid, 0, 4, 20);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void theLikesTabListsTheFavouritesNewestFirst() {
        // #FFFFCC is liked last, so it is the first strip.
        like(Color.rgb(0xCC, 0x00, 0x00), Color.rgb(0xFF, 0xFF, 0xCC));
        MainActivity activity = MainActivityTest.launch();
        LinearLayout boxes = ((LikeFragment) MainActivityTest.showTab(activity, R.id.navigation_like))
                .requireView().findViewById(R.id.like_color_boxes);
        assertEquals(2, boxes.getChildCount());
        TextView newest = (TextView) boxes.getChildAt(0);
        assertEquals("255,255,204   #FFFFCC", newest.getText().toString());
        // A light colour gets the dark text.
        assertEquals(Color.parseColor("#333333"), newest.getCurrentTextColor());
        assertEquals("204,000,000   #CC0000", ((TextView) boxes.getChildAt(1)).getText().toString());
    }
}
