/*
 * Robolectric tests of the sticker screen. It shows the colouring saved for a picture index, lets
 * the user place stickers, and offers a save/share dialog. Saving writes a JPEG of the sticker
 * view into the public Pictures folder, and sharing sends a PNG copy in the cache through a file
 * provider. Storage permission is granted or denied on the shadow application, and the save/share
 * button first requests it with code 456 when it is missing. FileUtil's static permission flag is
 * cleared after each test so that a grant does not carry into the next one.
 */
package com.pellerel.coloringglittermermaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mirera.mirera.ImageSaver;
import com.mirera.mirera.TouchImageView;
import com.pellerel.coloringglittermermaid.b.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetFlag() {
        FileUtil.setPermissionGranted(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a plain red bitmap as "1_pic_<picI>.png" under "bitmaps", the file the screen loads
     * for that index; its width lets a test tell which file was shown.
     */
    private void saveColouring(int picI, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        new ImageSaver(app).setFolderName("bitmaps").setFileName("1_pic_" + picI + ".png").saveBitmap(bmp);
    }

    private StickerScreenActivity open(Intent intent) {
        StickerScreenActivity a = Robolectric.buildActivity(StickerScreenActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private StickerScreenActivity open(int picI) {
        return open(new Intent(app, StickerScreenActivity.class).putExtra("picI", picI));
    }

    /**
     * Finds the button by its label, then drains the looper so the dialog or permission request it
     * triggers has happened.
     */
    private static void clickSaveShare(StickerScreenActivity a) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, a.getString(R.string.save_share), View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
        idle();
    }

    private static Bitmap shown(StickerScreenActivity a) {
        return ((BitmapDrawable) ((TouchImageView) a.findViewById(R.id.backPhotoView)).getDrawable()).getBitmap();
    }

    /**
     * Pictures directory plus the app's folder name, where saves are expected to land.
     */
    private File picturesFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.saveFolderName));
    }

    @Test
    public void savesPictureWithStickerAsJpeg() {
        saveColouring(7, 200, 300);
        StickerScreenActivity a = open(7);
        TouchImageView photo = a.findViewById(R.id.backPhotoView);
        // Width 200 shows the colouring for index 7 was loaded, fitted at the minimum zoom, with
        // 83 stickers offered in the strip.
        assertEquals(200, shown(a).getWidth());
        assertEquals(photo.getMinZoom(), photo.getCurrentZoom(), 0f);
        RecyclerView strip = a.findViewById(R.id.rvHorizontalList);
        assertEquals(83, strip.getAdapter().getItemCount());
        // Tapping the first sticker places it on the picture before saving.
        strip.getChildAt(0).performClick();
        idle();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickSaveShare(a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.saveButton).performClick();
        idle();

        // The toast carries the saved path after "saved in ", so the file is read back through it.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("saved in "));
        File file = new File(toast.substring("saved in ".length()));
        assertEquals(picturesFolder(), file.getParentFile());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(file.getPath(), opts);
        assertEquals("image/jpeg", opts.outMimeType);
        View stickers = a.findViewById(R.id.sticker_view);
        // The saved image takes the sticker view's size, not the 200 by 300 colouring's.
        assertEquals(stickers.getWidth(), saved.getWidth());
        assertEquals(stickers.getHeight(), saved.getHeight());
        // the sticker (grey arrow) lies over the red colouring at the centre
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) < 128);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deniedPermissionStillOpensDialogAndSaveOnlyToasts() {
        saveColouring(4, 50, 50);
        StickerScreenActivity a = open(4);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickSaveShare(a);
        // Without permission, the button only requests it with code 456 and opens no dialog yet.
        assertEquals(456, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // Even a denial opens the dialog; saving then shows just the permission message toast and
        // writes no file.
        a.onRequestPermissionsResult(456, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.saveButton).performClick();
        idle();
        assertEquals(1, shadowOf(app).getShownToasts().size());
        assertEquals(app.getString(R.string.permission_message), ShadowToast.getTextOfLatestToast());
        // list() returns null when the folder was never created.
        String[] files = picturesFolder().list();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void shareOpensChooserWithProviderUriAndText() {
        saveColouring(4, 50, 50);
        StickerScreenActivity a = open(4);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickSaveShare(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareButton).performClick();
        idle();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share URI uses the "<package>.fileprovider" authority and the
        // images/ColoringPage.png path, which match the cache file decoded below.
        String uri = "content://" + app.getPackageName() + ".fileprovider/images/ColoringPage.png";
        assertEquals(uri, send.getData().toString());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(app.getString(R.string.share_body) + " " + app.getString(R.string.market_url_details_prefix)
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        assertNotNull(BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/ColoringPage.png").getPath(), opts));
        assertEquals("image/png", opts.outMimeType);
    }

    @Test
    public void picturePageDefaultsToFourWithoutExtras() {
        saveColouring(4, 40, 60);
        saveColouring(0, 30, 30);
        assertEquals(40, shown(open(new Intent(app, StickerScreenActivity.class))).getWidth());
        assertEquals(30, shown(open(new Intent(app, StickerScreenActivity.class).putExtra("other", 1))).getWidth());
    }

    @Test
    public void outputFilesAreDistinctNewJpegs() {
        // Two calls with the same folder give two different existing ".jpg" files in that Pictures
        // subfolder, so each save makes a new file.
        File first = FileUtil.getOutputFile(app, "Folder");
        File second = FileUtil.getOutputFile(app, "Folder");
        assertNotEquals(first, second);
        assertTrue(first.isFile() && second.isFile());
        assertTrue(second.getName().endsWith(".jpg"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Folder"),
                second.getParentFile());
    }
}
