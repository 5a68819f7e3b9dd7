/*
 * Runs a colouring screen: a picture named by an intent extra is loaded from assets into
 * img_cartoon, a DrawingView added to mRelative_painting paints finger strokes with tiled raw
 * images as texture, and stickers chosen from a grid dialog are stacked as StickerViews in
 * mRelative_stickers. The three colour packs of seventeen buttons all report to onClick. onClick
 * uses whichever pack is visible to pick the pencil group and stroke width, then
 * pencilsClickGroup1 raises the tapped pencil and sets its plain or star texture. Undo, redo and
 * trash act on the DrawingView's bitmap states and on the static sticker lists together. Saving
 * draws the painting, cartoon and sticker layers into one PNG in the shared DCIM folder, opens
 * Saved_items and shows an interstitial, while a banner ad follows the activity lifecycle.
 * onCreate must find every view before wiring listeners, because the handlers read the pack, zoom
 * and erase views those lookups fill.
 */
package com.galrilio.drawinggraffiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galrilio.drawinggraffiti.StickersAdapter.StickerView;
import com.galrilio.drawinggraffiti.Ui.ButtonAnim;
import com.galrilio.drawinggraffiti.Ui.Deco;
import com.galrilio.drawinggraffiti.Ui.SettingsPreferences;
import com.galrilio.drawinggraffiti.Ui.pathsFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the View.OnClickListener for all fifty-one colour buttons, which the three
 * setOnClickColors methods register. The View.OnTouchListener side is the onTouch at the end,
 * which returns true.
 */
