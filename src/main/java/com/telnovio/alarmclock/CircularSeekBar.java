/*
 * Draws a round seek bar and turns drags on its ring into progress values. onSizeChanged sets the
 * centre, radius and arc bounds, and both onDraw and onTouchEvent read them, so drawing and
 * touches only line up after layout. Every change goes through the private setProgress, whether it
 * comes from code or from a drag. That method clamps to 0..mMax, skips equal values and tells the
 * listener, with fromUser set only for touches. A drag reports onStartTrackingTouch on ACTION_DOWN
 * and onStopTrackingTouch on ACTION_UP or ACTION_CANCEL, with progress changes in between.
 */
package com.telnovio.alarmclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: a ring, a progress arc running clockwise from the top and a pointer with a
 * halo at its end. Dragging the pointer round the ring changes the progress, which stays within
 * 0..max.
 */
public class CircularSeekBar extends View {

    /**
     * The size onMeasure asks for when the parent leaves it free; at density 2 this is 500 px. The
     * other dp sizes are turned into pixels once, in init.
     */
    private static final int DEFAULT_SIZE_DP = 250;
    private static final float CIRCLE_STROKE_WIDTH_DP = 5f;
    private static final float POINTER_RADIUS_DP = 8f;
    private static final float POINTER_HALO_RADIUS_DP = 14f;

    private Paint mCirclePaint;
    private Paint mCircleProgressPaint;
    private Paint mPointerPaint;
    private Paint mPointerHaloPaint;
    private Paint mPointerStrokePaint;
    private final RectF mCircleRect = new RectF();

    private float mCircleStrokeWidth;
    private float mPointerRadius;
    private float mPointerHaloRadius;
    private float mCenterX, mCenterY, mRadius;

    /**
     * Kept above zero by setMax, since onDraw and angleToProgress divide by it.
     */
    private int mMax = 100;
    /**
     * Always within 0..mMax, because every write goes through the clamping setProgress.
     */
    private int mProgress = 0;
    // The gradient themes draw the pointer with an outline ring in the stroke colour instead of
    // the halo.
    private boolean mGradientDesign = false;
    private OnCircularSeekBarChangeListener mOnCircularSeekBarChangeListener;

