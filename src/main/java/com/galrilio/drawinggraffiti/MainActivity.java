/*
 * Home screen of the app: it wires each menu card and button to one click handler, loads
 * background music, checks ad consent and, once consent allows it, adds an adaptive banner.
 * onCreate builds a permission manager from a storage or media-image permission list chosen by
 * Android version. The play and collection buttons go through that manager before opening their
 * screens, and onRequestPermissionsResult passes the outcome back to it. Settings and consent use
 * custom dialogs that share one dialog field. The store, share, privacy and more-apps actions
 * launch external intents, and most of them first check with isAvailable that some activity can
 * handle the intent.
 */
package com.galrilio.drawinggraffiti;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.galrilio.drawinggraffiti.GFX.AdMob_ID;
import static com.galrilio.drawinggraffiti.GFX.Banner_AdMob;
import static com.galrilio.drawinggraffiti.GFX.LinkPlayStore;
import static com.galrilio.drawinggraffiti.GFX.NotAvailableMessage;
import static com.galrilio.drawinggraffiti.GFX.PlayStore_Name;
import static com.galrilio.drawinggraffiti.GFX.Privacy_link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.galrilio.drawinggraffiti.Ui.ButtonAnim;
import com.galrilio.drawinggraffiti.Ui.SettingsPreferences;
import com.galrilio.drawinggraffiti.permission.PermissionManagers;

import java.util.List;

