/*
 * Gathers Android helpers around one weakly held context: reading a whole file into memory,
 * looking up a media-store URI by file name, converting dp to pixels and checking or requesting
 * camera and storage permissions. setContext must run before getContext, BitmapLoader or any
 * caller that needs the context. Because only a WeakReference is kept, getContext returns null
 * once the context is collected, and dpToPx then falls back to the system display metrics.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.TypedValue
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference

object CameraHelper {
    /**
     * Held weakly so this singleton does not keep an Activity alive; it stays null until
     * setContext is called.
     */
    var contextRef: WeakReference<Context>? = null

    fun setContext(mContext: Context) {
        contextRef = WeakReference(mContext)
    }

    fun getContext(): Context? {
        return contextRef?.get()
    }

    /**
     * Returns null only when the stream cannot be opened, since the output buffer is created after
     * it; a read error partway through prints the trace and returns the bytes copied so far.
     */
    fun readFileBytes(filePath: String?): ByteArray? {
        var fileInputStream: FileInputStream? = null
        var byte: ByteArray? = null
        var outputStream: ByteArrayOutputStream? = null
        try {
            fileInputStream = FileInputStream(filePath)
            outputStream = ByteArrayOutputStream()
            // A 12-byte file is read as 5, 5 and 2 bytes, then -1 ends the loop.
            val buffer = ByteArray(5)
            while (true) {
                val len: Int
                len = fileInputStream.read(buffer)
                if (len == -1) {
                    break
                }
                outputStream.write(buffer, 0, len)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (outputStream != null) {
            byte = outputStream.toByteArray()
        }
        return byte
    }

    /**
     * Only the name after the last slash is queried, so "/a/b/img.jpg" searches for "img.jpg" and
     * a path without a slash is used whole; the first matching row wins, and Uri.EMPTY comes back
     * when the cursor is null or empty.
     */
    fun findMediaUri(context: Context, path: String): Uri {
        val extUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val cursor = context.contentResolver.query(
                extUri,
                null,
                "${MediaStore.Images.Media.DISPLAY_NAME}= ?",
                arrayOf(path.substring(path.lastIndexOf("/") + 1)),
                null
        )

        var mediaUri: Uri? = null
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            mediaUri = ContentUris.withAppendedId(extUri, id)
        }
        cursor?.close()
        return mediaUri ?: Uri.EMPTY
    }

    fun dpToPx(dp: Float): Int {
        val openContext = getContext()
        val resources = openContext?.resources
        // applyDimension multiplies dp by density and toInt truncates, so at density 1.5, 3 dp
        // gives 4.5 and becomes 4 px.
        val metrics = if (openContext == null || resources == null) Resources.getSystem().displayMetrics else resources.displayMetrics
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                metrics
        ).toInt()
    }

    /**
     * Only an Activity can make the request; any other context does nothing, and results arrive in
     * the Activity's onRequestPermissionsResult with request code 200.
     */
    fun requestCameraPermissions(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context as? Activity)?.requestPermissions(
                    arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    200
            )
        }
    }

    fun hasCameraPermission(context: Context): Boolean {
        // Below API 23 permissions are granted at install time, so the check returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun hasStoragePermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the write permission decides the result
            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}
