/*
 * Shows one drawing pack as a grid of thumbnails, loaded with Glide from PathExtra plus the pack
 * folder, with native ads mixed into the grid and interstitial ads shown on some clicks and on
 * leaving. The pack index arrives as the position intent extra. LoadPack maps that index to a pack
 * folder, an item count and a header image, icon and title. OpenPack builds the file names, sets
 * packFolder and wraps the thumbnail adapter in a native-ad adapter whose ad rows span the full
 * grid. Clicking a thumbnail opens the painting screen with the image path, and a static click
 * counter decides when an interstitial is shown.
 */
package com.galrilio.drawinggraffiti;

import static com.galrilio.drawinggraffiti.GFX.IntervalNative;
import static com.galrilio.drawinggraffiti.GFX.Interstitial_AdMob;
import static com.galrilio.drawinggraffiti.GFX.Model;
import static com.galrilio.drawinggraffiti.GFX.Model2;
import static com.galrilio.drawinggraffiti.GFX.Model3;
import static com.galrilio.drawinggraffiti.GFX.Model4;
import static com.galrilio.drawinggraffiti.GFX.Model5;
import static com.galrilio.drawinggraffiti.GFX.Model6;
import static com.galrilio.drawinggraffiti.GFX.NativeAdsID;
import static com.galrilio.drawinggraffiti.GFX.NativeSize;
import static com.galrilio.drawinggraffiti.GFX.PathExtra;
import static com.galrilio.drawinggraffiti.GFX.SpanCount;
import static com.galrilio.drawinggraffiti.GFX.number_mode2;
import static com.galrilio.drawinggraffiti.GFX.number_mode3;
import static com.galrilio.drawinggraffiti.GFX.number_mode4;
import static com.galrilio.drawinggraffiti.GFX.number_mode5;
import static com.galrilio.drawinggraffiti.GFX.number_mode6;
import static com.galrilio.drawinggraffiti.GFX.number_model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galrilio.drawinggraffiti.Ui.ButtonAnim;
import com.galrilio.drawinggraffiti.Ui.Deco;
import com.galrilio.drawinggraffiti.Ui.SettingsPreferences;
import com.galrilio.drawinggraffiti.isConfig.isNativeAdapter;

import java.util.ArrayList;

public class Module_items extends AppCompatActivity {

    RecyclerView mRecyclerView;
    public static final String EXTRA_POSITION = "position";
    int mPosition;

    ButtonAnim back;

    /**
     * Set by OpenPack and read by the adapter on every bind and click, so it must be set before
     * the adapter is attached.
     */
    String packFolder = "";

