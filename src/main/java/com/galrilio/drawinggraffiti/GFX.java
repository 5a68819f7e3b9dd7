/*
 * Static settings shared across the app's classes: ad unit identifiers, the privacy and store
 * links, sticker and model pack folder names with their item counts, grid and pencil sizes, the
 * asset URL prefix and stereo volume levels. None of the fields are final, so any class in the
 * package can change them at runtime.
 */
package com.galrilio.drawinggraffiti;

class GFX {
    //AdMob
    static int waiting=1000*4;
    static String AdMob_ID ="pub-0000000000000000";
    static String Banner_AdMob ="YOUR_BANNER_AD_UNIT_ID";
    static String Interstitial_AdMob ="YOUR_INTERSTITIAL_AD_UNIT_ID";
    static String Privacy_link="https://privacy.example/privacy-policy.html";
    static String OpenAdsId="YOUR_APP_OPEN_AD_UNIT_ID";
    static String NativeAdsID="YOUR_NATIVE_AD_UNIT_ID";
    static int IntervalNative=4;
    static String NativeSize="medium";
    public static int NATIVE_POSITION =4;

    //PlayStore
    static String PlayStore_Name="";
    static String LinkPlayStore="https://play.google.com/store/apps/developer?id=Example+Studio";
    static String NotAvailableMessage="There is no app available";

    static String Stickers = "stickers";

    static String Model="pack_a";
    static String Model2="pack_b";
    static String Model3="pack_c";
    static String Model4="pack_d";
    static String Model5="pack_e";
    static String Model6="pack_f";
    /**
     * Item counts for each model pack, listed in the same order as Model through Model6.
     */
    static  int number_model=8;
    static  int number_mode2=8;
    static  int number_mode3=8;
    static  int number_mode4=8;
    static  int number_mode5=8;
    static  int number_mode6=8;
    static  int number_stickers=80;
    static int SpanCount=2;
    static int StrokePencils1=15;
    static int StrokePencils2=25;
    static int StrokePencils3=35;
    static String PathExtra="file:///android_asset/";

    //StereoSound
    public static float leftVul=1;
    /**
     * Both channels start at full volume, 1.
     */
    public static float RightVul=1;
}
