/*
 * Lists the images in the app's saved-drawings folder as a two-column grid, where each card can be
 * opened in Saved_items or deleted after a confirmation dialog, and shows a banner ad and
 * interstitial ads. onCreate finds the views, starts the ads, sets up the grid, reads the folder
 * path from pathsFile and then builds the adapter from the folder's file names. A successful
 * delete re-reads the folder, rebuilds the adapter and shows the preloaded interstitial, and
 * closing that interstitial loads the next one. Tap sounds play only when
 * SettingsPreferences.checkSound returns true.
 */
package com.galrilio.drawinggraffiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galrilio.drawinggraffiti.Ui.Deco;
import com.galrilio.drawinggraffiti.Ui.SettingsPreferences;
import com.galrilio.drawinggraffiti.Ui.pathsFile;

import java.io.File;

public class Gallery_itmes extends AppCompatActivity {

    ImageView imageBack;
    AdView mAdView;
    RecyclerView rv_gallery;
    InterstitialAd mInterstitialAd;
    RelativeLayout Banner_view;
    /**
     * Set in onCreate before getImageData runs. The viewer, the delete handler and the Glide load
     * all build file locations as filepath + "/" + name, so every one of them depends on it.
     */
    String filepath="";
    TextView txtnotavailable;
    AlertDialog mAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_activity);
        imageBack = findViewById(R.id.imageBack);

        rv_gallery=findViewById(R.id.rv_gallery);
        txtnotavailable=findViewById(R.id.txtnotavailable);
        // Runs before the grid is filled, so an interstitial load is already under way by the time
        // the user can delete an image.
        getAdMobNetwork();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        rv_gallery.setLayoutManager(gridLayoutManager);
        // The spacing handed to Deco is the _2sdp dimension, rounded to whole pixels.
        rv_gallery.addItemDecoration(new Deco(getResources().getDimensionPixelSize(R.dimen._2sdp)));
        // This must come before getImageData, because loadImageList reads filepath.
        filepath= pathsFile.getFilePath(getApplicationContext());
        getImageData(); //load all the data from the folder to recyclerview
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(),R.raw.tap);
                }
                // Uses the default back handling to leave the screen.
                onBackPressed();
            }
        });



    }





    /**
     * Starts the Mobile Ads SDK, builds the banner in code with the size from
     * MainActivity.getAdSize, and puts it in the banner_adview container before it loads. It then
     * begins the first interstitial load.
     */
    public void getAdMobNetwork(){
        MobileAds.initialize(this);
        Banner_view = findViewById(R.id.banner_adview);
        mAdView = new AdView(getApplicationContext());
        AdSize adSize  = MainActivity.getAdSize(this);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(GFX.Banner_AdMob);
        Banner_view.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadInterstitial();
    }


    /**
     * The load is asynchronous. On success the ad is stored in mInterstitialAd and given a
     * callback that loads a replacement once it is dismissed. On failure the field is cleared, so
     * that ShowInterstitial starts a new load instead of showing anything.
     */
    public void loadInterstitial(){
        AdRequest interstitialAdRequest= new AdRequest.Builder().build();
        InterstitialAd.load(Gallery_itmes.this, GFX.Interstitial_AdMob, interstitialAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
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
     * When no ad is ready, nothing is shown on this call. It only requests an ad for a later call.
     */
    public void ShowInterstitial(Activity activity){
            if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
                // A shown or failed ad is spent, so the next call loads a fresh one.
                mInterstitialAd = null;
            } else {
                loadInterstitial();
            }
    }



    /**
     * Shows the empty-state text when the folder has no entries, then attaches a new adapter built
     * from the current file names. After a delete, that new adapter replaces the old one.
     */
    private void getImageData(){

        if(loadImageList().length==0){
            txtnotavailable.setVisibility(View.VISIBLE);
        }
        GalleyAdapter galleyAdapter=new GalleyAdapter(loadImageList());
        rv_gallery.setAdapter(galleyAdapter);
    }

    /**
     * Returns bare file names, not full paths, from File.list. The order is unspecified. A folder
     * that does not exist gives an empty array, so the grid shows no cards.
     */
    private String[] loadImageList(){
        File f = new File(filepath);
        String[] list ;
        if(f.exists())
            list = f.list();
        else
            list = new String[0];
        return list;
    }


    /**
     * Shows one card per file name in the array given to the constructor. The file name is the
     * only data it keeps per item.
     */
    public class GalleyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String[] filePathList;
        /**
         * Listeners are attached once per holder and read getAdapterPosition only when tapped. A
         * recycled holder therefore acts on whichever file it currently shows.
         */
        class ImageHolder extends RecyclerView.ViewHolder{

            ImageView img_display;
            ImageView viewer;
            ImageView delete;


            ImageHolder(View view) {
                super(view);
                img_display = view.findViewById(R.id.my_item);
                viewer = view.findViewById(R.id.view_image);
                delete=view.findViewById(R.id.delete);
                viewer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(SettingsPreferences.checkSound(getApplicationContext())) {
                            BackgroundMusic.ClickSounds(getApplicationContext(),R.raw.tap);
                        }

                        Intent openViewImage=new Intent(Gallery_itmes.this,Saved_items.class);
                        openViewImage.putExtra("path_location","file://"+filepath+"/"+filePathList[getAdapterPosition()]);
                        startActivity(openViewImage);
                    }
                });


                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(SettingsPreferences.checkSound(getApplicationContext())) {
                            BackgroundMusic.ClickSounds(getApplicationContext(),R.raw.tap);
                        }

                        // Builds the confirmation dialog from the pop_delete layout. It can be
                        // dismissed by tapping outside it or pressing back.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Gallery_itmes.this,R.style.AlertDialogStyle);
                        View mView = getLayoutInflater().inflate(R.layout.pop_delete, null);
                        mBuilder.setView(mView).setCancelable(true);
                        // mAlertDialog is overwritten on every delete tap. The yes and no
                        // handlers cancel whichever dialog was created most recently.
                        mAlertDialog = mBuilder.create();
                        mAlertDialog.show();
                        Button yes_delete=mView.findViewById(R.id.yes_delete);
                        Button no_delete=mView.findViewById(R.id.no_delete);
                        yes_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(SettingsPreferences.checkSound(getApplicationContext())) {
                                    BackgroundMusic.ClickSounds(getApplicationContext(),R.raw.trash);
                                }

                                File img = new File(filepath + "/" + filePathList[getAdapterPosition()]);
                                // File.delete returns false when the file is not removed. In that
                                // case the grid is not refreshed, no ad is shown and only the
                                // dialog closes.
                                boolean isDeleted = img.delete();
                                if (isDeleted) {
                                    // Re-reads the folder and attaches a fresh adapter, so the
                                    // deleted name drops out of the grid.
                                    getImageData();
                                    notifyDataSetChanged();
                                    // Showing the Interstitial Ad
                                    ShowInterstitial(Gallery_itmes.this);
                                    Toast.makeText(getApplicationContext(), "Image deleted successfully", Toast.LENGTH_SHORT).show();
                                }
                                // The dialog closes whether or not the delete succeeded.
                                mAlertDialog.cancel();
                            }
                        });



                        no_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(SettingsPreferences.checkSound(getApplicationContext())) {
                                    BackgroundMusic.ClickSounds(getApplicationContext(),R.raw.tap);
                                }

                                mAlertDialog.cancel();
                            }
                        });

                    }
                });

            }
        }

        GalleyAdapter(String[] filePathList) {
            this.filePathList = filePathList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_card_work, parent, false);
            return new ImageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ImageHolder imageHolder = (ImageHolder) holder;
            // Glide loads the image file asynchronously into the card's thumbnail.
            Glide.with(Gallery_itmes.this).load("file://"+filepath+"/"+filePathList[position]).into(imageHolder.img_display);

        }

        @Override
        public int getItemCount() {
            // One card per entry read from the folder when this adapter was built.
            return filePathList.length;
        }


    }



}
