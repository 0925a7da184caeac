/*
 * Robolectric tests that each pin down a small part of how a helper behaves on a simulated Android
 * runtime. The helpers covered are a JSON boolean codec, locale switching, app-type and date
 * helpers, a page transformer, push message deduplication, a database cleanup job, an MQTT
 * delivery token, a load-more list, grouped view animations, paint blend modes, a delegating list
 * adapter and the network check. The tests share only the application object Robolectric builds.
 * Where a helper keeps static state (the last click time, the dedup queues), the test sets that
 * state first so the assertions start from a known value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.LoadMoreListView;
import com.xiaomi.push.service.XMPushService;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** I5, on Android: each library-like class does the job its name and callers give it (one case each). */
@RunWith(RobolectricTestRunner.class)
public class LibraryLikeViewsTest {
    /**
     * The application Robolectric creates for the test, used as the Context for every helper and
     * as the source of the resources whose locale is read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void booleanCodecReadsOnlyOneAsTrueAndWritesNullByFeature() throws Exception {
        // Deserializing is expected to give true for the number 1, false for 2, and true for the
        // quoted string "true".
        assertEquals(true, BooleanCodec.instance.deserialze(new DefaultJSONParser("1"), Boolean.class, null));
        assertEquals(false, BooleanCodec.instance.deserialze(new DefaultJSONParser("2"), Boolean.class, null));
        assertEquals(true, BooleanCodec.instance.deserialze(new DefaultJSONParser("\"true\""), Boolean.class, null));
        JSONSerializer out = new JSONSerializer();
        // The null written before the feature is on comes out as the text null. After
        // WriteNullBooleanAsFalse is enabled, the same null comes out as false, so the two writes
        // join into "nullfalse".
        BooleanCodec.instance.write(out, null, null, null);
        out.config(SerializerFeature.WriteNullBooleanAsFalse, true);
        BooleanCodec.instance.write(out, null, null, null);
        assertEquals("nullfalse", out.toString());
    }

    @Test
    public void appLanguageKeepsTheLocaleUntilOneIsSaved() {
        Locale before = app.getResources().getConfiguration().getLocales().get(0);
        // With nothing saved in the locale preferences, applying the default language must leave
        // the first locale as it was.
        Context c = AppLanguage.applyDefaultLanguage(app);
        assertEquals(before, c.getResources().getConfiguration().getLocales().get(0));
        // commit() writes synchronously, so the next apply sees "zh_CN". The expected result maps
        // that underscore form to language zh with country CN.
        AppLanguage.getLocalePrefs(app).edit().putString(AppLanguage.KEY_DEFAULT_LANGUAGE, "zh_CN").commit();
        c = AppLanguage.applyDefaultLanguage(app);
        assertEquals(Locale.SIMPLIFIED_CHINESE, c.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void aLanguageWithoutCountryIsAppliedAndPicked() {
        // a locale with no country is saved and kept as "fr-"
        AppLanguage.getLocalePrefs(app).edit().putString(AppLanguage.KEY_CURRENT_SYS_LANGUAGE, "fr-").commit();
        // A saved "fr-" is expected to yield the bare French locale, with no country after the
        // dash.
        Context c = AppLanguage.applySysLanguage(app);
        assertEquals(Locale.FRENCH, c.getResources().getConfiguration().getLocales().get(0));
        // picking "Default" on the language screen when the app's default language has no country
        MyApplication.getInstance().defaultLanguage = "de-";
        // The new locale is read back from the application itself, so changeLanguage is expected
        // to update the application's resources in place rather than only return a Context.
        AppSessionManager.changeLanguage(app, "Default", false);
        assertEquals(Locale.GERMAN, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void appTypesAndAppUtilsClassify() {
        // "weexapp" counts as both a web app and a weex app, while only "webapp" counts as a link
        // type.
        assertTrue(AppTypes.isWebAppType("weexapp") && AppTypes.isWeexType("weexapp"));
        assertTrue(AppTypes.isLinkType("webapp") && !AppTypes.isLinkType("weexapp"));
        // A leading zero is accepted, a letter is rejected, and the empty string is rejected.
        assertTrue(AppUtils.isNumeric("0123") && !AppUtils.isNumeric("12a") && !AppUtils.isNumeric(""));
        // Parsing and then formatting a leap-day timestamp must give back the same text, so both
        // methods use one pattern and the parser accepts that day.
        assertEquals("2024-02-29 23:59:01", AppUtils.formatDate(AppUtils.parseDate("2024-02-29 23:59:01")));
        // A last click time of 0 makes the first call look long after any earlier click, so it is
        // not fast. The second call comes right after the first and counts as fast.
        AppUtils.lastClickTime = 0;
        assertFalse(AppUtils.isFastClick());
        assertTrue(AppUtils.isFastClick());
    }

    @Test
    public void rotatePageTransformerTurnsAboutTheEdge() {
        View page = new View(app);
        // layout gives the page a width of 200 and a height of 100, so the expected pivot (200,
        // 50) is the right edge at half height.
        page.layout(0, 0, 200, 100);
        // Position -0.5 is expected to give a Y rotation of -45 degrees about that pivot.
        new RotatePageTransformer().transformPage(page, -0.5f, false, 0);
        assertEquals(200f, page.getPivotX(), 0f);
        assertEquals(50f, page.getPivotY(), 0f);
        assertEquals(-45f, page.getRotationY(), 0f);
    }

    @Test
    public void pushMessageDeduplicatorKnowsTheLast25Ids() {
        // setupService runs the service's create step so that it can serve as the context the
        // deduplicator is given.
        XMPushService service = Robolectric.setupService(XMPushService.class);
        // The queues map is static, so it is cleared to start with no remembered ids.
        PushMessageDeduplicator.messageIdQueues.clear();
        assertFalse(PushMessageDeduplicator.isDuplicateMessage(service, "mi", "m1"));
        assertTrue(PushMessageDeduplicator.isDuplicateMessage(service, "mi", "m1"));
        // This loop adds m2 to m26, which is 25 more ids. With m1 that makes 26, one more than the
        // 25 kept, so m1 is the oldest and drops out.
        for (int i = 2; i <= 26; i++) {
            PushMessageDeduplicator.isDuplicateMessage(service, "mi", "m" + i);
        }
        PushMessageDeduplicator.messageIdQueues.clear();
        // The in-memory queues were just cleared, yet m26 is still known. The ids are therefore
        // also kept outside the static map, and on reload m1 is new again because only the latest
        // 25 remain.
        assertFalse(PushMessageDeduplicator.isDuplicateMessage(service, "mi", "m1"));
        assertTrue(PushMessageDeduplicator.isDuplicateMessage(service, "mi", "m26"));
    }

    @Test
    public void deleteUploadedJobDeletesOnlyUploadedRows() {
        // create(null) opens an in-memory database, so the table exists only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table up(id integer, status text)");
        // Rows 1 and 3 have status '2' and row 2 has '1'. The job is expected to delete the two
        // '2' rows, return 2, and leave one row.
        db.execSQL("insert into up values (1, '2'), (2, '1'), (3, '2')");
        assertEquals(2, DeleteUploadedJob.buildDeleteJob("up").run(db));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "up"));
        db.close();
    }

    @Test
    public void mqttDeliveryTokenCompletesWithTheDeliveredMessage() throws Exception {
        List<IMqttToken> done = new ArrayList<>();
        // The listener records the token it is given on success. The other constructor arguments
        // are null here.
        MqttDeliveryToken token = new MqttDeliveryToken(null, null, new IMqttActionListener() {
            public void onSuccess(IMqttToken t) { done.add(t); }
            public void onFailure(IMqttToken t, Throwable e) { }
        }, null);
        MqttMessage m = new MqttMessage("hi".getBytes());
        // updateMessage is expected to complete the token. The wait then returns within 100 ms,
        // the listener has received this same token, and getMessage returns the same message
        // object.
        token.updateMessage(m);
        token.waitForCompletion(100);
        assertTrue(token.isComplete() && done.get(0) == token && token.getMessage() == m);
    }

    @Test
    public void loadMoreListViewAsksForMoreAtTheFooterUntilAShortPage() {
        LoadMoreListView list = new LoadMoreListView(app);
        List<String> asked = new ArrayList<>();
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() { asked.add("more"); }
            public void onRefresh() { asked.add("refresh"); }
        });
        // A requested load-more followed by an idle scroll state asks the listener once, so one
        // call is recorded.
        list.requestLoadMore();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, asked.size());
        // A result of 12 items is treated as a short page and sets noMoreData.
        list.onLoadResult(12);
        assertTrue(list.noMoreData);
        // With noMoreData set, the next idle scroll is expected to call onRefresh instead of
        // onLoadMore.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("refresh", asked.get(1));
    }

    @Test
    public void viewAnimatorSetReportsOneStartAndOneEndForAllViews() {
        View a = new View(app), b = new View(app);
        List<String> calls = new ArrayList<>();
        ViewAnimatorSet set = new ViewAnimatorSet().add(new ViewAnimator(a).alpha(0f)).add(new ViewAnimator(b).alpha(0f))
                .setDuration(100).setListener(new AnimatorListener() {
                    public void onAnimationStart(View v) { calls.add("start " + v); }
                    public void onAnimationEnd(View v) { calls.add("end " + v); }
                    public void onAnimationCancel(View v) { }
                });
        set.start();
        // Advancing the main looper by 500 ms, well past the 100 ms duration, runs both fades to
        // their end.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The set reports one start and one end in total, not one per view, and passes null as the
        // view.
        assertEquals("[start null, end null]", calls.toString());
        assertTrue(a.getAlpha() == 0f && b.getAlpha() == 0f && !set.running);
    }

    @Test
    public void viewAnimatorSetPlaysTheSecondAfterTheFirst() {
        ViewAnimator first = new ViewAnimator(new View(app)).setOffset(50).setDuration(100);
        ViewAnimator second = new ViewAnimator(new View(app));
        // The second animator's offset is expected to become the first one's offset plus its
        // duration: 50 + 100 = 150.
        new ViewAnimatorSet().playAfter(first, second);
        assertEquals(150, second.getOffset());
    }

    @Test
    public void paintCompatSetsTheBlendModeAndReusesItsRects() {
        android.graphics.Paint paint = new android.graphics.Paint();
        // A true return means the blend mode was applied, which the paint reads back as MULTIPLY.
        assertTrue(PaintCompat.setBlendMode(paint, BlendModeHolder.MULTIPLY));
        assertEquals(android.graphics.BlendMode.MULTIPLY, paint.getBlendMode());
        RectPair<android.graphics.Rect, android.graphics.Rect> rects = PaintCompat.obtainRectPair();
        rects.first.set(1, 1, 5, 5);
        // A second obtain returns the same pair object, and its first rect, set to (1, 1, 5, 5)
        // just before, is empty again, so obtaining resets the shared rects.
        assertTrue(rects == PaintCompat.obtainRectPair() && rects.first.isEmpty());
    }

    @Test
    public void delegateListAdapterShowsItsRowsUnderItsIndexThroughTheDelegate() {
        com.ralreno.oncon.data.GroupMemberData all = new com.ralreno.oncon.data.GroupMemberData();
        all.setNick("All members");
        DelegateListAdapter<com.ralreno.oncon.data.GroupMemberData> header = new DelegateListAdapter<>(
                new GroupMemberAdapter(app), "\u2606", null, new ArrayList<>(java.util.Collections.singletonList(all)));
        IndexedItem<com.ralreno.oncon.data.GroupMemberData> row = header.getItems().get(0);
        // One row is expected, carrying the index string passed in and Integer.MAX_VALUE as its
        // item type. The three values are joined into one string so that a failure shows all of
        // them.
        assertEquals("1 \u2606 " + Integer.MAX_VALUE, header.getItems().size() + " " + row.index + " " + row.itemType);
        // Creating and binding go through the wrapped GroupMemberAdapter, so the holder is that
        // adapter's own type and shows the item's nickname.
        GroupMemberAdapter.MemberHolder h = (GroupMemberAdapter.MemberHolder)
                header.createViewHolder(new android.widget.FrameLayout(app));
        header.bindViewHolder(h, row.data);
        assertEquals("All members", h.nameView.getText().toString());
    }

    @Test
    public void networkUtilsSeesNoNetworkWhenDisconnected() {
        // The default connectivity shadow reports an available network, as this first assertion
        // expects. Setting the active network info to null makes the check false.
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(app));
    }
}
