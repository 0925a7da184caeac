/*
 * Checks avatar handling. An avatar newer at the file server is downloaded once into the local
 * path, and its timestamp is saved in the viewer's person table. A second check finds nothing new.
 * Numeric system heads load from bundled pictures. Filling the bitmap map to capacity evicts older
 * entries without recycling their bitmaps.
 */
package com.ralreno.oncon.data;

import static com.ralreno.oncon.TestAccounts.login;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.ralreno.oncon.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.server.Store;
import unnamed.PersonInfoDao;

@RunWith(RobolectricTestRunner.class)
public class HeadBitmapDataTest {

    @Test
    public void updateCheckDownloadsANewAvatarOnceFromTheFileServer() throws Exception {
        // The other user is logged in first so the server knows them, then the viewing account
        // logs in last.
        Store.User other = login("13709000062");
        login("13709000061");
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/head_901.png").toPath());
        Store store = TestServers.start().http.store();
        synchronized (store) {
            // Stores the real drawable bytes as the other user's avatar, timestamped now so it is
            // newer than anything held locally.
            other.avatarFileId = store.storeFile("62.png", png);
            other.avatarTime = System.currentTimeMillis();
        }
        File local = new File(HeadBitmapData.getBitmapLocalPath(other.mobile));
        // Deletes any local copy so the check has to download the file.
        local.delete();

        assertTrue(HeadBitmapData.getInstance().checkHeadBitmapUpdate(other.mobile));
        assertArrayEquals(png, Files.readAllBytes(local.toPath()));
        // The server's avatar time is saved as the timestamp in the viewing account's person
        // table, which is why the second check finds nothing new.
        assertEquals(String.valueOf(other.avatarTime), new PersonInfoDao("13709000061").getByMobile(other.mobile).timestamp);
        assertNotNull(HeadBitmapData.getInstance().loadHeadBitmapFromFile(other.mobile));
        // nothing new at the server: no second download
        assertFalse(HeadBitmapData.getInstance().checkHeadBitmapUpdate(other.mobile));
        // system heads: the bundled pictures (cast to BitmapDrawable)
        assertNotNull(HeadBitmapData.getInstance().loadHeadBitmapFromFile("800"));
        // The notification bitmap for a system head also comes from a bundled picture.
        assertNotNull(HeadBitmapData.getInstance().getBitmap4Noti("901"));
        // a full cache drops its oldest entries but leaves their bitmaps usable (800's is the resource's own)
        Bitmap team = HeadBitmapData.getInstance().loadHeadBitmapFromFile("800");
        // Adds MAP_CAPACITY fresh 1x1 entries, enough to push the earlier "800" entry out of the
        // map.
        for (int i = 0; i < HeadBitmapData.MAP_CAPACITY; i++) {
            HeadBitmapData.getInstance().putBitmapIntoMap("head" + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        // The evicted bitmap must still be usable after eviction.
        assertFalse(team.isRecycled());
    }
}
