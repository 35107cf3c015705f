/*
 * Draws a smoothed chart of the most recent values, up to maximumNumberOfValues, as a stroke, a
 * filled area or both. Values live in a bounded queue; each addValue snapshots the queue before
 * and after the change into previousValues and currentValues, and an animator moves
 * animationProgress from 0 to 1 so onDraw interpolates between the two snapshots. The vertical
 * range is either fixed by minValue and maxValue or, in dynamic scale mode, recomputed from both
 * snapshots. onSizeChanged turns the view size into bounds, a horizontal step and a vertical
 * scale, which buildPath uses to map each value to a point.
 */
package app.pridevex.vpncore.crownXv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.pridevex.vpncore.crownXv2ray.R;

import unnamed.StringDecoder;

public class LinearInView extends View {
    /**
     * Kept at 3 or more by readAttributes and setMaximumNumberOfValues; the points are spread over
     * this count minus one gaps.
     */
    public int maximumNumberOfValues = 10;
    public int lineColor = 0xFF78C257;
    /**
     * Field initializers run after the View constructor, so getResources is already available to
     * dpToPx.
     */
    public int strokeWidth = (int) dpToPx(3);
    public int fillColor = 0x8078C257;
    public int animationDuration = 200;

    /**
     * At 1.0 the drawing shows currentValues exactly; animateValues restarts it from 0 for each
     * added value.
     */
    public float animationProgress = 1.0f;
    public float stepX = 0;
    public float scaleY = 0;
    public float minValue = 0.0f;
    public float maxValue = 1.0f;

    /**
     * 0 keeps the range fixed and makes addValue reject values outside it; SCALE_MODE_DYNAMIC
     * derives the range from the data.
     */
    public int scaleMode = 0;
    private static final int SCALE_MODE_DYNAMIC = 1;

    public int drawMode = 0;
    private static final int DRAW_MODE_LINE = 0;
    private static final int DRAW_MODE_FILL = 1;
    private static final int DRAW_MODE_BOTH = 2;

    public Paint linePaint;
    public Paint fillPaint;

    public RectF bounds;
    /**
     * A ConcurrentLinkedQueue, so copying it while another thread adds values does not throw
     * ConcurrentModificationException.
     */
    public Queue<Float> valueQueue;
    public List<Float> previousValues;
    public List<Float> currentValues;

    public final List<Float> copyValues() {
        // A snapshot in queue order, oldest first, so later queue changes leave the drawing lists
        // untouched.
        return new ArrayList<>(valueQueue);
    }

    public LinearInView(Context context) {
        super(context);
        init();
    }

    public final void readAttributes(AttributeSet attrs) {
        Context ctx = getContext();
        TypedArray ta = ctx.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LinearInView,
                0, 0
        );

        scaleMode = ta.getInteger(R.styleable.LinearInView_livScaleMode, scaleMode);
        lineColor = ta.getColor(R.styleable.LinearInView_livLineColor, lineColor);
        fillColor = ta.getColor(R.styleable.LinearInView_livFillColor, fillColor);

        strokeWidth = ta.getDimensionPixelSize(R.styleable.LinearInView_livStrokeWidth, strokeWidth);
        drawMode = ta.getInteger(R.styleable.LinearInView_livDrawMode, drawMode);

        // Only in fixed mode does XML set the range, defaulting to 0 and 1; dynamic mode
        // overwrites it in recalculateScale.
        if (scaleMode == 0) {
            minValue = ta.getFloat(R.styleable.LinearInView_livMinValue, 0.0f);
            maxValue = ta.getFloat(R.styleable.LinearInView_livMaxValue, 1.0f);
        }

        // The layout editor preview defaults to 3 samples, a running app to 10.
        int defaultNumberOfSamples = isInEditMode() ? 3 : 10;
        maximumNumberOfValues = ta.getInteger(
                R.styleable.LinearInView_livMaxValues,
                defaultNumberOfSamples
        );
        animationDuration = ta.getInteger(R.styleable.LinearInView_livAnimationDuration, 200);
        if (maximumNumberOfValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        ta.recycle();
    }

