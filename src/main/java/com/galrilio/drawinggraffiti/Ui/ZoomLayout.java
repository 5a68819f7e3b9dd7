package com.galrilio.drawinggraffiti.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The painting area. It gets only the touches that its layers decline, as while zoom is on: a
 * two-finger pinch scales all layers together from 1x to 4x and a one-finger drag moves them.
 * The layers keep their own size and coordinates, so strokes land under the finger and a save
 * is the picture at its own size.
 */
public class ZoomLayout extends FrameLayout {

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f, moveX, moveY, lastX, lastY;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                // The point of the picture under the fingers' focus stays under it.
                moveX = detector.getFocusX() - (detector.getFocusX() - moveX) * newScale / scale;
                moveY = detector.getFocusY() - (detector.getFocusY() - moveY) * newScale / scale;
                scale = newScale;
                apply();
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A one-finger move drags, unless it is the detector's double-tap-and-slide zoom.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            moveX += event.getX() - lastX;
            moveY += event.getY() - lastY;
            apply();
        }
        // When the first finger lifts, the drag goes on from the finger that stays.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }

    /** Scales the layers from their top left corner and keeps the picture covering the area. */
    private void apply() {
        moveX = Math.max((1f - scale) * getWidth(), Math.min(0f, moveX));
        moveY = Math.max((1f - scale) * getHeight(), Math.min(0f, moveY));
        for (int i = 0; i < getChildCount(); i++) {
            View layer = getChildAt(i);
            layer.setPivotX(0f);
            layer.setPivotY(0f);
            layer.setScaleX(scale);
            layer.setScaleY(scale);
            layer.setTranslationX(moveX);
            layer.setTranslationY(moveY);
        }
    }
}
