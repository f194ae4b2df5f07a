/*
 * Configures the shared coloring screen inherited from ColoringActivity2 with this app's page
 * count, background, initial button layout and the images that mark palette, dropper and glitter
 * buttons as selected or plain. onCreate looks up views, loads ads, registers the click sound, and
 * builds the palette pager and coloring view. It then reads page, folder and book from the
 * launching intent before setupColoring and setFillParams run. Music follows SoundManager's global
 * on/off flag, re-read in onResume and after each sound button tap, while keepMusicPlaying decides
 * whether onPause stops it.
 */
package com.pellerel.coloringglittermermaid;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mirera.mirera.ColoringActivity2;
import com.mirera.mirera.SoundPlayer;
import com.mirera.mirera.TouchImageView;
import com.mirera.mirera.BaseColoringActivity.ButtonLayoutMode;
import com.mirera.mirera.d.PaletteSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pellerel.coloringglittermermaid.b.InterstitialAdManager;
import com.pellerel.coloringglittermermaid.b.SoundManager;

import java.util.ArrayList;

public class ColoringActivity extends ColoringActivity2 {

    /* ---------- Fill parameters ---------- */
    int speckleChance = 10;
    /**
     * Passed to setFillParams in onCreate in the order (minSize, maxSize, speckleChance,
     * starChance): glitter stars are 50 to 250 px, with percent chances for speckles and stars.
     */
    int maxSize = 250;
    int minSize = 50;
    int starChance = 100;

    /**
     * Shown only while the picture is zoomed past its minimum, as decided in updateZoomButton.
     */
    private ImageView zoomButton;
    private ImageView soundOffButton;
    private ImageView soundOnButton;
    /**
     * Starts true, is cleared whenever updateSoundButtons finds sound on, and is set again just
     * before the sticker screen opens.
     */
    private boolean keepMusicPlaying = true;

    @Override
    public ButtonLayoutMode getInitialMode() {
        return ButtonLayoutMode.GLITTER_BUTTONS_FIRST_ROW;
    }


    @Override
    public int getPageCount() {
        return 13;
    }

    public void setGlitterButton(View view) {
        // No action on this screen
    }

    public void setColorDropperButton(View view) {
        // No action on this screen
    }

    public void setColorPickerButton(View view) {
        // No action on this screen
    }

    @Override
    public int getBackgroundColor() {
        // Parsed from the hex string on every call, giving an opaque dark gray with red, green and
        // blue all 0x33.
        return Color.parseColor("#333333");
    }

    /**
     * Each mark* override swaps the button image between a selected and a plain frame; the view
     * must be an ImageView or the cast throws ClassCastException.
     */
    @Override
    public void markColorButtonActive(View view) {
        ((ImageView) view).setImageResource(R.drawable.color_frame_selected);
    }

    @Override
    public void markColorButtonInactive(View view) {
        ((ImageView) view).setImageResource(R.drawable.color_frame);
    }

    @Override
    public void markColorDropperActive(View view) {
        ((ImageView) view).setImageResource(R.drawable.color_dropper_selected);
    }

    @Override
    public void markColorDropperInactive(View view) {
        ((ImageView) view).setImageResource(R.drawable.color_dropper);
    }

    @Override
    public void markGlitterActive(View view) {
        ((ImageView) view).setImageResource(R.drawable.color_frame_glitter_selected);
    }

    @Override
    public void markGlitterInactive(View view) {
        ((ImageView) view).setImageResource(R.drawable.color_frame_glitter);
    }

    /* ---------- Zoom button visibility ---------- */

    @Override
    public void updateZoomButton() {
        // Any zoom above the minimum shows the reset button: with minimum 1.0, a current zoom of
        // 1.5 shows it and 1.0 hides it.
        if (touchImageView.getCurrentZoom() > touchImageView.getMinZoom()) {
            // Visibility and clickability change only on a transition, so repeated calls leave the
            // view untouched.
            if (zoomButton.getVisibility() != View.VISIBLE) {
                zoomButton.setVisibility(View.VISIBLE);
                zoomButton.setClickable(true);
            }
        } else {
            if (zoomButton.getVisibility() != View.INVISIBLE) {
                zoomButton.setVisibility(View.INVISIBLE);
                zoomButton.setClickable(false);
            }
        }
    }

