/*
 * Caches serializable objects as files under the app's files directory, one file per key, using
 * Java serialization. Every public method is synchronized on the class or calls one that is, so
 * reads, writes and deletes in this process never overlap. save and load are aliases of
 * writeObject and readObject.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把可序列化对象按键存成文件（files/object_cache/<key>），用于缓存。
 */
public class ObjectLoader {
    private static final String DIR = "object_cache";

    private static File file(String key, Context context) {
        File dir = new File(context.getFilesDir(), DIR);
        dir.mkdirs();
        // Characters other than letters, digits, underscore, dot and hyphen become underscores, so
        // "a/b" and "a:b" share the file "a_b"; a null key becomes "null".
        return new File(dir, String.valueOf(key).replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /**
     * Returns false without writing when the object is not Serializable or when any write error
     * occurs.
     */
    public static synchronized boolean writeObject(Object obj, String key, Context context) {
        if (!(obj instanceof Serializable)) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key, context)))) {
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean save(Object obj, String key, Context context) {
        return writeObject(obj, key, context);
    }

    /**
     * 不带对象的保存即清空该键
     */
    public static synchronized void save(String key, Context context) {
        file(key, context).delete();
    }

    public static synchronized Object readObject(String key, Context context) {
        File f = file(key, context);
        if (!f.exists()) {
            return null;
        }
        // A corrupt or incompatible file yields null, the same as a missing one.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object load(String key, Context context) {
        return readObject(key, context);
    }

    /**
     * 删除全部缓存对象
     */
    public static synchronized void clear(Context context) {
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
