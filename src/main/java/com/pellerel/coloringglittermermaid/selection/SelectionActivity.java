/*
 * Runs the picture-selection screen: a 16-page pager with dot tabs and previous/next buttons, a
 * music toggle, a banner ad, and a rewarded video that unlocks locked pictures, plus rate, share,
 * feedback and store actions in public View-taking click handlers. The pager, tabs and nav buttons
 * are rebuilt on every onStart, and currentPage carries the selected page across those rebuilds. A
 * lock tap stores the picture index in unlockPicId and shows or loads the rewarded ad; the reward
 * callbacks then save a flag and hide that lock. keepMusicPlaying decides whether onPause stops
 * the music.
 */
package com.pellerel.coloringglittermermaid.selection;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mirera.mirera.SoundPlayer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.tabs.TabLayout;
import com.pellerel.coloringglittermermaid.ColoringActivity;
import com.pellerel.coloringglittermermaid.MyApplication;
import com.pellerel.coloringglittermermaid.R;
import com.pellerel.coloringglittermermaid.b.FileUtil;
import com.pellerel.coloringglittermermaid.b.SoundManager;
import com.pellerel.coloringglittermermaid.b.TabPagerHelper;

import hotchemi.android.rate.AppRate;

public class SelectionActivity extends FragmentActivity implements RewardedVideoAdListener {

    private ViewPager pager;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageView soundOffButton;
    private ImageView soundOnButton;
    private TabPagerHelper pageIndicator;
    /**
     * When true, onPause leaves the music running. It is set true before leaving for the coloring
     * screen or the reward dialog, and set false whenever updateSoundButtons finds sound on and
     * starts the music.
     */
    private boolean keepMusicPlaying = true;

    private RewardedVideoAd rewardedAd;

    /**
     * Written by onImageLockClick and read by unlockRewardedPic when a reward callback arrives
     * later. Being static, it is shared by every instance of this activity.
     */
    private static int unlockPicId;
    /**
     * Last page reported by PageChangeListener; setupPager reopens it when onStart builds a new
     * adapter.
     */
    private int currentPage = 0;

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // Hide the navigation button that has no page to go to
            if (position == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }

            // 15 is the last index of the 16 pages from PagerAdapter.getCount.
            if (position == 15) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        soundOffButton = findViewById(R.id.buttonSoundOff);
        soundOnButton = findViewById(R.id.buttonSoundOn);

        // initAds also runs again in onStart and onResume, so the banner request and rewarded-ad
        // listener are repeated on each of them.
        initAds();

