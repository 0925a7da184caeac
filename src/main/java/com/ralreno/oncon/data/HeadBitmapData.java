/*
 * Loads, caches and refreshes avatar bitmaps keyed by a mobile id. A read first tries a
 * soft-reference map capped at MAP_CAPACITY entries, then a bundled drawable for a few special
 * ids, then a PNG file under the head directory. Refreshes run as HeadBitmapUpdateThread tasks on
 * a three-thread pool, with at most one task per normalized id, tracked in mThreads through
 * threadDataOper. Each task asks the server whether the avatar changed and downloads it if so. It
 * then reloads the file into the map, removes itself from mThreads, and fires its own callbacks
 * and the app-wide "LISTENER_HeadBitmapUpd" listeners.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ImData;
import unnamed.DateUtil;
import unnamed.StringUtil2;
import unnamed.ApiClient;
import unnamed.AvatarDownloader;
import unnamed.HeadCacheManager;
import unnamed.PersonInfoDao;
import unnamed.Base64Util;
import unnamed.ConfigConstants;
import unnamed.UserSession;
import unnamed.StoragePaths;
import unnamed.BitmapFileWriter;
import unnamed.BitmapUtil;

/**
 * 头像线程池、bitmap 缓冲池等。
 */
public class HeadBitmapData {

    /**
     * 60*60*1000*4 gives 14,400,000 ms, the age limit that needCheckByLocalRefreshTime compares
     * against. The field is static and not final, so a change at runtime affects every caller.
     */
    public static long CHECK_timestamp_Interval = 60*60*1000*4;// 每四小时和服务器校验一次与本地的时间。

    /**
     * Upper bound on mBitmapMap. Once the map holds this many entries, putBitmapIntoMap evicts the
     * entry at the front of keys.
     */
    public final static int MAP_CAPACITY = 50;

    /**
     * Records the order in which entries were put, with index 0 the oldest. putBitmapIntoMap keeps
     * it beside mBitmapMap to choose which entry to evict.
     */
    public ArrayList<String> keys = new ArrayList<String>();
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure. A key can
     * therefore be present while get() returns null, and readers must check for that.
     */
    public Map<String, SoftReference<Bitmap>> mBitmapMap = Collections
            .synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Operation codes for threadDataOper, which performs every read and write of mThreads under
     * this object's lock.
     */
    public final int THREAD_DATA_OPER_GET = 0;
    public final int THREAD_DATA_OPER_PUT = 1;
    public final int THREAD_DATA_OPER_REMOVE = 2;
    public final int THREAD_DATA_OPER_START = 3;
    /**
     * Pending refresh tasks keyed by normalized mobile. An entry exists from when a task is
     * created until its run() has reloaded the bitmap, and this is what stops a second refresh for
     * the same id.
     */
    public Map<String, HeadBitmapUpdateThread> mThreads = Collections
            .synchronizedMap(new HashMap<String, HeadBitmapUpdateThread>());

    public final static int POOL_CAPACITY = 3;
    /**
     * Runs HeadBitmapUpdateThread objects as plain Runnables, so at most three avatar refreshes
     * execute at once and the rest wait in the pool's queue.
     */
    public ExecutorService pool = Executors.newFixedThreadPool(POOL_CAPACITY);
    public ExecutorService pool2 = Executors.newFixedThreadPool(POOL_CAPACITY);

    /**
     * pause() and resume() only change paused. resume() clears the flag before notifyAll, so any
     * thread woken on pauseLock reads false.
     */
    public final Object pauseLock = new Object();
    public final AtomicBoolean paused = new AtomicBoolean(false);

    public static final String SubDpath = "head" + File.separator;
    public static final String SubBigDpath = "bighead" + File.separator;

