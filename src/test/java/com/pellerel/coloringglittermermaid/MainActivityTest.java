/*
 * Robolectric tests of the start screen: the Play button and privacy link, and the consent dialog
 * shown on first start. choose() answers the dialog and checks what the activity then shows,
 * stores and puts into the ad request extras. Each test starts the activity again afterwards to
 * check that the stored answer is reused without a new dialog.
 */
package com.pellerel.coloringglittermermaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.pellerel.coloringglittermermaid.selection.SelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds, creates, starts and resumes the activity, then drains the main looper so that work
     * posted during setup has run before the caller asserts.
     */
    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Reads the AdMob network extras from a fresh ad request, where the consent choice ends up:
     * "npa" is "1" after a decline and absent after an agree.
     */
    static Bundle extras() {
        return MyApplication.getInstance().buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    /** First start: the consent dialog shows; clicks the button and checks what every choice does. */
    static Dialog choose(MainActivity a, int button, int stored, int shown, int hidden) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        // The answer is stored under the package name joined with this string resource, in the
        // "PrefFile" preferences; the tests expect 1 after agreeing and 2 after declining, and 0
        // is only the default for a missing key.
        String key = a.getPackageName() + a.getString(R.string.consent_pref_key);
        assertEquals(stored, a.getSharedPreferences("PrefFile", 0).getInt(key, 0));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.agreeButton).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.noAgreeButton).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.closeWindow).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(shown).getVisibility());
        assertEquals(View.GONE, d.findViewById(hidden).getVisibility());
        // The "G" content rating is set whichever button was pressed.
        assertEquals("G", extras().getString("max_ad_content_rating"));
        d.findViewById(R.id.closeWindow).performClick();
        assertFalse(d.isShowing());
        return d;
    }

    @Test
    public void startShowsPlayAndPrivacyLinkAndPlayOpensSelection() {
        MainActivity a = start();
        View play = a.findViewById(R.id.playGame);
        TextView link = a.findViewById(R.id.privacyPolicyLink);
        assertTrue(play.isShown());
        assertTrue(play.getAnimation().hasStarted());
        assertTrue(link.isShown());
        assertEquals(1, link.getUrls().length);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        play.performClick();
        assertEquals(SelectionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeAsksOnceAndAllowsPersonalisedAds() {
        MainActivity a = start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.textView)).getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((TextView) d.findViewById(R.id.textView)).getUrls().length);
        choose(a, R.id.agreeButton, 1, R.id.textViewAccepted, R.id.textViewDeclined);
        assertNull(extras().getString("npa"));
        // Forcing non-personalised ads on the application must not outweigh the stored agreement,
        // and assertSame shows the restart opened no new dialog.
        MyApplication.getInstance().setNonPersonalized(true);
        start();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertNull(extras().getString("npa"));
    }

    @Test
    public void declineIsStoredAndAppliedOnNextStartWithoutDialog() {
        Dialog d = choose(start(), R.id.noAgreeButton, 2, R.id.textViewDeclined, R.id.textViewAccepted);
        assertEquals("1", extras().getString("npa"));
        // Declining stores 2, so the restart must send "npa" "1" again even though personalised
        // ads were switched back on in between.
        MyApplication.getInstance().setNonPersonalized(false);
        start();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals("1", extras().getString("npa"));
        assertEquals("G", extras().getString("max_ad_content_rating"));
    }
}
