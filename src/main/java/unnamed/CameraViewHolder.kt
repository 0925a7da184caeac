/*
 * Exposes a camera screen's preview view, controller, overlay and callbacks, each of them
 * nullable.
 */
package unnamed

import android.view.View

interface CameraViewHolder {
    val previewView: View?
    val controller: CameraController?
    val overlayView: CameraPreview?
    val callbacks: ActionCallback?
}
