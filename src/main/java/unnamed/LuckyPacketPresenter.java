/*
 * Runs the red-packet (coupon) side of a chat screen: it turns IM packet notices into Coupon
 * objects, keeps caller-owned coupon lists in step with send and disburse notices, and drives the
 * server flows for claiming, paying, binding and listing packets. Each server call runs in an
 * AsyncTask or a worker thread. Its background step calls PacketRequest or PaymentApi, and its
 * result step updates the UI, often by launching the next task, so flows such as disburse,
 * transfer and confirm run as chains. Guard flags stop a flow from being started again while it
 * runs; each flag is cleared in the result step of the task that owns it. Results other screens
 * need are broadcast to the listeners registered under "LISTENER_LUCKYPACKET", and local records
 * are kept through LuckyService and CouponDao.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity;
import com.ralreno.oncon.app.luckypacket.PacketPoolActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.weex.WeexSDK;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The context is cast to Activity or BaseActivity by the dialogs, popups, finish and
 * startActivityForResult calls, so those paths need an activity context whose layout has a view
 * with id topLayout.
 */
public class LuckyPacketPresenter extends BaseController {
    /**
     * The type codes are sent as strings through String.valueOf: typeSingle gives "1" for the
     * authorize and bind calls, and typeBatch gives "2" for the confirm call that follows a
     * transfer.
     */
    public static int typeSingle = 1;
    public static int typeBatch = 2;

    /**
     * One static lock serves the lazy creation of all three services, shared by every presenter
     * instance.
     */
    public static final Object lock = new Object();
    public Context context;
    /**
     * Filled on first use by getTransferService; it records received packets, and hasReceived
     * reads it back.
     */
    public CouponDao transferService;
    /**
     * Filled on first use by getService; every server call in this class goes through that getter
     * rather than the field.
     */
    public PacketRequest service;
    /**
     * Filled on first use by getLuckyService; it holds the records used by saveSentPacket and
     * grabPacket.
     */
    public LuckyService luckyService;

    /**
     * selectMembers starts the member list with this request code, so the caller's
     * onActivityResult can tell that reply apart.
     */
    public static int requestCodeSelect = 1001;

    /**
     * This field and the four below are written by UserStatusTask from the user-status response;
     * expireTime is set to "0" there and not read from the response.
     */
    public String expireTime;
    public String userStatus;
    public String couponType;
    public String orgClientId;
    public String clientId;
    /**
     * Guards openPacket and is cleared in LoadInfoTask.onPostExecute.
     */
    public AtomicBoolean loadingMain = new AtomicBoolean(false);
    /**
     * Guards loadMain and is cleared in AlipayAuthTask.onPostExecute.
     */
    public AtomicBoolean loadingAuth = new AtomicBoolean(false);
    /**
     * Shared by loadPending, confirmPacket and confirmPayment, so while any of their tasks runs
     * the other two calls return at once.
     */
    public AtomicBoolean loadingPending = new AtomicBoolean(false);
    /**
     * Guards bindLuckyPacket and is cleared in BindRecordTask.onPostExecute.
     */
    public AtomicBoolean bindingRecord = new AtomicBoolean(false);
    /**
     * Guards queryPacketList and is cleared in QueryListTask.onPostExecute.
     */
    public AtomicBoolean queryingList = new AtomicBoolean(false);
    /**
     * Unlike the other flags, this one is claimed with compareAndSet, so two loadList calls racing
     * on different threads cannot both start a thread.
     */
    public AtomicBoolean starting = new AtomicBoolean(false);// 加载列表状态变量

    public LuckyPacketPresenter(Context c) {
        super(c);
        this.context = c;
    }
    @Override
    public void initDatabase() {}

    @Override
    public void onDestroy() {}

    /**
     * Double-checked creation: the outer test skips the lock once the service exists, and the
     * inner test stops a second thread that waited on the lock from building another instance.
     */
    private PacketRequest getService() {
        if (service == null) {
            synchronized (lock) {
                if (service == null) {
                    service = new PacketRequest(context);
                }
            }
        }

        return service;
    }

    /**
     * Built over the current UserSession database on first use; if the session's database changes
     * later, this cached DAO keeps the one it was created with.
     */
    private CouponDao getTransferService() {
        if (transferService == null) {
            synchronized (lock) {
                if (transferService == null) {
                    transferService = new CouponDao(UserSession.getInstance().getDatabase());
                }
            }
        }

        return transferService;
    }

    /**
     * Same lazy pattern as getTransferService, but backed by LuckyService over the same session
     * database.
     */
    private LuckyService getLuckyService() {
        if (luckyService == null) {
            synchronized (lock) {
                if (luckyService == null) {
                    luckyService = new LuckyService(UserSession.getInstance().getDatabase());
                }
            }
        }

        return luckyService;
    }

