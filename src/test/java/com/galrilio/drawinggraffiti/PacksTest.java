/*
 * Robolectric UI tests for the path from the home screen's start button to the pack list, from a
 * pack row to that pack's drawing grid, and from a grid cell to the painting screen. Each step
 * reads the intent the current activity started from its shadow, checks the target class, and
 * builds the next activity from that same intent. The grid checks cover cell spans, ad rows, the
 * drawing asset each pick sends, and how many interstitials have been shown. setUp clears the
 * static ad counters before each test so counts start at zero; tearDown releases Glide.
 */
package com.galrilio.drawinggraffiti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import java.util.*;

/** Issue 4: home, start colouring, the pack list, a pack's drawings, painting one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.setUp();
        // Both counters are static, so without these resets a count left over from an earlier test
        // would shift the every-third-pick check.
        InterstitialAd.resetShownCount();
        Module_items.AdsCounter = 0;
    }

    @After
    public void tearDown() {
        // Glide.tearDown drops the Glide singleton so the next test, which gets a new Robolectric
        // application, builds a fresh one.
        Glide.tearDown();
    }

    @Test
    public void packListShowsSixPacksAndEachOpensItsOwnItems() throws Exception {
        // The permission is granted before launch so the home screen starts with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity home = Host.launch().get();
        home.findViewById(R.id.start_coloring).performClick();
        Activity list = Robolectric.buildActivity(Module_list.class, next(home, Module_list.class)).setup().get();
        ViewGroup rows = list.findViewById(R.id.packs_list);
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            TextView row = (TextView) rows.getChildAt(i);
            int n = i + 1;
            // Resources are looked up by name from the one-based pack number, e.g. i = 2 gives
            // title_pack3, preview_3 and icon_pack3.
            String title = app.getString(res("string", "title_pack" + n));
            assertEquals(title, row.getText().toString());
            assertShows(row.getBackground(), "preview_" + n);
            assertShows(row.getCompoundDrawables()[0], "icon_pack" + n);
            row.performClick();
            // getNextStartedActivity consumes the intent, so each iteration sees only the start
            // caused by its own row click.
            Intent pick = next(list, Module_items.class);
            // The extra holds the zero-based row index; the -1 default makes a missing extra fail
            // the check.
            assertEquals(i, pick.getIntExtra(Module_items.EXTRA_POSITION, -1));
            Activity items = Robolectric.buildActivity(Module_items.class, pick).setup().get();
            assertShows(items.findViewById(R.id.relative_img).getBackground(), "preview_" + n);
            assertShows(items.findViewById(R.id.relative_icon).getBackground(), "icon_pack" + n);
            assertEquals(title, ((TextView) items.findViewById(R.id.relative_title)).getText().toString());
            // The folder letter comes from the index: i = 0 gives pack_a and i = 2 gives pack_c,
            // so the first cell must open e.g. pack_c/pack_c1.png.
            String pack = "pack_" + (char) ('a' + i);
            assertEquals(pack + "/" + pack + "1.png", pickAt(items, 0).getStringExtra(PaintActivity.DrawingImg));
        }
    }

    @Test
    public void gridPlacesAdRowsKeepsEveryDrawingAndPicksOpenPainting() throws Exception {
        // Position 2 selects the third pack, whose assets live under pack_c.
        Intent pick = new Intent(app, Module_items.class).putExtra(Module_items.EXTRA_POSITION, 2);
        Activity items = Robolectric.buildActivity(Module_items.class, pick).setup().get();
        Host.idle();
        RecyclerView rv = items.findViewById(R.id.choose_draw_recycle);
        assertEquals(GFX.SpanCount, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        int count = rv.getAdapter().getItemCount();
        // One ad row is added for each full group of IntervalNative drawings; the integer division
        // drops a partial final group.
        assertEquals(GFX.number_mode3 + GFX.number_mode3 / GFX.IntervalNative, count);
        int picks = 0;
        List<Integer> ads = new ArrayList<>();
        for (int p = 0; p < count; p++) {
            View cell = cell(rv, p);
            int span = ((GridLayoutManager.LayoutParams) cell.getLayoutParams()).getSpanSize();
            // Drawing cells are ImageViews one span wide; every other cell is an ad container
            // spanning the whole row.
            if (cell instanceof ImageView) {
                assertEquals(1, span);
                Intent paintIntent = pickAt(items, p);
                String drawing = paintIntent.getStringExtra(PaintActivity.DrawingImg);
                // picks is incremented before the comparison, so drawings are numbered 1, 2, 3 in
                // grid order and ad rows are skipped.
                assertEquals("pack_c/pack_c" + ++picks + ".png", drawing);
                // Integer division: picks 1 and 2 expect 0 interstitials, pick 3 expects 1, pick 6
                // expects 2.
                assertEquals(picks / 3, InterstitialAd.shownCount()); // every third pick
                // Only the first drawing is opened, to compare the painting screen's bitmap pixel
                // for pixel with the decoded asset.
                if (picks == 1) {
                    Activity paint = Robolectric.buildActivity(PaintActivity.class, paintIntent).setup().get();
                    ImageView shown = paint.findViewById(R.id.img_cartoon);
                    assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(
                            BitmapFactory.decodeStream(app.getAssets().open(drawing))));
                }
            } else {
                ads.add(p);
                assertEquals(GFX.SpanCount, span);
                AdView ad = (AdView) ((ViewGroup) cell).getChildAt(0);
                assertTrue(ad.isLoaded());
                assertEquals(GFX.NativeAdsID, ad.getAdUnitId());
            }
        }
        // Ads at positions 4 and 9 mean four drawings (0–3), an ad, four more (5–8), and then
        // another ad.
        assertEquals(List.of(4, 9), ads);
    }

    @Test
    public void missingExtraOpensFirstPackAndBackShowsInterstitial() throws Exception {
        // The intent carries no EXTRA_POSITION, so the grid must fall back to the first pack.
        Activity items = Robolectric.buildActivity(Module_items.class, new Intent(app, Module_items.class)).setup().get();
        Host.idle();
        assertEquals(app.getString(R.string.title_pack1),
                ((TextView) items.findViewById(R.id.relative_title)).getText().toString());
        assertEquals("pack_a/pack_a1.png", pickAt(items, 0).getStringExtra(PaintActivity.DrawingImg));
        // A single pick shows no interstitial; only the back button raises the count to 1 while it
        // finishes the screen.
        assertEquals(0, InterstitialAd.shownCount());
        items.findViewById(R.id.onback).performClick();
        assertTrue(items.isFinishing());
        assertEquals(1, InterstitialAd.shownCount());
    }

    /** Taps the drawing at grid position p; checks Glide loaded the picked asset there. */
    private Intent pickAt(Activity items, int p) throws Exception {
        // cell lays the grid out first, so the holder for p exists before the tap.
        ImageView img = (ImageView) cell(items.findViewById(R.id.choose_draw_recycle), p);
        img.performClick();
        Intent paint = next(items, PaintActivity.class);
        loaded(img, "file:///android_asset/" + paint.getStringExtra(PaintActivity.DrawingImg));
        return paint;
    }

    /** Waits (at most 5 s) for Glide to show model in img. */
    static void loaded(ImageView img, String model) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about 5 s in total, because Glide decodes off
        // the main thread and delivers to the view later.
        for (int t = 0; t < 100 && img.getDrawable() == null; t++) {
            Host.idle();
            Thread.sleep(50);
        }
        assertNotNull("Glide loaded " + model, img.getDrawable());
        // DrawableImageViewTarget.getRequest reads the request Glide stored on the view; matching
        // "[model=…," in its text checks which asset was requested.
        assertTrue(new DrawableImageViewTarget(img).getRequest().toString().contains("[model=" + model + ","));
    }

    static View cell(RecyclerView rv, int p) {
        // Scrolling, then measuring and laying out at the current bounds, forces a synchronous
        // layout pass; findViewHolderForAdapterPosition returns null for positions that are not
        // laid out.
        rv.scrollToPosition(p);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    static Intent next(Activity from, Class<?> to) {
        // A null intent, meaning nothing was started, fails here rather than as a later
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertShows(Drawable shown, String name) {
        // Bitmap.sameAs compares size, config and pixels; the resource name is used as the failure
        // message.
        assertTrue(name, ((BitmapDrawable) shown).getBitmap().sameAs(
                ((BitmapDrawable) app.getDrawable(res("drawable", name))).getBitmap()));
    }

    private int res(String type, String name) {
        // getIdentifier returns 0 for an unknown name, and the later getString or getDrawable call
        // then throws.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
