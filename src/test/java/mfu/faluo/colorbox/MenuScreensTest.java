/*
 * Covers the screens opened from MainActivity's overflow menu: the About dialog, the list of 216
 * colour strips with their detail and confirm dialogs, the back arrows, and the hue ring bitmap.
 * Each test launches a fresh MainActivity through MainActivityTest.launch, clicks a menu item,
 * then follows the started intent or the latest dialog shown. PaletteTabTest also imports the text
 * readers clipboard and toast. strip finds one colour's row by its hex and tap opens its dialog.
 * Liked colours are read back through ColorBoxDb.
 */
package mfu.faluo.colorbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import app.colorbox.main.db.ColorBoxDb;
import app.colorbox.main.db.bean.FavorItem;

/** The overflow menu's screens: About, the 216 colours and the hue diagram. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String clipboard() {
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // getPrimaryClip returns null when nothing has been copied, so call this only after a
        // click that copies.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Clicks a menu item of MainActivity and builds the activity it starts. */
    static <T extends Activity> T openFromMenu(int menuId, Class<T> type) {
        MainActivity main = MainActivityTest.launch();
        shadowOf(main).clickMenuItem(menuId);
        // The started intent must carry FROM_MAIN set to 1, and the default of 0 makes a missing
        // extra fail. Building the activity from that same intent passes the extra on, which the
        // back-arrow test depends on.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("FROM_MAIN", 0));
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static void clickBackArrow(Toolbar toolbar) {
        // The back arrow is taken to be the toolbar's ImageButton child. Every such child is
        // clicked, and a toolbar without one makes this do nothing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    static Dialog openAbout() {
        shadowOf(MainActivityTest.launch()).clickMenuItem(R.id.menu_about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aboutShowsTheVersionAndMailsAReport() {
        Dialog dialog = openAbout();
        assertEquals("关于", text(dialog, R.id.long_text_title));
        // FLAG_DEBUGGABLE is not raised in this test, unlike the next one, so the debug line reads
        // false.
        assertEquals("version = 1.0", text(dialog, R.id.about_subview_version));
        assertEquals("isDebug = false", text(dialog, R.id.about_subview_isDebug));
        TextView email = dialog.findViewById(R.id.about_subview_email);
        assertTrue((email.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        email.performClick();
        // The click starts a chooser, read from the application's shadow. The mail intent it
        // offers sits in EXTRA_INTENT as a SENDTO with a mailto URI, and its subject includes the
        // same 1.0 version.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("颜色工具_1.0_bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        dialog.findViewById(R.id.long_text_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutTellsADebuggableBuildAndClosesFromItsCloseText() {
        // The flag is raised on the application info before the dialog opens, so the dialog built
        // afterwards reports a debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Dialog dialog = openAbout();
        assertEquals("isDebug = true", text(dialog, R.id.about_subview_isDebug));
        dialog.findViewById(R.id.long_text_close).performClick();
        assertFalse(dialog.isShowing());
    }

    static TextView strip(SaveColorActivity activity, String hex) {
        LinearLayout boxes = activity.findViewById(R.id.save_color_boxes);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Each child is cast to TextView. A strip's text is its RGB and then its hex, for
            // example "000,051,255   #0033FF", so matching the end finds it by hex.
            TextView strip = (TextView) boxes.getChildAt(i);
            if (strip.getText().toString().endsWith(hex)) {
                return strip;
            }
        }
        throw new AssertionError(hex + " is not listed");
    }

    static Dialog tap(TextView strip) {
        // Pending main-looper work runs before the click. The returned dialog is the latest one
        // shown, which is the previous dialog if the click showed none.
        ShadowLooper.idleMainLooper();
        strip.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void the216ColoursAreEachListedOnceAndCopyFromTheirDialog() {
        SaveColorActivity activity = openFromMenu(R.id.menu_save_color, SaveColorActivity.class);
        LinearLayout boxes = activity.findViewById(R.id.save_color_boxes);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            texts.add(((TextView) boxes.getChildAt(i)).getText().toString());
        }
        // 216 children and 216 distinct texts mean no colour repeats: six steps of 51 per channel
        // gives 6 × 6 × 6. With green fastest and then blue, child 31 is red step 0, blue step 5
        // and green step 1, because 0×36 + 5×6 + 1 = 31.
        assertEquals(216, boxes.getChildCount());
        assertEquals(216, texts.size());
        // Green steps fastest, then blue: #0000FF is followed by #0033FF.
        assertEquals("000,051,255   #0033FF", ((TextView) boxes.getChildAt(31)).getText().toString());
        // Dark colours get light text and light ones dark text: #0033FF is drawn in #FBFBFB,
        // #FFFFCC in #333333.
        assertEquals(Color.parseColor("#FBFBFB"), strip(activity, "#0033FF").getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), strip(activity, "#FFFFCC").getCurrentTextColor());

        Dialog dialog = tap(strip(activity, "#0033FF"));
        assertEquals("000,051,255", text(dialog, R.id.like_color_title_rgb));
        assertEquals("#0033FF", text(dialog, R.id.like_color_title_hex));
        // For 0,51,255, K is 0 because the largest channel is 255. C = 1 − 0/255 = 100, M = 1 −
        // 51/255 = 80 and Y = 0. The hue is 240 − 60 × 51/255 = 228.
        assertEquals("C:100  M:80  Y:0  K:0", text(dialog, R.id.like_color_title_cmyk));
        assertEquals("H:228  S:100.0%  V:100.0%", text(dialog, R.id.like_color_title_hsv));
        dialog.findViewById(R.id.like_color_pre_color).performClick();
        assertEquals("#0033FF", clipboard());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.like_color_complementary_color).performClick();
        // The complementary colour is 255 minus each channel, giving 255,204,0. The two contrast
        // colours rotate the channels: (G,B,R) gives #33FF00 and (B,R,G) gives #FF0033.
        assertEquals("#FFCC00", clipboard());
        dialog.findViewById(R.id.like_color_contrast_color1).performClick();
        assertEquals("#33FF00", clipboard());
        dialog.findViewById(R.id.like_color_contrast_color2).performClick();
        assertEquals("#FF0033", clipboard());
        dialog.findViewById(R.id.like_color_copy_rgb).performClick();
        assertEquals("000,051,255", clipboard());
        // Copying the RGB shows it in a toast and closes the dialog, unlike the preview copy, so
        // the strip is tapped again before the hex copy.
        assertEquals("000,051,255 已复制", toast());
        assertFalse(dialog.isShowing());

        dialog = tap(strip(activity, "#0033FF"));
        dialog.findViewById(R.id.like_color_copy_hex).performClick();
        assertEquals("#0033FF", clipboard());
        assertFalse(dialog.isShowing());

        // A long click copies a strip's hex straight away, with no dialog.
        strip(activity, "#CC9966").performLongClick();
        assertEquals("#CC9966", clipboard());
    }

    @Test
    public void aColourIsLikedAndRemovedOnlyAfterConfirming() {
        SaveColorActivity activity = openFromMenu(R.id.menu_save_color, SaveColorActivity.class);
        // A separate ColorBoxDb on the application context reads the favourites that the colour
        // dialog writes.
        ColorBoxDb db = new ColorBoxDb(activity.getApplicationContext());
        Dialog dialog = tap(strip(activity, "#336699"));
        TextView like = dialog.findViewById(R.id.like_color_like);
        assertEquals("  添加到喜欢列表", like.getText().toString());
        like.performClick();
        assertEquals("已加入喜欢列表", toast());
        // The stored favourite keeps the colour int, the zero-padded decimal RGB and the six-digit
        // hex shown on the strip.
        FavorItem favor = db.getAllFavors().get(0);
        assertEquals(Color.rgb(0x33, 0x66, 0x99), favor.colorInt);
        assertEquals("051,102,153", favor.rgb);
        assertEquals("#336699", favor.hex);

        // Once the colour is liked, a reopened dialog labels the same button as a removal.
        dialog = tap(strip(activity, "#336699"));
        like = dialog.findViewById(R.id.like_color_like);
        assertEquals("  从喜欢列表中移除", like.getText().toString());
        // Cancel is clicked before OK. The count is still 1 on the second pass, so cancelling kept
        // the colour and only OK removes it, and the confirm dialog closes either way.
        for (int button : new int[] {R.id.comfirm_cancel, R.id.comfirm_ok}) {
            assertEquals(1, db.getAllFavors().size());
            like.performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("从喜欢列表中移除", text(confirm, R.id.perm_title));
            confirm.findViewById(button).performClick();
            assertFalse(confirm.isShowing());
        }
        assertTrue(db.getAllFavors().isEmpty());
        // Confirming the removal also closes the colour dialog and toasts the hex.
        assertFalse(dialog.isShowing());
        assertEquals("#336699  已从喜欢列表中移除", toast());
    }

    @Test
    public void backArrowsFinishWhenOpenedFromMainAndStartMainOtherwise() {
        // Opened from the menu, the intent carries FROM_MAIN=1 and the back arrow finishes the
        // activity. Built without that extra, the same arrow leaves the activity running and
        // starts MainActivity.
        SaveColorActivity colours = openFromMenu(R.id.menu_save_color, SaveColorActivity.class);
        clickBackArrow(colours.findViewById(R.id.edit_toolbar));
        assertTrue(colours.isFinishing());
        HueDiagramActivity hue = openFromMenu(R.id.menu_hue_diagram, HueDiagramActivity.class);
        clickBackArrow(hue.findViewById(R.id.about_toolbar));
        assertTrue(hue.isFinishing());

        Activity[] others = {
                Robolectric.buildActivity(SaveColorActivity.class).setup().get(),
                Robolectric.buildActivity(HueDiagramActivity.class).setup().get()};
        int[] toolbars = {R.id.edit_toolbar, R.id.about_toolbar};
        for (int i = 0; i < others.length; i++) {
            clickBackArrow(others[i].findViewById(toolbars[i]));
            assertFalse(others[i].isFinishing());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(others[i]).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHueDiagramIsARingOf24Hues() {
        HueDiagramActivity activity = openFromMenu(R.id.menu_hue_diagram, HueDiagramActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ImageView image = (ImageView) content.getChildAt(content.getChildCount() - 1);
        Bitmap ring = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(1000, ring.getWidth());
        // Red from twelve o'clock, a 2 degree gap, then #FF4000; white in the middle.
        assertEquals(Color.RED, ring.getPixel(542, 102));
        assertEquals(Color.TRANSPARENT, ring.getPixel(597, 112));
        // #FF4000 has green 64 against red 255, a hue near 15 degrees, which is 360 / 24 and so
        // one step of the 24-hue ring.
        assertEquals(Color.parseColor("#FF4000"), ring.getPixel(643, 127));
        assertEquals(Color.WHITE, ring.getPixel(500, 500));
        assertNotNull(activity.findViewById(R.id.about_toolbar));
    }
}