    /**
     * onProgressChanged fires only when the clamped value really changes; fromUser is true only
     * for values coming from onTouchEvent.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the paints exist before any setter runs. The pointer
     * outline is half the ring width, so it stays thin next to the halo.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mCircleStrokeWidth = CIRCLE_STROKE_WIDTH_DP * density;
        mPointerRadius = POINTER_RADIUS_DP * density;
        mPointerHaloRadius = POINTER_HALO_RADIUS_DP * density;

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mCircleStrokeWidth);
        mCirclePaint.setColor(0xFF7F7F7F);

        mCircleProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleProgressPaint.setStyle(Paint.Style.STROKE);
        mCircleProgressPaint.setStrokeWidth(mCircleStrokeWidth);
        mCircleProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mCircleProgressPaint.setColor(0xFF33B5E5);

        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setColor(0xFF33B5E5);

        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setStyle(Paint.Style.FILL);
        mPointerHaloPaint.setColor(0x8833B5E5);

        mPointerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerStrokePaint.setStyle(Paint.Style.STROKE);
        mPointerStrokePaint.setStrokeWidth(mCircleStrokeWidth / 2);
        mPointerStrokePaint.setColor(0xFF33B5E5);
    }

    /**
     * A zero or negative max is ignored, as it would break the divisions by mMax. Lowering max
     * below the current progress pulls progress down with fromUser false. For example, progress 80
     * followed by setMax(50) becomes 50.
     */
    public void setMax(int max) {
        if (max <= 0) {
            return;
        }
        mMax = max;
        if (mProgress > mMax) {
            setProgress(mMax, false);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Clamps before comparing, so with max 100, setProgress(-5) gives 0 and setProgress(150) gives
     * 100. A value equal to the current one neither redraws nor notifies the listener.
     */
    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(progress, mMax));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mOnCircularSeekBarChangeListener != null) {
            mOnCircularSeekBarChangeListener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mOnCircularSeekBarChangeListener = listener;
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        mCircleProgressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        mPointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        mPointerHaloPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setStrokeColor(int colorResId) {
        mPointerStrokePaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    /**
     * Switches onDraw between the filled halo and the outline ring drawn with mPointerStrokePaint.
     */
    public void setGradientDesign(boolean gradientDesign) {
        mGradientDesign = gradientDesign;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps this default unless the parent sets an exact size or a smaller limit.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // For a 500x500 px view without padding the centre is (250, 250). With a 28 px halo
        // radius, mRadius is 250 - 28 = 222.
        mCenterX = getPaddingLeft() + contentWidth / 2f;
        mCenterY = getPaddingTop() + contentHeight / 2f;
        // The halo must fit inside the view.
        mRadius = Math.max(0f, Math.min(contentWidth, contentHeight) / 2f - mPointerHaloRadius);
        // The arc bounds are the square around the same circle that drawCircle uses, so the
        // progress arc lies on the ring.
        mCircleRect.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float arithmetic, so no integer truncation: progress 25 of 100 sweeps 90 degrees.
        float sweep = 360f * mProgress / mMax;
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
        // Canvas angles run clockwise from the right, so -90 starts the arc at the top.
        canvas.drawArc(mCircleRect, -90f, sweep, false, mCircleProgressPaint);

        // The pointer sits at the arc's end. With screen y pointing down, sweep 90 gives angle 0,
        // which puts the pointer at (centre x + radius, centre y) on the right.
        double angle = Math.toRadians(sweep - 90f);
        float pointerX = mCenterX + (float) (mRadius * Math.cos(angle));
        float pointerY = mCenterY + (float) (mRadius * Math.sin(angle));
        if (mGradientDesign) {
            // The radius is reduced by the stroke width so the outline stays inside the halo
            // radius.
            canvas.drawCircle(pointerX, pointerY, mPointerHaloRadius - mPointerStrokePaint.getStrokeWidth(),
                    mPointerStrokePaint);
        } else {
            canvas.drawCircle(pointerX, pointerY, mPointerHaloRadius, mPointerHaloPaint);
        }
        // Drawn last so the dot covers the centre of the halo or outline.
        canvas.drawCircle(pointerX, pointerY, mPointerRadius, mPointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the parent.
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - mCenterX;
        float dy = event.getY() - mCenterY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the ring band start a drag, so the centre stays free.
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // The accepted band reaches two halo radii on each side of the ring: with mRadius
                // 222 and a 28 px halo, touches from 166 to 278 px from the centre qualify.
                // Returning false on ACTION_DOWN means the rest of that gesture is not delivered
                // here.
                if (Math.abs(distance - mRadius) > 2 * mPointerHaloRadius) {
                    return false;
                }
                // Keeps a scrolling parent from intercepting the gesture while the pointer is
                // dragged.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mOnCircularSeekBarChangeListener != null) {
                    mOnCircularSeekBarChangeListener.onStartTrackingTouch(this);
                }
                // The pointer jumps to the touched angle at once, before any move.
                setProgress(angleToProgress(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // With max 100 the integer thresholds are 75 and 25. Dragging from 90 past the top
                // to a reading of 5 stays at 100, and dragging from 10 back to a reading of 95
                // stays at 0.
                int progress = angleToProgress(dx, dy);
                // Crossing the top while dragging stops at the nearer end instead of jumping
                // between 0 and max.
                if (mProgress > mMax * 3 / 4 && progress < mMax / 4) {
                    progress = mMax;
                } else if (mProgress < mMax / 4 && progress > mMax * 3 / 4) {
                    progress = 0;
                }
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives interception back to the parent once the drag ends.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (mOnCircularSeekBarChangeListener != null) {
                    mOnCircularSeekBarChangeListener.onStopTrackingTouch(this);
                }
                return true;
            // Other actions, such as additional pointers, are consumed without changing progress.
            default:
                return true;
        }
    }

    /**
     * Maps a touch offset from the centre to progress, 0 at the top and growing clockwise.
     */
    private int angleToProgress(float dx, float dy) {
        // atan2(dx, -dy) measures clockwise from straight up, because screen y grows downward. dx
        // 10, dy 0 gives 90 degrees, dx 0, dy 10 gives 180, and a touch to the left gives -90,
        // which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        // Rounding lets the top map to mMax as well as 0: with max 100, 359 degrees rounds to 100.
        return (int) Math.round(degrees / 360 * mMax);
    }
}
