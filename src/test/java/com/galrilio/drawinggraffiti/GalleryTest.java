/*
 * Checks saving a painting into the pictures folder and browsing that folder. Strokes are
 * dispatched to PaintActivity's drawing view, each saved PNG is decoded and its pixels are tested,
 * and the Saved_items and Gallery_itmes activities are built from the intents the app starts.
 * setUp installs the media provider, zeroes the static interstitial counter and derives folder
 * from pathsFile, so each test compares exact ad counts and reads the same folder the app writes
 * to. Glide is torn down after each test.
 */
package com.galrilio.drawinggraffiti;

import static org.junit.Assert.*;
import static com.galrilio.drawinggraffiti.PacksTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.ImageView;
import androidx.recyclerview.widget.*;
import com.bumptech.glide.Glide;
import com.galrilio.drawinggraffiti.Ui.pathsFile;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import java.io.*;
import java.util.*;

/** Issue 7: save from painting, the saved-picture viewer, the gallery from home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp for each test; it need not exist yet.
     */
    private File folder;

    @Before
    public void setUp() {
        Host.setUp();
        // The counter is static, so without this reset the counts from earlier tests would break
        // the exact 1 and 0 assertions.
        InterstitialAd.resetShownCount();
        folder = new File(pathsFile.getFilePath(app));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void saveWritesStrokeAndDrawingThenViewerShowsIt() throws Exception {
        Intent open = new Intent(app, PaintActivity.class).putExtra(PaintActivity.DrawingImg, "pack_a/pack_a1.png");
        Activity paint = Robolectric.buildActivity(PaintActivity.class, open).setup().get();
        Host.idle();
        // The first child of relative_painting is the view that takes the touches and is saved.
        View drawing = ((ViewGroup) paint.findViewById(R.id.relative_painting)).getChildAt(0);
        stroke(drawing, 8); // above the drawing
        paint.findViewById(R.id.btn_save).performClick();

        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.app_name)), folder);
        String[] names = folder.list();
        assertEquals(1, names.length);
        // A single file named image followed by digits; the digits let a later save get a
        // different name.
        assertTrue(names[0], names[0].matches("image\\d+\\.png"));
        File saved = new File(folder, names[0]);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // Row 8 is where the first stroke ran, so the middle column there must be strongly red and
        // weakly green.
        int stroke = png.getPixel(png.getWidth() / 2, 8);
        assertTrue(Color.red(stroke) > 200 && Color.green(stroke) < 80);
        assertEquals(Color.WHITE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        boolean outline = false; // the drawing's dark circle crosses the middle column
        // Starts at row 20, below the stroke. A pixel whose channels sum to under 240 counts as
        // dark, and one such pixel in the column is enough.
        for (int y = 20; y < png.getHeight(); y++) {
            int c = png.getPixel(png.getWidth() / 2, y);
            outline |= Color.red(c) + Color.green(c) + Color.blue(c) < 240;
        }
        assertTrue(outline);
        // Each save shows one interstitial.
        assertEquals(1, InterstitialAd.shownCount());

        Intent viewer = next(paint, Saved_items.class);
        assertEquals("file://" + saved.getAbsolutePath(), viewer.getStringExtra("path_location"));
        loaded(Robolectric.buildActivity(Saved_items.class, viewer).setup().get().findViewById(R.id.saved_image),
                "file://" + saved.getAbsolutePath());

        // Issue 13: a second save, after a blue stroke, is a second file; the first keeps its picture.
        paint.findViewById(R.id.color5).performClick();
        // Strokes through the centre pixel that was asserted white in the first file, so the two
        // files can be told apart.
        stroke(drawing, png.getHeight() / 2);
        paint.findViewById(R.id.btn_save).performClick();
        // Two files mean the second save made a new file and did not overwrite the first.
        assertEquals(2, folder.list().length);
        viewer = next(paint, Saved_items.class);
        String second = viewer.getStringExtra("path_location");
        assertNotEquals("file://" + saved.getAbsolutePath(), second);
        loaded(Robolectric.buildActivity(Saved_items.class, viewer).setup().get().findViewById(R.id.saved_image), second);
        png = BitmapFactory.decodeFile(second.substring("file://".length()));
        assertEquals(PaintActivityTest.BLUE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // The first file still has a white centre, so the blue stroke went only into the new file.
        png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.WHITE, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
    }

    @Test
    public void galleryFromHomeListsFolderAndViewsPicture() throws Exception {
        // The files are written before the gallery starts, so it finds them when it is created.
        put("one.png");
        put("two.png");
        // With the permission already held, tapping my_collection opens the gallery without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity home = Host.launch().get();
        home.findViewById(R.id.my_collection).performClick();
        Activity gallery = Robolectric.buildActivity(Gallery_itmes.class, next(home, Gallery_itmes.class)).setup().get();
        RecyclerView rv = gallery.findViewById(R.id.rv_gallery);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.txtnotavailable).getVisibility());
        List<String> shown = new ArrayList<>();
        // Tapping each cell's view_image reveals its path, which is then checked as the image
        // loaded into that cell.
        for (int p = 0; p < 2; p++) {
            shown.add(nameAt(gallery, p));
            loaded(cell(rv, p).findViewById(R.id.my_item), "file://" + shown.get(p));
        }
        // Compared as sets, because File.list gives no fixed order.
        assertEquals(Set.of(folder + "/one.png", folder + "/two.png"), new HashSet<>(shown));
    }

    @Test
    public void deleteNoKeepsYesDeletesAndLastShowsEmpty() throws Exception {
        put("one.png");
        put("two.png");
        Activity gallery = Robolectric.buildActivity(Gallery_itmes.class).setup().get();
        Host.idle();
        RecyclerView rv = gallery.findViewById(R.id.rv_gallery);
        // Records cell 0's path before deleting, so the test can check that exact file.
        File first = new File(nameAt(gallery, 0));
        // Answering no keeps the file and the row and shows no interstitial.
        delete(rv, 0, R.id.no_delete);
        assertTrue(first.exists());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(0, InterstitialAd.shownCount());

        // Answering yes removes the file and the row, shows a toast and counts one interstitial.
        delete(rv, 0, R.id.yes_delete);
        assertFalse(first.exists());
        assertEquals(1, folder.list().length);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Image deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, InterstitialAd.shownCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.txtnotavailable).getVisibility());

        // Deleting the last picture leaves an empty adapter and shows the empty-folder text.
        delete(rv, 0, R.id.yes_delete);
        assertEquals(0, folder.list().length);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txtnotavailable).getVisibility());
    }

    @Test
    public void missingOrEmptyFolderShowsNotAvailable() {
        assertFalse(folder.exists());
        Activity missing = Robolectric.buildActivity(Gallery_itmes.class).setup().get();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.txtnotavailable).getVisibility());
        // mkdirs returns true only when it creates the folder, which also confirms that nothing
        // was left from before.
        assertTrue(folder.mkdirs());
        Activity empty = Robolectric.buildActivity(Gallery_itmes.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtnotavailable).getVisibility());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rv_gallery)).getAdapter().getItemCount());
    }

    private void delete(RecyclerView rv, int p, int answer) {
        cell(rv, p).findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(answer).performClick();
        // The dialog must close for either answer.
        assertFalse(dialog.isShowing());
    }

    /** Taps view_image at p; returns the path the viewer opens. */
    private String nameAt(Activity gallery, int p) {
        cell(gallery.findViewById(R.id.rv_gallery), p).findViewById(R.id.view_image).performClick();
        String uri = next(gallery, Saved_items.class).getStringExtra("path_location");
        assertTrue(uri, uri.startsWith("file://"));
        // Strips the scheme so the result can be used as a plain file path.
        return uri.substring("file://".length());
    }

    private void put(String name) throws Exception {
        // Creates the folder first, because it does not exist at the start of a test.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A finger stroke across the view at height y. */
    private static void stroke(View v, float y) {
        // Every event shares one timestamp. The finger goes down at x=10, moves from x=30 in steps
        // of 20 while x is below width-10, and lifts at width-10. For a width of 100 the moves are
        // at 30, 50 and 70 and the lift is at 90.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x < v.getWidth() - 10; x += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() - 10, y, 0));
    }
}
