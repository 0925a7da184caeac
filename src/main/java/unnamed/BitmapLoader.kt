/*
 * Loads an image file at half resolution and passes it to the processor hub, first wrapped in a
 * contrast stage and then, only if that yields null, in a threshold stage. On API 28 and up
 * decoding goes through ImageDecoder and a media-store URI found by CameraHelper, so
 * CameraHelper.setContext must have been called first; older versions decode the path directly
 * with BitmapFactory.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.os.Build
import java.io.File

object BitmapLoader {
    fun loadBitmap(filePath: String): ProcessResult? {
        val output = File(filePath)
        if (!output.exists()) {
            return null
        }
        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val localContext: Context? = CameraHelper.getContext()
            // If the weakly held context is gone, bitmap becomes null and processBitmap returns
            // null.
            localContext?.let {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(
                        it.contentResolver,
                        CameraHelper.findMediaUri(localContext, filePath)
                ), SampleSizeListener)
            }
        } else {
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            BitmapFactory.decodeFile(filePath, options)
        }

        return processBitmap(bitmap)
    }

    fun processBitmap(bitmap: Bitmap?): ProcessResult? {
        if (bitmap == null) {
            return null
        }
        val source = BitmapSource(bitmap)
        var result = ProcessorHub.instance.process(ProcessRequest(ContrastStage(source)))
        // Both stages wrap the same BitmapSource, so the fallback sees the unchanged bitmap.
        if (result == null) {
            result = ProcessorHub.instance.process(ProcessRequest(ThresholdStage(source)))
        }
        return result
    }
}
