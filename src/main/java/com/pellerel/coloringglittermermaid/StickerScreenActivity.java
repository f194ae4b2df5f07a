/*
 * Loads the saved bitmap of the colored page named by the picI extra, shows it under a
 * StickerView, and fills a horizontal list with 83 sticker asset paths for the adapter to place
 * onto that view. The share button checks storage permission and then opens a dialog that renders
 * the sticker view into one bitmap. From the dialog, that bitmap can be saved as a JPEG to the
 * file FileUtil picks, or written as a PNG to the cache and shared through a FileProvider URI.
 * Music handling matches the coloring screen, with keepMusicPlaying cleared once sound is found
 * on.
 */
package com.pellerel.coloringglittermermaid;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirera.mirera.ImageSaver;
import com.mirera.mirera.SoundPlayer;
import com.mirera.mirera.TouchImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pellerel.coloringglittermermaid.a.StickerAdapter;
import com.pellerel.coloringglittermermaid.b.FileUtil;
import com.pellerel.coloringglittermermaid.b.SoundManager;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerScreenActivity extends AppCompatActivity {

    /**
     * Snapshot taken each time the dialog opens; both dialog buttons use this same bitmap.
     */
    private Bitmap currentBitmap;
    private int picIndex;
    private StickerView stickerView;
    /**
     * Starts true, so onPause leaves the music alone until updateSoundButtons finds sound on and
     * clears it.
     */
    private boolean keepMusicPlaying = true;

    /* ---------- Image save/share ---------- */

    private void saveImage(Bitmap bitmap) {
        // Relies on the flag set by initRequestPermission or onRequestPermissionsResult rather
        // than asking the system again.
        if (FileUtil.isPermissionGranted()) {
            File outputFile = FileUtil.getOutputFile(getApplicationContext(), getString(R.string.saveFolderName));

            if (outputFile != null) {
                // A null bitmap throws IllegalArgumentException, but only after the permission and
                // output-file checks have passed.
                if (bitmap == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                } else {
                    FileOutputStream fOut;
                    try {
                        fOut = new FileOutputStream(outputFile);
                        // Quality 100 means the least JPEG compression; the stream is flushed and
                        // closed before the scan broadcast so the scanner sees the complete file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // Asks the media scanner to index the new image so gallery apps can list
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
                        Toast.makeText(this, "saved in " + outputFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "the file is not saved", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.permission_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareImage(Bitmap bitmap, String imageName, String shareMessage) {
        try {
            // Files go under the cache's images folder; mkdirs returns false when the folder
            // already exists, and that result is ignored.
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            // With the fixed name from shareColoringPage, each share overwrites the previous
            // ColoringPage.png.
            FileOutputStream fos = new FileOutputStream(file + "/" + imageName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            File imageFile = new File(new File(getCacheDir(), "images"), imageName + ".png");
            // The authority is the package name plus ".fileprovider"; it must match a FileProvider
            // declared for the app, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);

            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI, since it cannot open this app's
                // private cache file directly.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void shareColoringPage(Bitmap bitmap) {
        // Message is the share body, a space, then the store prefix followed by the package name.
        String text = getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + getPackageName();
        shareImage(bitmap, "ColoringPage", text);
    }

    /* ---------- Sound button toggling ---------- */

    @Override
    public void onResume() {
        super.onResume();
        updateSoundButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!keepMusicPlaying)
            SoundManager.pauseMusic();
    }

    public void onSoundOffClick(android.view.View view) {
        SoundManager.setSoundOn(false);
        updateSoundButtons();
    }

    public void onSoundOnClick(android.view.View view) {
        SoundManager.setSoundOn(true);
        updateSoundButtons();
    }

    private void updateSoundButtons() {
        if (SoundManager.isSoundOn()) {
            soundOffButton.setVisibility(View.VISIBLE);
            soundOnButton.setVisibility(View.INVISIBLE);
            keepMusicPlaying = false;
            SoundManager.playMusic(this, 0);
        } else {
            soundOnButton.setVisibility(View.VISIBLE);
            soundOffButton.setVisibility(View.INVISIBLE);
            if (!keepMusicPlaying)
                SoundManager.pauseMusic();
        }
    }

    /* ---------- onCreate ---------- */

    private ImageView soundOffButton;
    private ImageView soundOnButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_screen);

        soundOffButton = findViewById(R.id.buttonSoundOff);
        soundOnButton = findViewById(R.id.buttonSoundOn);

        TouchImageView photoView = findViewById(R.id.backPhotoView);
        stickerView = findViewById(R.id.sticker_view);

        // Minimum and starting zoom are both set to 1.01 before the bitmap is attached.
        photoView.setMinZoom(1.01f);
        photoView.setZoom(1.01f);

        setupStickerList();
        setupAds();

        Bundle bundle = getIntent().getExtras();
        // 4 is used only when the intent has no extras; extras without a picI key give 0.
        picIndex = 4;
        if (bundle != null) {
            picIndex = bundle.getInt("picI");
        }

        Bitmap bitmap = loadPicture();
        // loadPicture returns null when no saved file loads, which leaves the photo view without a
        // picture.
        photoView.setImageBitmap(bitmap);
        setupStickerView();

        // Make hardware volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /* ---------- onCreate helpers ---------- */

    private ArrayList<String> loadStickerList() {
        ArrayList<String> imagePath = new ArrayList<>();
        for (int i = 1; i <= 83; i++) {
            // Yields stickers/1 through stickers/83 in order, with no file extension.
            imagePath.add("stickers/" + i);
        }
        return imagePath;
    }

    private void setupStickerList() {
        RecyclerView rvHorizontalList = findViewById(R.id.rvHorizontalList);
        rvHorizontalList.addItemDecoration(new DividerItemDecoration(StickerScreenActivity.this, DividerItemDecoration.HORIZONTAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(StickerScreenActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvHorizontalList.setLayoutManager(layoutManager);

        // stickerView was assigned in onCreate before this runs, so the adapter gets the live view
        // rather than null.
        StickerAdapter adapter = new StickerAdapter(loadStickerList(), stickerView);
        rvHorizontalList.setAdapter(adapter);
    }

    private void setupStickerView() {
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    private Bitmap loadPicture() {
        Bitmap bitmap = (new ImageSaver(this))
                .setFileName("1_pic_" + Integer.toString(picIndex) + ".png")
                .setFolderName("bitmaps")
                .loadBitmap();
        if (bitmap != null)
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return bitmap;
    }

    private void setupAds() {
        if (MyApplication.getInstance().isAdsEnabled()) {
            AdView adView = this.findViewById(R.id.adView);
            AdRequest adRequest = MyApplication.getInstance().buildAdRequest();
            adView.loadAd(adRequest);
        }
    }

    /* ---------- Click handlers ---------- */

    public void backToStack(View view) {
        SoundPlayer.playSound("click");
        finish();
    }

    /* ---------- Permission and share/save dialog ---------- */

    public void initRequestPermission(View view) {
        SoundPlayer.playSound("click");

        // When the check fails nothing more happens here, and the dialog opens from
        // onRequestPermissionsResult once a result for request code 456 arrives.
        if (FileUtil.checkStoragePermission(this)) {
            FileUtil.setPermissionGranted(true);
            showShareDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 456: {
                // The dialog opens whether access was granted or denied; after a denial, save
                // shows only the permission message while share still works.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionGranted(true);
                    Log.i("FileUtil", "PermissionAllowed");
                } else {
                    FileUtil.setPermissionGranted(false);
                    Log.i("FileUtil", "PermissionDenied");
                }
                showShareDialog();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showShareDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_save_test);

        ImageView saveButton = dialog.findViewById(R.id.saveButton);
        ImageView shareButton = dialog.findViewById(R.id.shareButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        // Rendered on every open, so the preview and both actions show the stickers as they are
        // placed now.
        currentBitmap = stickerView.createBitmap();
        imageView.setImageBitmap(currentBitmap);

        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                SoundPlayer.playSound("click");
                saveImage(currentBitmap);
                dialog.dismiss();
            }
        });

        shareButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                SoundPlayer.playSound("click");
                shareColoringPage(currentBitmap);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
