/*
 * Turns vertical drag distance into a camera zoom clamped to 0..1 and keeps the running value in
 * ZoomController.zoomLevel, which each drag end resets to 0; a double tap sets the zoom to
 * baseZoom plus 0.03.
 */
package unnamed

import android.content.Context
import com.google.android.cameraview.BaseCameraView

class ZoomTouchListener(private val view: BaseCameraView, context: Context) : DragGestureListener(context) {
    override fun onDrag(x: Float, y: Float) {
        // Zero also serves as "not started", so a level that lands on exactly 0 mid-drag is
        // reseeded from baseZoom.
        if (ZoomController.zoomLevel == 0f) {
            ZoomController.zoomLevel = ZoomConfig.baseZoom
        }
        // Every 8000 units of y add 1.0, so y = 400 adds 0.05; only the value sent to the view is
        // clamped, not the stored level.
        ZoomController.zoomLevel += y / 8000
        var zoom = ZoomController.zoomLevel
        if (zoom > 1) {
            zoom = 1f
        } else if (zoom < 0) {
            zoom = 0f
        }
        view.setZoom(zoom)
    }

    override fun onDragEnd() {
        ZoomController.zoomLevel = 0f
    }

    override fun onDoubleTap() {
        view.setZoom(ZoomConfig.baseZoom + 0.03f)
    }
}
