/*
 * Implements GrayScaleProcessor by forwarding each call to one of five processors, picked at
 * random on every call from a list filled in init. The region overload falls back to the whole
 * image when the rect is null, or when its left and right, or its top and bottom, are both zero.
 */
package unnamed

import android.graphics.Rect
import java.util.Random

object RandomGrayScale : GrayScaleProcessor {
    /**
     * Runs a randomly chosen grayscale processor on the image data.
     */
    override fun process(data: ByteArray?, width: Int, height: Int): ByteArray {
        return grayScaleProcess[random.nextInt(grayScaleProcess.size)]
                .process(data, width, height)
    }

    override fun process(data: ByteArray?, width: Int, height: Int, rect: Rect?): ByteArray {
        // Without a usable area the whole image is processed
        if (rect == null || (rect.left == 0 && rect.right == 0) || (rect.top == 0 && rect.bottom == 0)) {
            return process(data, width, height)
        }
        return grayScaleProcess[random.nextInt(grayScaleProcess.size)]
                .process(data, width, height, rect)
    }

    /**
     * Can be replaced, for example by a seeded Random, to make the sequence of picks repeatable.
     */
    var random: Random = Random()
    private val grayScaleProcess: ArrayList<GrayScaleProcessor> = ArrayList<GrayScaleProcessor>()

    /**
     * Returns the backing list itself, not a copy.
     */
    val processors: List<GrayScaleProcessor>
        get() = grayScaleProcess

    /**
     * Runs after the list above is created; its size of five bounds nextInt, so each index from 0
     * to 4 is equally likely.
     */
    init {
        grayScaleProcess.add(InvertGrayScale())
        grayScaleProcess.add(LumaGrayScale())
        grayScaleProcess.add(AverageGrayScale())
        grayScaleProcess.add(MaxChannelGrayScale())
        grayScaleProcess.add(DesaturateGrayScale())
    }
}
