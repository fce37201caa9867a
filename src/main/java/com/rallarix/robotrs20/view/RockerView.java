/*
 * Draws a translucent pad and knob sized from the view's bounds, and tracks one touch.
 * onTouchEvent updates the shared state (touching, the knob position, lastDirection), moveKnob
 * clamps the knob and maps it to a Direction, and onDraw paints from that state. Within one
 * gesture the listener sees onStart, then zero or more onDirection, then onFinish.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a round pad with a knob that follows the finger inside it. Touching the pad calls
 * onStart, moving the knob reports a Direction, and lifting the finger recentres the knob and calls
 * onFinish. Near the centre (a quarter of the pad radius) the direction is DIRECTION_CENTER.
 */
public class RockerView extends View {

    /**
     * MOVE reports the direction on every move; STATE_CHANGE only when it differs from the last one
     * reported.
     */
    public enum CallBackMode {
        CALL_BACK_MODE_MOVE,
        CALL_BACK_MODE_STATE_CHANGE
    }

    /**
     * DIRECTION_4_ROTATE_45: up, down, left and right, each covering 90 degrees with the borders on
     * the diagonals.
     */
    public enum DirectionMode {
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_LEFT,
        DIRECTION_RIGHT,
        DIRECTION_UP,
        DIRECTION_DOWN,
        DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void onDirection(Direction direction);

        void onFinish();
    }

    /**
     * The pad is white at alpha 0x66 (about 40%) and the knob white at 0xCC (about 80%).
     */
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * MOVE is the default, so every move event reports a direction until setCallBackMode changes
     * it.
     */
    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private DirectionMode directionMode = DirectionMode.DIRECTION_4_ROTATE_45;
    private OnShakeListener shakeListener;
    /**
     * Reset to CENTER on every down and up, so STATE_CHANGE compares directions only within one
     * gesture.
     */
    private Direction lastDirection = Direction.DIRECTION_CENTER;
    /**
     * The knob centre in view coordinates; it is drawn only while touching.
     */
    private float knobX;
    private float knobY;
    private boolean touching;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        knobPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
    }

    public void setCallBackMode(CallBackMode mode) {
        callBackMode = mode;
    }

    /**
     * A null listener turns off the callbacks, but tracking and drawing go on.
     */
    public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
        directionMode = mode;
        shakeListener = listener;
    }

    private float centerX() {
        // The centre and radius are computed from the current size on every call, so a resize
        // needs no extra handling. Before layout both sizes are 0, which gives a radius of 0.
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float areaRadius() {
        // The radius comes from the smaller side so the pad fits: a 300x200 view gives a radius of
        // 100.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = areaRadius();
        canvas.drawCircle(centerX(), centerY(), radius, areaPaint);
        float x = touching ? knobX : centerX();
        float y = touching ? knobY : centerY();
        // The knob radius is a third of the pad radius. Because the knob's centre can reach the
        // rim, the knob can overhang the pad by that amount.
        canvas.drawCircle(x, y, radius / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // With lastDirection at CENTER, a press near the middle reports nothing in
                // STATE_CHANGE mode until the finger leaves the centre zone.
                lastDirection = Direction.DIRECTION_CENTER;
                if (shakeListener != null) {
                    shakeListener.onStart();
                }
                moveKnob(event.getX(), event.getY());
                // Returning true claims the gesture, so the later MOVE and UP events come to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP, so when a parent takes over the touch the knob still
            // recentres and onFinish is still called.
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // onFinish is not preceded by an onDirection(CENTER); listeners must treat
                // onFinish as the stop.
                lastDirection = Direction.DIRECTION_CENTER;
                invalidate();
                if (shakeListener != null) {
                    shakeListener.onFinish();
                }
                return true;
            default:
                // Other actions, such as a second finger going down, get the default View
                // handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps the knob inside the pad (the knob's centre stops on the rim) and reports the
     * direction of the finger from the centre.
     */
    private void moveKnob(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        float radius = areaRadius();
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Scaling by radius/distance moves the point onto the rim along the same line. With radius
        // 100 and (dx, dy) = (300, 400), the distance is 500, the scale 0.2, and the knob lands at
        // (60, 80).
        if (distance > radius && distance > 0) {
            float scale = (float) (radius / distance);
            dx *= scale;
            dy *= scale;
        }
        knobX = centerX() + dx;
        knobY = centerY() + dy;
        invalidate();

        // The centre test uses the unclamped distance: with radius 100, anything closer than 25 px
        // is CENTER. Clamping keeps the angle, so toDirection gets the finger's own direction.
        Direction direction = distance < radius / 4f ? Direction.DIRECTION_CENTER : toDirection(dx, dy);
        // Only STATE_CHANGE mode drops repeats; MOVE mode reports every event, even when nothing
        // changed.
        if (callBackMode == CallBackMode.CALL_BACK_MODE_STATE_CHANGE && direction == lastDirection) {
            return;
        }
        lastDirection = direction;
        if (shakeListener != null) {
            shakeListener.onDirection(direction);
        }
    }

    /**
     * Screen y grows downwards, so an angle of 90 degrees points down. Right is 315 to 45 degrees,
     * down 45 to 135, left 135 to 225 and up 225 to 315.
     */
    private Direction toDirection(float dx, float dy) {
        // atan2 gives -180 to 180 degrees, and adding 360 maps the result to 0 to 360. For
        // example, dx 0 and dy -50 (finger above centre) gives -90, then 270, which is UP.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        switch (directionMode) {
            case DIRECTION_4_ROTATE_45:
            default:
                // Each border angle belongs to the range it opens: exactly 45 degrees is DOWN and
                // exactly 315 falls through to RIGHT.
                if (angle >= 45 && angle < 135) {
                    return Direction.DIRECTION_DOWN;
                } else if (angle >= 135 && angle < 225) {
                    return Direction.DIRECTION_LEFT;
                } else if (angle >= 225 && angle < 315) {
                    return Direction.DIRECTION_UP;
                }
                return Direction.DIRECTION_RIGHT;
        }
    }
}