    /**
     * 转为Coupon数据
     */
    public Coupon toPacket(LuckyPackeSendMessage message) {
        // Copies each field of the send message into a new Coupon. Receivers are appended to the
        // new Coupon's receivers list, so a null coupon_recv throws here.
        Coupon packet = new Coupon();
        packet.couponId = message.couponid;
        packet.amount = message.coupon_amount;
        packet.sender = message.coupon_sender;
        packet.couponType = message.coupon_type;
        packet.receivers.addAll(message.coupon_recv);
        packet.title = message.title;
        packet.wishing = message.wishing;
        packet.notifyReceiverType = message.ntfy_recv_type;
        packet.notifyReceiver = message.ntfy_recv;// 接收方的onconId 或者群ID
        packet.platCode = message.plat_code;
        packet.notifySender = message.ntfy_sender;
        packet.notifySenderType = message.ntfy_sender_type;
        packet.status = message.coupon_status;
        packet.expireTime = message.expire_time;//过期时间

        return packet;
    }

    /**
     * Returns true at once for a closed packet without touching the store. Otherwise it blanks the
     * sender, lets LuckyService load the stored record into the coupon, and reports whether a
     * sender came back.
     */
    public boolean saveSentPacket(LuckyPackeSendMessage message) {
        Coupon packet = toPacket(message);
        if (packet.isClosed()) {
            return true;
        } else {
            // The sender from the message is cleared so that a non-empty sender after load can
            // only have come from the store.
            packet.sender = "";
        }

        getLuckyService().load(packet);
        return !TextUtils.isEmpty(packet.sender);
    }

    /**
     * Builds a Coupon from an overtime notice, which carries an order number and expire time but
     * no amount, receivers, title or wishing.
     */
    public Coupon toOvertimePacket(LuckyPackeOvertimeMessage message) {
        Coupon packet = new Coupon();
        packet.couponId = message.couponid;
        packet.order.orderNo = message.order_no;
        packet.couponType = message.coupon_type;
        packet.sender = message.coupon_sender;
        packet.notifyReceiverType = message.ntfy_recv_type;
        packet.notifyReceiver = message.ntfy_recv;
        packet.expireTime = message.expire_time;
        packet.platCode = message.plat_code;
        packet.status = message.coupon_status;
        return packet;
    }

    /**
     * Puts a packet from a send notice at the head of the caller's list when it belongs to the
     * open chat. It returns false on a direction or id mismatch, a duplicate couponId, an
     * unavailable packet or any thrown error. Calls on the same presenter are serialized, so two
     * copies of one notice cannot both pass the duplicate check.
     */
    public synchronized boolean addSendMessage(
            ChatModel.ChatType chatType, String loginOnconId, List<Coupon> coupons, LuckyPackeSendMessage message) {
        boolean result = true;
        try {
            // Chat types are compared by ordinal; a null chatType throws and ends in the catch
            // below as false.
            if (ChatModel.ChatType.P2P.ordinal() == chatType.ordinal()) {
                // 消息方向是否一致
                if (!Coupon.RECV_TYPE_P2P.equals(message.ntfy_recv_type)) {
                    return false;
                }
                // 消息发送方userId是否一致
                if (!loginOnconId.equals(message.coupon_sender)) {
                    return false;
                }
            }

            // In a group chat the loginOnconId argument is compared with the notify receiver, so
            // the caller passes the group id here.
            if (ChatModel.ChatType.GROUP.ordinal() == chatType.ordinal()) {
                // 消息方向是否一致
                if (!Coupon.RECV_TYPE_GROUP.equals(message.ntfy_recv_type)) {
                    return false;
                }
                // 消息接收方groupId是否一致
                if (!loginOnconId.equals(message.ntfy_recv)) {
                    return false;
                }
            }

            // Example: the list already holds coupon "A" and the same notice for "A" arrives
            // again, so the method returns false and the list is left unchanged.
            if (containsId(coupons, message.couponid)) {
                return false;
            }

            Coupon packet = toPacket(message);
            if (packet.isAvailable()) {
                if (result) {
                    // Inserting at index 0 keeps the newest packet first.
                    coupons.add(0, packet);
                }
            } else {
                result = false;
            }
        } catch (Throwable e) {
            result = false;
            Log.error(e);
        }

        return result;
    }

