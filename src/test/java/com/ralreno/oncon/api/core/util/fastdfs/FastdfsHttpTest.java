/*
 * Exercises FastdfsHttp against the stub HTTP server: an upload's reported id must fetch the same
 * bytes back, a download writes them to a local path, and a delete removes them from the server.
 * Results come through callbacks on other threads, so each is put in a blocking queue and polled
 * with a ten second limit. The first test also checks copyfile's overwrite flag and that a failed
 * download leaves no file at the target path. The second checks the callback values when the local
 * file does not exist.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class FastdfsHttpTest {

    @Test
    public void uploadThenDownloadGivesTheSameBytesAndDeleteRemovesTheFile() throws Exception {
        Servers s = TestServers.start();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "note 1.txt");
        byte[] bytes = new byte[3000];
        // A fixed seed gives the same 3000 bytes on every run.
        new java.util.Random(11).nextBytes(bytes);
        Files.write(src.toPath(), bytes);
        FastdfsHttp fastdfs = new FastdfsHttp();

        // Capacity one is enough because upload answers once; the remark argument is not kept
        // here.
        BlockingQueue<Object[]> uploads = new ArrayBlockingQueue<>(1);
        fastdfs.upload(src.getPath(), (ok, id, cause, remark) -> uploads.add(new Object[]{ok, id, cause}));
        Object[] up = uploads.poll(10, TimeUnit.SECONDS);
        assertEquals(true, up[0]);
        String fileId = (String) up[1];
        // A successful upload reports cause "0" along with the file id.
        assertEquals("0", up[2]);
        assertArrayEquals(bytes, s.http.fileBytes(fileId));

        File dst = new File(dir, "down/copy.txt");
        // Room for two results, since the same queue also serves the download after the delete.
        BlockingQueue<Boolean> downloads = new ArrayBlockingQueue<>(2);
        fastdfs.download(fileId, dst.getPath(), downloads::add);
        assertTrue(downloads.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(bytes, Files.readAllBytes(dst.toPath()));
        // a copy replaces an existing file only when asked to
        File copy = new File(dir, "down/copy2.txt");
        // The down directory exists by now because the download wrote into it.
        Files.write(copy.toPath(), new byte[]{1});
        // With overwrite false an existing target is left as is and the call returns false.
        assertFalse(fastdfs.copyfile(dst, copy, false));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(copy.toPath()));
        assertTrue(fastdfs.copyfile(dst, copy, true));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        BlockingQueue<Boolean> deletes = new ArrayBlockingQueue<>(2);
        fastdfs.delete(fileId, deletes::add);
        assertTrue(deletes.poll(10, TimeUnit.SECONDS));
        assertNull(s.http.fileBytes(fileId));
        fastdfs.delete(fileId, deletes::add);
        // A second delete of the same id reports false because the server no longer has the file.
        assertFalse(deletes.poll(10, TimeUnit.SECONDS));

        // a failed download leaves no partial file behind
        fastdfs.download(fileId, dst.getPath(), downloads::add);
        assertFalse(downloads.poll(10, TimeUnit.SECONDS));
        // The download of the deleted id fails, and the file the first download wrote at this path
        // no longer exists afterwards.
        assertFalse(dst.exists());
    }

    @Test
    public void uploadOfAMissingFileFailsWithTheCauseAndReason() throws Exception {
        TestServers.start();
        BlockingQueue<String> uploads = new ArrayBlockingQueue<>(1);
        new FastdfsHttp().upload("/no/such/file.bin", (ok, id, cause, remark) -> uploads.add(ok + " " + id + " " + cause + " " + remark));
        // The four callback values joined by spaces: ok false, id null, cause "1", and the reason
        // text.
        assertEquals("false null 1 local file is null or not exists", uploads.poll(10, TimeUnit.SECONDS));
    }
}