public class PaintActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Pack-one buttons. onClick routes their taps to pencilsClickGroup1, and PackColor1 or
     * PackColor1_Stars marks the tapped one selected.
     */
    Button color_9, color_8,color_7,color_12,color_13,
            color_10,color_11,color_14,color_15,color_16,color_17,color_1,color_2,color_3,color_4,color_5,color_6;

    /**
     * Pack-two buttons, handled the same way through PackColor2 and PackColor2_Stars.
     */
    Button color_b_9, color_b_8,color_b_7,color_b_12,color_b_13,
            color_b_10,color_b_11,color_b_14,color_b_15,color_b_16,color_b_17,color_b_1,color_b_2,color_b_3,color_b_4,color_b_5,color_b_6;

    /**
     * Pack-three buttons, handled through PackColor3 and PackColor3_Stars.
     */
    Button color_c9, color_c8,color_c7,color_c12,color_c13,color_c3,color_c4,color_c5,color_c6,
            color_c10,color_c11,color_c14,color_c15,color_c16,color_c17,color_c1,color_c2;

    /**
     * initializeButtonTools finds most of these before onCreate sets their listeners. The erase
     * and zoom buttons are looked up directly in onCreate.
     */
    ButtonAnim  erase_active,erase_disable,btn_tools,zoom_in,zoom_out,
            btn_save,btn_undo,btn_trash,btn_redo,close_btn,btn_stickers;

    ImageView img_cartoon,image_sticker;

    /**
     * btn_tools moves visibility from one pack to the next. onClick, the erase button and
     * pencilsClickGroup1 test these visibilities in the order pack1, pack2, pack3 to choose a
     * pencil group and a stroke width.
     */
    HorizontalScrollView colors_pack1,colors_pack2,colors_pack3;
    /**
     * Used as the key of the intent extra whose value is the asset name that LoadImages opens, so
     * a caller must put the extra under this same static key.
     */
    public static String DrawingImg ;
    Bitmap file,file_id,file_id2;
    AlertDialog mAlertDialog,mAlertDialog1;
    /**
     * The single drawing surface. Every tool handler (colour, width, erase, zoom, undo, redo,
     * clear) acts on this one instance.
     */
    DrawingView mDrawingView;
    RelativeLayout mRelative_painting,mRelative_cartoon,Banner_view,dialogue,dialogue2;
    RelativeLayout cadr,mRelative_stickers;
    ImageView img_stickers;
    LinearLayout ActiveZoomBg;
    /**
     * finalHeight and finalWidth are written by the two pre-draw listeners in onCreate. ImgName is
     * renewed by captureImage on each save.
     */
    int finalHeight, finalWidth;  private String ImgName;
    /**
     * The visibility of active_stars_one is the star-texture switch. pencilsClickGroup1 picks the
     * _Stars texture methods while it is visible.
     */
    ButtonAnim active_stars,active_stars_one;
    LayoutTools layoutTools;
    /**
     * Holds a loaded interstitial ready to show, or null when none is ready. ShowInterstitial
     * nulls it after showing, and a failed load nulls it.
     */
    InterstitialAd mInterstitialAd;
    RecyclerView mRecyclerView;
    BitmapShader glitter;
    static String Glitter;
    String isStars="";
    boolean isStarsDrawing = false;

    /**
     * Each group holds rows, and each row holds pencil views. pencilsClickGroup1 walks both levels
     * to lower whichever pencil is raised.
     */
    ViewGroup pencilsGroup1,pencilsGroup2,pencilsGroup3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paint);
        img_cartoon = findViewById(R.id.img_cartoon);
        // The value names an asset file. With no such extra, null is passed to LoadImages.
        String DrawingsImgNames = getIntent().getStringExtra(DrawingImg);
        // img_cartoon must be found first, since LoadImages writes the decoded bitmap into it.
        LoadImages(DrawingsImgNames, img_cartoon);
        // Sets up the banner and starts the first interstitial load, so an ad may be ready by the
        // first save or sticker tap.
        getAdMobNetwork();
        // These lookups must come before the listener code below, because every setOnClickListener
        // call there runs on a field these methods fill.
        initializeButtonTools();
        initializeButtonColors();
        setOnClickColors();
        initializeButtonColors2();
        setOnClickColors2();
        initializeButtonColors3();
        setOnClickColors3();

        mRelative_painting = findViewById(R.id.relative_painting);
        mRelative_cartoon = findViewById(R.id.relative_cartton);
        zoom_in = findViewById(R.id.zoom_in);
        zoom_out = findViewById(R.id.zoom_out);
        erase_active = findViewById(R.id.erase_active);
        erase_disable = findViewById(R.id.erase_disable);
        ActiveZoomBg = findViewById(R.id.active_zoom);
        // The sticker lists are static, so they are created again here before any undo, redo,
        // trash or sticker tap can reach them.
        stickerView = new StickerView(this);
        mViews = new ArrayList<>();
        RedoViews = new ArrayList<>();
        cadr = findViewById(R.id.cadre);
        image_sticker = findViewById(R.id.Image_stickers_apply);
        img_stickers = findViewById(R.id.img_stickers);
        mRelative_stickers = findViewById(R.id.relative_stickers);
        // The DrawingView is created in code and added as a child of mRelative_painting, so it
        // fills that layout and sits in the paint layer that captureImage draws first.
        mDrawingView = new DrawingView(this);
        mRelative_painting.setDrawingCacheEnabled(true);
        mRelative_painting.addView(mDrawingView);
        // Drawing starts on, so strokes are accepted from the first touch. The zoom buttons switch
        // this off and on again.
        mDrawingView.setDrawingEnabled(true);
        // captureImage gives each save its own "image<millis>.png".
        ImgName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
        // Cycles the packs: pack1 visible gives pack2, pack2 gives pack3, pack3 gives pack1, and
        // if none is visible nothing changes. Only the shown pack changes here. The current
        // texture, width and erase state stay until a pencil or the erase button is tapped.
        btn_tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsPreferences.checkSound(getApplicationContext()))
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.clic_tools);
                if (colors_pack1.getVisibility() == View.VISIBLE){
                    colors_pack1.setVisibility(View.GONE);
                    colors_pack2.setVisibility(View.VISIBLE);
                }else if (colors_pack2.getVisibility() == View.VISIBLE){
                    colors_pack2.setVisibility(View.GONE);
                    colors_pack3.setVisibility(View.VISIBLE);
                }else if (colors_pack3.getVisibility() == View.VISIBLE){
                    colors_pack3.setVisibility(View.GONE);
                    colors_pack1.setVisibility(View.VISIBLE);
                }
                // Ends sticker editing so the selected sticker loses its edit state whenever the
                // tools are used.
                OnEditStickers();
            }
        });
        // Zoom mode here only shows zoom_out and the ActiveZoomBg layout and stops the DrawingView
        // from taking strokes. Its onTouch then returns false, so touches pass on instead of
        // drawing.
        zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoom_out.setVisibility(View.VISIBLE);
                ActiveZoomBg.setVisibility(View.VISIBLE);
                mDrawingView.setDrawingEnabled(false);
                setTextInfo("Zoom Active");
                // This tests erase_active, not erase_disable, so it runs whenever erase_active is
                // visible. setErase(false, …) resets only the layer type and xfermode and leaves
                // the stroke width as it was.
                if (  erase_active.getVisibility()== View.VISIBLE){
                    mDrawingView.setErase(false,GFX.StrokePencils1);
                    erase_disable.setVisibility(View.GONE);
                }
            }
        });
        // Leaves zoom mode and lets the DrawingView take strokes again.
        zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoom_out.setVisibility(View.GONE);
                ActiveZoomBg.setVisibility(View.GONE);
                mDrawingView.setDrawingEnabled(true);
                setTextInfo("Zoom Disable");
            }
        });
        // Turns on erasing with the width of the visible pack. If no pack is visible,
        // erase_disable is still shown but setErase is not called.
        erase_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                // erase_disable is the visible marker that erase is on. Tapping it, zooming in or
                // tapping any pencil hides it again.
                erase_disable.setVisibility(View.VISIBLE);

                if (colors_pack1.getVisibility() == View.VISIBLE){
                    mDrawingView.setErase(true,GFX.StrokePencils1);
                }else if (colors_pack2.getVisibility() == View.VISIBLE){
                    mDrawingView.setErase(true,GFX.StrokePencils2);
                }else if (colors_pack3.getVisibility() == View.VISIBLE){
                    mDrawingView.setErase(true,GFX.StrokePencils3);
                }
                setTextInfo("Erase Active");
                // Zoom mode is left here because an eraser stroke needs the DrawingView to accept
                // touches.
                if (zoom_out.getVisibility() == View.VISIBLE){
                    zoom_out.setVisibility(View.GONE);
                    ActiveZoomBg.setVisibility(View.GONE);
                    mDrawingView.setDrawingEnabled(true);
                }
            }
        });
        // Switches erase off. The width passed is ignored when erase is false, so the stroke keeps
        // the eraser width until the next pencil tap calls setPaintStroke.
        erase_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                mDrawingView.setErase(false,GFX.StrokePencils1);
                erase_disable.setVisibility(View.GONE);
                setTextInfo("Erase Disable");
            }
        });
        // One tap steps both stacks: the newest undone stroke comes back and so does the newest
        // removed sticker, whatever order they were first made in.
        btn_redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsPreferences.checkSound(getApplicationContext()))
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.clic_tools);
                    mDrawingView.redo();
                    RedoStickers();
            }
        });
        // One tap removes the latest stroke state and also the latest sticker in mViews, so a
        // stroke and a sticker are both undone together.
        btn_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsPreferences.checkSound(getApplicationContext()))
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.clic_tools);
                    mDrawingView.undo();
                    UndoStickers();
            }
        });
        // Nothing is cleared here. The confirmation dialog's yes button does the clearing.
        btn_trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsPreferences.checkSound(getApplicationContext()))
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.clic_tools);
                    DialogueDelete();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {if (SettingsPreferences.checkSound(getApplicationContext()))
                BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.clic_tools);
                    // The save screen starts first, unless the write failed. The interstitial, if
                    // one is loaded, is shown over it.
                    SaveImg();
                    ShowInterstitial(PaintActivity.this);
            }
        });
        // Finishing leads to onDestroy, which destroys the banner and drops the static sticker
        // references.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                finish();}});
        // Opens the sticker grid and ends editing of the current sticker, so the new pick becomes
        // the only one in edit.
        btn_stickers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogueStickers();
                    OnEditStickers();
                    if (SettingsPreferences.checkSound(getApplicationContext()))
                        BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.clic_tools);}});
        // Only shows active_stars_one. The star textures apply from the next pencil tap, not to
        // the current texture.
        active_stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                active_stars_one.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),"Active Stars",Toast.LENGTH_SHORT).show();
            }
        });
        // Hiding active_stars_one returns pencil taps to the plain textures, provided active_stars
        // is visible.
        active_stars_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }
                active_stars_one.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Disable Active",Toast.LENGTH_SHORT).show();
            }
        });
        // The listener removes itself first so it runs once, on the first frame after layout.
        // Returning true lets that frame draw.
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                img_cartoon.getViewTreeObserver().removeOnPreDrawListener(this);
                finalHeight = img_cartoon.getMeasuredHeight();
                finalWidth = img_cartoon.getMeasuredWidth();
                return true;
            }
        };
        img_cartoon.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        // Writes the same two fields as the listener above, so the values kept are those of
        // whichever image is measured last.
        ViewTreeObserver.OnPreDrawListener preDrawListener1 = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                img_stickers.getViewTreeObserver().removeOnPreDrawListener(this);
                finalHeight = img_stickers.getMeasuredHeight();
                finalWidth = img_stickers.getMeasuredWidth();
                return true;
            }
        };
        img_stickers.getViewTreeObserver().addOnPreDrawListener(preDrawListener1);
    }
    /**
     * All status messages on this screen use a short Toast through this method.
     */
    private void setTextInfo(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Initialises Mobile Ads, builds an adaptive banner sized by MainActivity.getAdSize, adds it
     * to Banner_view and requests it, then starts an interstitial load.
     */
    public void getAdMobNetwork(){
        MobileAds.initialize(this);
        Banner_view = findViewById(R.id.banner_adview);
        // The banner is built with the application context. onPause, onResume and onDestroy
        // forward to it when it is not null.
        mAdView = new AdView(getApplicationContext());
        AdSize adSize = MainActivity.getAdSize(PaintActivity.this);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(GFX.Banner_AdMob);
        Banner_view.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadInterstitial();
    }

    /**
     * The load is asynchronous. mInterstitialAd is filled only in onAdLoaded, so a call to
     * ShowInterstitial made before that finds null and shows nothing.
     */
    public void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,GFX.Interstitial_AdMob, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The callback is attached as soon as the ad loads, so it is in place before any
                // show() call.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override public void onAdClicked() { }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After the user closes an ad, the next one is requested right away so
                        // later saves or sticker taps have one ready.
                        loadInterstitial();
                    }
                    @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError e) { }
                    @Override public void onAdImpression() { }
                    @Override public void onAdShowedFullScreenContent() { }
                });
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves null. The next ShowInterstitial call then starts a new load
                // instead of showing anything.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Called from the save button and from every third tap on a sticker cell. With an ad ready it
     * shows it and forgets it. Without one, this call shows nothing and only requests a new ad.
     */
    public void ShowInterstitial(Activity context) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
            // A shown or failed ad is spent, so the next call loads a fresh one.
            mInterstitialAd = null;
        }else {
            loadInterstitial();
        }
    }

    /**
     * Finds the tool buttons that onCreate wires right after. Calling it later than the listener
     * setup would leave those fields null.
     */
    public void initializeButtonTools() {
        btn_tools = findViewById(R.id.btn_tools);
        btn_redo = findViewById(R.id.btn_redo);
        btn_undo = findViewById(R.id.btn_undo);
        btn_trash = findViewById(R.id.btn_trash);
        btn_save = findViewById(R.id.btn_save);
        close_btn = findViewById(R.id.close_btn);
        btn_stickers = findViewById(R.id.btn_stickers);
        active_stars = findViewById(R.id.active_start);
        active_stars_one = findViewById(R.id.active_start_active);
    }
    /**
     * Finds pack one's seventeen buttons, plus the three pack containers and three pencil groups
     * that onClick and pencilsClickGroup1 read.
     */
    public void initializeButtonColors() {
        color_1 = findViewById(R.id.color1); color_2 = findViewById(R.id.color2);
        color_3 = findViewById(R.id.color3); color_4 = findViewById(R.id.color4);
        color_5 = findViewById(R.id.color5); color_6 = findViewById(R.id.color6);
        color_7 = findViewById(R.id.color7); color_8 = findViewById(R.id.color8);
        color_9 = findViewById(R.id.color9); color_10 = findViewById(R.id.color10);
        color_11 = findViewById(R.id.color11); color_12 = findViewById(R.id.color12);
        color_13 = findViewById(R.id.color13); color_14 = findViewById(R.id.color14);
        color_15 = findViewById(R.id.color15); color_16 = findViewById(R.id.color16);
        color_17 = findViewById(R.id.color17);
        colors_pack1 = findViewById(R.id.pack1);
        colors_pack2 = findViewById(R.id.pack2);
        colors_pack3 = findViewById(R.id.pack3);

        pencilsGroup1 = findViewById(R.id.pencilsGroup1);
        pencilsGroup2 = findViewById(R.id.pencilsGroup2);
        pencilsGroup3 = findViewById(R.id.pencilsGroup3);
    }
    /**
     * Routes every pack-one tap to this activity's onClick.
     */
    public void setOnClickColors() {
        color_1.setOnClickListener(this); color_2.setOnClickListener(this);
        color_3.setOnClickListener(this); color_4.setOnClickListener(this);
        color_5.setOnClickListener(this); color_6.setOnClickListener(this);
        color_7.setOnClickListener(this); color_8.setOnClickListener(this);
        color_9.setOnClickListener(this); color_10.setOnClickListener(this);
        color_11.setOnClickListener(this); color_12.setOnClickListener(this);
        color_13.setOnClickListener(this); color_14.setOnClickListener(this);
        color_15.setOnClickListener(this); color_16.setOnClickListener(this);
        color_17.setOnClickListener(this);
    }

    /**
     * Finds pack two's buttons. It assigns the same pack and group fields as
     * initializeButtonColors, and since findViewById returns the same views, those fields end up
     * with the same values.
     */
    public void initializeButtonColors2() {
        color_b_1 = findViewById(R.id.color_b1); color_b_2 = findViewById(R.id.color_b2);
        color_b_3 = findViewById(R.id.color_b3); color_b_4 = findViewById(R.id.color_b4);
        color_b_5 = findViewById(R.id.color_b5); color_b_6 = findViewById(R.id.color_b6);
        color_b_7 = findViewById(R.id.color_b7); color_b_8 = findViewById(R.id.color_b8);
        color_b_9 = findViewById(R.id.color_b9); color_b_10 = findViewById(R.id.color_b10);
        color_b_11 = findViewById(R.id.color_b11); color_b_12 = findViewById(R.id.color_b12);
        color_b_13 = findViewById(R.id.color_b13); color_b_14 = findViewById(R.id.color_b14);
        color_b_15 = findViewById(R.id.color_b15); color_b_16 = findViewById(R.id.color_b16);
        color_b_17 = findViewById(R.id.color_b17);
        colors_pack1 = findViewById(R.id.pack1);
        colors_pack2 = findViewById(R.id.pack2);
        colors_pack3 = findViewById(R.id.pack3);

        pencilsGroup1 = findViewById(R.id.pencilsGroup1);
        pencilsGroup2 = findViewById(R.id.pencilsGroup2);
        pencilsGroup3 = findViewById(R.id.pencilsGroup3);
    }
    /**
     * Routes every pack-two tap to onClick.
     */
    public void setOnClickColors2() {
        color_b_1.setOnClickListener(this); color_b_2.setOnClickListener(this);
        color_b_3.setOnClickListener(this); color_b_4.setOnClickListener(this);
        color_b_5.setOnClickListener(this); color_b_6.setOnClickListener(this);
        color_b_7.setOnClickListener(this); color_b_8.setOnClickListener(this);
        color_b_9.setOnClickListener(this); color_b_10.setOnClickListener(this);
        color_b_11.setOnClickListener(this); color_b_12.setOnClickListener(this);
        color_b_13.setOnClickListener(this); color_b_14.setOnClickListener(this);
        color_b_15.setOnClickListener(this); color_b_16.setOnClickListener(this);
        color_b_17.setOnClickListener(this);
    }

    /**
     * Finds pack three's buttons, again assigning the shared pack and group fields to the same
     * views.
     */
    public void initializeButtonColors3() {
        color_c1 = findViewById(R.id.color_c1); color_c2 = findViewById(R.id.color_c2);
        color_c3 = findViewById(R.id.color_c3); color_c4 = findViewById(R.id.color_c4);
        color_c5 = findViewById(R.id.color_c5); color_c6 = findViewById(R.id.color_c6);
        color_c7 = findViewById(R.id.color_c7); color_c8 = findViewById(R.id.color_c8);
        color_c9 = findViewById(R.id.color_c9); color_c10 = findViewById(R.id.color_c10);
        color_c11 = findViewById(R.id.color_c11); color_c12 = findViewById(R.id.color_c12);
        color_c13 = findViewById(R.id.color_c13); color_c14 = findViewById(R.id.color_c14);
        color_c15 = findViewById(R.id.color_c15); color_c16 = findViewById(R.id.color_c16);
        color_c17 = findViewById(R.id.color_c17);
        colors_pack1 = findViewById(R.id.pack1);
        colors_pack2 = findViewById(R.id.pack2);
        colors_pack3 = findViewById(R.id.pack3);

        pencilsGroup1 = findViewById(R.id.pencilsGroup1);
        pencilsGroup2 = findViewById(R.id.pencilsGroup2);
        pencilsGroup3 = findViewById(R.id.pencilsGroup3);
    }
    /**
     * Routes every pack-three tap to onClick.
     */
    public void setOnClickColors3() {
        color_c1.setOnClickListener(this); color_c2.setOnClickListener(this);
        color_c3.setOnClickListener(this); color_c4.setOnClickListener(this);
        color_c5.setOnClickListener(this); color_c6.setOnClickListener(this);
        color_c7.setOnClickListener(this); color_c8.setOnClickListener(this);
        color_c9.setOnClickListener(this); color_c10.setOnClickListener(this);
        color_c11.setOnClickListener(this); color_c12.setOnClickListener(this);
        color_c13.setOnClickListener(this); color_c14.setOnClickListener(this);
        color_c15.setOnClickListener(this); color_c16.setOnClickListener(this);
        color_c17.setOnClickListener(this);
    }

    /**
     * Matches only pack-one ids. For example, R.id.color5 sets R.raw.color5 as the texture and
     * selects color_5, while an id from another pack falls through with no effect. This is why
     * pencilsClickGroup1 can call all three pack methods for one id.
     */
    public void PackColor1(int id) {
        switch (id) {
            case R.id.color1: mDrawingView.setColor(R.raw.color1);color_1.setSelected(true); break;
            case R.id.color2: mDrawingView.setColor(R.raw.color2);color_2.setSelected(true); break;
            case R.id.color3: mDrawingView.setColor(R.raw.color3);color_3.setSelected(true); break;
            case R.id.color4: mDrawingView.setColor(R.raw.color4);color_4.setSelected(true); break;
            case R.id.color5: mDrawingView.setColor(R.raw.color5);color_5.setSelected(true);break;
            case R.id.color6: mDrawingView.setColor(R.raw.color6);color_6.setSelected(true);break;
            case R.id.color7: mDrawingView.setColor(R.raw.color7);color_7.setSelected(true);break;
            case R.id.color8: mDrawingView.setColor(R.raw.color8);color_8.setSelected(true);break;
            case R.id.color9: mDrawingView.setColor(R.raw.color9);color_9.setSelected(true);break;
            case R.id.color10: mDrawingView.setColor(R.raw.color10);color_10.setSelected(true);break;
            case R.id.color11: mDrawingView.setColor(R.raw.color11);color_11.setSelected(true);break;
            case R.id.color12: mDrawingView.setColor(R.raw.color12);color_12.setSelected(true);break;
            case R.id.color13: mDrawingView.setColor(R.raw.color13);color_13.setSelected(true);break;
            case R.id.color14: mDrawingView.setColor(R.raw.color14);color_14.setSelected(true);break;
            case R.id.color15: mDrawingView.setColor(R.raw.color15);color_15.setSelected(true);break;
            case R.id.color16: mDrawingView.setColor(R.raw.color16);color_16.setSelected(true);break;
            case R.id.color17: mDrawingView.setColor(R.raw.color17);color_17.setSelected(true);break;
        }
    }
    /**
     * Same id matching as PackColor1, but it sets the _star raw image for each colour, so the star
     * mode uses a different tile for the same pencil.
     */
    public void PackColor1_Stars(int id) {
        switch (id) {
            case R.id.color1: mDrawingView.setColor(R.raw.color1_star);color_1.setSelected(true); break;
            case R.id.color2: mDrawingView.setColor(R.raw.color2_star);color_2.setSelected(true); break;
            case R.id.color3: mDrawingView.setColor(R.raw.color3_star);color_3.setSelected(true); break;
            case R.id.color4: mDrawingView.setColor(R.raw.color4_star);color_4.setSelected(true); break;
            case R.id.color5: mDrawingView.setColor(R.raw.color5_star);color_5.setSelected(true);break;
            case R.id.color6: mDrawingView.setColor(R.raw.color6_star);color_6.setSelected(true);break;
            case R.id.color7: mDrawingView.setColor(R.raw.color7_star);color_7.setSelected(true);break;
            case R.id.color8: mDrawingView.setColor(R.raw.color8_star);color_8.setSelected(true);break;
            case R.id.color9: mDrawingView.setColor(R.raw.color9_star);color_9.setSelected(true);break;
            case R.id.color10: mDrawingView.setColor(R.raw.color10_star);color_10.setSelected(true);break;
            case R.id.color11: mDrawingView.setColor(R.raw.color11_star);color_11.setSelected(true);break;
            case R.id.color12: mDrawingView.setColor(R.raw.color12_star);color_12.setSelected(true);break;
            case R.id.color13: mDrawingView.setColor(R.raw.color13_star);color_13.setSelected(true);break;
            case R.id.color14: mDrawingView.setColor(R.raw.color14_star);color_14.setSelected(true);break;
            case R.id.color15: mDrawingView.setColor(R.raw.color15_star);color_15.setSelected(true);break;
            case R.id.color16: mDrawingView.setColor(R.raw.color16_star);color_16.setSelected(true);break;
            case R.id.color17: mDrawingView.setColor(R.raw.color17_star);color_17.setSelected(true);break;
        }
    }

    /**
     * Pack two uses the same seventeen plain raw images as pack one. Only the buttons and the ids
     * they match differ.
     */
    public void PackColor2(int id) {
        switch (id) {
            case R.id.color_b1: mDrawingView.setColor(R.raw.color1);color_b_1.setSelected(true); break;
            case R.id.color_b2: mDrawingView.setColor(R.raw.color2);color_b_2.setSelected(true); break;
            case R.id.color_b3: mDrawingView.setColor(R.raw.color3);color_b_3.setSelected(true); break;
            case R.id.color_b4: mDrawingView.setColor(R.raw.color4);color_b_4.setSelected(true); break;
            case R.id.color_b5: mDrawingView.setColor(R.raw.color5);color_b_5.setSelected(true);break;
            case R.id.color_b6: mDrawingView.setColor(R.raw.color6);color_b_6.setSelected(true);break;
            case R.id.color_b7: mDrawingView.setColor(R.raw.color7);color_b_7.setSelected(true);break;
            case R.id.color_b8: mDrawingView.setColor(R.raw.color8);color_b_8.setSelected(true);break;
            case R.id.color_b9: mDrawingView.setColor(R.raw.color9);color_b_9.setSelected(true);break;
            case R.id.color_b10: mDrawingView.setColor(R.raw.color10);color_b_10.setSelected(true);break;
            case R.id.color_b11: mDrawingView.setColor(R.raw.color11);color_b_11.setSelected(true);break;
            case R.id.color_b12: mDrawingView.setColor(R.raw.color12);color_b_12.setSelected(true);break;
            case R.id.color_b13: mDrawingView.setColor(R.raw.color13);color_b_13.setSelected(true);break;
            case R.id.color_b14: mDrawingView.setColor(R.raw.color14);color_b_14.setSelected(true);break;
            case R.id.color_b15: mDrawingView.setColor(R.raw.color15);color_b_15.setSelected(true);break;
            case R.id.color_b16: mDrawingView.setColor(R.raw.color16);color_b_16.setSelected(true);break;
            case R.id.color_b17: mDrawingView.setColor(R.raw.color17);color_b_17.setSelected(true);break;
        }
    }
    /**
     * Star textures for pack two. Ids outside pack two leave everything unchanged.
     */
    public void PackColor2_Stars(int id) {
        switch (id) {
            case R.id.color_b1: mDrawingView.setColor(R.raw.color1_star);color_b_1.setSelected(true); break;
            case R.id.color_b2: mDrawingView.setColor(R.raw.color2_star);color_b_2.setSelected(true); break;
            case R.id.color_b3: mDrawingView.setColor(R.raw.color3_star);color_b_3.setSelected(true); break;
            case R.id.color_b4: mDrawingView.setColor(R.raw.color4_star);color_b_4.setSelected(true); break;
            case R.id.color_b5: mDrawingView.setColor(R.raw.color5_star);color_b_5.setSelected(true);break;
            case R.id.color_b6: mDrawingView.setColor(R.raw.color6_star);color_b_6.setSelected(true);break;
            case R.id.color_b7: mDrawingView.setColor(R.raw.color7_star);color_b_7.setSelected(true);break;
            case R.id.color_b8: mDrawingView.setColor(R.raw.color8_star);color_b_8.setSelected(true);break;
            case R.id.color_b9: mDrawingView.setColor(R.raw.color9_star);color_b_9.setSelected(true);break;
            case R.id.color_b10: mDrawingView.setColor(R.raw.color10_star);color_b_10.setSelected(true);break;
            case R.id.color_b11: mDrawingView.setColor(R.raw.color11_star);color_b_11.setSelected(true);break;
            case R.id.color_b12: mDrawingView.setColor(R.raw.color12_star);color_b_12.setSelected(true);break;
            case R.id.color_b13: mDrawingView.setColor(R.raw.color13_star);color_b_13.setSelected(true);break;
            case R.id.color_b14: mDrawingView.setColor(R.raw.color14_star);color_b_14.setSelected(true);break;
            case R.id.color_b15: mDrawingView.setColor(R.raw.color15_star);color_b_15.setSelected(true);break;
            case R.id.color_b16: mDrawingView.setColor(R.raw.color16_star);color_b_16.setSelected(true);break;
            case R.id.color_b17: mDrawingView.setColor(R.raw.color17_star);color_b_17.setSelected(true);break;
        }
    }

    /**
     * Pack three also maps its buttons to color1 through color17, so the packs differ in width and
     * pencil group, not in texture.
     */
    public void PackColor3(int id) {
        switch (id) {
            case R.id.color_c1: mDrawingView.setColor(R.raw.color1);color_c1.setSelected(true); break;
            case R.id.color_c2: mDrawingView.setColor(R.raw.color2);color_c2.setSelected(true); break;
            case R.id.color_c3: mDrawingView.setColor(R.raw.color3);color_c3.setSelected(true); break;
            case R.id.color_c4: mDrawingView.setColor(R.raw.color4);color_c4.setSelected(true); break;
            case R.id.color_c5: mDrawingView.setColor(R.raw.color5);color_c5.setSelected(true);break;
            case R.id.color_c6: mDrawingView.setColor(R.raw.color6);color_c6.setSelected(true);break;
            case R.id.color_c7: mDrawingView.setColor(R.raw.color7);color_c7.setSelected(true);break;
            case R.id.color_c8: mDrawingView.setColor(R.raw.color8);color_c8.setSelected(true);break;
            case R.id.color_c9: mDrawingView.setColor(R.raw.color9);color_c9.setSelected(true);break;
            case R.id.color_c10: mDrawingView.setColor(R.raw.color10);color_c10.setSelected(true);break;
            case R.id.color_c11: mDrawingView.setColor(R.raw.color11);color_c11.setSelected(true);break;
            case R.id.color_c12: mDrawingView.setColor(R.raw.color12);color_c12.setSelected(true);break;
            case R.id.color_c13: mDrawingView.setColor(R.raw.color13);color_c13.setSelected(true);break;
            case R.id.color_c14: mDrawingView.setColor(R.raw.color14);color_c14.setSelected(true);break;
            case R.id.color_c15: mDrawingView.setColor(R.raw.color15);color_c15.setSelected(true);break;
            case R.id.color_c16: mDrawingView.setColor(R.raw.color16);color_c16.setSelected(true);break;
            case R.id.color_c17: mDrawingView.setColor(R.raw.color17);color_c17.setSelected(true);break;
        }
    }
    /**
     * Star textures for pack three, matched by the color_c ids only.
     */
    public void PackColor3_Stars(int id) {
        switch (id) {
            case R.id.color_c1: mDrawingView.setColor(R.raw.color1_star);color_c1.setSelected(true); break;
            case R.id.color_c2: mDrawingView.setColor(R.raw.color2_star);color_c2.setSelected(true); break;
            case R.id.color_c3: mDrawingView.setColor(R.raw.color3_star);color_c3.setSelected(true); break;
            case R.id.color_c4: mDrawingView.setColor(R.raw.color4_star);color_c4.setSelected(true); break;
            case R.id.color_c5: mDrawingView.setColor(R.raw.color5_star);color_c5.setSelected(true);break;
            case R.id.color_c6: mDrawingView.setColor(R.raw.color6_star);color_c6.setSelected(true);break;
            case R.id.color_c7: mDrawingView.setColor(R.raw.color7_star);color_c7.setSelected(true);break;
            case R.id.color_c8: mDrawingView.setColor(R.raw.color8_star);color_c8.setSelected(true);break;
            case R.id.color_c9: mDrawingView.setColor(R.raw.color9_star);color_c9.setSelected(true);break;
            case R.id.color_c10: mDrawingView.setColor(R.raw.color10_star);color_c10.setSelected(true);break;
            case R.id.color_c11: mDrawingView.setColor(R.raw.color11_star);color_c11.setSelected(true);break;
            case R.id.color_c12: mDrawingView.setColor(R.raw.color12_star);color_c12.setSelected(true);break;
            case R.id.color_c13: mDrawingView.setColor(R.raw.color13_star);color_c13.setSelected(true);break;
            case R.id.color_c14: mDrawingView.setColor(R.raw.color14_star);color_c14.setSelected(true);break;
            case R.id.color_c15: mDrawingView.setColor(R.raw.color15_star);color_c15.setSelected(true);break;
            case R.id.color_c16: mDrawingView.setColor(R.raw.color16_star);color_c16.setSelected(true);break;
            case R.id.color_c17: mDrawingView.setColor(R.raw.color17_star);color_c17.setSelected(true);break;
        }
    }

    /**
     * Handles a pencil tap. It lowers any other raised pencil in the group, raises the tapped one,
     * sets the stroke width, leaves erase and zoom modes, and picks the texture for the tapped id.
     * The tag is the raised flag: 100 means raised, and 0 or no tag means lowered.
     */
    public void pencilsClickGroup1(View view,ViewGroup viewGroup,int width){
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ViewGroup row = ((ViewGroup) viewGroup.getChildAt(i));
            for (int j = 0; j < row.getChildCount(); j++) {
                View pencil = row.getChildAt(j);
                // Only views whose tag is the Integer 100 are lowered, and the tapped view is
                // skipped so it does not drop and rise again. Each lowered pencil gets tag 0 so
                // the next pass ignores it.
                if (pencil.getTag() != null && (int)pencil.getTag() == 100 && pencil != view) {
                    pencil.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.pencil_hide));
                    pencil.setTag(0);
                }
            }
        }
        // A second tap on a raised pencil finds tag 100, so its show animation is not replayed.
        // The width and texture below are still applied again.
        boolean raised = false;
        if (view.getTag() != null) {
            raised = (int)view.getTag() == 100;
        }
        if (!raised) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pencil_show));
            view.setTag(100);
        }
        // The width is set before setErase(false, …), which ignores width, so the pencil's width
        // is what the next stroke uses. A stroke left at eraser width by setErase(true, …) is
        // reset here.
        mDrawingView.setPaintStroke(width);
        erase_disable.setVisibility(View.GONE);
        mDrawingView.setErase(false,width);
        zoom_out.setVisibility(View.GONE);
        ActiveZoomBg.setVisibility(View.GONE);
        mDrawingView.setDrawingEnabled(true);
        // star mode wins when active_stars_one is visible. If neither star button is visible, no
        // texture call runs and the previous texture stays even though the pencil rises.
        if (active_stars_one.getVisibility() ==View.VISIBLE){
            PackColor1_Stars(view.getId());
            PackColor2_Stars(view.getId());
            PackColor3_Stars(view.getId());
        }else if (active_stars.getVisibility() ==View.VISIBLE){
            PackColor2(view.getId());
            PackColor3(view.getId());
            PackColor1(view.getId());
        }
    }

    /**
     * Builds a confirmation dialog from pop_erase. Its buttons are looked up on the inflated view
     * after show() and get their listeners then.
     */
    public void DialogueDelete(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(PaintActivity.this,
                R.style.AlertDialogStyle);
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.pop_erase, null);
        mBuilder.setView(mView).setCancelable(true);
        mAlertDialog = mBuilder.create();
        mAlertDialog.show();
        Button yes = mView.findViewById(R.id.yes_delete);
        Button no = mView.findViewById(R.id.no_delete);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the drawing together with its undo and redo states, and removes every
                // sticker and empties both sticker lists. After this neither undo nor redo has
                // anything to bring back.
                mDrawingView.clearCanvas();
                ClearAllStickers();
                mAlertDialog.cancel();
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.trash);
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and leaves the canvas and stickers as they were.
                mAlertDialog.cancel();
                if (SettingsPreferences.checkSound(getApplicationContext())) {
                    BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                }

            }
        });
    }

    /**
     * Shows the sticker picker as a dialog with a four-column grid. mAlertDialog1 is kept in a
     * field because openDialogueStickers closes it once a sticker bitmap arrives.
     */
    public void DialogueStickers() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(PaintActivity.this,R.style.MyAlertDialogTheme);
        LayoutInflater inflater = this.getLayoutInflater();
        View mView = inflater.inflate(R.layout.pop_stickers, null);
        mBuilder.setView(mView).setCancelable(true);
        mAlertDialog1 = mBuilder.create();
        mAlertDialog1.show();
        mRecyclerView = mView.findViewById(R.id.recyclerview_paint_sticker1);
        GridLayoutManager layoutManager = new GridLayoutManager(getParent(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        // Deco gets the _2sdp dimension in pixels as the item spacing for the grid.
        int spacingInPixel = getResources().getDimensionPixelSize(R.dimen._2sdp);
        mRecyclerView.addItemDecoration(new Deco(spacingInPixel));
        // Builds the file-name list and sets the adapter. The grid stays empty until this runs.
        OpenPack(GFX.Stickers, GFX.number_stickers);
        ButtonAnim dismiss = mView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {mAlertDialog1.cancel();}
        });
    }

    String packFolder = "";
    /**
     * Names run from 1 to number. With number 3 the list is pack + "1.png", pack + "2.png" and
     * pack + "3.png". A number of 0 gives an empty list and an empty grid.
     */
    private void OpenPack(String pack, int number) {
        packFolder = pack;
        ArrayList<String> catListItems = new ArrayList<>();
        for (int i = 1; i <= number; i++) {
            catListItems.add(pack + i + ".png");
        }
        StickerPaint adapter = new StickerPaint(catListItems);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Adapter over the sticker file names. Each cell shows its sticker through Glide, and a tap
     * loads the full bitmap and adds it to the drawing.
     */
    public class StickerPaint extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<String> catListItem;

        public StickerPaint(ArrayList<String> catListItem) {
            this.catListItem = catListItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stickers_img2, parent, false);
            return new ImageHolder(listItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // The image path is GFX.PathExtra, then GFX.Stickers, a slash and the cell's file
            // name. That file name itself starts with GFX.Stickers because of OpenPack.
            Glide.with(getApplicationContext()).load(GFX.PathExtra + GFX.Stickers + "/" + catListItem.get(position)).into(imageHolder.img);
        }

        @Override
        public int getItemCount() {
            return catListItem.size();
        }

        public class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView img;
            private Target target;
            private Context context;
            /**
             * The counter lives in each holder, so taps are counted per cell object. The first and
             * second taps raise it to 1 and 2, and the third resets it to 0 and calls
             * ShowInterstitial.
             */
            int Counter = 0;
            public ImageHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.sticker_circle);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // every third sticker tap shows an interstitial
                        if (Counter < 2) {
                            Counter++;
                        } else {
                            Counter = 0;
                            ShowInterstitial(PaintActivity.this);
                        }
                        // Shrinks the cell to 70% as press feedback and restores it 100 ms later
                        // on the main thread.
                        if (img.isClickable()) {
                            img.setScaleX(0.7f);
                            img.setScaleY(0.7f);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    img.setScaleX(1.0f);
                                    img.setScaleY(1.0f);
                                }
                            }, 100);
                        }

                        // getAdapterPosition reads the holder's current position at tap time, so a
                        // recycled holder loads the sticker it now shows, not the one it was built
                        // for.
                        Glide.with(getApplicationContext()).asBitmap().load(GFX.PathExtra + GFX.Stickers + "/" + catListItem.get(getAdapterPosition()))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        // The bitmap arrives asynchronously. openDialogueStickers
                                        // then closes the picker, so the dialog stays open until
                                        // Glide finishes.
                                        openDialogueStickers(bitmap);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    }
                });
            }
        }
    }
    /**
     * Puts the picked bitmap in image_sticker, renders cadr as it stands into a new bitmap, and
     * hands that rendering (not the raw sticker) to addSticker as the StickerView content. Then it
     * closes the picker.
     */
    public void openDialogueStickers(Bitmap result) {
        file_id = result;
        image_sticker.setImageBitmap(file_id);
        // cadr must already be laid out, because Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap outputBitmap = Bitmap.createBitmap(cadr.getWidth(), cadr.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(outputBitmap);
        cadr.draw(c1);
        addSticker(outputBitmap);
        mAlertDialog1.cancel();
        if (SettingsPreferences.checkSound(getApplicationContext())) {
            BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap); }
    }
    /**
     * Each sticker gets its own full-size StickerView and its own listener. The listener closes
     * over that view, so deleting it removes exactly this sticker from both the layout and mViews.
     */
    private void addSticker(Bitmap outputBitmap) {
        final StickerView stickerView = new StickerView(PaintActivity.this);
        stickerView.setBitmap(outputBitmap);
        StickerView.OperationListener operationListener = new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                mRelative_stickers.removeView(stickerView);
            }
            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView2 is set by stickerEdit whenever a sticker is added, so it is
                // normally non-null when this runs. Edit state moves from the previous sticker to
                // the one touched.
                mCurrentView2.setInEdit(false);
                mCurrentView2 = stickerView;
                mCurrentView2.setInEdit(true);
            }
            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews only. For [A, B, C], onTop(A) gives [B,
                // C, A], and onTop(C) returns at once. The layout's child order is untouched, but
                // A becomes the next sticker UndoStickers removes.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                View stickerTemp = mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        };
        stickerView.setOperationListener(operationListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added after the listener is set, so the first delete or edit callback can already reach
        // it. Adding to mViews, then stickerEdit, puts the new sticker at the end of the undo
        // order and in edit.
        mRelative_stickers.addView(stickerView, layoutParams);
        mViews.add(stickerView);
        stickerEdit(stickerView);
    }
    StickerView stickerView;
    /**
     * Static so the static OnEditStickers and the static DrawingView can reach them. The lists are
     * created again in each onCreate, and all three are released in onDestroy.
     */
    static StickerView mCurrentView2;
    static List<View> mViews,RedoViews;

    /**
     * Keeps at most one sticker in edit: the previous one is switched off before the new one
     * becomes mCurrentView2.
     */
    private void stickerEdit(StickerView stickerView) {
        if (mCurrentView2 != null) {
            mCurrentView2.setInEdit(false);
        }
        mCurrentView2 = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Removes the newest sticker in mViews from the layout and pushes it onto RedoViews. For [A,
     * B], undo leaves [A] and RedoViews [B]. With no stickers it does nothing.
     */
    public void UndoStickers(){
        if (mViews.size()>0){
            View sticker = mViews.get(mViews.size()-1);
            mViews.remove(mViews.size()-1);
            mRelative_stickers.removeView(sticker);
            RedoViews.add(sticker);
        }
    }

    /**
     * Pops the newest undone sticker and re-adds it. addView reuses the MATCH_PARENT layout params
     * the view kept when it was removed, and the sticker goes back to the end of mViews.
     */
    public void RedoStickers(){
        if (RedoViews.size()>0){
            View sticker = RedoViews.get(RedoViews.size()-1);
            RedoViews.remove(RedoViews.size()-1);
            mRelative_stickers.addView(sticker);
            mViews.add(sticker);
        }
    }

    /**
     * Removes every tracked sticker from the layout, then empties both lists, so redo cannot bring
     * cleared stickers back.
     */
    public void ClearAllStickers(){
        for (int i = 0; i<mViews.size(); i++) {
            mRelative_stickers.removeView(mViews.get(i));
        }
        mViews.clear();
        RedoViews.clear();
    }

    /**
     * Static so the static DrawingView can call it on every touch event. This ends sticker editing
     * as soon as drawing starts. It does nothing when no sticker was ever selected.
     */
    public static void OnEditStickers(){
        if (mCurrentView2!=null){
            mCurrentView2.setInEdit(false);
        }
    }

    /**
     * Finger-drawing surface. Finished strokes live in mBitmapCanvas. The stroke in progress is
     * mPath, drawn over it in onDraw. states holds the bitmaps of the last committed canvases for
     * undo, and undoneStates holds those for redo.
     */
    static class DrawingView extends View implements View.OnTouchListener {
        /**
         * Read at ACTION_DOWN: while true, the stroke keeps the CLEAR paint set by setErase
         * instead of being re-textured.
         */
        public boolean erase;
        //canvas
        private Canvas mCanvas;
        private Paint PaintCanvas;
        private Paint drawPaint;
        //paint and canvas bitmaps
        Bitmap mBitmap,mBitmapCanvas;
        //path
        private Path mPath;
        //curX
        private float mX, mY;
        //tolerance
        private static final float TOUCH_TOLERANCE = 4;
        //stored states kept for undo and redo together
        private static final int MAX_STATES = 10;
        /**
         * False until setDrawingEnabled(true). onCreate enables it right after adding the view,
         * and zoom mode turns it off.
         */
        private boolean isEditable;
        /**
         * Cleared at the start of every stroke.
         */
        public boolean Saved;


        private int mPaintColor = 0xFF0E63DA;
        /**
         * Raw resource id of the current stroke texture. ACTION_DOWN re-applies it, so the last
         * pencil choice survives an erase session.
         */
        private int ShaderInt = R.raw.color1;

        /**
         * Bitmaps of committed canvases, oldest first. undo and redo move entries between this
         * list and undoneStates.
         */
        public ArrayList<Bitmap> states = new ArrayList<>();
        private ArrayList<Bitmap> undoneStates = new ArrayList<>();

        /**
         * The view listens to its own touches, and setupDrawing runs before any stroke so the
         * paint and path exist.
         */
        private DrawingView(Context context) {
            super(context);
            setOnTouchListener(this);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setupDrawing();
        }

        BitmapShader bitmapShader;
        /**
         * The starting texture is R.raw.color1. The stroke is 5 px with round joins and caps, and
         * the shader gives the stroke its look while the white colour only supplies full opacity.
         */
        private void setupDrawing() {
            bitmapShader = new BitmapShader(BitmapFactory.decodeResource(getResources(),ShaderInt),
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            mPath = new Path();
            drawPaint = new Paint();
            drawPaint.setColor(Color.WHITE);
            //anti-alias
            drawPaint.setAntiAlias(true);
            drawPaint.setStrokeWidth(5);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeJoin(Paint.Join.ROUND);
            drawPaint.setStrokeCap(Paint.Cap.ROUND);
            drawPaint.setShader(bitmapShader);
            PaintCanvas = new Paint(Paint.DITHER_FLAG);
            // Normal drawing uses a software layer. setErase switches to a hardware layer while
            // erasing and back here when erasing stops.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);
            mBitmapCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmapCanvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmapCanvas, 0, 0, PaintCanvas);
            canvas.drawPath(mPath, drawPaint);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            //setup touch interaction
            float touchX = motionEvent.getX();
            float touchY = motionEvent.getY();

            // if isEditable false, return false
            if (!isEditable) {
                return false;
            }

            // respond to down, move and up events
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    OnEditStickers();
                    Saved = false;
                    // Only the first stroke after an empty history saves the untouched canvas as a
                    // base, so the first undo has something to go back to.
                    if (states.isEmpty()) {
                        mBitmap = Bitmap.createBitmap(mBitmapCanvas);
                        states.add(mBitmap);
                    }
                    // A new stroke clears the redo history, since the undone states no longer
                    // follow the current canvas.
                    undoneStates.clear();
                    mPath.reset();
                    // While erasing, setColor is skipped so the CLEAR xfermode paint is not given
                    // a texture again.
                    if (!erase) {
                        setColor(ShaderInt);
                    }
                    mPath.moveTo(touchX, touchY);
                    //x and y values of where the touch occurred
                    mX = touchX;
                    mY = touchY;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    OnEditStickers();
                    // Moves under 4 px on both axes are skipped and mX, mY stay, so small jitters
                    // build up until one axis reaches 4. From (100,100) to (110,104), dX is 10, so
                    // a curve with control point (100,100) ends at the midpoint (105,102).
                    float dX = Math.abs(touchX - mX);
                    float dY = Math.abs(touchY - mY);
                    //draw
                    if (dX >= TOUCH_TOLERANCE || dY >= TOUCH_TOLERANCE) {
                        mPath.quadTo(mX, mY, (touchX + mX) / 2, (touchY + mY) / 2);
                        mX = touchX;
                        mY = touchY;
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    OnEditStickers();
                    // The path ends at the last accepted point, not at the up position, so a final
                    // move under 4 px is not drawn.
                    mPath.lineTo(mX, mY);
                    //draw canvas
                    mCanvas.drawPath(mPath, drawPaint);
                    //add to the collection of states
                    mBitmap = Bitmap.createBitmap(mBitmapCanvas);
                    // One bitmap per finished stroke, as large as the view. At 1080×1920 ARGB_8888
                    // that is 1080×1920×4 = 8,294,400 bytes per entry. Undo and redo depend on
                    // each entry keeping the pixels of the moment it was taken. Only the newest
                    // MAX_STATES are kept, so memory stays bounded and the oldest kept state is
                    // the one undo stops at.
                    states.add(mBitmap);
                    // After ten strokes the list would hold the base plus ten entries, eleven in
                    // all, so the base is dropped and [after1 … after10] remain. Undo can then go
                    // back only as far as after1.
                    if (states.size() > MAX_STATES) {
                        states.remove(0);
                    }
                    mPath.reset();
                    invalidate();
                    break;
                default:
                    // Other actions, such as a cancel, return false without touching mPath.
                    return false;
            }
            invalidate();
            // Returning true for ACTION_DOWN is what makes the view receive the moves and the up
            // of the same gesture.
            return true;
        }

        /**
         * Only gates onTouch. It does not clear a stroke already in progress.
         */
        public void setDrawingEnabled(boolean editable) {
            isEditable = editable;
        }

        /**
         * Undo brings back the previous stored state. After two strokes, states is [base, after1,
         * after2]. Undo moves after2 to undoneStates and redraws after1. When only the base is
         * left, undoing it empties the list and leaves the canvas as it is. The next ACTION_DOWN
         * then records a new base.
         */
        public void undo() {
            if (states.size() > 0) {
                undoneStates.add(states.remove(states.size() - 1));
                if (!states.isEmpty()) {
                    // The canvas is cleared before the earlier state is drawn, because drawing a
                    // bitmap with transparent areas over it would leave the undone stroke showing
                    // through.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    mCanvas.drawBitmap(states.get(states.size() - 1), 0, 0, PaintCanvas);
                }
                invalidate();
            }
        }

        /**
         * Moves the newest undone state back onto states and repaints the canvas from it. The list
         * is emptied by any new stroke and by clearCanvas.
         */
        public void redo() {
            if (undoneStates.size() > 0) {
                states.add(undoneStates.remove(undoneStates.size() - 1));
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.drawBitmap(states.get(states.size() - 1), 0, 0, PaintCanvas);
                invalidate();
            }
        }

        /**
         * rawId is a raw resource id, not a colour. The resource is decoded and tiled in both
         * directions as the stroke texture. Every call decodes it again, and ACTION_DOWN calls
         * this for each stroke that is not an erase.
         */
        public void setColor(int rawId) {
            ShaderInt = rawId;
            bitmapShader = new BitmapShader(BitmapFactory.decodeResource(getResources(),ShaderInt),
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            // With a shader set, the paint's white colour only supplies full opacity, and the
            // texture decides the stroke's colour.
            drawPaint.setColor(Color.WHITE);
            drawPaint.setShader(bitmapShader);
            invalidate();
        }
        /**
         * Sets the width used by the next strokes. pencilsClickGroup1 passes the visible pack's
         * width.
         */
        public void setPaintStroke(int width){
            drawPaint.setStrokeWidth(width);
        }

        /**
         * Empties both histories and wipes the bitmap. The next ACTION_DOWN then records the blank
         * canvas as the new base.
         */
        public void clearCanvas() {
            states.clear();
            undoneStates.clear();
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }

        /**
         * Uses a fixed 5 px width and a 5 px normal blur. setErase(true, …) removes the blur, and
         * turning erase off does not restore it.
         */
        public void setBrushSize() {
            drawPaint.setStrokeWidth(5);
            drawPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        }

        public void setEraserSize(int width) {
            drawPaint.setStrokeWidth(width);
        }


        /**
         * Eraser strokes use the CLEAR mode, so ACTION_UP punches transparent pixels into
         * mBitmapCanvas. The eraser width is width * 2 − 10, so a pack width of 20 erases 30 px
         * wide. Turning erase off removes the xfermode but keeps that width.
         */
        public void setErase(boolean isErase,int width) {
            erase = isErase;
            if (erase) {
                setLayerType(LAYER_TYPE_HARDWARE, null);
                drawPaint.setMaskFilter(null);
                drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                setEraserSize(width * 2 - 10);
            } else {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                drawPaint.setXfermode(null);
            }
        }
    }

    /**
     * Directory that pathsFile returns for this context. captureImage builds the returned File
     * from it.
     */
    public String getFilePath() {
        return pathsFile.getFilePath(this);
    }
    public String getmImagename() {
        return ImgName;
    }

    private void SaveImg() {
        File file = captureImage();
        if (file == null) {
            setTextInfo("Image not saved");
            return;
        }
        String path ="file://"+file.getAbsolutePath();
        Intent in = new Intent(PaintActivity.this, Saved_items.class);
        in.putExtra("path_location", path);
        startActivity(in);
    }

    private File captureImage() {
        Calendar calendar = Calendar.getInstance();
        // A new millisecond-based name on each save, so repeated saves in one session do not share
        // a display name.
        ImgName = "image" + calendar.getTimeInMillis() + ".png";
        Bitmap paint = Bitmap.createBitmap(mRelative_painting.getWidth(), mRelative_painting.getHeight(),
                Bitmap.Config.ARGB_8888);
        Bitmap cartoon = Bitmap.createBitmap(mRelative_cartoon.getWidth(), mRelative_cartoon.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The output takes its width from the sticker layer and its height from the cartoon layer.
        Bitmap result = Bitmap.createBitmap(mRelative_stickers.getWidth(), mRelative_cartoon.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(result);
        // Each view draws at the canvas origin, and later calls paint over earlier ones. So the
        // PNG stacks the strokes at the bottom, the cartoon over them and the stickers on top.
        mRelative_painting.draw(c1);
        mRelative_cartoon.draw(c1);
        mRelative_stickers.draw(c1);
        File fileSave = new File(getFilePath(), getmImagename());
        try {
            // A failed write is logged and gives null, so no viewer opens on a missing file.
            saveImage(result, getmImagename()); } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileSave;
    }

    /**
     * Writes the bitmap as a PNG into a DCIM subfolder named after the app. From Android Q it uses
     * MediaStore with a relative path. Before Q it writes the file directly into the public DCIM
     * directory. IOException reaches captureImage.
     */
    private void saveImage(Bitmap bitmap, String imageName) throws IOException {
        OutputStream fos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // RELATIVE_PATH places the entry under DCIM/<app name> in shared storage without a
            // file path.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + getString(R.string.app_name));
            Uri imageUri = resolver.insert(MediaStore.Images
                    .Media.EXTERNAL_CONTENT_URI, contentValues);
            // MediaStore hands out a stream for the row that insert just created. The PNG bytes go
            // there.
            fos = resolver.openOutputStream(imageUri);
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + File.separator + getString(R.string.app_name);
            File file = new File(imagesDir);
            // mkdir creates only the last folder, which is enough because the public DCIM
            // directory is its parent.
            if (!file.exists()) {
                file.mkdir();
            }

            File image = new File(imagesDir, imageName);
            fos = new FileOutputStream(image);
        }
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

        fos.flush();
        fos.close();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause(); }
    @Override
    public void onResume() {super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The static sticker references would otherwise keep this closed screen in memory.
        mCurrentView2 = null;
        mViews.clear();
        RedoViews.clear();
        super.onDestroy(); }
    AdView mAdView;

    @Override
    public void onClick(View view) {
        OnEditStickers();
        boolean pack1Visible = colors_pack1.getVisibility() == View.VISIBLE;
        boolean pack2Visible = colors_pack2.getVisibility() == View.VISIBLE;
        boolean pack3Visible = colors_pack3.getVisibility() == View.VISIBLE;
        if (pack1Visible) {
            pencilsClickGroup1(view,pencilsGroup1,GFX.StrokePencils1);
        }else if (pack2Visible) {
            pencilsClickGroup1(view,pencilsGroup2,GFX.StrokePencils2);
        }else if (pack3Visible) {
            pencilsClickGroup1(view,pencilsGroup3,GFX.StrokePencils3);
        }

         if (SettingsPreferences.checkSound(getApplicationContext())) {
             BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.color_select);
         }
    }

    /**
     * Opens the named asset and shows it in imageView. If opening fails, the warning is logged and
     * decodeStream gets null, which returns null and leaves the view without an image.
     */
    public void LoadImages(String assetName, final ImageView imageView) {
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open(assetName);
        } catch (IOException e) {
            Log.w("inputStream done", e);
        }
        imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        // The stream is closed only when it was opened. A failed close is logged and ignored.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w("inputStream done", e);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