/**
 * Acts as the single click listener for every home-screen control and dispatches on the view id in
 * onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    Button share_app;
    CardView play, collection, more_apps, rate_us;
    TextView privacy;
    /**
     * Apart from setting, which onCreate looks up, these controls are taken from the settings
     * dialog in MusicSettings and stay null until that dialog first opens. CheckSoundButton and
     * CheckMusicButton rely on them having been assigned.
     */
    ButtonAnim setting, music_on, music_off, sound_off, sound_on, close;
    RelativeLayout Banner_view;
    /**
     * Stays null until getAdMobNetwork runs, and that happens only on the consent paths. The
     * lifecycle hooks below check it for null for that reason.
     */
    AdView mAdView;

    /**
     * Shared by the consent dialog and the settings dialog. Each new dialog replaces the
     * reference, so later cancel calls act on whichever dialog was created last.
     */
    AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_home);

        play = findViewById(R.id.start_coloring);
        collection = findViewById(R.id.my_collection);

        more_apps = findViewById(R.id.more_apps);
        rate_us = findViewById(R.id.rate_us);
        privacy = findViewById(R.id.privacy_policy);
        share_app = findViewById(R.id.share_app);
        setting = findViewById(R.id.setting);

        play.setOnClickListener(this);
        collection.setOnClickListener(this);
        more_apps.setOnClickListener(this);
        rate_us.setOnClickListener(this);
        privacy.setOnClickListener(this);
        share_app.setOnClickListener(this);
        setting.setOnClickListener(this);
        BackgroundMusic.LoadMusic(getApplicationContext());

        //Load Consent GDPR
        ConsentGDPR();

        String[] permissionsList;

        // API 33 (TIRAMISU) and above ask only for the media-images read permission. Older
        // versions ask for both external storage permissions instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissionsList = new String[]{
                    READ_MEDIA_IMAGES
            };
        } else {
            permissionsList = new String[]{
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE,
            };
        }

        // Built here, before any click can reach onClick, which calls requestPermission on it. The
        // field is declared after this method but is assigned by the time any click or permission
        // result arrives.
        permissionManagers = new PermissionManagers.Builder(this)
                .permissionsList(permissionsList)
                .build();

    }

    PermissionManagers permissionManagers;

    @Override
    public void onClick(View v) {
        // Each case plays the tap sound only when the saved sound setting is on, then runs its
        // action. Share, privacy and settings do not play the card press animation.
        switch (v.getId()) {
            case R.id.start_coloring:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                animationButton(play);

                // Opening the colouring list is handed to the permission manager as a callback, so
                // when it runs depends on how that manager handles the permission list built in
                // onCreate.
                permissionManagers.requestPermission(() -> {
                    startActivity(new Intent(getApplicationContext(), Module_list.class));
                });
                break;
            case R.id.my_collection:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                animationButton(collection);
                permissionManagers.requestPermission(() -> {
                    startActivity(new Intent(getApplicationContext(), Gallery_itmes.class));
                });
                break;
            case R.id.rate_us:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                animationButton(rate_us);
                DoRate();
                break;
            case R.id.more_apps:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                animationButton(more_apps);
                MoreApps();
                break;
            case R.id.share_app:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                ShareIt();
                break;
            case R.id.privacy_policy:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                privacy();
                break;
            case R.id.setting:
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                MusicSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is forwarded. The manager does not receive the permission names or
        // the grant results.
        permissionManagers.onRequestPermissionsResult(requestCode);
    }

    /**
     * Initialises the ads SDK, creates a banner sized to the current screen width, attaches it to
     * the banner container and starts loading it. In this class it is called only from ConsentGDPR
     * and from the consent dialog's yes button.
     */
    public void getAdMobNetwork() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(MainActivity.this);

        Banner_view = findViewById(R.id.banner_adview);
        mAdView = new AdView(getApplicationContext());
        AdSize adSize = getAdSize(MainActivity.this);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(Banner_AdMob);
        Banner_view.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    //Banner Responsive
    public static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent pixels, truncating the
        // result. For example, 1080 px at density 2.625 gives 411 dp, which is the width passed to
        // the anchored adaptive banner size.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Asks the consent library for the status tied to the AdMob publisher id. From that status it
     * decides whether to load the banner now, ask the user first, or do nothing.
     */
    private void ConsentGDPR() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {AdMob_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // PERSONALIZED stores the status and loads the banner. UNKNOWN shows the consent
                // dialog when the user is in the EEA or the location is unknown, and otherwise
                // loads the banner directly. Any other status, such as NON_PERSONALIZED, loads no
                // banner.
                switch (consentStatus) {
                    case PERSONALIZED:
                        ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                        getAdMobNetwork();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            ShowPopGDPR();
                        } else {
                            getAdMobNetwork();
                        }
                        break;
                    default:
                        break;
                }
            }

            // Nothing runs on failure, so this activity instance shows no banner in that case.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    /**
     * Shows the consent dialog. The yes button is the only listener attached here that closes it;
     * it records PERSONALIZED and then loads the banner.
     */
    public void ShowPopGDPR() {
        // Load layout
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
        LayoutInflater mInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View mView = mInflater.inflate(R.layout.consent_gdpr, null);
        // setCancelable(false) stops back presses and outside touches from dismissing the dialog.
        mBuilder.setView(mView).setCancelable(false);

        mAlertDialog = mBuilder.create();
        mAlertDialog.show();

        Button mYes = mView.findViewById(R.id.button_yes);
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.cancel();
                ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                getAdMobNetwork();
            }
        });

        TextView GDPR = mView.findViewById(R.id.consent);
        GDPR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(Privacy_link));
                // Opens the privacy link only if some app can handle it, and otherwise shows a
                // toast.
                if (isAvailable(privacy)) {
                    startActivity(privacy);
                } else {
                    Toast.makeText(getApplicationContext(), "There is no app available for this task", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the cancelable sound and music settings dialog and shows the controls that match the
     * saved preferences. Each control is wired to update both the stored preference and the
     * running audio.
     */
    public void MusicSettings() {
        // Load layout
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
        LayoutInflater mInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View mView = mInflater.inflate(R.layout.pop_sound, null);
        mBuilder.setView(mView).setCancelable(true);

        mAlertDialog = mBuilder.create();
        mAlertDialog.show();

        music_on = mView.findViewById(R.id.music_on_setting);
        music_off = mView.findViewById(R.id.music_off_setting);
        sound_on = mView.findViewById(R.id.sound_on_setting);
        sound_off = mView.findViewById(R.id.sound_off_setting);
        Button mOK = mView.findViewById(R.id.apply_change);

        // isShowing is true right after show(), so the visibility sync normally runs.
        // CheckMusicButton also starts or stops the music to match the saved setting.
        if (mAlertDialog.isShowing()) {
            CheckSoundButton();
            CheckMusicButton();
        }

        close = mView.findViewById(R.id.dismiss);
        // Each toggle works only through the off control's visibility: showing it saves the
        // setting as off, and hiding it saves it as on. The on control's visibility stays as
        // CheckSoundButton or CheckMusicButton left it.
        music_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (music_on.getVisibility() == View.VISIBLE) {
                    music_off.setVisibility(View.VISIBLE);
                    SettingsPreferences.setMusic(getApplicationContext(), false);
                    BackgroundMusic.StopMusic();
                }
            }
        });

        music_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (music_off.getVisibility() == View.VISIBLE) {
                    music_off.setVisibility(View.GONE);
                    SettingsPreferences.setMusic(getApplicationContext(), true);
                    BackgroundMusic.PlayMusic();
                }
            }
        });

        sound_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound_on.getVisibility() == View.VISIBLE) {
                    // The tap plays before the sound preference is saved as off and sounds are
                    // stopped.
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                    sound_off.setVisibility(View.VISIBLE);
                    SettingsPreferences.setSound(getApplicationContext(), false);
                    BackgroundMusic.StopSound();
                }
            }
        });

        sound_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound_off.getVisibility() == View.VISIBLE) {
                    sound_off.setVisibility(View.GONE);
                    SettingsPreferences.setSound(getApplicationContext(), true);
                }
            }
        });

        // Close and OK behave the same way: each plays the tap if sound is on and cancels the
        // dialog. The toggles have already saved their changes by then.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                mAlertDialog.cancel();
            }
        });

        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                mAlertDialog.cancel();
            }
        });
    }

    //rate_now
    public void DoRate() {
        // Tries the Play Store app's market URI first. If no activity handles it,
        // ActivityNotFoundException switches to LinkPlayStore followed by the package name.
        try {
            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateApp);
        } catch (ActivityNotFoundException anf) {
            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkPlayStore + getPackageName()));
            startActivity(rateApp);
        }
    }

    //Share
    private void ShareIt() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The shared text is the app name, a fixed phrase, and then LinkPlayStore followed by this
        // package name.
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " - Install from this link - " + LinkPlayStore + getPackageName());
        share.setType("text/plain");
        if (isAvailable(share)) {
            startActivity(share);
        } else {
            Toast.makeText(getApplicationContext(), NotAvailableMessage, Toast.LENGTH_SHORT).show();
        }
    }

    //privacy
    public void privacy() {
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(Privacy_link));
        if (isAvailable(privacy)) {
            startActivity(privacy);
        } else {
            Toast.makeText(getApplicationContext(), "There is no app available for this task", Toast.LENGTH_SHORT).show();
        }
    }

    //more apps
    private void MoreApps() {
        // Builds the link from LinkPlayStore followed by PlayStore_Name and checks it with
        // isAvailable, as sharing does.
        Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkPlayStore + PlayStore_Name));
        if (isAvailable(more)) {
            startActivity(more);
        } else {
            Toast.makeText(getApplicationContext(), NotAvailableMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which startActivity
     * requires for implicit intents. An empty result gives false, and one or more matches gives
     * true.
     */
    public boolean isAvailable(Intent i) {
        PackageManager mgr = getPackageManager();
        List<ResolveInfo> mList = mgr.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        return mList.size() > 0;
    }

    /**
     * Shows the sound-on control when the saved sound setting is on, and the sound-off control
     * otherwise. It only ever makes one control visible and never hides the other, so the layout's
     * initial visibility decides the rest. MusicSettings must assign the controls before this
     * runs.
     */
    public void CheckSoundButton() {
        if (SettingsPreferences.checkSound(getApplicationContext())) {
            try {
                sound_on.setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                sound_off.setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Follows the same pattern for music, with one side effect: it also plays or stops the
     * background music to match the saved setting.
     */
    public void CheckMusicButton() {
        if (SettingsPreferences.checkMusic(getApplicationContext())) {
            try {
                music_on.setVisibility(View.VISIBLE);
                BackgroundMusic.PlayMusic();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                music_off.setVisibility(View.VISIBLE);
                BackgroundMusic.StopMusic();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shrinks the card to 90% and restores it after 50 ms through a Handler on the calling
     * thread's looper. Cards that are not clickable are left unchanged.
     */
    public void animationButton(final CardView cardView) {
        if (cardView.isClickable()) {
            cardView.setScaleX(0.9f);
            cardView.setScaleY(0.9f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardView.setScaleX(1.0f);
                    cardView.setScaleY(1.0f);
                }
            }, 50);
        }
    }

    /**
     * Gives the same 90% press effect for text, but without the clickable check.
     */
    public void animationText(final TextView textView) {
        textView.setScaleX(0.9f);
        textView.setScaleY(0.9f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setScaleX(1.0f);
                textView.setScaleY(1.0f);
            }
        }, 50);
    }

    /**
     * Each hook touches mAdView only once a banner exists. Pause runs before the base class
     * pauses, resume runs after it resumes, and destroy runs before the base class is torn down.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
