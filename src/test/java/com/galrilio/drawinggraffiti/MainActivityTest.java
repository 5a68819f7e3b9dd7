/*
 * Exercises the home screen from a launcher start: its cards, the permission request before the
 * pack list and the gallery, the store, share and privacy intents with and without a handling app,
 * the settings dialog that switches music and click sounds, the consent dialog that gates the
 * banner, and the media players. start() sets the controller that home(), grant and recreate use.
 * Every MediaPlayer created is recorded in players through Robolectric's create listener, so
 * plays() and music() can count and find players by their raw resource. next() consumes the queue
 * of started intents one at a time.
 */
package com.galrilio.drawinggraffiti;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.galrilio.drawinggraffiti.Ui.SettingsPreferences;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order, so the last element is the most recently created player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        Host.setUp();
        // Registered before start so the music player created during launch is captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A new process on a device: the JVM keeps the app's statics from the previous test.
        BackgroundMusic.musicPlayer = null;
    }

    private MainActivity start() throws Exception {
        controller = Host.launch();
        // Idling lets work posted during startup run before the test looks at the screen.
        Host.idle();
        return (MainActivity) controller.get();
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Each tap idles so that sounds, dialogs and started intents are in place before the next
        // assertion.
        Host.idle();
    }

    private View home() {
        return controller.get().getWindow().getDecorView();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private Intent next() {
        // Removes and returns the oldest started intent, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app that handles the action (and the scheme or the type, when given). */
    private void handler(String name, String action, String scheme, String type) throws Exception {
        // The component is added before its filter, and the filter carries CATEGORY_DEFAULT so
        // implicit intents resolve to it.
        ComponentName component = new ComponentName("other." + name, "other." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme or type leaves that part out, so handler("share", ACTION_SEND, null,
        // "text/plain") matches by action and type only.
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    private int plays(int rawId) {
        int n = 0;
        // Counts the players created from a raw resource, that is, how many times that sound was
        // started. One tap on start_coloring gives plays(R.raw.tap) == 1.
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == rawId) n++;
        return n;
    }

    private MediaPlayer music() {
        // Returns the first music player, or null if no music has been created.
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == R.raw.music) return p;
        return null;
    }

    /** The host's permission dialog is the one screen the tap opened. */
    private void asked(Activity home) {
        // grant sends the same request code 201 back, so the two must stay equal.
        assertEquals(201, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(READ_MEDIA_IMAGES, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started intent, and the following null
        // shows that no other screen opened before the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        assertNull(next());
    }

    private void grant(boolean granted) {
        // The permission is granted before the callback so that any check inside it sees the
        // grant; a denial leaves the permission unset.
        if (granted) shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        controller.get().onRequestPermissionsResult(201, new String[]{READ_MEDIA_IMAGES},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void launcherStartsHomeWithItsFourCards() throws Exception {
        MainActivity home = start();
        // Each of the four cards must be a CardView and be shown.
        for (int id : new int[]{R.id.start_coloring, R.id.my_collection, R.id.more_apps, R.id.rate_us}) {
            View card = home.findViewById(id);
            assertTrue(card instanceof CardView);
            assertTrue(card.isShown());
        }
    }

    @Test
    public void startColoringAsksPermissionThenOpensPackList() throws Exception {
        MainActivity home = start();
        tap(home(), R.id.start_coloring);
        assertEquals(1, plays(R.raw.tap));
        asked(home);
        grant(true);
        // After the grant, the first intent started is the pack list.
        assertEquals(new ComponentName(app, Module_list.class), next().getComponent());
    }

    @Test
    public void myCollectionAsksPermissionThenOpensGallery() throws Exception {
        MainActivity home = start();
        tap(home(), R.id.my_collection);
        asked(home);
        grant(true);
        assertEquals(new ComponentName(app, Gallery_itmes.class), next().getComponent());
    }

    @Test
    public void deniedPermissionToastsAndHeldPermissionOpensAtOnce() throws Exception {
        MainActivity home = start();
        tap(home(), R.id.my_collection);
        asked(home);
        grant(false);
        assertEquals("Opps..Permission Denied", ShadowToast.getTextOfLatestToast());
        // A denial starts nothing.
        assertNull(next());

        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        tap(home(), R.id.start_coloring);
        // With the permission held, the first intent is the pack list itself, with no request
        // before it.
        assertEquals(new ComponentName(app, Module_list.class), next().getComponent());
    }

    @Test
    public void rateUsOpensMarketOrElseTheStoreWebLink() throws Exception {
        // With checkActivities on, starting an intent that no app handles throws, so only the
        // browser resolves at first and the rate link falls back to the web address.
        shadowOf(app).checkActivities(true);
        handler("browser", Intent.ACTION_VIEW, "https", null);
        start();
        tap(home(), R.id.rate_us);
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(GFX.LinkPlayStore + app.getPackageName()), web.getData());

        // Once a market handler is installed, the same tap opens the market URI instead.
        handler("market", Intent.ACTION_VIEW, "market", null);
        tap(home(), R.id.rate_us);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next().getData());
    }

    @Test
    public void moreAppsShareAndPrivacyStartTheirIntents() throws Exception {
        handler("browser", Intent.ACTION_VIEW, "https", null);
        handler("share", Intent.ACTION_SEND, null, "text/plain");
        start();
        tap(home(), R.id.more_apps);
        assertEquals(Uri.parse(GFX.LinkPlayStore + GFX.PlayStore_Name), next().getData());

        tap(home(), R.id.share_app);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text contains the package name written out, not the one read from the app.
        assertEquals("Drawing Graffiti - Install from this link - " + GFX.LinkPlayStore + "com.galrilio.drawinggraffiti",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tap(home(), R.id.privacy_policy);
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(GFX.Privacy_link), privacy.getData());
    }

    @Test
    public void moreAppsShareAndPrivacyToastWithoutAnApp() throws Exception {
        start();
        tap(home(), R.id.more_apps);
        assertEquals(GFX.NotAvailableMessage, ShadowToast.getTextOfLatestToast());
        tap(home(), R.id.share_app);
        assertEquals(GFX.NotAvailableMessage, ShadowToast.getTextOfLatestToast());
        tap(home(), R.id.privacy_policy);
        assertEquals("There is no app available for this task", ShadowToast.getTextOfLatestToast());
        // Exactly one toast per button, and no intent started.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(next());
    }

    @Test
    public void settingsSwitchMusicAndSoundAndStoreThem() throws Exception {
        start();
        tap(home(), R.id.setting);
        // The root of the dialog's view is kept so that later taps find the icons inside the
        // popup.
        View pop = dialog().findViewById(R.id.music_on_setting).getRootView();
        assertTrue(dialog() instanceof AlertDialog && dialog().isShowing());
        // Music is playing once home is up, before any setting is changed.
        assertTrue(music().isPlaying());

        // Switching music off stores false, stops the player and shows the off icon; switching it
        // back on reverses all three.
        tap(pop, R.id.music_on_setting);
        assertFalse(SettingsPreferences.checkMusic(app));
        assertFalse(music().isPlaying());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.music_off_setting).getVisibility());
        tap(pop, R.id.music_off_setting);
        assertTrue(SettingsPreferences.checkMusic(app));
        assertTrue(music().isPlaying());

        // A baseline, because the earlier taps have already played clicks.
        int clicks = plays(R.raw.tap);
        tap(pop, R.id.sound_on_setting);
        assertFalse(SettingsPreferences.checkSound(app));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.sound_off_setting).getVisibility());
        // The tap that turns sound off still plays one click.
        assertEquals(clicks + 1, plays(R.raw.tap));
        tap(pop, R.id.apply_change);
        assertFalse(dialog().isShowing());
        tap(home(), R.id.rate_us);
        // With sound off and applied, a home tap plays no click.
        assertEquals(clicks + 1, plays(R.raw.tap));

        tap(home(), R.id.setting);
        pop = dialog().findViewById(R.id.sound_off_setting).getRootView();
        tap(pop, R.id.sound_off_setting);
        assertTrue(SettingsPreferences.checkSound(app));
        assertEquals(View.GONE, pop.findViewById(R.id.sound_off_setting).getVisibility());
        tap(pop, R.id.dismiss);
        assertFalse(dialog().isShowing());
        // Reopening settings, switching sound on and dismissing add only one click in all.
        assertEquals(clicks + 2, plays(R.raw.tap));
    }

    @Test
    public void storedSettingsSetTheIconsAndSurviveRecreate() throws Exception {
        start();
        tap(home(), R.id.setting);
        View pop = dialog().findViewById(R.id.music_on_setting).getRootView();
        assertEquals(View.GONE, pop.findViewById(R.id.music_off_setting).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.sound_off_setting).getVisibility());
        tap(pop, R.id.music_on_setting);
        tap(pop, R.id.sound_on_setting);
        tap(pop, R.id.dismiss);

        // Recreating rebuilds the activity, so the icons and the stopped music must come from the
        // stored settings.
        controller.recreate();
        Host.idle();
        int clicks = plays(R.raw.tap);
        tap(home(), R.id.setting);
        pop = dialog().findViewById(R.id.music_on_setting).getRootView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.music_off_setting).getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.sound_off_setting).getVisibility());
        assertFalse(music().isPlaying());
        // Opening settings with sound stored off plays no click.
        assertEquals(clicks, plays(R.raw.tap));
    }

    @Test
    public void firstStartAsksConsentAndYesLoadsTheBanner() throws Exception {
        start();
        Dialog consent = dialog();
        assertTrue(consent instanceof AlertDialog && consent.isShowing());
        // The consent dialog cannot be cancelled, and back leaves it open; the banner stays empty
        // until an answer is given.
        assertFalse(shadowOf(consent).isCancelable());
        consent.onBackPressed();
        assertTrue(consent.isShowing());
        ViewGroup banner = controller.get().findViewById(R.id.banner_adview);
        assertEquals(0, banner.getChildCount());

        tap(consent.getWindow().getDecorView(), R.id.button_yes);
        assertFalse(consent.isShowing());
        // Yes stores PERSONALIZED consent and fills the banner with a loaded AdView.
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertTrue(((AdView) banner.getChildAt(0)).isLoaded());

        // A second start shows no new dialog, because the stored consent lets the banner load
        // straight away.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        banner = controller.get().findViewById(R.id.banner_adview);
        assertTrue(((AdView) banner.getChildAt(0)).isLoaded());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentLinkOpensPrivacyOrToasts() throws Exception {
        start();
        View consent = dialog().getWindow().getDecorView();
        tap(consent, R.id.consent);
        // With no browser installed, the consent link toasts and starts nothing; once a browser is
        // installed, it opens the privacy link.
        assertEquals("There is no app available for this task", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        handler("browser", Intent.ACTION_VIEW, "https", null);
        tap(consent, R.id.consent);
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(GFX.Privacy_link), privacy.getData());
    }

    @Test
    public void musicLoopsOnItsTrackAndAClickPlaysOnce() throws Exception {
        start();
        tap(home(), R.id.setting);
        MediaPlayer music = music();
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // The volumes must equal the GFX values exactly, with a delta of 0.
        assertEquals(GFX.leftVul, shadowOf(music).getLeftVolume(), 0f);
        assertEquals(GFX.RightVul, shadowOf(music).getRightVolume(), 0f);

        tap(home(), R.id.rate_us);
        // The rate_us tap created the newest player, which is its click.
        MediaPlayer click = players.get(players.size() - 1);
        assertEquals(R.raw.tap, shadowOf(click).getSourceResId());
        assertTrue(click.isPlaying());
        assertFalse(click.isLooping());
        // Host.setUp gives every source a length of 1000 ms, so two seconds finishes the click.
        // Its END state shows the player was released while the music played on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
        assertTrue(music.isPlaying());
    }
}
