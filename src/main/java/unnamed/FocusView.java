/*
 * Draws a fixed-size square outline with a short tick reaching inward from the middle of each
 * side, in green with a 4-px stroke. The view always measures itself as size by size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The square focus ring drawn where the camera focuses, size px wide. */
public class FocusView extends View {
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusView(Context context, int size) {
        super(context);
        this.size = size;
        paint.setColor(Color.rgb(0x00, 0xDC, 0x00));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so layout limits never shrink the ring.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = size;
        float half = s / 2f;
        // The 2-px inset keeps the 4-px stroke, which is centred on the edge, inside the view.
        canvas.drawRect(2, 2, s - 2, s - 2, paint);
        // Each tick ends at a tenth of the size from its edge; with size 100 the left tick runs
        // from x=2 to x=10.
        canvas.drawLine(2, half, s / 10f, half, paint);
        canvas.drawLine(s - 2, half, s - s / 10f, half, paint);
        canvas.drawLine(half, 2, half, s / 10f, paint);
        canvas.drawLine(half, s - 2, half, s - s / 10f, paint);
    }
}
