/*
 * Turns each page about one edge by 90 degrees per unit of position, around the Y axis when
 * orientation is 0 and around the X axis otherwise.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class RotatePageTransformer extends BasePageTransformer {
    @Override
    public void transformPage(View view, float position, boolean isVertical,
                              int orientation) {
        // Example: position -0.5 pivots on the right edge with rotationY -45, and 0.5 pivots on
        // the left edge with 45. The vertical branch flips the sign, so 0.5 gives rotationX -45
        // about the top edge.
        if (orientation == 0) {
            ViewCompat.setPivotX(view,
                    position < 0 ? view.getWidth() : 0);
            ViewCompat.setPivotY(view,
                    view.getHeight() * 0.5f);

            ViewCompat.setRotationY(view, 90 * position);


        } else {
            ViewCompat.setPivotY(view,
                    position < 0 ? view.getHeight() : 0);
            ViewCompat.setPivotX(view,
                    view.getWidth() * 0.5f);

            ViewCompat.setRotationX(view, -90 * position);

        }
    }
}