    /**
     * Avatar directory under the StoragePaths root, computed once when the class loads. For an id
     * "abc", getBitmapLocalPath returns Epath + "abc.png".
     */
    public static final String Epath = StoragePaths
            .getRootPath()
            + SubDpath;
    /**
     * Directory for large avatars. checkHeadBitmapUpdate deletes the file here whenever it
     * downloads a new small avatar.
     */
    public static final String EBpath = StoragePaths
            .getRootPath()
            + SubBigDpath;

    /**
     * Decoded from the app icon when the singleton is built. getBitmap4Noti returns it when no
     * avatar can be loaded.
     */
    public Bitmap defaultBM4NotiLageIcon = BitmapFactory.decodeResource(
            MyApplication.getInstance().getResources(), R.drawable.icon);

    public static volatile HeadBitmapData instance;

    public static final Object obj = new Object();

    public HeadBitmapData() {
    }

    /**
     * Double-checked locking. The volatile field makes the unlocked first read see a fully built
     * instance, and the second check under obj stops two threads that both saw null from creating
     * two instances.
     */
    public static HeadBitmapData getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new HeadBitmapData();
                }
            }
        }
        return instance;
    }

    /**
     * Any existing file is deleted before the download, so a failed download cannot leave the old
     * avatar in place. The file is deleted again on failure, so nothing written by the failed
     * attempt remains. An empty mobile or url only logs.
     */
    private void downloadAvatar(String mobile, String avatarUrl) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(avatarUrl)) {
            Log.debug("HeadBitmapData.downloadAvatar.mobile:" + mobile + ";avatarUrl:" + avatarUrl + ";");
        } else {
            AvatarDownloader aw = new AvatarDownloader();
            File f = null;
            aw.localPath = getBitmapLocalPath(mobile);
            aw.url = avatarUrl;
            f = new File(aw.localPath);
            if (f.exists()) {
                f.delete();
            }
            if (!aw.download()) {
                f = new File(aw.localPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    public static String getBitmapLocalPath(String mobile) {
        return getBitmapLocalPath(mobile, true);
    }

    /**
     * Builds Epath + mobile + ".png" without checking mobile. With mkdirs false the directory is
     * not created.
     */
    public static String getBitmapLocalPath(String mobile, boolean mkdirs) {
        String ePath = Epath;

        if (mkdirs) {
            File f = new File(ePath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return ePath + mobile + ".png";
    }

    /**
     * Unlike getBitmapLocalPath, this always creates the big-avatar directory.
     */
    public static String getBigBitmapLocalPath(String mobile) {
        String ePath = EBpath;

        File f = new File(ePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return ePath + mobile + ".png";
    }

    /**
     * Decodes the file unchanged, with no rounding applied. A null path or an undecodable file
     * gives null.
     */
    public static Bitmap loadRoundBitmapFromFile(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm != null) {
            return bm;
        }
        return null;
    }

    /**
     * Refresh modes. none loads only from the cache or disk. upd always asks the server. interval
     * asks only when the stored refresh time is older than CHECK_timestamp_Interval.
     */
    public static enum CHECK_timestamp {
        none, upd, interval
    }

    /**
     * @param mobile
     * @return
     */
    public Bitmap loadHeadBitmapFromFile(String mobile) {
        // Synchronous, with no network access. A live cache entry is returned first; a cleared
        // soft reference falls through and is reloaded. The id is used exactly as passed, and
        // loadHeadBitmap normalizes it before calling.
        SoftReference<Bitmap> bitmapReference = mBitmapMap.get(mobile);
        if (bitmapReference != null) {
            Bitmap bm = bitmapReference.get();
            if (bm != null) {
                return bm;
            }
        }

        Drawable drawable = null;
        // The fixed ids "800", ConfigConstants.TEAM_UID and "901" map to bundled drawables instead
        // of files. Each drawable's bitmap is cached, so later lookups skip resource loading.
        if (mobile.equals("800")) {
            drawable = MyApplication.getInstance()
                    .getResources().getDrawable(R.drawable.oncon_team);
            if (drawable != null) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                putBitmapIntoMap(mobile, bm);
                return bm;
            }
        } else if (mobile.equals(ConfigConstants.TEAM_UID)) {
            drawable = MyApplication.getInstance()
                    .getResources().getDrawable(R.drawable.oncon_team);
            if (drawable != null) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                putBitmapIntoMap(mobile, bm);
                return bm;
            }
        } else if (mobile.equals("901")) {
            drawable = MyApplication
                    .getInstance().getResources().getDrawable(R.drawable.head_901);
            if (drawable != null) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                putBitmapIntoMap(mobile, bm);
                return bm;
            }
        } else {

            // Enterprise numbers also get a bundled icon. This check runs before the file lookup,
            // so a downloaded file for such an id is never used.
            if (ImData.getInstance().getUserManager().isEnterpriseNumber(mobile)) {
                // Enterprise Number
                drawable = MyApplication.getInstance()
                        .getResources().getDrawable(R.drawable.enter_noti);
                if (drawable != null) {
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                    putBitmapIntoMap(mobile, bm);
                    return bm;
                }
            }
            // Common Number.
            String path = getBitmapLocalPath(mobile);
            // Without a file the result is null. Only checkHeadBitmapUpdate, through
            // downloadAvatar, writes this file in the code shown.
            if (new File(path).exists()) {
                try {
                    Bitmap bm = (Bitmap) BitmapFactory.decodeFile(path);
                    //put into map
                    if (bm != null) {
                        putBitmapIntoMap(mobile, bm);
                        return bm;
                    }
                } catch (Exception e) {
                    Log.error(e);
                } catch (Error e) {
                    Log.error(e);
                }
            }
        }
        return null;
    }

    /**
     * @param mobile
     * @param b      为 true 时在线程中检查更新后回调，否则直接从本地加载并回调。
     * @param cb
     * @return
     */
    public synchronized Bitmap loadHeadBitmap(String mobile, boolean b, LoadHeadBitmapCallback cb) {
        // A null or empty id returns null without calling cb.
        if (mobile == null || mobile.equals("")) {
            return null;
        }
        // With b true, the special ids load synchronously and call cb at once. Every other id is
        // refreshed asynchronously and this method returns null, so cb is the only way to receive
        // the bitmap.
        if (b) {
            Bitmap bm = null;
            if (mobile.equals("800")) {
                bm = loadHeadBitmapFromFile(mobile);
                if (cb != null) {
                    cb.headBitmapLoaded(mobile, bm);
                }
                return bm;
            } else if (mobile.equals(ConfigConstants.TEAM_UID)) {
                bm = loadHeadBitmapFromFile(mobile);
                if (cb != null) {
                    cb.headBitmapLoaded(mobile, bm);
                }
                return bm;
            } else {
                boolean needstartthread = true;
                // Normalizing the key makes ids that differ only in format share one task. If a
                // task is already pending, cb joins its callback list and no new refresh starts.
                HeadBitmapUpdateThread t = threadDataOper(StringUtil2.normalizeMobile(mobile), THREAD_DATA_OPER_GET, null);
                if (t == null) {
                    t = new HeadBitmapUpdateThread(StringUtil2.normalizeMobile(mobile));
                    threadDataOper(StringUtil2.normalizeMobile(mobile), THREAD_DATA_OPER_PUT, t);
                } else {
                    needstartthread = false;
                }
                if (cb != null) {
                    t.addCallback(cb);
                }
                // START is sent only when this call created the task, so the pool never receives
                // the same task twice.
                if (needstartthread)
                    threadDataOper(StringUtil2.normalizeMobile(mobile), THREAD_DATA_OPER_START, null);
            }

        } else {
            // No-server path. cb, if given, runs on the caller's thread before the method returns.
            Bitmap bm = loadHeadBitmapFromFile(StringUtil2.normalizeMobile(mobile));
            if (cb != null) {
                cb.headBitmapLoaded(StringUtil2.normalizeMobile(mobile), bm);
            }
            return bm;
        }
        return null;
    }

    public void pause() {
        paused.set(true);
    }

    public void resume() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public AtomicBoolean getPause() {
        return paused;
    }

    public Object getPauseLock() {
        return pauseLock;
    }

    /**
     * The one-argument form always queries the server (upd mode).
     */
    public boolean checkHeadBitmapUpdate(String mobile) {
        return checkHeadBitmapUpdate(mobile, CHECK_timestamp.upd);
    }

    /**
     * 检查头像图片有没有更新。下载了新头像时返回 true。
     *
     * @param mobile
     * @return
     */
    public boolean checkHeadBitmapUpdate(String mobile, CHECK_timestamp c) {
        // Returns true only when the server reports a change, the image list is non-empty, and
        // every step through deleting the big-head file completed. Disabled updates, a failed
        // reply or any Throwable give false.
        boolean imgsDow = false;
        if (ConfigConstants.headUpdateEnabled) {
            PersonInfoDao piDao = new PersonInfoDao(UserSession.getInstance()
                    .getUsername());
            PersonInfoData piData = piDao.getByMobile(mobile);
            ApiClient apiclient = new ApiClient(MyApplication.getInstance().getApplicationContext());
            //本地的时间戳
            String localtimestamp = "";
            //更新时间
            String upd_timestamp = "";
            if (piData != null) {
                localtimestamp = piData.timestamp;
                // 本地无文件时再重新同步一次
                if (localtimestamp != null) {
                    File f = new File(getBitmapLocalPath(mobile));
                    if (!f.exists()) {
                        localtimestamp = "";
                    }
                } else {
                    localtimestamp = "";
                }
                // In interval mode the server is skipped while bigHeadTimestamp is within the
                // interval. An id with no stored row is always checked.
                if (c == CHECK_timestamp.interval && !needCheckByLocalRefreshTime(piData.bigHeadTimestamp)) {
                    return imgsDow;
                }
            }
            JSONObject object = apiclient.queryHeadUpdate("1", mobile, localtimestamp,
                    UserSession.getInstance().getToken());
            if (object != null) {
                try {
                    // A status other than "0" leaves the stored row untouched. A missing "status"
                    // or "flag" key throws and is caught below.
                    String status = object.getString("status");
                    String updflag = object.getString("flag");
                    if (status.equals("0")) {
                        // upd_timestamp records when this check ran, in the dash and colon format
                        // that needCheckByLocalRefreshTime parses.
                        upd_timestamp = DateUtil.formatNow("-", ":");
                        if (updflag.equals("0")) {//0:更新头像列表内图片
                            // 调用接口更新图片
                            object = apiclient.getHeadImages(mobile, "1", UserSession.getInstance().getToken());
                            if (object != null) {
                                status = object.getString("status");
                                if (status.equals("0")) {
                                    if (object.has("imglist")
                                            && object.getJSONArray("imglist")
                                            .length() > 0) {
                                        String avatarUrl = "";
                                        String bigAvatarUrl = "";
                                        JSONArray jsonArr = object.getJSONArray("imglist");
                                        String latest_timestamp = object.getString("timestamp");//头像timestamp
                                        // Picks one url per size type. If a type repeats, the last
                                        // entry wins; if a type is absent, its url stays empty.
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            JSONObject aJson = jsonArr.getJSONObject(i);
                                            String sizetype = aJson.getString("sizetype");
                                            if (sizetype.equals("1")) {//1:普通头像,2:大头像
                                                avatarUrl = aJson.getString("photo_content");
                                            } else if (sizetype.equals("2")) {//1:普通头像,2:大头像
                                                bigAvatarUrl = aJson.getString("photo_content");
                                            }
                                        }
                                        // Writes both urls and timestamps to the existing row, or
                                        // inserts a row when none existed.
                                        if (piData != null) {
                                            piDao.updateAvatar(mobile, avatarUrl, latest_timestamp, bigAvatarUrl, upd_timestamp);
                                        } else {
                                            piDao.insertAvatar(mobile, "", avatarUrl, latest_timestamp, bigAvatarUrl, upd_timestamp);
                                        }
                                        // downloadAvatar runs synchronously here, so the new file
                                        // is in place before run() decodes it.
                                        downloadAvatar(mobile, avatarUrl);
                                        // 根据 mobile 标记缓存需要更新
                                        HeadCacheManager.getInstance().markDirty(mobile);

                                        // delete local big head cache .
                                        File f = new File(getBigBitmapLocalPath(mobile));
                                        if (f.exists()) {
                                            f.delete();
                                        }

                                        imgsDow = true;
                                    }
                                }
                            }
                        } else {//1:头像列表不需要更新
                            // 只需要更新时间戳 upd_timestamp
                            if (piData != null) {
                                // When the list is unchanged, only this check's time is recorded,
                                // alongside the timestamp that was sent.
                                piDao.updateRefreshTime(localtimestamp, mobile, upd_timestamp);
                            } else {
                                piDao.insertRefreshTime(mobile, "", localtimestamp, upd_timestamp);
                            }
                        }
                    }
                } catch (Throwable tr) {
                    Log.error(tr);
                }
            }
        }
        return imgsDow;
    }

    /**
     * Returns false only when timestamp parses and is younger than CHECK_timestamp_Interval. For
     * example, a value from 3 hours ago (10,800,000 ms) skips the check, but one from 5 hours ago
     * does not. Empty or unparsable values force a check.
     */
    private boolean needCheckByLocalRefreshTime(String timestamp) {
        boolean res = true;
        if (TextUtils.isEmpty(timestamp))
            return true;
        try {
            Date localt = DateUtil.parseDate(timestamp, "-", ":");
            long tt = System.currentTimeMillis();
            if (tt - localt.getTime() < CHECK_timestamp_Interval) {
                res = false;
            }
        } catch (Throwable e) {
            Log.error(e);
            res = true;
        }
        return res;
    }

    private void notifyHeadBitmapUpd(String mobile, Bitmap bm) {
        try {
            // Iterates over a copy of the registered listeners, so a listener added or removed
            // during a callback does not disturb the loop. An exception from one listener stops
            // the rest and is only logged.
            List temp = new ArrayList();
            temp.addAll(MyApplication.getInstance().getListeners("LISTENER_HeadBitmapUpd"));
            for (LoadHeadBitmapCallback c : (List<LoadHeadBitmapCallback>) temp) {
                c.headBitmapLoaded(mobile, bm);
            }
        } catch (Throwable t) {
            Log.error(t);
        }

    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions, from
     * which BitmapUtil picks inSampleSize, so the second pass allocates a downscaled bitmap. The
     * old file is deleted first. A null decode or an IOException on save returns null without
     * marking the cache dirty.
     */
    private Bitmap saveBitmapToLocal(String mobile, String imgcontent) {
        byte[] a = Base64Util.decode(imgcontent);
        String path = getBitmapLocalPath(mobile);
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(a, 0, a.length, opt);

        opt.inSampleSize = BitmapUtil.computeSampleSize(opt, -1, 32400);

        opt.inJustDecodeBounds = false;
        Bitmap b1 = BitmapFactory.decodeByteArray(a, 0, a.length, opt);

        try {
            if (b1 == null)
                return null;
            BitmapFileWriter.getInstance().save(path, b1);
        } catch (IOException e) {
            return null;
        }
        // 标记快速缓存数据需要更新
        HeadCacheManager.getInstance().markDirty(mobile);

        return b1;
    }

    /**
     * 更新 map 。
     *
     * @param personInfoMobile
     * @param bitmap
     */
    public synchronized void putBitmapIntoMap(String personInfoMobile, Bitmap bitmap) {
        // Eviction is first-in first-out by the order in keys, not by use. With 50 entries, adding
        // a 51st removes whichever id was put earliest, even if it was read a moment ago. Putting
        // an id that is already present appends another keys entry for it.
        try {
            // adjust Map size
            if (mBitmapMap.size() >= MAP_CAPACITY) {
                // the evicted bitmap is not recycled: a view may still show it, or it is a
                // resource's shared bitmap
                String oldestKey = keys.get(0);
                mBitmapMap.remove(oldestKey);
                keys.remove(0);
            }
            keys.add(personInfoMobile);
            SoftReference<Bitmap> newReference = new SoftReference<Bitmap>(
                    bitmap);
            mBitmapMap.put(personInfoMobile, newReference);
        } catch (Exception e) {
        }

    }

    /**
     * 检查更新并加载头像，然后回调。
     */
    public class HeadBitmapUpdateThread extends Thread {

        /**
         * The normalized id this task refreshes, which is also its key in mThreads.
         */
        public String mobile = null;

        /**
         * Grows through addCallback while the task is pending. run() calls each callback after
         * reloading the bitmap.
         */
        public ArrayList<LoadHeadBitmapCallback> mCallbacks;

        public CHECK_timestamp checkTimestamp;

        // if true, callback only when the head was updated
        public boolean callBackUpd = false;

        /**
         * The default mode, upd, always queries the server.
         */
        public HeadBitmapUpdateThread(String mobile) {
            this(mobile, CHECK_timestamp.upd);
        }

        public HeadBitmapUpdateThread(String mobile, CHECK_timestamp checkTimestamp) {
            super();
            this.mobile = mobile;
            this.checkTimestamp = checkTimestamp;
            mCallbacks = new ArrayList<LoadHeadBitmapCallback>();
        }

        public void addCallback(LoadHeadBitmapCallback c) {
            mCallbacks.add(c);
        }

        @Override
        public void run() {
            // The pool runs this object as a Runnable, so this changes the pool worker's priority,
            // not this Thread object's. The setting stays in effect for later tasks on that
            // worker.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 1);

            // The update runs first, so the decode below reads any newly downloaded file.
            boolean uploaded = checkHeadBitmapUpdate(mobile, checkTimestamp);
            String hp = getBitmapLocalPath(mobile);
            Bitmap bm = null;
            if (new File(hp).exists()) {
                try {
                    bm = BitmapFactory.decodeFile(hp);
                } catch (Error e) {
                    Log.error(e);
                    bm = null;
                }
            }
            // A missing or undecodable file removes the cached entry, so later lookups do not
            // return an outdated avatar.
            if (bm != null) {
                putBitmapIntoMap(mobile, bm);
            } else {
                mBitmapMap.remove(mobile);
            }

            // 删除线程数据
            threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);

            // The task has already left mThreads at this point, so a request that arrives while
            // callbacks run starts a fresh refresh. When callBackUpd is set, callbacks and
            // listeners fire only if a new avatar was downloaded.
            if (!callBackUpd || uploaded) {
                for (LoadHeadBitmapCallback c : mCallbacks) {
                    c.headBitmapLoaded(mobile, bm);
                }
                notifyHeadBitmapUpd(mobile, bm);
            }
        }

    }

    /**
     * Synchronized, so the get-then-put in the load methods and the remove in run() see a
     * consistent map. START looks up the stored task and hands it to pool, or does nothing if the
     * key is gone. PUT and REMOVE return the previous value, GET returns the current one, and
     * unknown codes return null.
     */
    public synchronized HeadBitmapUpdateThread threadDataOper(String key,
                                                              int OPERATION, HeadBitmapUpdateThread value) {

        if (OPERATION == THREAD_DATA_OPER_GET) {

            return mThreads.get(key);

        } else if (OPERATION == THREAD_DATA_OPER_PUT) {

            return mThreads.put(key, value);

        } else if (OPERATION == THREAD_DATA_OPER_REMOVE) {

            return mThreads.remove(key);
        } else if (OPERATION == THREAD_DATA_OPER_START) {
            if (mThreads.containsKey(key)) {
                HeadBitmapUpdateThread t = mThreads.get(key);
                pool.execute(t);
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * Group ids get a group head from GroupHeadBitmapData; other ids load without a server check.
     * The result is scaled to the round head width. Any exception or missing bitmap falls back to
     * defaultBM4NotiLageIcon.
     */
    public Bitmap getBitmap4Noti(String mobile) {
        Bitmap bm = null;
        try {
            SIXmppGroupInfo groupInfo = ImData.getInstance().getGroupInfo(mobile);
            if (groupInfo != null) {
                bm = GroupHeadBitmapData.getInstance().loadHeadBitmap(mobile, groupInfo.getMembers4Head());
            } else {
                bm = getInstance().loadHeadBitmapWithoutCheckUpdate(mobile);
            }
            if (bm != null) {
                int HW = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.headimageview_round_width);
                bm = BitmapUtil.scaleToSize(bm, HW);
            }
        } catch (Exception e) {
        }
        if (bm == null) {
            bm = defaultBM4NotiLageIcon;
        }
        return bm;
    }

    /**
     * Load head bitmap.
     * NOTE: 如果有需要做合并的操作，请在 CallBack 中执行。
     *
     * @param mobile
     * @param c
     * @param cb
     * @return
     */
    public synchronized Bitmap loadAndCallbackWhenUpd(String mobile,
                                                      CHECK_timestamp c, LoadHeadBitmapCallback cb) {
        // A null or empty id returns null without calling cb.
        if (mobile == null || mobile.equals("")) {
            return null;
        }
        Bitmap bm = null;
        // In upd and interval modes, the special ids return synchronously without calling cb.
        // Other ids start or join a refresh task, and the method returns null. A task created here
        // sets callBackUpd, so cb fires only when a new avatar was downloaded; joining a task that
        // loadHeadBitmap created keeps that task's setting.
        if (c == CHECK_timestamp.upd || c == CHECK_timestamp.interval) {
            if (mobile.equals("800")) {
                bm = loadHeadBitmapFromFile(mobile);
                return bm;
            } else if (mobile.equals(ConfigConstants.TEAM_UID)) {
                bm = loadHeadBitmapFromFile(mobile);
                return bm;
            } else {
                boolean needstartthread = true;
                String mobile_v = StringUtil2.normalizeMobile(mobile);
                HeadBitmapUpdateThread t = threadDataOper(mobile_v, THREAD_DATA_OPER_GET, null);
                if (t == null) {
                    t = new HeadBitmapUpdateThread(mobile_v, c);
                    t.callBackUpd = true;
                    threadDataOper(mobile_v, THREAD_DATA_OPER_PUT, t);
                } else {
                    needstartthread = false;
                }
                if (cb != null) {
                    t.addCallback(cb);
                }
                if (needstartthread)
                    threadDataOper(mobile_v, THREAD_DATA_OPER_START, null);
            }
        } else {
            // Mode none loads synchronously, and cb is not called.
            bm = loadHeadBitmapFromFile(StringUtil2.normalizeMobile(mobile));
        }
        return bm;
    }

    /**
     * Reads only the cache, a resource or the file, with no callback.
     */
    public Bitmap loadHeadBitmapWithoutCheckUpdate(String mobile) {
        return loadHeadBitmap(mobile, false, null);
    }

    /**
     * For asynchronous loads this is invoked on the refresh worker thread; for synchronous loads,
     * on the caller's thread.
     */
    public static interface LoadHeadBitmapCallback {

        /**
         * 加载回调。
         *
         * @param mobile 加载的手机号
         * @param b      如果是 null 即加载失败。
         */
        void headBitmapLoaded(String mobile, Bitmap b);
    }
}
