/*
 * Drives the palette tab of MainActivity and checks that the R, G and B fields, the hex field and
 * the three seek bars update one another, that swatches copy the colour shown now and that saving
 * adds it to the likes once. open() must run first: it launches the activity, switches tabs
 * through MainActivityTest.showTab and stores the tab's view in the field that every other helper
 * reads. Clipboard and toast text come from MenuScreensTest's helpers.
 */
package mfu.faluo.colorbox;

import static mfu.faluo.colorbox.MenuScreensTest.clipboard;
import static mfu.faluo.colorbox.MenuScreensTest.toast;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.colorbox.main.db.ColorBoxDb;
import app.colorbox.main.db.bean.FavorItem;
import mfu.faluo.colorbox.ui.palette.PaletteFragment;

/** The palette tab: R, G, B, hex and seek bars kept in step, swatches that copy, saving to the likes. */
@RunWith(RobolectricTestRunner.class)
public class PaletteTabTest {

    private View view;

    private View open() {
        MainActivity activity = MainActivityTest.launch();
        view = ((PaletteFragment) MainActivityTest.showTab(activity, R.id.navigation_palette)).requireView();
        return view;
    }

    private EditText field(int id) {
        return view.findViewById(id);
    }

    private int value(int id) {
        // parseInt throws on an empty field, so value is only used where the channel holds digits.
        return Integer.parseInt(field(id).getText().toString());
    }

    private int progress(int id) {
        return ((SeekBar) view.findViewById(id)).getProgress();
    }

    private String hex() {
        return field(R.id.etHex).getText().toString();
    }

    @Test
    public void typingClampsTheChannelAndRepaintsEverythingFromIt() {
        open();
        int r = value(R.id.etR), g = value(R.id.etG), b = value(R.id.etB);
        // The hex field holds six uppercase digits without '#', two per channel in R, G, B order,
        // and the red seek bar starts at the red value.
        assertEquals(String.format("%02X%02X%02X", r, g, b), hex());
        assertEquals(r, progress(R.id.seekBarRed));

        field(R.id.etR).setText("7");
        assertEquals(String.format("07%02X%02X", g, b), hex());
        // Typed values above 255 are rewritten as 255 in both the field and the seek bar, so 300
        // and 1000 both give FF.
        field(R.id.etR).setText("300");
        assertEquals("255", field(R.id.etR).getText().toString());
        assertEquals(255, progress(R.id.seekBarRed));
        field(R.id.etR).setText("1000");
        assertEquals("255", field(R.id.etR).getText().toString());
        assertEquals(String.format("FF%02X%02X", g, b), hex());
        // The big preview copies the colour it shows now, not the starting one.
        view.findViewById(R.id.palette_pre_color).performClick();
        assertEquals("#" + hex(), clipboard());

        view.findViewById(R.id.palette_complementary_color).performClick();
        // With red now 255, the complementary swatch gives 00 for red and 255 minus the other
        // channels. Contrast 1 and 2 rotate the channels to (G,B,R) and (B,R,G).
        assertEquals(String.format("#00%02X%02X", 255 - g, 255 - b), clipboard());
        assertEquals(clipboard() + " 已复制", toast());
        view.findViewById(R.id.palette_contrast_color1).performClick();
        assertEquals(String.format("#%02X%02XFF", g, b), clipboard());
        view.findViewById(R.id.palette_contrast_color2).performClick();
        assertEquals(String.format("#%02XFF%02X", b, g), clipboard());

        ((SeekBar) view.findViewById(R.id.seekBarGreen)).setProgress(16);
        assertEquals("16", field(R.id.etG).getText().toString());
        // Moving the green bar to 16 writes 16 to the field and 10 into the hex.
        assertEquals(String.format("FF10%02X", b), hex());
    }

    @Test
    public void aValidHexFillsTheChannelsAndAnInvalidOneIsClearedWithAWarning() {
        open();
        field(R.id.etHex).setText("#336699");
        // A leading '#' is accepted and dropped from the field, and the channels and blue bar take
        // 51, 102 and 153.
        assertEquals(51, value(R.id.etR));
        assertEquals(102, value(R.id.etG));
        assertEquals(153, value(R.id.etB));
        assertEquals(153, progress(R.id.seekBarBlue));
        assertEquals("336699", hex());

        field(R.id.etHex).setText("33669G");
        // A non-hex digit clears the hex field and shows a warning toast, leaving the channels at
        // their last valid values.
        assertEquals("", hex());
        assertEquals("颜色值错误！", toast());
        assertEquals(51, value(R.id.etR));
        // A stray letter before six good digits makes the first six bad.
        field(R.id.etHex).setText("Z336699");
        assertEquals("", hex());
        assertEquals(51, value(R.id.etR));
    }

    @Test
    public void anEmptiedChannelCountsAsZero() {
        open();
        int g = value(R.id.etG), b = value(R.id.etB);
        // An emptied red field counts as 0: the complementary red is FF, contrast 1 ends in 00,
        // and the saved colour has red 0.
        field(R.id.etR).setText("");
        view.findViewById(R.id.palette_complementary_color).performClick();
        assertEquals(String.format("#FF%02X%02X", 255 - g, 255 - b), clipboard());
        view.findViewById(R.id.palette_contrast_color1).performClick();
        assertEquals(String.format("#%02X%02X00", g, b), clipboard());
        view.findViewById(R.id.btnSaveToFavor).performClick();
        assertEquals(Color.rgb(0, g, b), new ColorBoxDb(view.getContext()).getAllFavors().get(0).colorInt);

        ((SeekBar) view.findViewById(R.id.seekBarGreen)).setProgress(g + 1);
        // Moving another bar repaints from the current channels and writes 0 back into the empty
        // red field.
        assertEquals(String.format("00%02X%02X", g + 1, b), hex());
        assertEquals("0", field(R.id.etR).getText().toString());
    }

    @Test
    public void savingAColourTwiceStoresItOnce() {
        open();
        field(R.id.etHex).setText("0A0B0C");
        view.findViewById(R.id.btnSaveToFavor).performClick();
        assertEquals("颜色已添加到喜欢列表中。", toast());
        view.findViewById(R.id.btnSaveToFavor).performClick();
        // A second save of the same colour is refused with a different toast and stores nothing.
        assertEquals("该颜色已存在于喜欢列表中！", toast());

        ColorBoxDb db = new ColorBoxDb(view.getContext());
        assertEquals(1, db.getAllFavors().size());
        FavorItem favor = db.getAllFavors().get(0);
        assertEquals(Color.rgb(10, 11, 12), favor.colorInt);
        // A colour saved from the palette has an RGB that is not zero-padded and a hex that
        // carries the alpha byte, unlike a colour liked from the 216-colour list.
        assertEquals("10,11,12", favor.rgb);
        assertEquals("#FF0A0B0C", favor.hex);
    }
}
