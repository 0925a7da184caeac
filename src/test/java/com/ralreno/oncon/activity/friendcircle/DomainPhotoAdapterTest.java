/*
 * Tests the friend-circle list and its DomainPhotoAdapter. The first test seeds three posts in the
 * stub store and expects the screen to list only the two by ME and the friend. It then renders
 * rows to check the photo layouts and that a recycled row hides what its new post lacks. The
 * second test builds the adapter on two local NotiEvents and checks that a recycled row clears the
 * words.
 */
package com.ralreno.oncon.activity.friendcircle;

import static com.ralreno.oncon.TestAccounts.login;
import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;
import unnamed.DomainPhotoAdapter;
import unnamed.FcItem;
import unnamed.FriendCircleCache;
import unnamed.NotiEvent;

@RunWith(RobolectricTestRunner.class)
public class DomainPhotoAdapterTest {
    static final String ME = "13708060001";
    static final String FRIEND = "13708060002";
    static final String STRANGER = "13708060003";

    @Test
    public void friendCircleShowsVisiblePostsFromServerWithPhotoLayouts() throws Exception {
        Store.User friend = login(FRIEND);
        login(STRANGER);
        Store.User me = login(ME);
        Store store = TestServers.start().http.store();
        // The store is changed while holding its own lock.
        synchronized (store) {
            store.makeFriends(me, friend);
            // The post's photos are three stored file ids joined by commas.
            String photos = store.storeFile("a.png", new byte[]{1}) + "," + store.storeFile("b.png", new byte[]{2})
                    + "," + store.storeFile("c.png", new byte[]{3});
            // Each post row holds id, author, time, text and photo ids; the stranger's post is by
            // someone who is not a friend.
            store.posts.add(new String[]{"p806a", FRIEND, "2026-12-17 10:00", "Three photos", photos});
            store.posts.add(new String[]{"p806b", STRANGER, "2026-12-17 10:01", "Not a friend", ""});
            store.posts.add(new String[]{"p806c", ME, "2026-12-17 10:02", "Words only", ""});
        }
        // Resetting the cache leaves loadedAt at 0, so the wait below passes only after a fresh
        // load.
        FriendCircleCache.reset();
        FriendCircleActivity a = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
        waitFor(() -> FriendCircleCache.loadedAt != 0 && a.emptyView.getVisibility() == View.GONE);
        // Two rows: the friend's and ME's posts; the stranger's is left out.
        assertEquals(2, a.listView.getAdapter().getCount());

        // Row 0 is the friend's three-photo post.
        View three = a.adapter.getView(0, null, a.listView);
        assertEquals("Three photos", ((TextView) three.findViewById(R.id.domain_tv_content)).getText().toString());
        assertEquals(View.VISIBLE, three.findViewById(R.id.three_image_ll).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.four_image_ll).getVisibility());
        // The count text is the domain_photo_ngm string formatted with 3.
        assertEquals(a.getString(R.string.domain_photo_ngm, 3),
                ((TextView) three.findViewById(R.id.domain_image_num)).getText().toString());

        // the recycled row takes the words-only post: all photo groups and the count hide
        View words = a.adapter.getView(1, three, a.listView);
        assertEquals("Words only", ((TextView) words.findViewById(R.id.domain_tv_content)).getText().toString());
        assertEquals(View.GONE, words.findViewById(R.id.head_ll_image_text).getVisibility());
        assertEquals(View.GONE, words.findViewById(R.id.three_image_ll).getVisibility());
        assertEquals(View.GONE, words.findViewById(R.id.domain_image_num).getVisibility());
    }

    @Test
    public void recycledRowOfAPhotoOnlyPostShowsNoWords() {
        NotiEvent words = new NotiEvent();
        words.content = "Words only";
        NotiEvent photoOnly = new NotiEvent();
        FcItem photo = new FcItem();
        photo.path = "a.png";
        photoOnly.photos.add(photo);
        DomainPhotoAdapter adapter = new DomainPhotoAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(words, photoOnly));
        // The row built for the words post is passed as convertView for the photo-only post, whose
        // null content must leave the text empty.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.domain_tv_content)).getText().toString());
    }
}
