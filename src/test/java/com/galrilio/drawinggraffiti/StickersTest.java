/*
 * Robolectric tests of stickers on the painting screen, opened on pack_b/pack_b2.png. Touches are
 * sent to the window's decor view at stickers-layer coordinates offset by the layer's position in
 * the window, so the activity's own routing decides whether a sticker or the drawing gets them.
 * add opens the picker dialog, waits for its grid to bind, taps the first sticker, and waits for a
 * new StickerView child of the layer. editAt renders a sticker to a bitmap and looks for the red
 * delete handle just outside its top-left corner, which shows whether it is in edit mode.
 */
package com.galrilio.drawinggraffiti;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrilio.drawinggraffiti.StickersAdapter.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Stickers on the painting screen (issue 6), touched through the activity's window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {
    PaintActivity a;
    ViewGroup layer;
    /**
     * A 150 px sticker centred here has its top-left corner at (cx - 75, cy - 75), the point the
     * tests check.
     */
    float cx, cy; // centre of the stickers layer, where a new 150 px sticker is placed

    @Before
    public void start() {
        Host.setUp();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra(PaintActivity.DrawingImg, "pack_b/pack_b2.png");
        a = Robolectric.buildActivity(PaintActivity.class, in).setup().get();
        Host.idle();
        layer = a.findViewById(R.id.relative_stickers);
        // The centre is read after setup and an idle pass, once the layer has its laid-out size.
        cx = layer.getWidth() / 2f;
        cy = layer.getHeight() / 2f;
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Runs the main looper (its clock too, for layout) until done, for at most 10 s of real time. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms. Thread.sleep gives background image loading real time,
        // and SystemClock.sleep moves Robolectric's clock forward so delayed main-looper messages
        // become due.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            SystemClock.sleep(20);
            Host.idle();
        }
        assertTrue(done.getAsBoolean());
        // One more tick and idle after the condition holds lets the layout it triggers finish.
        SystemClock.sleep(20);
        Host.idle();
    }

    int count() {
        int n = 0;
        // Only StickerView children are counted, so other views in the layer do not affect the
        // count.
        for (int i = 0; i < layer.getChildCount(); i++) if (layer.getChildAt(i) instanceof StickerView) n++;
        return n;
    }

    StickerView add() throws InterruptedException {
        a.findViewById(R.id.btn_stickers).performClick();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_paint_sticker1);
        await(() -> rv.getChildCount() > 0);
        // The count is taken before the tap so the wait detects the new sticker; the last child of
        // the layer is returned as that sticker.
        int n = count();
        rv.getChildAt(0).performClick();
        await(() -> count() > n);
        return (StickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    /** A touch at (x, y) of the stickers layer, sent to the window as a finger would. */
    boolean touch(int action, float x, float y) {
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The layer-relative point is moved into window coordinates by adding the layer's window
        // offset.
        return a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
    }

    void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The drag moves in five equal steps and ends exactly at (x + dx, y + dy).
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Whether the sticker shows its red delete handle at the top-left corner (left, top). */
    static boolean editAt(StickerView v, float left, float top) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The pixel checked is 6 px up and to the left of the given corner, cast to int; a corner
        // closer than 6 px to the bitmap edge makes getPixel throw.
        return b.getPixel((int) left - 6, (int) top - 6) == Color.RED;
    }

    void tap(int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    @Test
    public void pickerShowsAFourColumnGridAndAPickAddsAStickerInEditMode() throws InterruptedException {
        a.findViewById(R.id.btn_stickers).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        RecyclerView rv = d.findViewById(R.id.recyclerview_paint_sticker1);
        assertEquals(4, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(GFX.number_stickers, rv.getAdapter().getItemCount());
        await(() -> rv.getChildCount() > 4 && ((ImageView) rv.getChildAt(0)).getDrawable() != null);
        // The first and fourth cells share a top edge and the fifth starts lower, which shows four
        // columns.
        assertEquals(rv.getChildAt(0).getTop(), rv.getChildAt(3).getTop());
        assertTrue(rv.getChildAt(4).getTop() > rv.getChildAt(0).getTop());

        rv.getChildAt(0).performClick();
        await(() -> count() == 1);
        // Picking a sticker closes the dialog and adds a sticker in edit mode at the centre.
        assertFalse(d.isShowing());
        assertTrue(editAt((StickerView) layer.getChildAt(layer.getChildCount() - 1), cx - 75, cy - 75));
    }

    @Test
    public void dragMovesResizeHandleScalesDeleteHandleRemoves() throws InterruptedException {
        StickerView s = add();
        drag(cx, cy, 30, 20);
        // After a drag of (30, 20) the corner moves from (cx - 75, cy - 75) to (cx - 45, cy - 55),
        // and no handle is drawn at the old corner.
        assertTrue(editAt(s, cx - 45, cy - 55));
        assertFalse(editAt(s, cx - 75, cy - 75));

        // The resize handle sits at the bottom-right corner (cx + 30 + 75, cy + 20 + 75). The
        // sticker stays centred at (cx + 30, cy + 20) while its half-size grows to 90.
        drag(cx + 105, cy + 95, 15, 15); // resize handle, away from the centre: 90/75 = 1.2 times
        assertTrue(editAt(s, cx + 30 - 90, cy + 20 - 90));

        // This point, just inside the new top-left corner (cx - 60, cy - 70), hits the delete
        // handle.
        touch(MotionEvent.ACTION_DOWN, cx - 60, cy - 70);
        touch(MotionEvent.ACTION_UP, cx - 60, cy - 70);
        assertEquals(0, count());
        // Deleting with the handle cannot be undone, so undo followed by redo still leaves no
        // sticker.
        tap(R.id.btn_undo, R.id.btn_redo);
        assertEquals(0, count());
    }

    @Test
    public void touchOutsideStickersPaintsAndPencilToolsAndStrokesEndEditMode() throws InterruptedException {
        StickerView s = add();
        // This drag, from (40, 20) to (200, 20), misses the sticker, so it paints a RED line at y
        // = 20 and ends the sticker's edit mode.
        drag(40, 20, 160, 0);
        PaintActivity.DrawingView dv = (PaintActivity.DrawingView) ((ViewGroup) a.findViewById(R.id.relative_painting)).getChildAt(0);
        assertEquals(0xFFDC141E, dv.mBitmapCanvas.getPixel(120, 20));
        assertFalse(editAt(s, cx - 75, cy - 75));

        // For both the color3 pencil and the tools button, a tap on the sticker puts it back into
        // edit mode and the click then ends it.
        for (int id : new int[] {R.id.color3, R.id.btn_tools}) {
            touch(MotionEvent.ACTION_DOWN, cx, cy);
            touch(MotionEvent.ACTION_UP, cx, cy);
            assertTrue(editAt(s, cx - 75, cy - 75));
            a.findViewById(id).performClick();
            assertFalse(editAt(s, cx - 75, cy - 75));
        }
    }

    @Test
    public void touchingAnotherStickerMovesEditToItAndLiftsItForUndo() throws InterruptedException {
        StickerView first = add();
        drag(cx, cy, -60, 0);
        StickerView second = add();
        // The first sticker was moved 60 px left, so its corner is now at (cx - 135, cy - 75);
        // only the newly added second sticker is in edit mode.
        assertFalse(editAt(first, cx - 135, cy - 75));
        assertTrue(editAt(second, cx - 75, cy - 75));

        // x = cx - 110 falls inside the first sticker (cx - 135 to cx + 15) but outside the second
        // (from cx - 75), so only the first is touched.
        touch(MotionEvent.ACTION_DOWN, cx - 110, cy);
        touch(MotionEvent.ACTION_UP, cx - 110, cy);
        assertTrue(editAt(first, cx - 135, cy - 75));
        assertFalse(editAt(second, cx - 75, cy - 75));

        // The touched sticker becomes the latest undo entry, so undo removes the first sticker
        // while the second stays, and redo puts the first back.
        tap(R.id.btn_undo);
        assertNull(first.getParent());
        assertSame(layer, second.getParent());
        tap(R.id.btn_redo);
        assertSame(layer, first.getParent());
    }

    @Test
    public void undoRedoAndTrashRemoveAndRestoreStickers() throws InterruptedException {
        add();
        tap(R.id.btn_undo);
        assertEquals(0, count());
        tap(R.id.btn_redo);
        assertEquals(1, count());

        // As with strokes, "No" keeps the sticker, while "Yes" removes it in a way that undo and
        // redo cannot restore.
        tap(R.id.btn_trash);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_delete).performClick();
        assertEquals(1, count());
        tap(R.id.btn_trash);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_delete).performClick();
        assertEquals(0, count());
        tap(R.id.btn_undo, R.id.btn_redo);
        assertEquals(0, count());
    }
}
