/*
 * Keeps one bitmap and one Matrix. setBitmap and onSizeChanged place the bitmap centred, and
 * onDraw draws it through the matrix. onTouchEvent edits the same matrix by dragging the body, or
 * by the bottom-right handle, which scales and rotates around the bitmap's centre. The mode chosen
 * on ACTION_DOWN drives the following MOVE events until UP or CANCEL. Through OperationListener
 * the owner handles deletion and gets onEdit and onTop when a drag starts.
 */
package com.galrilio.drawinggraffiti.StickersAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-size overlay that draws one sticker bitmap through a matrix. In edit mode it shows a
 * frame, a delete handle on the top-left corner and a resize handle on the bottom-right corner.
 * Touches that miss the sticker return false, so the views beneath still get them.
 */
public class StickerView extends View {

    /**
     * Each callback is made only from onTouchEvent, and only when a listener is set.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Touch state held from ACTION_DOWN to UP or CANCEL; MODE_NONE makes MOVE events return false.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE = 2;

    private Bitmap mBitmap;
    private final Matrix matrix = new Matrix();
    // The matrix at the start of a resize, which each move scales and rotates afresh.
    private final Matrix startMatrix = new Matrix();
    /**
     * True once the first placement has happened, so a later size change does not undo the user's
     * moves.
     */
    private boolean placed;
    private boolean isInEdit;
    private OperationListener operationListener;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set from the screen density, so 12 dp is 24 px at density 2; it is both the drawn handle
     * size and the touch radius.
     */
    private final float handleRadius;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * The bitmap centre, plus the finger's distance and angle from it, are fixed on ACTION_DOWN on
     * the resize handle.
     */
    private float centerX, centerY;
    private float startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        matrix.reset();
        placed = false;
        // Before layout the view's size is 0, so placement waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            placeBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        isInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (!placed && mBitmap != null && w > 0 && h > 0) {
            placeBitmap(w, h);
        }
    }

    // Centres the bitmap, shrunk to fit when it is larger than the view.
    private void placeBitmap(int w, int h) {
        // Example: a 2000x1000 bitmap in a 1000x800 view gets scale min(1, 0.5, 0.8) = 0.5 and
        // offset (0, 150); a smaller bitmap keeps scale 1 and is only centred.
        float scale = Math.min(1f, Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - mBitmap.getWidth() * scale) / 2f, (h - mBitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    // The four corners of the bitmap on screen: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // The unscaled corners, as x and y pairs, go through the current matrix, so scale and
        // rotation are included.
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, bitmapPaint);
        if (isInEdit) {
            float[] c = corners();
            // A path rather than a rect, because the matrix may have rotated the sticker.
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, resizePaint);
        }
    }

    boolean isOnDeleteHandle(float x, float y) {
        float[] c = corners();
        return Math.hypot(x - c[0], y - c[1]) <= handleRadius;
    }

    boolean isOnResizeHandle(float x, float y) {
        float[] c = corners();
        return Math.hypot(x - c[4], y - c[5]) <= handleRadius;
    }

    // Maps the point back into bitmap coordinates and checks it against the bitmap's bounds.
    boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth() && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles respond only in edit mode and are tested before the body, so a press on
                // a handle that overlaps the bitmap does not start a drag.
                if (isInEdit && isOnDeleteHandle(x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (isInEdit && isOnResizeHandle(x, y)) {
                    float[] c = corners();
                    // The midpoint of opposite corners is the bitmap's centre under any scale and
                    // rotation.
                    centerX = (c[0] + c[4]) / 2f;
                    centerY = (c[1] + c[5]) / 2f;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = angle(x, y);
                    startMatrix.set(matrix);
                    mode = MODE_SCALE;
                    return true;
                }
                if (isInBitmap(x, y)) {
                    lastX = x;
                    lastY = y;
                    mode = MODE_DRAG;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                    return true;
                }
                // Returning false on DOWN means no MOVE or UP of this gesture reaches this view.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // postTranslate moves in screen pixels, whatever the current scale or
                    // rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    // Guards the division; a start distance of 100 px and a distance of 150 px
                    // give scale 1.5, applied to startMatrix rather than compounded on the last
                    // move.
                    if (startDistance > 0 && distance > 0) {
                        float scale = distance / startDistance;
                        matrix.set(startMatrix);
                        matrix.postScale(scale, scale, centerX, centerY);
                        matrix.postRotate(angle(x, y) - startAngle, centerX, centerY);
                        invalidate();
                    }
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends any drag or resize; UP and CANCEL are always consumed.
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }

    // Angle in degrees of the point as seen from the bitmap's centre.
    private float angle(float x, float y) {
        // atan2 gives -180 to 180 degrees, so crossing the left side jumps by 360, which
        // postRotate draws as the same angle.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
