/*
 * Installs or removes the drag-to-zoom touch listener on a camera view, and holds the zoom level
 * that the listener accumulates during a drag.
 */
package unnamed

import android.annotation.SuppressLint
import com.google.android.cameraview.BaseCameraView

object ZoomController {
    @SuppressLint("ClickableViewAccessibility")
    fun attachTo(view: BaseCameraView) {
        ZoomConfig.baseZoom = 0f
        view.setOnTouchListener(ZoomTouchListener(view, view.context))
    }

    fun detach(view: BaseCameraView) {
        view.setOnTouchListener(null)
    }

    /**
     * Zero means no drag is in progress; ZoomTouchListener seeds it from baseZoom on the next
     * drag.
     */
    var zoomLevel: Float = 0f
}
