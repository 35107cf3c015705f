package unnamed;

import app.pridevex.vpncore.crownXv2ray.R;

/** The styleables of CircleProgressBar and LinearInView. */
public final class StyleIds {
    public static final int[] CIRCLE_PROGRESS_BAR = R.styleable.CircleProgressBar;
    public static final int CIRCLE_PROGRESS_BAR_COLOR = R.styleable.CircleProgressBar_cpbColor;
    public static final int CIRCLE_PROGRESS_BAR_MAX = R.styleable.CircleProgressBar_cpbMax;
    public static final int CIRCLE_PROGRESS_BAR_MIN = R.styleable.CircleProgressBar_cpbMin;
    public static final int CIRCLE_PROGRESS_BAR_PROGRESS = R.styleable.CircleProgressBar_cpbProgress;
    public static final int CIRCLE_PROGRESS_BAR_STROKE_WIDTH = R.styleable.CircleProgressBar_cpbStrokeWidth;
    public static final int[] LINEAR_IN_VIEW = R.styleable.LinearInView;
    public static final int LINEAR_IN_VIEW_ANIMATION_DURATION = R.styleable.LinearInView_livAnimationDuration;
    public static final int LINEAR_IN_VIEW_DRAW_MODE = R.styleable.LinearInView_livDrawMode;
    public static final int LINEAR_IN_VIEW_FILL_COLOR = R.styleable.LinearInView_livFillColor;
    public static final int LINEAR_IN_VIEW_LINE_COLOR = R.styleable.LinearInView_livLineColor;
    public static final int LINEAR_IN_VIEW_MAX_VALUE = R.styleable.LinearInView_livMaxValue;
    public static final int LINEAR_IN_VIEW_MAX_VALUES = R.styleable.LinearInView_livMaxValues;
    public static final int LINEAR_IN_VIEW_MIN_VALUE = R.styleable.LinearInView_livMinValue;
    public static final int LINEAR_IN_VIEW_SCALE_MODE = R.styleable.LinearInView_livScaleMode;
    public static final int LINEAR_IN_VIEW_STROKE_WIDTH = R.styleable.LinearInView_livStrokeWidth;
}