        setupLibrary();
        // Runs after setupLibrary, so the thresholds of 3 install days and 3 launches are set
        // before AppRate checks whether to show its dialog.
        setupSdk();
        // Ensure that games volume buttons are tied to the game volume to begin with
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void setupSdk() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Sets up the picture pager
     */
    private void setupPager() {
        pager = findViewById(R.id.pager);
        // The helper of the previous start lets go of the pager; setupTabs makes a new one.
        if (pageIndicator != null)
            pageIndicator.detach();
        PagerAdapter pageAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pageAdapter);
        // Restores the page last selected, for example page 7 after coming back from the coloring
        // screen, instead of page 0 of the new adapter.
        pager.setCurrentItem(currentPage);
        // Drops the page listeners of the previous start; setupTabs adds the tab ones again.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new PageChangeListener());
    }


    private void setupLibrary() {
        AppRate
                .with(this)
                .setInstallDays(3)
                .setLaunchTimes(3)
                .monitor();
    }


    /**
     * Connects the page/dot indicator to the pager
     */
    public void setupTabs() {
        TabLayout pageIndicatorTabLayout = findViewById(R.id.tabDots);
        // Must run after setupPager, because it binds to the adapter set there and its page
        // listener has to be added after clearOnPageChangeListeners removed the old ones.
        pageIndicatorTabLayout.setupWithViewPager(pager, true);

        pageIndicator = new TabPagerHelper(pageIndicatorTabLayout, pager);
        pageIndicator.setCenterTabs(true);
    }


    private void findNavButtons() {
        prevButton = this.findViewById(R.id.page_prev);
        nextButton = this.findViewById(R.id.page_next);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Comes before setupPager because PageChangeListener hides and shows prevButton and
        // nextButton.
        findNavButtons();
        setupPager();
        setupTabs();
        initAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is stopped only when the pause does not come from opening the coloring screen or
        // the reward dialog.
        if (!keepMusicPlaying) {
            SoundManager.stopMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With sound on, this restarts the music on every resume and resets keepMusicPlaying to
        // false, so a later pause from leaving the app stops it.
        updateSoundButtons();
        initAds();
    }

    public void onPrevPageClick(View v) {
        SoundPlayer.playSound("click");

        int currentPageNumber = pager.getCurrentItem();

        if (currentPageNumber > 0) {
            pager.setCurrentItem(currentPageNumber - 1, true);
            pageIndicator.updateAllTabViews();
        }
    }

    public void onNextPageClick(View v) {
        SoundPlayer.playSound("click");

        int currentPageNumber = pager.getCurrentItem();

        // Stops at 15, the last page index, just as onPrevPageClick stops at 0.
        if (currentPageNumber < 15) {
            pager.setCurrentItem(currentPageNumber + 1, true);
            pageIndicator.updateAllTabViews();
        }
    }

    public void onSoundOnClick(View v) {
        SoundManager.setSoundOn(true);
        updateSoundButtons();
    }

    public void onSoundOffClick(View v) {
        SoundManager.setSoundOn(false);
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
            // With sound off, the music is stopped unless a transition has asked to keep it.
            if (!keepMusicPlaying) {
                SoundManager.stopMusic();
            }
        }
    }

    public void onImageClick(View v) {

        Intent launchColoringActivityIntent = new Intent(this, ColoringActivity.class);
        // The tag is the Integer that PageFragment stored on the picture view, unboxed here. The
        // category extras are fixed to 1 for this screen.
        launchColoringActivityIntent.putExtra("picI", (int) (v.getTag()));
        launchColoringActivityIntent.putExtra("sCategoryNumber", "1/pic_b/");
        launchColoringActivityIntent.putExtra("nCategoryNumber", 1);
        // Set before startActivity because onPause runs during the switch and would otherwise stop
        // the music.
        keepMusicPlaying = true;
        startActivity(launchColoringActivityIntent);
    }


    public void onImageLockClick(View v) {
        SoundPlayer.playSound("click");
        keepMusicPlaying = true;

        // The lock tag is an Integer; toString followed by Integer.valueOf turns 9 into "9" and
        // back into 9.
        unlockPicId = Integer.valueOf(v.getTag().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
        builder.setMessage(R.string.reward_unlock);
        builder.setNegativeButton(R.string.reward_point_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int how) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.watch_video, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int how) {

                // When no ad is ready, this only starts a load and closes the dialog.
                // onRewardedVideoAdLoaded does nothing, so the user must tap the lock again to
                // watch.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else {

                    loadRewardedAd();
                }
                dialog.dismiss();
            }
        });


        builder.create().show();

    }

    public void onPromoClick(View v) {
        SoundPlayer.playSound("click");
        openMarket(v.getTag().toString());
    }

    private void openMarket(String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
        startActivity(marketIntent);
    }

    class RateMarketCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class OpenStoreListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openMarket(getPackageName());
            dialog.dismiss();
        }
    }

    class FeedbackCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class SendFeedbackListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendFeedbackEmail();
            dialog.dismiss();
        }
    }

    class RateYesListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Second step of the rate chain: after "like", this offers the store page of this app
            // through OpenStoreListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
            builder.setMessage(R.string.rate_market);
            builder.setNegativeButton(R.string.rate_market_no, new RateMarketCancelListener());
            builder.setPositiveButton(R.string.rate_market_yes, new OpenStoreListener());
            builder.create().show();
            dialog.dismiss();
        }
    }

    class RateNoListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After "don't like", this offers a feedback mail through SendFeedbackListener instead
            // of the store.
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
            builder.setMessage(R.string.rate_mail);
            builder.setNegativeButton(R.string.rate_mail_no, new FeedbackCancelListener());
            builder.setPositiveButton(R.string.rate_mail_yes, new SendFeedbackListener());
            builder.create().show();
            dialog.dismiss();
        }
    }

    /**
     * Opens the first dialog of the rating chain; the RateYesListener and RateNoListener inner
     * classes pick the next dialog from the answer.
     */
    public void onRateClick(View v) {
        SoundPlayer.playSound("click");

        // Load an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
        builder.setMessage(R.string.rate_like);
        builder.setNegativeButton(R.string.rate_like_no, new RateNoListener());
        builder.setPositiveButton(R.string.rate_like_yes, new RateYesListener());

        builder.create().show();
    }

    private void sendFeedbackEmail() {
        // Setup the email path
        Uri uri = Uri.parse("mailto:"
                + getString(R.string.mail_email)
                + "?subject=" + Uri.encode(getString(R.string.mail_subject))
                + "&body=" + Uri.encode(getString(R.string.mail_body)));

        // SENDTO with a mailto URI limits the chooser to mail apps. Subject and body are passed
        // through Uri.encode so spaces and '&' do not break the query, while the address is
        // inserted as-is.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(uri);

        // Launch the email
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    public void onShareClick(View v) {
        SoundPlayer.playSound("click");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = getString(R.string.share_subject);
        // Builds the text as the share body, a space, then the market URL prefix with this app's
        // package name appended.
        String text = getString(R.string.share_body) + " "
                + getString(R.string.market_url_details_prefix) +
                getPackageName();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    public void onMoreClick(View v) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(getString(R.string.store_path)));
        startActivity(marketIntent);
    }

    private void initAds() {
        // With ads disabled, neither the banner nor the rewarded ad is set up.
        if (MyApplication.getInstance().isAdsEnabled()) {

            AdView adView = findViewById(R.id.adView);

            adView.loadAd(MyApplication.getInstance().buildAdRequest());

            // Fetches the rewarded-ad object again and re-registers this activity as its listener
            // on every call.
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedAd.setRewardedVideoAdListener(this);

        }

    }

    /**
     * Nothing happens on load; the ad is shown only when a lock is tapped again.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // onRewardedVideoCompleted also calls unlockRewardedPic; writing the same flag and hiding
        // the same view twice leaves the same state.
        unlockRewardedPic();
    }

    void unlockRewardedPic() {

        // The key holds the picture index, for example "rewarded_9" for picture 9.
        FileUtil.saveBoolean(this, "rewarded_" + unlockPicId, true);

        // Finds the lock view because PageFragment set its id to the picture index, so only a lock
        // on a page currently in the view tree can be found.
        ImageView iv = findViewById(unlockPicId);
        iv.setVisibility(View.GONE);

    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Starts the next load as soon as an ad closes, so a later lock tap can show one at once.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        unlockRewardedPic();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The error code is ignored; the user only sees a short toast.
        Toast.makeText(this, "Try later !!", Toast.LENGTH_SHORT).show();

    }

    private void loadRewardedAd() {
        // The ad unit id comes from a string resource, and the request is built by the application
        // object in the same way as the banner's.
        rewardedAd.loadAd(getString(R.string.rewarded_ad_unit_id), MyApplication.getInstance().buildAdRequest());
    }

}
