/*
 * Draws a circular progress ring: a full faint circle as the track and an arc from the top whose
 * sweep is proportional to progress between min and max. init reads stroke width, colour and range
 * from XML attributes and builds the two paints. onMeasure forces a square size and sets the
 * drawing bounds that onDraw uses. Setters update fields and paints and then invalidate, and the
 * two animation methods drive the value through an ObjectAnimator property.
 */
package app.pridevex.vpncore.crownXv2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.pridevex.vpncore.crownXv2ray.R;

import unnamed.StringDecoder;

public class CircleProgressBar extends View {
    public float strokeWidth = 4f;
    public float progress = 0f;
    public int min = 0;
    public int max = 100;
    public int startAngle = -90;
    public int color = 0xFF444444;

    public RectF bounds;
    public Paint paint;
    public Paint backgroundPaint;

    public int withAlpha(int color, float alpha) {
        // Only the alpha channel is scaled: 0xFF444444 with alpha 0.3 gives 255 * 0.3 = 76.5,
        // rounded to 77 (0x4D), so 0x4D444444 with red, green and blue kept.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, r, g, b);
    }

    /**
     * Must run before onMeasure or onDraw, since bounds and both paints are created here; the
     * constructor calls it right after super.
     */
    public final void init(Context ctx, AttributeSet attrs) {
        bounds = new RectF();

        TypedArray ta = ctx.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                0, 0
        );
        try {
            strokeWidth = ta.getDimension(R.styleable.CircleProgressBar_cpbStrokeWidth, strokeWidth);
            progress = ta.getFloat(R.styleable.CircleProgressBar_cpbProgress, progress);

            color = ta.getInt(R.styleable.CircleProgressBar_cpbColor, color);
            min = ta.getInt(R.styleable.CircleProgressBar_cpbMin, min);
            max = ta.getInt(R.styleable.CircleProgressBar_cpbMax, max);
        } finally {
            // Recycling in finally releases the TypedArray even when reading an attribute throws.
            ta.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track uses the same colour at 30% of its alpha, so it follows any colour change made
        // through setColor.
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Round caps only on the progress arc, so its two ends are rounded; the full track circle
        // has no ends.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public CircleProgressBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx, attrs);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(bounds, backgroundPaint);
        // The covered fraction of the range times 360: with min 0, max 100 and progress 25 the arc
        // spans 90 degrees, and startAngle -90 starts it at the top going clockwise.
        float sweepAngle = 360f * (progress - min) / (max - min);

        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desired = getSuggestedMinimumHeight();

        int height = getDefaultSize(desired, heightMeasureSpec);
        desired = getSuggestedMinimumWidth();

        int width = getDefaultSize(desired, widthMeasureSpec);
        // The smaller of the two measured sizes wins, so the view is square and the circle fits
        // both dimensions.
        int size = Math.min(width, height);

        setMeasuredDimension(size, size);

        // Inset by half the stroke because strokes are centred on the path: size 100 with stroke 4
        // gives an oval from 2 to 98, keeping the whole line inside the view.
        bounds.set(
                0f + strokeWidth / 2,
                0f + strokeWidth / 2,
                size - strokeWidth / 2,
                size - strokeWidth / 2
        );
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public void setColor(int color) {
        this.color = color;

        backgroundPaint.setColor(withAlpha(color, 0.3f));
        paint.setColor(color);

        invalidate();
        requestLayout();
    }

    public void setMin(int min) {
        this.min = min;
        // Only a redraw is needed, as onDraw reads min and max at draw time.
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // ObjectAnimator finds the setter from this property name by reflection, so the name must
        // match a public float setter of this class.
        final ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
        // Fixed 1.5 seconds with deceleration; animateProgress below does the same with a
        // caller-given duration in milliseconds.
        final int duration = 1500;
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }


    public void animateProgress(float progress, int duration) {
        final ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }


    public void setStrokeWidth(float width) {
        this.strokeWidth = width;

        backgroundPaint.setStrokeWidth(strokeWidth);
        paint.setStrokeWidth(strokeWidth);

        invalidate();
        // requestLayout reruns onMeasure, which recomputes bounds with the new half-stroke inset.
        requestLayout();
    }
}
