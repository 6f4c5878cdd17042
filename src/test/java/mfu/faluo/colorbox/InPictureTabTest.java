/*
 * Exercises the in-picture screen of MainActivity under Robolectric with native graphics, so real
 * PNGs can be written and decoded. The static helpers make a 40 x 40 picture of four colour
 * blocks, collect the colour rows, read the app's log file and mark the app debuggable. The tests
 * reach a picture in three ways: by answering the storage permission and returning a pick result,
 * by sharing it into the app, or by storing its path in BootCache before launch. BootCache is a
 * process-wide singleton, so its path is cleared after each test.
 */
package mfu.faluo.colorbox;

import static mfu.faluo.colorbox.MenuScreensTest.clipboard;
import static mfu.faluo.colorbox.MenuScreensTest.text;
import static mfu.faluo.colorbox.MenuScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.colorbox.main.db.ColorBoxDb;
import app.common.core.cache.BootCache;

/** The in-picture tab: the storage permission, picking or sharing a picture, and its colour rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InPictureTabTest {

    /**
     * Quadrant colours in reading order: top-left, top-right, bottom-left, bottom-right.
     */
    private static final int[] BLOCKS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

    @After
    public void forgetThePicture() {
        BootCache.getInstance().saveFilePath("");
    }

    /** A 40 x 40 picture of four solid blocks, written as PNG. */
    static File blocks(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // (y / 20) * 2 + x / 20 picks the quadrant: x = 25, y = 5 gives 1, green; x = 5, y
                // = 30 gives 2, blue.
                bitmap.setPixel(x, y, BLOCKS[(y / 20) * 2 + x / 20]);
            }
        }
        // The parent folder may not exist yet, as with the storage path in the sharing test.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value and keeps every pixel exact, so each block keeps its
            // colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static List<TextView> rows(Activity activity) {
        LinearLayout box = activity.findViewById(R.id.box);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            // Only children tagged "color" are colour rows; the box also holds other views, such
            // as the picture's info.
            if ("color".equals(box.getChildAt(i).getTag())) {
                rows.add((TextView) box.getChildAt(i));
            }
        }
        return rows;
    }

    static void assertShowsTheBlocks(Activity activity) {
        // The info reads width X height, then a blank line, then the file name.
        assertEquals("40 X 40\n\nblocks.png", MenuScreensTest.text(activity.findViewById(R.id.box), R.id.imageInfo));
        List<String> texts = new ArrayList<>();
        for (TextView row : rows(activity)) {
            texts.add(row.getText().toString());
        }
        // One row per block makes four; red and blue are checked by text, in whatever order the
        // rows come.
        assertEquals(4, texts.size());
        assertTrue(texts.contains("255,000,000   #FF0000"));
        assertTrue(texts.contains("000,000,255   #0000FF"));
        assertEquals("一共获取到 4 个颜色", toast());
    }

    static String log(Activity activity) throws Exception {
        return new String(Files.readAllBytes(
                new File(activity.getExternalFilesDir(null), "logs/log.log").toPath()), "UTF-8");
    }

    static void debuggable() {
        // The tests that read the log set this flag first.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    private static void tapPicture(Activity activity) {
        activity.findViewById(R.id.imageView).performClick();
    }

    private static void answerPermission(Activity activity, int result) {
        // The app first shows its own explanation dialog; its OK button closes the dialog and
        // leads to the platform request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限申请", text(dialog, R.id.long_text_title));
        dialog.findViewById(R.id.long_text_ok).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The answer is delivered by hand with the given result, for the one permission requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    /** The next activity started, past the system's permission screen. */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Started intents with the permission-request action are skipped, so only the app's own
        // launch is returned.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** MainActivity started by a picture shared into the app. */
    private static MainActivity shared(Uri picture) {
        // The class name points the send intent at MainActivity, with the picture as its stream
        // extra.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, picture);
        return Robolectric.buildActivity(MainActivity.class, share).setup().get();
    }

    private static void assertPickStarted(Activity activity) {
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The pick targets the external images collection of MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void tappingThePictureAsksForTheStoragePermissionBeforePicking() {
        MainActivity activity = MainActivityTest.launch();
        tapPicture(activity);
        // When denied, the screen toasts that the feature needs the permission, and no picker
        // starts.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("‘巧妇难为无米之炊’，该功能只有得到您的权限许可后才可以使用。", toast());
        assertNull(nextStarted(activity));

        // The platform answers one permission request at a time, so a second screen asks again.
        activity = MainActivityTest.launch();
        tapPicture(activity);
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        assertPickStarted(activity);

        // Once the permission is granted at the app level, a tap goes straight to the picker with
        // no dialog to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapPicture(activity);
        assertPickStarted(activity);
    }

    @Test
    public void aPickedPictureShowsOneRowPerColourBlock() throws Exception {
        debuggable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A controller rather than a launched activity, so the test can pause and resume around
        // the pick result.
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity activity = controller.get();
        File picture = blocks(new File(activity.getExternalFilesDir(null), "blocks.png"));
        tapPicture(activity);
        // Peeked rather than taken, this is the pick intent the result must answer.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;

        // Pause, then result, then resume follows how a result reaches an activity returning to
        // the front.
        controller.pause();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        controller.resume();
        // The picked file's path is kept in BootCache for the life of the process.
        assertEquals(picture.getPath(), BootCache.getInstance().filePath);
        assertShowsTheBlocks(activity);
        // The log records the file's path after filtering.
        assertTrue(log(activity).contains("过滤后的路径 = " + picture.getPath()));
    }

    @Test
    public void aRowCopiesItsColourAndTogglesItAsAFavourite() throws Exception {
        File picture = blocks(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "blocks.png"));
        // Storing the path before launch makes the screen show the picture at start.
        BootCache.getInstance().saveFilePath(picture.getPath());
        MainActivity activity = MainActivityTest.launch();
        TextView row = rows(activity).get(0);
        // A row reads rgb and hex separated by three spaces, e.g. "255,000,000   #FF0000".
        String[] rgbAndHex = row.getText().toString().split("   ");

        // A long click copies the hex only.
        row.performLongClick();
        assertEquals(rgbAndHex[1], clipboard());
        // A click opens the colour dialog, titled with the rgb text.
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(rgbAndHex[0], text(dialog, R.id.select_color_title_rgb));
        dialog.findViewById(R.id.select_color_copy_rgb).performClick();
        assertEquals(rgbAndHex[0], clipboard());
        assertEquals(rgbAndHex[0] + " 已复制", toast());
        assertFalse(dialog.isShowing());

        ColorBoxDb db = new ColorBoxDb(activity);
        String[] labels = {"  添加到喜欢列表", "  从喜欢列表中移除"};
        String[] toasts = {"已加入喜欢列表", "已从喜欢列表中移除"};
        // The same like button toggles: pass 0 adds the colour, leaving one favourite, and pass 1
        // removes it, leaving 1 - 1 = 0.
        for (int i = 0; i < 2; i++) {
            row.performClick();
            TextView like = ShadowDialog.getLatestDialog().findViewById(R.id.select_color_like);
            assertEquals(labels[i], like.getText().toString());
            like.performClick();
            assertEquals(toasts[i], toast());
            assertEquals(1 - i, db.getAllFavors().size());
        }
    }

    @Test
    public void aMissingOrUnreadablePictureIsReported() throws Exception {
        BootCache.getInstance().saveFilePath("/nowhere/blocks.png");
        MainActivity activity = MainActivityTest.launch();
        // A path to no file and a file that is not a picture give the same toast and no rows.
        assertEquals("无法获取到图片。", toast());
        assertTrue(rows(activity).isEmpty());

        File notAPicture = new File(activity.getExternalFilesDir(null), "notes.png");
        // The .png name is given to text bytes, so only the decoding can fail.
        Files.write(notAPicture.toPath(), "no picture".getBytes("UTF-8"));
        BootCache.getInstance().saveFilePath(notAPicture.getPath());
        activity = MainActivityTest.launch();
        assertEquals("无法获取到图片。", toast());
        assertTrue(rows(activity).isEmpty());
    }

    /** Answers a picture query with no rows, or with one row whose path is null (a URI ending "null"). */
    public static class NoPathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Both cases leave the app with no path: an empty cursor, or a row whose DATA is null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (uri.getPath().endsWith("null")) cursor.addRow(new Object[] {null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPictureWithNoPathIsSkippedWhetherSharedOrPicked() {
        // Registers the provider under the authority used by the URIs below, so queries for them
        // reach it.
        Robolectric.buildContentProvider(NoPathProvider.class).create("test.pictures");
        for (String uri : new String[] {"content://test.pictures/images/1", "content://test.pictures/images/null"}) {
            // Sharing either URI leaves the screen with no rows.
            assertTrue(rows(shared(Uri.parse(uri))).isEmpty());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = MainActivityTest.start();
        MainActivity activity = controller.get();
        tapPicture(activity);
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.pictures/external/images/media/null")));
        // The toast comes while the result is handled, before the activity resumes.
        assertEquals("无法取到图片路径！", toast());
        controller.resume();
        // No path reached BootCache, which stays empty.
        assertEquals("", BootCache.getInstance().filePath);
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void aPictureSharedIntoTheAppIsShownAtOnce() throws Exception {
        debuggable();
        // The working folder stands in for a phone's root, so this is /storage/... to the app.
        blocks(new File("storage/emulated/0/Pictures/blocks.png"));
        // The file URI carries the absolute form of that path.
        MainActivity activity = shared(Uri.parse("file:///storage/emulated/0/Pictures/blocks.png"));
        assertShowsTheBlocks(activity);
        // After the share is handled, the activity's intent has no action left.
        assertNull(activity.getIntent().getAction());
        // The logged share path has no leading slash, unlike the URI.
        assertTrue(log(activity).contains("实际分享路径：storage/emulated/0/Pictures/blocks.png"));
    }
}