    /* ---------- onCreate ---------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);

        // These views are looked up before any helper runs, because updateSoundButtons and
        // updateZoomButton use them later.
        zoomButton = findViewById(R.id.zoomBtn);
        soundOffButton = findViewById(R.id.buttonSoundOff);
        soundOnButton = findViewById(R.id.buttonSoundOn);

        initAds();
        setupSoundNames();
        setupPalette();
        setupColoringView();
        applyColoringViewMargins();

        // Without extras, pageIndex, folderName and bookId keep their inherited values; a missing
        // picI or nCategoryNumber key reads as 0, and a missing sCategoryNumber as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageIndex = bundle.getInt("picI");
            folderName = bundle.getString("sCategoryNumber");
            bookId = bundle.getInt("nCategoryNumber");
        }

        // Called only after the page, folder and book fields have been taken from the extras.
        setupColoring();
        setFillParams(minSize, maxSize, speckleChance, starChance);

        // Make hardware volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /* ---------- onCreate helpers ---------- */

    private void setupSoundNames() {
        // The sound-name list holds a single entry.
        ArrayList<String> soundNames = new ArrayList<>();
        // "click" is the key MyApplication registers in SoundPlayer's map and the one
        // stickerScreen plays.
        soundNames.add("click");
        setSoundNames(soundNames);
    }

    private void initAds() {
        // While ads are enabled, every onCreate loads the banner and asks for an interstitial; the
        // interstitial manager is initialized on the start screen.
        if (MyApplication.getInstance().isAdsEnabled()) {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = MyApplication.getInstance().buildAdRequest();
            adView.loadAd(adRequest);
            InterstitialAdManager.getInstance().showAd();
        }
    }

    private void setupColoringView() {
        TouchImageView touchImageView = findViewById(R.id.coloringView);
        // The coloring view is handed to the inherited screen, and zoomOut and updateZoomButton
        // then use the inherited touchImageView field.
        setTouchImageView(touchImageView);
    }

    private void applyColoringViewMargins() {
        // Resource dimensions are float pixels truncated to int, passed as top, bottom, left,
        // right.
        initLayout(
                (int) getResources().getDimension(R.dimen.coloring_view_margin_top),
                (int) getResources().getDimension(R.dimen.coloring_view_margin_bottom),
                (int) getResources().getDimension(R.dimen.coloring_view_margin_left),
                (int) getResources().getDimension(R.dimen.coloring_view_margin_right));
    }

    private void setupPalette() {
        prevPaletteArrow = findViewById(R.id.pal_prev);
        nextPaletteArrow = findViewById(R.id.pal_next);
        PaletteSettings.setHistorySize(8);
        ViewPager pagerPalette = findViewById(R.id.pagerPalette);
        initPager(pagerPalette, R.layout.fragment_adapted_dialog, R.layout.selection_palette_fragment);
        // Uses the arrows looked up at the top of this method, so those lookups must come first.
        initialize(model, prevPaletteArrow, nextPaletteArrow);
    }

    /* ---------- Sound button toggling ---------- */

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the global sound flag on every return, so a change made on the sticker screen
        // shows here.
        updateSoundButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused only if this screen started it. After stickerScreen sets keepMusicPlaying,
        // leaving keeps the music playing.
        if (!keepMusicPlaying)
            SoundManager.pauseMusic();
    }

    public void onSoundOffClick(View view) {
        SoundManager.setSoundOn(false);
        updateSoundButtons();
    }

    public void onSoundOnClick(View view) {
        SoundManager.setSoundOn(true);
        updateSoundButtons();
    }

    private void updateSoundButtons() {
        // Sound on shows the off button, clears keepMusicPlaying and starts track 0; sound off
        // shows the on button and pauses only while keepMusicPlaying is false.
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

    /* ---------- Click handlers ---------- */

    public void stickerScreen(View view) {
        SoundPlayer.playSound("click");
        Intent intent = new Intent(this, StickerScreenActivity.class);
        // Only the page index travels; the sticker screen uses it to load that page's saved
        // bitmap.
        intent.putExtra("picI", pageIndex);
        // Set before startActivity so the onPause that runs as the sticker screen opens leaves the
        // music playing.
        keepMusicPlaying = true;
        startActivity(intent);
    }

    public void zoomOut(View view) {
        touchImageView.resetZoom();
        // Refreshes the button right away, hiding it once the current zoom no longer exceeds the
        // minimum.
        updateZoomButton();
    }
}