    RelativeLayout relative_img, Banner_view;
    ImageView relative_icon;
    TextView relative_title;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modul_items);
        // A missing extra reads as 0, which selects the first pack.
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        // Initialises the ads SDK and starts an interstitial load. loadInterstitial is also called
        // below, and each successful load overwrites mInterstitialAd, so the last load to finish
        // is the one kept.
        getAdMobNetwork();

        back = findViewById(R.id.onback);
        relative_img = findViewById(R.id.relative_img);
        relative_icon = findViewById(R.id.relative_icon);
        relative_title = findViewById(R.id.relative_title);
        mRecyclerView = findViewById(R.id.choose_draw_recycle);

        LoadPack();

        loadInterstitial();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is called first, and the interstitial is then shown with this activity
                // passed as its host.
                finish();
                ShowInterstitial(Module_items.this);

            }
        });
    }

    /**
     * Holds at most one loaded interstitial. Null means none is ready: it has not loaded yet, its
     * load failed, or it has already been shown.
     */
    InterstitialAd mInterstitialAd;

    public void getAdMobNetwork() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(Module_items.this);
        loadInterstitial();
    }

    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // On success the ad is stored and given a callback that starts the next load once the ad
        // is dismissed. A failed load clears the field.
        InterstitialAd.load(this, Interstitial_AdMob, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * When no ad is ready, this starts a load instead of waiting, so this call shows nothing but a
     * later call may.
     */
    public void ShowInterstitial(Activity activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            // A shown or failed ad is spent, so the next call loads a fresh one.
            mInterstitialAd = null;
        } else {
            loadInterstitial();
        }
    }

    public void LoadPack() {
        // Positions 0 to 5 each select one pack's folder, count, header image, icon and title. Any
        // other value leaves the grid without an adapter and the header as the layout defines it.
        if (mPosition == 0) {
            OpenPack(Model, number_model);
            RelativeBar(R.drawable.preview_1, R.drawable.icon_pack1, getString(R.string.title_pack1));

        } else if (mPosition == 1) {
            OpenPack(Model2, number_mode2);
            RelativeBar(R.drawable.preview_2, R.drawable.icon_pack2, getString(R.string.title_pack2));
        } else if (mPosition == 2) {
            OpenPack(Model3, number_mode3);
            RelativeBar(R.drawable.preview_3, R.drawable.icon_pack3, getString(R.string.title_pack3));
        } else if (mPosition == 3) {
            OpenPack(Model4, number_mode4);
            RelativeBar(R.drawable.preview_4, R.drawable.icon_pack4, getString(R.string.title_pack4));
        } else if (mPosition == 4) {
            OpenPack(Model5, number_mode5);
            RelativeBar(R.drawable.preview_5, R.drawable.icon_pack5, getString(R.string.title_pack5));
        } else if (mPosition == 5) {
            OpenPack(Model6, number_mode6);
            RelativeBar(R.drawable.preview_6, R.drawable.icon_pack6, getString(R.string.title_pack6));
        }
    }


    private void RelativeBar(int image, int icon, String title) {
        relative_img.setBackgroundResource(image);
        relative_icon.setBackgroundResource(icon);
        relative_title.setText(title);
    }

    /**
     * pack is both the asset folder and the file-name prefix, and number is the item count. With
     * pack = "p" and number = 3 the items are p1.png, p2.png, p3.png. If number is 0 or less the
     * list is empty.
     */
    private void OpenPack(String pack, int number) {
        // Assigned first because ImagDeco reads this field, rather than its own copy, when binding
        // and handling clicks.
        packFolder = pack;

        ArrayList<String> catItem = new ArrayList<>();
        for (int i = 1; i <= number; i++) {
            catItem.add(pack + i + ".png");
        }

        RecyclerView.Adapter mAdapter;
        mAdapter = new ImagDeco(catItem);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), SpanCount);
        // The thumbnail adapter is wrapped so native ads appear every IntervalNative items. The
        // wrapper, not mAdapter, becomes the RecyclerView's adapter, and it receives the same
        // layout manager for its span rows.
        isNativeAdapter nativeAdapter = isNativeAdapter.Builder.with(NativeAdsID, mAdapter, NativeSize)
                .enableSpanRow(gridLayoutManager)
                .adItemInterval(IntervalNative).build();

        // Ad rows span the full grid width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An ad position takes all SpanCount columns and every other position takes one.
                // For example, if SpanCount were 3, each ordinary row would hold three thumbnails.
                return isNativeAdapter.isAdPosition(position) ? SpanCount : 1;
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Item spacing comes from the _2sdp dimension. This adds one decoration each time OpenPack
        // runs, and LoadPack runs it at most once.
        mRecyclerView.addItemDecoration(new Deco(getResources().getDimensionPixelSize(R.dimen._2sdp)));
        mRecyclerView.setAdapter(nativeAdapter);
    }


    /**
     * Holds the file names built by OpenPack and binds one thumbnail per name.
     */
    class ImagDeco extends RecyclerView.Adapter<ImagDeco.ImageHolder> {

        ArrayList<String> catListItem;
        InterstitialAd interstitialAd;

        ImagDeco(ArrayList<String> catList) {
            this.catListItem = catList;
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_card2, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImageHolder holder, final int position) {
            // The image path is PathExtra, then the pack folder, a slash and the file name. For
            // example, folder p with item p2.png gives PathExtra followed by p/p2.png.
            Glide.with(getApplicationContext())
                    .load(PathExtra + packFolder + "/" + catListItem.get(position))
                    .into(holder.img);

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shrinks the thumbnail to 80% and restores it after 50 ms as click feedback.
                    if (holder.img.isClickable()) {
                        holder.img.setScaleX(0.8f);
                        holder.img.setScaleY(0.8f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.img.setScaleX(1.0f);
                                holder.img.setScaleY(1.0f);
                            }
                        }, 50);
                    }

                    if (SettingsPreferences.checkSound(getApplicationContext())) {
                        BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                    }

                    Intent intent = new Intent(getApplicationContext(), PaintActivity.class);
                    // The painting screen receives only the folder and file name, without
                    // PathExtra.
                    intent.putExtra(PaintActivity.DrawingImg, packFolder + "/" + catListItem.get(position));
                    startActivity(intent);

                    // Show an interstitial every few item clicks
                    if (AdsCounter < numberClick) {
                        // With numberClick = 2, the counter goes from 0 to 1 on the first click
                        // and from 1 to 2 on the second. The third click finds 2, resets the
                        // counter to 0 and asks for an interstitial, which shows only if one is
                        // loaded.
                        AdsCounter = AdsCounter + 1;
                    } else {
                        AdsCounter = 0;
                        ShowInterstitial(Module_items.this);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return catListItem.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView img;

            ImageHolder(@NonNull View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.item_coloring);
            }
        }
    }

    /**
     * Each lifecycle hook checks mAdView for null before pausing, resuming or destroying it.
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

    /**
     * Static, so the click count is shared by every instance of this screen and survives reopening
     * it while the class stays loaded. numberClick sets how many clicks pass without an ad before
     * one is requested.
     */
    static int AdsCounter = 0, numberClick = 2;

}