    /**
     * 判读红包列表是否存在该Id
     */
    private boolean containsId(List<Coupon> data, String id) {
        // Linear scan that stops at the first match; an empty list gives false.
        boolean result = false;
        for (Coupon packet : data) {
            if (packet.couponId.equals(id)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 确认收红包消息
     */
    public static boolean containsCoupon(LuckyPackeSendMessage message, String onConId) {
        // True when onConId is among the message's receivers; an empty receiver list gives false,
        // and a null onConId throws.
        boolean result = false;
        for (String recv : message.coupon_recv) {
            if (onConId.equals(recv)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Builds a Coupon from a disburse notice, which adds the alert message but carries no expire
     * time.
     */
    public Coupon toDisbursePacket(LuckyPackeDisburseMessage message) {
        Coupon packet = new Coupon();
        packet.couponId = message.couponid;
        packet.order.orderNo = message.order_no;
        packet.couponType = message.coupon_type;
        packet.sender = message.coupon_sender;
        packet.alertMsg = message.alert_msg;
        packet.notifyReceiverType = message.ntfy_recv_type;
        packet.notifyReceiver = message.ntfy_recv;
        packet.platCode = message.plat_code;
        packet.status = message.coupon_status;

        return packet;
    }

    /**
     * Marks the first coupon with the notice's id as disbursed, in place, leaving it in the list.
     * The result is false when the payee is not the current user, the id is not listed, or
     * something throws.
     */
    public synchronized boolean applyDisburse(List<Coupon> coupons, LuckyPackeDisburseMessage message) {
        try {
            // 消息接收方userId是否一致
            if (!UserSession.getInstance().getUserId().equals(message.coupon_payto)) {
                return false;
            }

            // The membership test comes first so that true always means a coupon was actually
            // updated.
            if (!containsId(coupons, message.couponid)) {
                return false;
            }

            for (Coupon packet : coupons) {
                if (message.couponid.equals(packet.couponId)) {
                    packet.status = Coupon.STATUS_DISBURSED;
                    break;
                }
            }

            return true;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Same checks as applyDisburse, but the matching coupon is taken out of the list instead of
     * being marked.
     */
    public synchronized boolean removeDisbursed(List<Coupon> coupons, LuckyPackeDisburseMessage message) {
        try {
            // 消息接收方userId是否一致
            if (!UserSession.getInstance().getUserId().equals(message.coupon_payto)) {
                return false;
            }

            if (!containsId(coupons, message.couponid)) {
                return false;
            }

            Coupon loaded = null;
            // Only the first coupon with that id is removed; a second entry with the same id would
            // stay.
            for (Coupon packet : coupons) {
                if (message.couponid.equals(packet.couponId)) {
                    loaded = packet;
                    break;
                }
            }

            if (loaded != null) {
                coupons.remove(loaded);
            }

            return true;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Transfer-platform packets, and any packet when an Alipay user id is already stored, are
     * claimed straight away by SubmitTask. Otherwise openPacket first fetches the account info. If
     * that returns an id, LoadInfoTask stores it and calls receivePacket again, which then reaches
     * SubmitTask.
     */
    public void receivePacket(Coupon packet) {
        if (Coupon.PLAT_TRANSFER.equals(packet.platCode)) {
            showProgressDialog(R.string.wait, false);
            new SubmitTask().execute(packet);
        } else {
            if (!TextUtils.isEmpty(MyApplication.getInstance().settings.getAlipayUserId())) {
                showProgressDialog(R.string.wait, false);
                new SubmitTask().execute(packet);
            } else {
                openPacket(packet);
            }
        }
    }

    /**
     * Bare Coupon holding only the id, for callers that have nothing more.
     */
    public Coupon createCoupon(String couponId) {
        Coupon packet = new Coupon();
        packet.couponId = couponId;
        return packet;
    }

    /**
     * True when CouponDao has a record for the id, judged by whether loadCoupon filled in a
     * sender. LoadListThread uses it to drop packets already received.
     */
    public boolean hasReceived(String couponId) {
        Coupon packet = new Coupon();
        packet.couponId = couponId;
        getTransferService().loadCoupon(packet);

        return !TextUtils.isEmpty(packet.sender);
    }

    /**
     * Saves to the LuckyService store; handleOvertime ends here.
     */
    public void grabPacket(Coupon packet) {
        getLuckyService().save(packet);
    }

    /**
     * Inserts into CouponDao, the store hasReceived reads. handleDisburse and QueryListTask for
     * type "2" end here.
     */
    public void transfer(Coupon packet) {
        getTransferService().insertCoupon(packet);
    }

    /**
     * IM overtime notice (ImData): the packet is settled as expired in the LuckyService store.
     */
    public void handleOvertime(Coupon packet) {
        // Falls back to the coupon's type field when couponType is missing, before the expired
        // status is stored.
        if (packet.couponType == null) {
            packet.couponType = packet.type;
        }
        packet.status = Coupon.STATUS_EXPIRED;
        grabPacket(packet);
    }

    /**
     * IM disburse notice to this user (ImData): the packet is recorded as received.
     */
    public void handleDisburse(Coupon packet) {
        // Uses the same couponType fallback. Because the record goes to CouponDao, a disbursed
        // packet is afterwards filtered out by LoadListThread.
        if (packet.couponType == null) {
            packet.couponType = packet.type;
        }
        packet.status = Coupon.STATUS_DISBURSED;
        transfer(packet);
    }

    /**
     * A second query while one is running is dropped, not queued, so its type and cursor are lost.
     */
    public void queryPacketList(String type, String cursor) {
        if (queryingList.get()) {
            return;
        }
        queryingList.set(true);
        new QueryListTask().execute(type, cursor);
    }

    /**
     * A null list is replaced by an empty one so the pool screen always receives the extra; the
     * cast needs a Serializable list such as ArrayList.
     */
    public void openPool(String type, String fromId, List<Coupon> paramAlipays) {
        Intent intent = new Intent(context, PacketPoolActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("onconId", fromId);
        if (paramAlipays == null) {
            paramAlipays = new ArrayList<>();
        }
        intent.putExtra("couponBaseInfos", (Serializable) paramAlipays);

        context.startActivity(intent);
    }

    /**
     * The progress dialog here is cancelable, unlike the one in receivePacket.
     */
    public void bindLuckyPacket(String authCode, String accountId) {
        if (bindingRecord.get()) {
            return;
        }
        bindingRecord.set(true);
        showProgressDialog(R.string.wait, true);
        new BindRecordTask().execute(authCode, accountId);
    }

    /**
     * The flag is released only at the end of the thread's run, after the callback returns, so
     * loadList calls made from inside the callback are ignored.
     */
    public void loadList(final String onconId, final String groupId, final ListCallback callback) {
        if (starting.compareAndSet(false, true)) {
            new LoadListThread(callback, onconId, groupId).start();
        }
    }

    /**
     * Shows the pay instruction popup for this coupon.
     */
    public void loadPending(Coupon p) {
        if (loadingPending.get()) {
            return;
        }
        loadingPending.set(true);
        showProgressDialog(R.string.wait, true);
        new DetailDialogTask().execute(p);
    }

    /**
     * Starts the Alipay authorization flow, which on success chains into bindLuckyPacket.
     */
    public void loadMain() {
        if (loadingAuth.get()) {
            return;
        }
        loadingAuth.set(true);
        showProgressDialog(R.string.wait, true);
        new AlipayAuthTask().execute();
    }

    /**
     * Fetches the account info; LoadInfoTask then either claims the packet or falls back to
     * authorization.
     */
    public void openPacket(Coupon packet) {
        if (loadingMain.get()) {
            return;
        }
        loadingMain.set(true);
        showProgressDialog(R.string.wait, true);
        new LoadInfoTask().execute(packet);
    }

    /**
     * Fetches the account info and retries claiming the packet it was given once an Alipay user id
     * is known.
     */
    public class LoadInfoTask extends AsyncTask<Coupon, Integer, String> {
        /**
         * The packet to claim after the account info arrives; it stays null when execute was
         * called without arguments.
         */
        public Coupon mPayInfo;
        public String[] infos;

        @Override
        public String doInBackground(Coupon... params) {
            try {
                if (params != null && params.length > 0) {
                    mPayInfo = params[0];
                }
                ApiResult result = getService().getAccountInfo();
                // infos is read only on status "0"; on other statuses it stays null.
                if ("0".equals(result.getStatus())) {
                    infos = (String[]) result.getData();
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            // An exception yields "", which fails the "0" test in onPostExecute, so nothing
            // further happens beyond hiding the dialog.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            // Cleared before any follow-up call, so a flow started from here finds the flag free.
            loadingMain.set(false);
            if ("0".equals(result)) {
                if (infos != null && infos.length != 0 && !TextUtils.isEmpty(infos[0])) {
                    MyApplication.getInstance().settings.setAlipayUserId(infos[0]);
                    // The loop runs over a copy, so listeners added or removed inside a callback
                    // do not affect this loop.
                    List<PacketListener> listeners = new ArrayList<>();
                    listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                    for (PacketListener l : listeners) {
                        if (l != null) {
                            try {
                                // Each listener has its own try, so one failing listener does not
                                // stop the rest from being told.
                                l.onAccountChanged();
                            } catch (Exception e) {
                                Log.error(e);
                            }
                        }
                    }

                    if (mPayInfo != null) {
                        // With an id now stored, this call takes the SubmitTask branch of
                        // receivePacket.
                        receivePacket(mPayInfo);
                    }
                } else {
                    if (mPayInfo != null) {
                        // The account query succeeded but carried no user id, so authorization is
                        // started, and only when a packet was waiting to be claimed.
                        loadMain();
                    }
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Claims a packet for the current user and, on success, opens its detail screen.
     */
    public class SubmitTask extends AsyncTask<Coupon, Integer, String> {
        public ApiResult result;
        public Coupon coupon;
        @Override
        public String doInBackground(Coupon... params) {
            try {
                coupon = params[0];
                result = getService().receiveCoupon(coupon, UserSession.getInstance().getUserId());

                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                openPacketDetail(coupon);
            } else {
                // this.result is null when receiveCoupon threw before returning, so the generic
                // failure text is shown then.
                toastToMessage(this.result != null ? this.result.getMessage() : context.getString(R.string.fail));
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Requests authorization info for the Alipay account and passes it on to bindLuckyPacket.
     */
    public class AlipayAuthTask extends AsyncTask<String, Integer, String> {
        public String authInfo;
        @Override
        public String doInBackground(String... params) {
            try {
                // The request body is JSON whose app id and pid come from string resources and
                // whose other keys are fixed values; it is sent as a string together with the api
                // name and the single type "1".
                JSONObject body = new JSONObject();
                body.put("app_id", context.getString(R.string.plat_appid));
                body.put("pid", context.getString(R.string.plat_pid));
                body.put("apiname", "com.alipay.account.auth");
                body.put("app_name", "mc");
                body.put("biz_type", "openservice");
                body.put("product_id", "APP_FAST_LOGIN");
                body.put("scope", "kuaijie");
                body.put("auth_type", "AUTHACCOUNT");
                ApiResult result = getService().authorize("com.alipay.account.auth", body.toString(),
                        String.valueOf(typeSingle));
                if ("0".equals(result.getStatus())) {
                    String[] infos = (String[]) result.getData();
                    // Only the first element of the returned array is used as the authorization
                    // info.
                    authInfo = infos[0];
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            loadingAuth.set(false);
            // The Alipay SDK's answer (billing, absent) would name the account; the stored one is sent.
            if ("0".equals(result)) {
                // The bind call is guarded by its own bindingRecord flag, so a bind already in
                // progress makes this call return at once.
                bindLuckyPacket(authInfo, MyApplication.getInstance().settings.getAlipayUserId());
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Binds the account from the auth code and account id and stores the result as the Alipay user
     * id.
     */
    public class BindRecordTask extends AsyncTask<String, Integer, String> {
        public String token;
        public String account;
        public String channel;
        public String extra;
        @Override
        public String doInBackground(String... params) {
            try {
                ApiResult result = getService().bindAccount(params[0], params[1],
                        String.valueOf(typeSingle));
                if ("0".equals(result.getStatus())) {
                    String[] infos = (String[]) result.getData();
                    // The reply must hold at least four strings. A shorter array throws, the catch
                    // returns "", and the bind-failed toast is shown.
                    token = infos[0];
                    account = infos[1];
                    channel = infos[2];
                    extra = infos[3];
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            bindingRecord.set(false);
            if ("0".equals(result)) {
                // The first returned string becomes the stored Alipay user id, so later
                // receivePacket calls go straight to SubmitTask.
                MyApplication.getInstance().settings.setAlipayUserId(token);

                List<PacketListener> listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (PacketListener l : listeners) {
                    if (l != null) {
                        try {
                            l.onBindChanged();
                        } catch (Exception e) {
                            Log.error(e);
                        }
                    }
                }
                toastToMessage(R.string.luckypacket_bind_success);
            } else {
                toastToMessage(R.string.luckypacket_bind_fail);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Loads one page of coupons of the given type from the given cursor and hands it to the
     * listeners.
     */
    public class QueryListTask extends AsyncTask<String, Integer, String> {
        public PacketPage page;
        public String type;

        @Override
        public String doInBackground(String... params) {
            try {
                type = params[0];
                String cursor = params[1];
                ApiResult result = getService().queryCouponList(type, cursor);
                if ("0".equals(result.getStatus())) {
                    page = (PacketPage) result.getData();
                    // For type "2" each listed coupon is also written to CouponDao on this
                    // background thread, so hasReceived afterwards reports those packets as
                    // received.
                    if ("2".equals(type) && page != null && page.packets != null) {
                        for (Coupon p : page.packets) {
                            transfer(p);
                        }
                    }
                }

                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // Released before the listeners run, so a listener may start the next page from its
            // callback.
            queryingList.set(false);
            "0".equals(result);

            // Listeners are called even when the query failed; page then stays null, so a listener
            // must accept a null page.
            try {
                List<PacketListener> listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (PacketListener l : listeners) {
                    if (l != null) {
                        try {
                            l.onPacketsLoaded(type, page);
                        } catch (Exception e) {
                            Log.error(e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Fetches a coupon's detail with the given detail type, then either offers it in a popup or
     * opens its detail screen.
     */
    public class PacketDetailTask extends AsyncTask<Coupon, Integer, String> {
        public String type;
        public ApiResult result;
        public Coupon coupon;
        public PacketDetailTask(String type) {
            this.type = type;
        }

        @Override
        public String doInBackground(Coupon... params) {
            try {
                coupon = params[0];
                result = getService().getCouponDetail(coupon, type);
                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                // A coupon that is still available after the request gets the centered popup; any
                // other goes to the detail screen.
                if (coupon.isAvailable()) {
                    showPacketDialog(coupon);
                } else {
                    openPacketDetail(coupon);
                }
            } else {
                if(null != this.result) {
                    toastToMessage(this.result.getMessage());
                } else {
                    // No ApiResult means the request threw, so the parameter error text is shown.
                    toastToMessage(R.string.parameter_error);
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Same detail request as PacketDetailTask, but success always leads to the detail screen and
     * failure shows only the generic failure text.
     */
    public class PacketOpenTask extends AsyncTask<Coupon, Integer, String> {
        public String type;
        public Coupon coupon;
        public PacketOpenTask(String type) {
            this.type = type;
        }

        @Override
        public String doInBackground(Coupon... params) {
            try {
                coupon = params[0];
                return getService().getCouponDetail(coupon, type).getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                openPacketDetail(coupon);
            } else {
                toastToMessage(R.string.fail);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Sends the final pay confirmation; params are type, Base64 pay info, platform code and coupon
     * id, in that order.
     */
    public class ConfirmTask extends AsyncTask<String, Integer, ApiResult> {
        /**
         * Holds the text-file messages from the reply; it is null until a successful reply carries
         * any.
         */
        public List<MessageForTxtFile> l = null;
        @Override
        public ApiResult doInBackground(String... params) {
            // Starts from an empty ApiResult so onPostExecute always gets a non-null result, even
            // when confirmPay throws.
            ApiResult result = new ApiResult();
            try {
                String type = params[0];
                String payInfos = params[1];
                String platCode = params[2];
                String couponId = params[3];
                result = getService().confirmPay(type, payInfos, platCode, couponId);
                if ("0".equals(result.getStatus())) {
                    if (result.getTxtFiles() != null) {
                        l = (List<MessageForTxtFile>) result.getTxtFiles();

                        // The text files are sent on a plain thread that is started and not waited
                        // for, so the task returns without waiting for that sending to finish.
                        SendTxtFileTask sendTxtFileTask = new SendTxtFileTask(l);
                        Thread t = new Thread(sendTxtFileTask);
                        t.start();
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }

            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            // Success finishes the current activity; among failures only HTTP 408 shows a message,
            // and any other failure just closes the dialog.
            if ("0".equals(result.getStatus())) {
                toastToMessage(R.string.success);
                ((Activity)context).finish();
            } else {
                if(408==result.httpCode) {
                    toastToMessage(R.string.connect_timeout);
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Disburses a coupon and, for non-prepaid platforms, continues into confirmPayment with the
     * kept pay type and password.
     */
    public class PayDisburseTask extends AsyncTask<Coupon, Integer, String> {
        public ApiResult result;
        public Coupon coupon = null;
        public String payType;
        public String password;

        /**
         * Null pay type or password becomes ""; the no-argument constructor leaves both null.
         */
        public PayDisburseTask(String payType, String password) {
            this.payType = payType == null ? "" : payType;
            this.password = password == null ? "" : password;
        }
        public PayDisburseTask() {}

        @Override
        public String doInBackground(Coupon... params) {
            try {
                coupon = params[0];
                result = getService().disburse(coupon);
                return result.getStatus();
            } catch (Exception e) {
                Log.error(e);
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // Must be cleared before confirmPayment, which checks the same flag and would
            // otherwise return at once. The progress dialog is left open so it carries on into
            // BindTransferTask.
            loadingPending.set(false);
            if ("0".equals(result)) {
            	// Prepaid packets end the chain here.
            	if (Coupon.PLAT_PREPAID.equals(coupon.platCode)) {
                    hideProgressDialog();
            	} else {
                    // The current account is passed as the remark of the transfer.
                    confirmPayment(coupon, payType, password, UserSession.getInstance().getAccount());
            	}
            } else {
                hideProgressDialog();
                toastToMessage(this.result != null ? this.result.getMessage() : context.getString(R.string.fail));
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Makes the transfer for a coupon through PaymentApi and, on success, sends its JSON reply on
     * to ConfirmTask.
     */
    public class BindTransferTask extends AsyncTask<Coupon, Integer, String> {
        public ApiResult result;
        public Coupon coupon;
        public String payType;
        public String amount;
        public String password;
        public String orderNo;
        public String remark;

        public BindTransferTask(String amount, String payType,
                                String password, String orderNo, String remark) {
            this.amount = amount;
            this.payType = payType;
            this.password = password;
            this.orderNo = orderNo;
            this.remark = remark;
        }

        @Override
        public String doInBackground(Coupon... params) {
            coupon = params[0];
            PaymentApi api = new PaymentApi(context);
            // coupon.transferType is read as is; UserStatusTask sets it to "0" on its bound-user
            // path.
            result = api.transfer(coupon.transferType, amount, payType, password, orderNo, remark);

            return result.getStatus();
        }

        @Override
        public void onPostExecute(String result) {
            // ConfirmTask does not use this flag, so it is free again while the confirm runs.
            loadingPending.set(false);
            if (this.result != null) {
                if ("0".equals(result)) {
                    try {
                        // The reply JSON is turned into bytes, then Base64, and sent with type "2"
                        // from typeBatch plus the coupon's platform code and id.
                        JSONObject pay = (JSONObject) this.result.getJson();
                        showProgressDialog(R.string.wait, false);
                        new ConfirmTask().execute(String.valueOf(typeBatch),
                                Base64Util.encode(pay.toString().getBytes()),
                                coupon.platCode, coupon.couponId);
                    } catch (Throwable e) {
                        // A reply whose JSON is missing or not a JSONObject throws here and ends
                        // with its message shown as a toast.
                        Log.error(e);
                        hideProgressDialog();
                        toastToMessage(e.getMessage());
                    }
                } else {
                    hideProgressDialog();
                    toastToMessage(this.result.getMessage());
                }
            } else {
                hideProgressDialog();
                toastToMessage(R.string.fail);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Fetches the pay instruction for the current account and shows it with the coupon in a popup
     * at the bottom of the screen.
     */
    public class DetailDialogTask extends AsyncTask<Coupon, Integer, ApiResult> {
        public Coupon coupon;

        @Override
        public ApiResult doInBackground(Coupon... params) {
            coupon = params[0];
            PaymentApi api = new PaymentApi(context);
            return api.getPayInstruction(UserSession.getInstance().getAccount());
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            loadingPending.set(false);
            // The data type is checked before the cast, so an unexpected payload shows the result
            // message instead of throwing.
            if (result.isSuccess() && result.getData() instanceof PayInstruction) {
                try {
                    PayInstruction instruction = (PayInstruction) result.getData();
                    InstructionPopupWindow instructionPopup =
                            new InstructionPopupWindow(context);
                    instructionPopup.setData(instruction, coupon);
                    if (!instructionPopup.isShowing()) {
                        instructionPopup
                                .showAtLocation((android.view.View) ((BaseActivity) context).findViewById(R.id.topLayout),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                    toastToMessage(e.getMessage());
                }
            } else {
                toastToMessage(result.getMessage());
            }
        }
    }

    /**
     * Reads the user status and then either checks the bind state before opening a transfer packet
     * (checkBind) or shows the payment popup.
     */
    public class UserStatusTask extends AsyncTask<Coupon, Integer, String> {
        public boolean checkBind = false;
        public Coupon coupon;
        public ApiResult result;

        public UserStatusTask(boolean checkBind) {
            this.checkBind = checkBind;
        }

        @Override
        public String doInBackground(Coupon... params) {
            coupon = params[0];
            PaymentApi api = new PaymentApi(context);
            result = api.getUserStatus(UserSession.getInstance().getAccount());

            return result.getStatus();
        }

        @Override
        public void onPostExecute(String result) {
            loadingPending.set(false);
            if (this.result != null) {
                if ("0".equals(result)) {
                    try {
                        JSONObject json = (JSONObject) this.result.getJson();
                        // Missing keys become "". The custStatus value is stored in couponType.
                        userStatus = json.has("userStatus") ? json.getString("userStatus") : "";
                        couponType = json.has("custStatus") ? json.getString("custStatus") : "";
                        expireTime = "0";
                        clientId = json.has("clientId") ? json.getString("clientId") : "";
                        orgClientId = json.has("orgClientId") ? json.getString("orgClientId") : "";
                        // Only queryRecord creates this task with checkBind true, and only for
                        // transfer-platform coupons, so the inner platform test passes on that
                        // path.
                        if (checkBind) {
                            if (Coupon.PLAT_TRANSFER.equals(coupon.platCode)) {
                                if ("1".equals(userStatus)) {
                                    // transferType receives expireTime, which is "0" at this
                                    // point, and the dialog stays open into PacketDetailTask.
                                    coupon.transferType = expireTime;
                                    new PacketDetailTask(Coupon.DETAIL_TYPE_OPEN).execute(coupon);
                                } else {
                                    // A status other than "1" counts as not bound: the dialog
                                    // offers to open the bind page through Weex, and cancel simply
                                    // dismisses it.
                                    hideProgressDialog();
                                    ConfirmDialog confirmDialog =
                                            new ConfirmDialog((BaseActivity) context);
                                    confirmDialog.setIcon(R.drawable.b000);
                                    confirmDialog.setTitle(R.string.transfer_unbind_dialog_title);
                                    confirmDialog.setSubtitle(R.string.transfer_unbind_dialog_subtitle);
                                    confirmDialog.setPositiveButton(R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    WeexSDK.getInstance().openWeexActivity(ConfigConstants.TRANSFER_BIND_URL);
                                                }
                                            });
                                    confirmDialog.setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    if (!confirmDialog.isShowing()) {
                                        confirmDialog.show();
                                    }
                                }
                            }
                        } else {
                            // The progress dialog is hidden here only when the status is not "1".
                            if (!"1".equals(userStatus)) {
                                hideProgressDialog();
                            }

                            // With expireTime "0" the list holds just the personal transfer type.
                            ArrayList<TransferType> transferTypes = buildTransferTypes(expireTime);
                            PaymentPopupWindow confirmPopup =
                                    new PaymentPopupWindow(context);
                            confirmPopup.show2(transferTypes, expireTime,
                                    userStatus, coupon);
                            if (!confirmPopup.isShowing()) {
                                confirmPopup
                                        .showAtLocation((android.view.View) ((BaseActivity) context).findViewById(R.id.topLayout),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    } catch (Throwable e) {
                        hideProgressDialog();
                        Log.error(e);
                        toastToMessage(e.getMessage());
                    }
                } else {
                    hideProgressDialog();
                    toastToMessage(this.result.getMessage());
                }
            } else {
                hideProgressDialog();
                toastToMessage(R.string.parameter_error);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Transfer-platform coupons go through the bind-state check first; others fetch their detail
     * directly.
     */
    public void queryRecord(Coupon coupon) {
        showProgressDialog(R.string.wait, false);
        if (Coupon.PLAT_TRANSFER.equals(coupon.platCode)) {
            new UserStatusTask(true).execute(coupon);
        } else {
            new PacketDetailTask(Coupon.DETAIL_TYPE_OPEN).execute(coupon);
        }
    }

    /**
     * Opens the detail screen after refreshing the detail, without offering the popup.
     */
    public void queryDetail(Coupon coupon) {
        showProgressDialog(R.string.wait, false);
        new PacketOpenTask(Coupon.DETAIL_TYPE_OPEN).execute(coupon);
    }

    public void showHelp() {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("url", ConfigConstants.HELP_URL);
        i.putExtra("title", context.getResources().getString(R.string.help));
        context.startActivity(i);
    }

    /**
     * Parses the packet fields from the chat message's text and converts them exactly as a
     * received send notice would be.
     */
    public Coupon fromChatMessage(SIXmppMessage mXmppMsg) {
        HashMap<String, String> extInfos = OnconIMMessage.parseExtMsg(mXmppMsg.textContent);
        LuckyPacketMsgDealer subDealer = new LuckyPacketMsgDealer();
        LuckyPackeSendMessage subMessage = subDealer.parseSendMessage(extInfos);

        return toPacket(subMessage);
    }

    /**
     * Shown centered over the activity's topLayout view, so the context must be a BaseActivity
     * with that view.
     */
    private void showPacketDialog(Coupon coupon) {
        PacketPopup popup = new PacketPopup((BaseActivity) context);
        popup.setCoupon(coupon);
        popup.showAtLocation((android.view.View) ((BaseActivity) context).findViewById(R.id.topLayout), Gravity.CENTER, 0, 0);
    }

    /**
     * The chosen members come back through the caller's onActivityResult under requestCodeSelect.
     */
    public void selectMembers(String groupId, HashMap<String, GroupMemberData> selectedMemberList) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("data", groupId);
        intent.putExtra("selected", selectedMemberList);
        ((Activity)context).startActivityForResult(intent, requestCodeSelect);
    }

    /**
     * Starts the payment chain: PayDisburseTask, then for non-prepaid platforms confirmPayment,
     * BindTransferTask and ConfirmTask.
     */
    public void confirmPacket(Coupon payInfo, String payType, String payPassword) {
        if (loadingPending.get()) {
            return;
        }
        loadingPending.set(true);
        showProgressDialog(R.string.wait, true);
        new PayDisburseTask(payType, payPassword).execute(payInfo);
    }

    /**
     * Uses the coupon's amount and order number for the transfer; it is also called by
     * PayDisburseTask after that task has released loadingPending.
     */
    public void confirmPayment(Coupon payInfo, String payType, String payPassword, String remark) {
        if (loadingPending.get()) {
            return;
        }
        loadingPending.set(true);
        showProgressDialog(R.string.wait, true);
        new BindTransferTask(payInfo.amount, payType, payPassword, payInfo.order.orderNo,
                remark).execute(payInfo);
    }

    /**
     *  响应打开红包页面交互
     */
    public void openPacketDetail(Coupon packet) {
        // TYPE_SPECIAL coupons open the special detail screen; every other type, including null,
        // opens the normal one.
        if (Coupon.TYPE_SPECIAL.equals(packet.couponType)) {
            Intent intent = new Intent(context, PacketDetailSpecialActivity.class);
            intent.putExtra("data", packet);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PacketDetailActivity.class);
            intent.putExtra("data", packet);
            context.startActivity(intent);
        }
    }

    /**
     * 构建支付方式
     */
    private ArrayList<TransferType> buildTransferTypes(String status) {
        // Personal is always first; status "1" adds the company type at index 1, so "1" gives two
        // entries and any other value gives one.
        ArrayList<TransferType> data = new ArrayList<TransferType>();
        data.add(new TransferType(context.getString(R.string.transfer_type_personal)));
        if ("1".equals(status)) {
            data.add(1, new TransferType(context.getString(R.string.transfer_type_company)));
        }

        return data;
    }

    /**
     * success is false with null packets on failure; on success packets holds the filtered list,
     * which can be empty.
     */
    public interface ListCallback {
        void onResult(boolean success, List<Coupon> packets);
    }

    /**
     * Loads pending transfer-platform packets for the given user or group on its own thread and
     * hands the filtered, sorted list to the callback.
     */
    public class LoadListThread extends Thread {
        public ListCallback callback;
        public String onconId;
        public String groupId;
        public LoadListThread(ListCallback callback, String onconId, String groupId) {
            this.callback = callback;
            this.onconId = onconId;
            this.groupId = groupId;
        }
        @Override
        public void run() {

            // ar stays null when queryCoupons throws, which sends the callback down the failure
            // branch.
            ApiResult ar = null;
            try {
                CouponQuery base = new CouponQuery();
                base.userId = UserSession.getInstance().getUserId();
                base.platCode = Coupon.PLAT_TRANSFER;
                base.status = Coupon.STATUS_PENDING;
                base.onconId = onconId;
                base.groupId = groupId;
                ar = getService().queryCoupons(base);
                List<Coupon> coupons = new ArrayList<>();
                if (ar.getData() != null && ar.getData() instanceof List) {
                    for (Coupon p : (List<Coupon>)ar.getData()) {
                        // Keeps only packets still available and not yet recorded in CouponDao;
                        // each check is a local database read on this thread.
                        if (p.isAvailable() && !hasReceived(p.couponId)) {
                            coupons.add(p);
                        }
                    }
                    Collections.sort(coupons, new PacketSortComparator());
                }
                // Non-list data is replaced by an empty list, so a successful reply with
                // unexpected data reaches the callback as an empty list.
                ar.setData(coupons);
            } catch (Exception e) {
                Log.error(e);
            }

            try {
                // A thrown callback is logged so that the flag reset below still runs.
                if (ar != null && ar.isSuccess()) {
                    if (callback != null) {
                        List<Coupon> result = null;
                        if (ar.getData() != null && ar.getData() instanceof List) {
                            result = (List<Coupon>) ar.getData();
                        }

                        callback.onResult(true, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }

            // The callback has already run on this worker thread, not the main thread, so any UI
            // work in it has to be posted to the main thread.
            starting.set(false);
        }
    }
}
