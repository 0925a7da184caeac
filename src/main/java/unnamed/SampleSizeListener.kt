/*
 * Once the header is read, tells ImageDecoder to decode at half width and height into a mutable
 * bitmap, so 4000x3000 becomes 2000x1500.
 */
package unnamed

import android.graphics.ImageDecoder

object SampleSizeListener : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.setTargetSampleSize(2)// decode at half size
        decoder.isMutableRequired = true
    }
}
