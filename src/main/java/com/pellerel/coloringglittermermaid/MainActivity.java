/*
 * Start screen: it animates the play button, shows a privacy policy link, may prompt for a rating,
 * and runs the consent flow. When ads are enabled, it also initializes the ads SDK and the
 * interstitial manager used later by the coloring screen. onResume syncs music with SoundManager's
 * global flag, and selectionOpened keeps the music playing while the selection screen opens.
 */
package com.pellerel.coloringglittermermaid;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mirera.mirera.SoundPlayer;
import com.google.android.gms.ads.MobileAds;
import com.pellerel.coloringglittermermaid.b.AppRater;
import com.pellerel.coloringglittermermaid.b.ConsentManager;
import com.pellerel.coloringglittermermaid.b.InterstitialAdManager;
import com.pellerel.coloringglittermermaid.b.SoundManager;
import com.pellerel.coloringglittermermaid.selection.SelectionActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Set when the selection screen is launched and cleared when onResume finds sound on; while
     * true, neither onPause nor a sound-off resume pauses the music.
     */
    private boolean selectionOpened = false;

    private void setupPrivacyLink() {
        TextView privacyLink = findViewById(R.id.privacyPolicyLink);
        // The anchor is built from HTML, and LinkMovementMethod below makes it open when tapped.
        privacyLink.setText(Html.fromHtml("<a href='https://coloring-app.example/privacy-policy'>Privacy Policy</a>"));
        privacyLink.setLinkTextColor(getResources().getColor(R.color.colorStartLink));
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initAds() {
        // Consent runs whether or not ads are enabled; SDK and interstitial setup follow only when
        // they are.
        new ConsentManager().init(this);
        if (MyApplication.getInstance().isAdsEnabled()) {
            MobileAds.initialize(this.getApplicationContext(), getString(R.string.ad_app_id));
            InterstitialAdManager.getInstance().initialize(this);
        }
    }

    public void goSelection(View view) {
        SoundPlayer.playSound("click");
        Intent intent = new Intent(this, SelectionActivity.class);
        // Set before startActivity so the onPause that runs as the next screen opens skips pausing
        // the music.
        selectionOpened = true;
        startActivity(intent);
    }

    private void syncSoundState() {
        // Sound on always clears selectionOpened and starts track 0; sound off pauses only if this
        // screen did not just open the selection screen.
        if (SoundManager.isSoundOn()) {
            selectionOpened = false;
            SoundManager.playMusic(this, 0);
        } else if (!selectionOpened) {
            SoundManager.pauseMusic();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageButton playGame = findViewById(R.id.playGame);
        playGame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play));

        setupPrivacyLink();
        AppRater.rateIfDue(this);
        initAds();

        // Make hardware volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onResume() {
        super.onResume();
        syncSoundState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!selectionOpened)
            SoundManager.pauseMusic();
    }
}
