/*
 * Scales the button to 0.9 on ACTION_DOWN and back to 1 on UP or CANCEL, around the view's default
 * centre pivot. A finger that slides off keeps it small until it lifts, and every event still goes
 * to AppCompatButton, so clicks work as usual.
 */
package com.galrilio.drawinggraffiti.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shrinks to 90% while pressed.
 */
public class ButtonAnim extends AppCompatButton {

    public ButtonAnim(Context context) {
        super(context);
    }

    public ButtonAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setScaleX(0.9f);
                setScaleY(0.9f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is included so a gesture taken over by a parent does not leave the button
                // shrunk.
                setScaleX(1.0f);
                setScaleY(1.0f);
                break;
            default:
                break;
        }
        // super handles the click itself.
        return super.onTouchEvent(event);
    }
}