    public final float dpToPx(float dp) {
        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                dm
        );
    }

    public final void fillAlternatingValues() {
        valueQueue = new ConcurrentLinkedQueue<>();
        // Preview data alternates min and max: 3 values give min, max, min, a visible zigzag.
        for (int i = 0; i < maximumNumberOfValues; i++) {
            if (i % 2 == 0)
                valueQueue.add(minValue);
            else
                valueQueue.add(maxValue);
        }
    }

    public final void fillValues() {
        valueQueue = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maximumNumberOfValues; i++)
            valueQueue.add(minValue);
    }

    public final void resetValues() {
        if (isInEditMode())
            fillAlternatingValues();
        else
            fillValues();

        // Both snapshots equal the fresh queue, so the first draw shows a still line with nothing
        // to interpolate.
        previousValues = copyValues();
        currentValues = copyValues();
    }

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        // Round caps are set only when the line is drawn on its own.
        if (drawMode == DRAW_MODE_LINE) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        linePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void init() {
        // Paints first; resetValues then fills the queue from minValue, which readAttributes has
        // already set in the attribute constructor.
        initPaints();
        resetValues();
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    public final void updateBounds(int w, int h) {
        /*
            Update bounds for drawing
         */
        int leftBound = getPaddingLeft() + strokeWidth * 2;
        int rightBound = w - getPaddingRight() - strokeWidth;
        int topBound = getPaddingTop() + strokeWidth * 2;
        int bottomBound = h - getPaddingBottom() - strokeWidth;

        bounds = new RectF(leftBound, topBound, rightBound, bottomBound);
    }

    public final void recalculateScale() {
        // bounds stays null until the first onSizeChanged, so setters called before layout leave
        // both scales at zero until the size is known.
        if (bounds == null) {
            /*
                No bounds yet, so the scale values are set to zero
             */
            stepX = 0;
            scaleY = 0;

            return;
        }
        // Scanning both snapshots keeps every point inside the range throughout the animation,
        // since drawn values lie between previous and current.
        if (scaleMode == SCALE_MODE_DYNAMIC) {
            /*
                    Calculate new scale values from the values
             */
            for (int i = 0; i < currentValues.size(); ++i) {
                float previousValue = previousValues.get(i);
                float currentValue = currentValues.get(i);
                if (i == 0) {
                    minValue = Math.min(currentValue, previousValue);
                    maxValue = Math.max(currentValue, previousValue);
                } else {
                    minValue = Math.min(minValue, currentValue);
                    maxValue = Math.max(maxValue, currentValue);
                    minValue = Math.min(minValue, previousValue);
                    maxValue = Math.max(maxValue, previousValue);
                }
            }
        }

        float width = bounds.width();
        // With width 180 and 10 values stepX is 20, putting index 0 at the left bound and index 9
        // at the right.
        stepX = width / (maximumNumberOfValues - 1);
        float height = bounds.height();
        // A flat range gets scale 0, which puts every point on the bottom line instead of dividing
        // by zero.
        scaleY = maxValue > minValue ? height / (maxValue - minValue) : 0;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
        recalculateScale();
    }

    public final Path buildPath(boolean fill) {
        int halfStrokeWidth = strokeWidth / 2;

        float previousX = 0;
        float previousY = 0;
        Path path = new Path();

        if (fill) {
            // For a fill the path starts half a stroke below the bottom-left corner so the filled
            // area reaches under the line's stroke.
            path.moveTo(bounds.left, bounds.bottom + halfStrokeWidth);
        }

        previousX = bounds.left;
        previousY = bounds.bottom;

        float currentX = 0;
        float currentY = 0;

        for (int i = 0; i < currentValues.size(); ++i) {
            float previousValue = previousValues.get(i);
            float currentValue = currentValues.get(i);
            // Linear interpolation: previous 0.2, current 0.6 and progress 0.5 give 0.4.
            float value = previousValue + (currentValue - previousValue) * animationProgress;

            currentX = bounds.left + stepX * i;
            // Screen y grows downward, so the height above minValue is subtracted from the bottom;
            // a value equal to minValue lands on bounds.bottom.
            currentY = bounds.bottom - (value - minValue) * scaleY;

            if (i == 0) {
                // The fill path already starts at the corner, so it draws a line to the first
                // point; the stroke path jumps there without drawing.
                if (fill)
                    path.lineTo(currentX, currentY);
                else
                    path.moveTo(currentX, currentY);
            } else {
                // Both control points share the midpoint x, the first at the previous height and
                // the second at the current one, so each segment leaves and enters its points
                // horizontally.
                float controlX = previousX + (currentX - previousX) * 0.5f;
                path.cubicTo(
                        controlX, previousY,
                        controlX, currentY,
                        currentX, currentY
                );
            }
            previousY = currentY;
            previousX = currentX;
        }

        // Ending below the bottom-right corner lets drawPath fill the area between curve and
        // baseline, as a filled path closes back to its start.
        if (fill)
            path.lineTo(bounds.right, bounds.bottom + halfStrokeWidth);

        return path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!valueQueue.isEmpty()) {
            // The fill is drawn before the line so the stroke stays on top in BOTH mode.
            if (drawMode == DRAW_MODE_FILL || drawMode == DRAW_MODE_BOTH) {
                canvas.drawPath(buildPath(true), fillPaint);
            }
            if (drawMode == DRAW_MODE_LINE || drawMode == DRAW_MODE_BOTH) {
                canvas.drawPath(buildPath(false), linePaint);
            }
        }
    }

    /**
     * Add a value to the view
     * <p>
     * <b>Note:</b> If the scale mode is set to dynamic, the scale is recomputed
     * each time a value is added.
     * </p>
     *
     * @param value value to add
     * @throws IllegalArgumentException for illegal values if using a static scale mode
     */
    public void addValue(float value) {
        // Only fixed mode checks the range, since dynamic mode widens it to fit; with a fixed
        // range of 0 to 1, adding 1.5 throws.
        if (scaleMode == 0) {
            if (value < minValue || value > maxValue) {
                throw new IllegalArgumentException(StringDecoder.decode("", ""));
            }
        }
        // Taken before the queue changes, so the animation starts from the shape currently shown.
        previousValues = copyValues();

        // If this value will make the valueQueue too large, remove the oldest value from the queue
        if (valueQueue.size() == maximumNumberOfValues)
            valueQueue.poll();

        valueQueue.add(value);
        // resetValues fills the queue to maximumNumberOfValues, so each added value pushes one out
        // and both snapshots keep the same length, which buildPath and recalculateScale need when
        // indexing them together.
        currentValues = copyValues();

        if (scaleMode == SCALE_MODE_DYNAMIC) {
            // Need to recompute scale
            recalculateScale();
        }

        animateValues();
    }

    // Run the value animation
    public final void animateValues() {
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new progress and redraws, so onDraw rebuilds the paths at
                // that interpolation point.
                animationProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Linear timing over animationDuration milliseconds, 200 unless set from XML.
        va.setDuration(animationDuration);
        va.setInterpolator(new LinearInterpolator());
        va.start();
    }

    /**
     * Reset the view, this will fill the <code>maximumNumberOfValues</code> with the smallest
     * value for the current scale
     */
    public void reset() {
        resetValues();
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        // The scale is recomputed first, then the queue is refilled from the new minimum, dropping
        // the values shown so far.
        recalculateScale();
        resetValues();
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        recalculateScale();
        resetValues();
    }

    public void setMaximumNumberOfValues(int max) {
        // Same lower limit of 3 as readAttributes; resetValues then rebuilds both snapshots at the
        // new length so they match the step computed here.
        if (max < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        this.maximumNumberOfValues = max;
        recalculateScale();
        resetValues();
    }

    public void setScaleMode(int scaleMode) {
        // After switching to fixed mode the range left by the last dynamic scan stays in effect
        // until setMinValue or setMaxValue changes it.
        this.scaleMode = scaleMode;
        recalculateScale();
        resetValues();
    }
}
