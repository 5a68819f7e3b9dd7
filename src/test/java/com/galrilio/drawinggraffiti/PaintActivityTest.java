/*
 * Robolectric tests of the painting screen, opened with drawing pack_a/pack_a1.png as Module_items
 * would open it. Before each test the activity is built, and the drawing view is taken from the
 * painting layer's first child. Single-finger strokes go straight to that view, while pinch and
 * drag go to the layer's parent through fingers. Results are read back as pixels of the view's
 * mBitmapCanvas: px samples column 120, and ink measures stroke thickness there. Tests cover
 * pencil and pack selection, stars, erase, zoom, undo/redo history, trash, save and close.
 */
package com.galrilio.drawinggraffiti;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Painting screen (issue 5), opened with the intent that Module_items builds for a drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
    /**
     * ARGB ints as getPixel returns them: RED is what a stroke paints with no pencil chosen,
     * ORANGE is the color2 pencil of every pack, ORANGE_STAR is that pencil with stars on, and
     * BLUE comes from color5.
     */
    static final int RED = 0xFFDC141E, ORANGE = 0xFFFF8C00, ORANGE_STAR = 0xFFFFC680, BLUE = 0xFF1446DC;
    PaintActivity a;
    PaintActivity.DrawingView dv;

    @Before
    public void start() {
        Host.setUp();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra(PaintActivity.DrawingImg, "pack_a/pack_a1.png");
        a = Robolectric.buildActivity(PaintActivity.class, in).setup().get();
        Host.idle();
        dv = (PaintActivity.DrawingView) ((ViewGroup) a.findViewById(R.id.relative_painting)).getChildAt(0);
    }

    boolean touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // This is a single-pointer event with meta state 0 in the drawing view's own coordinates;
        // the return value is the view's dispatch result.
        return dv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A horizontal finger stroke from x=40 to x=200 at height y; true if the view took it. */
    boolean stroke(int y) {
        // Only the DOWN result is returned; it shows whether the view accepted the gesture, which
        // it declines while zoom is on.
        boolean taken = touch(MotionEvent.ACTION_DOWN, 40, y);
        // There are 16 moves in 10 px steps from x = 50 to 200, so column 120 lies in the middle
        // of the stroke.
        for (int x = 50; x <= 200; x += 10) touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        return taken;
    }

    int px(int y) {
        return dv.mBitmapCanvas.getPixel(120, y);
    }

    /** Painted thickness in pixels across the column x=120 near y (alpha summed). */
    int ink(int y) {
        float n = 0;
        // >>> 24 takes the alpha byte unsigned, and dividing by 255 counts an opaque pixel as 1
        // and a half-transparent one as about 0.5 over the 81 rows y-40..y+40.
        for (int r = y - 40; r <= y + 40; r++) n += (dv.mBitmapCanvas.getPixel(120, r) >>> 24) / 255f;
        return Math.round(n);
    }

    void click(int id) {
        // performClick returns true only when a click listener ran, so this also checks that a
        // handler is attached.
        assertTrue(a.findViewById(id).performClick());
    }

    boolean visible(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Where the view's pencil animation leaves it: negative when raised. */
    static float endY(View v) {
        Animation an = v.getAnimation();
        // The first getTransformation call fixes the start time at 0 if the animation has not
        // started; the second, 10 s later, reads its end state.
        an.initialize(v.getWidth(), v.getHeight(), 100, 100);
        Transformation t = new Transformation();
        an.getTransformation(0, t);
        an.getTransformation(10_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return m[Matrix.MTRANS_Y];
    }

    @Test
    public void showsTheDrawingAndTheBanner() {
        BitmapDrawable d = (BitmapDrawable) ((android.widget.ImageView) a.findViewById(R.id.img_cartoon)).getDrawable();
        // The img_cartoon view holds the decoded drawing, which is 240 px wide.
        assertEquals(240, d.getBitmap().getWidth());
        ViewGroup banner = a.findViewById(R.id.banner_adview);
        assertTrue(((AdView) banner.getChildAt(0)).isLoaded());
    }

    @Test
    public void strokePaintsTheTextureAlongItOnlyAndZoomStopsStrokes() {
        assertTrue(stroke(60));
        assertEquals(RED, px(60));
        assertTrue(ink(60) > 0);
        // A point 20 px below the stroke and the points at x = 20 and x = 220, outside the 40–200
        // path, must stay transparent.
        assertEquals(0, px(60 + 20));
        assertEquals(0, dv.mBitmapCanvas.getPixel(20, 60));
        assertEquals(0, dv.mBitmapCanvas.getPixel(220, 60));

        click(R.id.zoom_in);
        assertTrue(visible(R.id.zoom_out));
        // While zoomed the view refuses the stroke's DOWN, so nothing is painted until zoom_out is
        // pressed.
        assertFalse(stroke(150));
        assertEquals(0, px(150));
        click(R.id.zoom_out);
        assertTrue(stroke(150));
        assertEquals(RED, px(150));
    }

    @Test
    public void pencilTapRaisesItLowersTheLastAndEndsEraseAndZoom() {
        View five = a.findViewById(R.id.color5), six = a.findViewById(R.id.color6);
        click(R.id.erase_active);
        five.performClick();
        // A pencil tap sets its tag to 100 and animates it upward; it also ends erase mode, so the
        // stroke paints BLUE instead of erasing.
        assertEquals(100, five.getTag());
        assertTrue(endY(five) < 0);
        assertFalse(visible(R.id.erase_disable));
        stroke(60);
        assertEquals(BLUE, px(60));

        click(R.id.zoom_in);
        // Tapping another pencil also ends zoom, raises that pencil, and returns the previous one
        // to tag 0 and no offset.
        six.performClick();
        assertFalse(visible(R.id.zoom_out));
        assertEquals(100, six.getTag());
        assertTrue(endY(six) < 0);
        assertEquals(0, five.getTag());
        assertEquals(0f, endY(five), 0.01f);
        assertTrue(stroke(150));
        // This is the ink colour of the color6 pencil.
        assertEquals(0xFF8228B4, px(150));
    }

    @Test
    public void toolsCycleThePacksAndEachPackHasItsWidth() {
        // The three arrays are read in step: the first tools click shows pack2, the second pack3,
        // and the third wraps back to pack1.
        int[] packs = {R.id.pack2, R.id.pack3, R.id.pack1};
        int[] pencils = {R.id.color_b2, R.id.color_c2, R.id.color2};
        int[] widths = {GFX.StrokePencils2, GFX.StrokePencils3, GFX.StrokePencils1};
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_tools);
            // Exactly one pack row is visible at a time, the one matching this round.
            for (int p : packs) assertEquals(p == packs[i], visible(p));
            click(pencils[i]);
            // Strokes go at y = 50, 110 and 170, so each pack's line is measured apart from the
            // others.
            stroke(50 + 60 * i);
            assertEquals(ORANGE, px(50 + 60 * i));
            // Measured thickness must equal that pack's stroke width in px.
            assertEquals(widths[i], ink(50 + 60 * i));
        }
    }

    @Test
    public void starsSwitchTheNextPencilToTheStarTextureAndBack() {
        // The star toggle shows its active button and a toast; the next pencil picked then paints
        // the star texture colour.
        click(R.id.active_start);
        assertTrue(visible(R.id.active_start_active));
        assertEquals("Active Stars", ShadowToast.getTextOfLatestToast());
        click(R.id.color2);
        stroke(60);
        assertEquals(ORANGE_STAR, px(60));

        click(R.id.active_start_active);
        assertFalse(visible(R.id.active_start_active));
        assertEquals("Disable Active", ShadowToast.getTextOfLatestToast());
        // After stars are turned off the pencil has to be picked again, and it then paints plain
        // ORANGE.
        click(R.id.color2);
        stroke(150);
        assertEquals(ORANGE, px(150));
    }

    @Test
    public void eraserClearsAStripOfThePackWidthAndLeavesTheDrawing() {
        // Two tools clicks select pack3, so color_c1 paints a StrokePencils3-wide stroke; the
        // third click wraps back to pack1 before erasing.
        click(R.id.btn_tools);
        click(R.id.btn_tools);
        click(R.id.color_c1);
        stroke(100);
        click(R.id.btn_tools);
        click(R.id.erase_active);
        assertTrue(visible(R.id.erase_disable));
        assertEquals("Erase Active", ShadowToast.getTextOfLatestToast());
        stroke(100);
        // What remains equals the pack3 stroke minus an erased strip of 2 * StrokePencils1 - 10
        // px, the eraser width with pack1 selected.
        assertEquals(GFX.StrokePencils3 - (2 * GFX.StrokePencils1 - 10), ink(100));
        // A point 15 px above the centre is outside the erased strip but inside the wider red
        // stroke, so it must still be RED.
        assertEquals(RED, px(100 - 15));
        // The eraser works only on the paint canvas; the drawing in img_cartoon is still present.
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.img_cartoon)).getDrawable());

        click(R.id.erase_disable);
        assertFalse(visible(R.id.erase_disable));
        stroke(180);
        assertEquals(RED, px(180));
    }

    @Test
    public void zoomEndsErasingAndErasingEndsZoom() {
        stroke(100);
        click(R.id.erase_active);
        // Turning zoom on ends erase mode, so after zoom_out a stroke paints RED again.
        click(R.id.zoom_in);
        assertFalse(visible(R.id.erase_disable));
        click(R.id.zoom_out);
        stroke(160);
        assertEquals(RED, px(160));

        click(R.id.zoom_in);
        // Turning erase on ends zoom, so the stroke is accepted and erases the red line at y = 100
        // back to transparent.
        click(R.id.erase_active);
        assertFalse(visible(R.id.zoom_out));
        assertFalse(visible(R.id.active_zoom));
        assertTrue(stroke(100));
        assertEquals(0, px(100));
    }

    /** Sends the painting area a touch of fingers 0, 1, ... at xs, all at height y. */
    void fingers(int action, float y, float... xs) {
        // Pointer ids are 0..n-1 and all the pointers share height y; the event goes to the
        // painting layer's parent, where pinch and drag are handled.
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = y;
        }
        long t = SystemClock.uptimeMillis();
        ((View) a.findViewById(R.id.relative_painting).getParent()).dispatchTouchEvent(MotionEvent.obtain(
                t, t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void zoomPinchScalesDragMovesThenStrokesLandUnderTheFingerAndSaveKeepsTheSize() {
        View layer = a.findViewById(R.id.relative_painting), stickers = a.findViewById(R.id.relative_stickers);
        click(R.id.zoom_in);
        fingers(MotionEvent.ACTION_DOWN, 150, 70);
        // POINTER_DOWN carries the index of the new finger, 1, shifted into the action's index
        // bits.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 70, 250);
        // The fingers spread from 180 px apart (70, 250) to 280 px apart (20, 300), a ratio of
        // about 1.56, which the scale check needs above 1.2.
        for (int d = 0; d <= 50; d += 10) fingers(MotionEvent.ACTION_MOVE, 150, 70 - d, 250 + d);
        // With no index bits the finger at index 0 lifts, leaving the finger at x = 300 to send
        // the final UP.
        fingers(MotionEvent.ACTION_POINTER_UP, 150, 20, 300);
        fingers(MotionEvent.ACTION_UP, 150, 300);
        assertTrue(layer.getScaleX() > 1.2f);
        // A pinch in zoom mode must not push any undo state.
        assertTrue(dv.states.isEmpty());
        float x = layer.getTranslationX();
        fingers(MotionEvent.ACTION_DOWN, 150, 150);
        // Because y is the second argument, this drag goes from (150, 150) to (120, 130), so dx =
        // -30 moves translationX down by exactly 30.
        fingers(MotionEvent.ACTION_MOVE, 130, 120);
        fingers(MotionEvent.ACTION_UP, 130, 120);
        assertEquals(x - 30, layer.getTranslationX(), 0.01f);
        // The stickers layer must copy the painting layer's translation and scale.
        assertEquals(layer.getTranslationY(), stickers.getTranslationY(), 0);
        assertEquals(layer.getScaleY(), stickers.getScaleY(), 0);

        click(R.id.zoom_out);
        fingers(MotionEvent.ACTION_DOWN, 100, 60);
        for (int f = 70; f <= 200; f += 10) fingers(MotionEvent.ACTION_MOVE, 100, f);
        fingers(MotionEvent.ACTION_UP, 100, 200);
        // Screen point (130, 100), which lies on the new stroke, is mapped back into bitmap pixels
        // by undoing the layer's translation and scale.
        int lx = Math.round((130 - layer.getTranslationX()) / layer.getScaleX());
        int ly = Math.round((100 - layer.getTranslationY()) / layer.getScaleY());
        assertEquals(RED, dv.mBitmapCanvas.getPixel(lx, ly));
        assertEquals(0, dv.mBitmapCanvas.getPixel(lx, ly + 20));

        click(R.id.btn_save);
        // Saving writes a PNG under getFilePath() named getmImagename(); it must keep the layer's
        // size and the red pixel at the same place.
        android.graphics.Bitmap png = android.graphics.BitmapFactory.decodeFile(a.getFilePath() + "/" + a.getmImagename());
        assertEquals(layer.getWidth(), png.getWidth());
        assertEquals(layer.getHeight(), png.getHeight());
        assertEquals(RED, png.getPixel(lx, ly));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndANewStrokeDropsRedo() {
        stroke(60);
        stroke(150);
        click(R.id.btn_undo);
        assertEquals(RED, px(60));
        assertEquals(0, px(150));
        click(R.id.btn_undo);
        assertEquals(0, px(60));
        click(R.id.btn_redo);
        assertEquals(RED, px(60));
        assertEquals(0, px(150));
        click(R.id.btn_redo);
        assertEquals(RED, px(150));

        // A new stroke after an undo drops the redo entry, so redo no longer brings back the line
        // at y = 150.
        click(R.id.btn_undo);
        stroke(200);
        click(R.id.btn_redo);
        assertEquals(0, px(150));
        assertEquals(RED, px(200));
    }

    @Test
    public void undoAtTheBaseStateKeepsTheCanvasBlankAndTheNextStrokeCanBeUndone() {
        stroke(60);
        // Undo runs three more times than there are strokes; the extra undos leave the canvas
        // blank, and the next stroke can still be undone.
        for (int i = 0; i < 4; i++) click(R.id.btn_undo);
        assertEquals(0, px(60));
        stroke(150);
        assertEquals(RED, px(150));
        click(R.id.btn_undo);
        assertEquals(0, px(150));
    }

    @Test
    public void manyStrokesKeepOnlyTheLastStatesAndUndoStopsAtTheOldestKept() {
        // The strokes fall at y = 20, 30, …, 130, and the history keeps only 10 states.
        for (int i = 0; i < 12; i++) stroke(20 + 10 * i);
        assertEquals(10, dv.states.size());
        for (int i = 0; i < 12; i++) click(R.id.btn_undo);
        // The oldest kept state already holds the strokes at y = 20, 30 and 40, so undo stops
        // there and only the stroke at 50 and later ones are removed.
        assertEquals(RED, px(40));
        assertEquals(0, px(50));
    }

    @Test
    public void trashYesClearsWithHistoryAndNoKeeps() {
        stroke(60);
        click(R.id.btn_trash);
        // "No" closes the dialog and leaves the canvas as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_delete).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RED, px(60));
        click(R.id.btn_trash);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_delete).performClick();
        assertEquals(0, px(60));
        // "Yes" clears the canvas along with its history, so undo followed by redo cannot bring
        // the stroke back.
        click(R.id.btn_undo);
        click(R.id.btn_redo);
        assertEquals(0, px(60));
    }

    @Test
    public void closeFinishesTheScreen() {
        click(R.id.close_btn);
        assertTrue(a.isFinishing());
    }
}
