/*
 * Static pass-throughs to MarginLayoutParams' start and end margins, which follow the layout
 * direction. Only the end margin has a setter here.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class MarginLayoutParamsHelper {

    public static int getMarginEnd(ViewGroup.MarginLayoutParams mlp) {
        return mlp.getMarginEnd();
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams mlp) {
        return mlp.getMarginStart();
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams mlp, int marginEnd) {
        mlp.setMarginEnd(marginEnd);
    }

}
