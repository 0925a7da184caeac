/*
 * Builds and posts the lucky-packet API calls and maps each reply into an ApiResult. Every call
 * starts from request(), a session JSON body carrying the user id, adds its own string fields
 * through put() with null sent as an empty string, and sends it through post(). post() keeps both
 * the parsed ApiResult and the raw JSON object. Only when Response.ok holds does a method read
 * reply fields and attach them as data, or update a Coupon via fill(); otherwise the caller gets
 * the ApiResult as parsed, with no data set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * HTTP client of the lucky-packet server, on the app's API (NetworkInterface, base common_https).
 * Every call answers an ApiResult: status "0" is success, otherwise the server's message.
 */
public class PacketRequest {
    /**
     * Version string sent with every request, both to buildSessionMobileJson and to postJson.
     */
    public static final String VERSION = "1.0";
    /**
     * Each TYPE_ value names its call and is passed to both buildSessionMobileJson and postJson.
     */
    public static final String TYPE_ACCOUNT_INFO = "luckypacket_account_info";
    public static final String TYPE_AUTHORIZE = "luckypacket_authorize";
    public static final String TYPE_BIND_ACCOUNT = "luckypacket_bind_account";
    public static final String TYPE_RECEIVE = "luckypacket_receive";
    public static final String TYPE_QUERY_LIST = "luckypacket_query_list";
    public static final String TYPE_DETAIL = "luckypacket_detail";
    public static final String TYPE_DISBURSE = "luckypacket_disburse";
    public static final String TYPE_CONFIRM_PAY = "luckypacket_confirm_pay";
    public static final String TYPE_QUERY_COUPONS = "luckypacket_query_coupons";
    /**
     * Sent as page_size by queryCouponList.
     */
    public static final int PAGE_SIZE = 10;

    public Context context;

    public PacketRequest(Context context) {
        this.context = context;
    }

    /**
     * data = String[]{pay_account, bind_account}.
     */
    public ApiResult getAccountInfo() {
        // Reply fields absent from the answer come back as empty strings in the array.
        Response r = post(TYPE_ACCOUNT_INFO, request(TYPE_ACCOUNT_INFO));
        if (r.ok()) {
            r.result.setData(new String[]{r.json.optString("pay_account"), r.json.optString("bind_account")});
        }
        return r.result;
    }

    /**
     * data = String[]{auth_info}, the signed authorisation string.
     */
    public ApiResult authorize(String apiName, String bizContent, String type) {
        JSONObject json = request(TYPE_AUTHORIZE);
        put(json, "api_name", apiName);
        put(json, "biz_content", bizContent);
        put(json, "auth_type", type);
        Response r = post(TYPE_AUTHORIZE, json);
        if (r.ok()) {
            r.result.setData(new String[]{r.json.optString("auth_info")});
        }
        return r.result;
    }

    /**
     * data = String[]{token, account, channel, extra}.
     */
    public ApiResult bindAccount(String authCode, String accountId, String type) {
        JSONObject json = request(TYPE_BIND_ACCOUNT);
        put(json, "auth_code", authCode);
        put(json, "account_id", accountId);
        put(json, "auth_type", type);
        Response r = post(TYPE_BIND_ACCOUNT, json);
        if (r.ok()) {
            r.result.setData(new String[]{r.json.optString("token"), r.json.optString("account"),
                    r.json.optString("channel"), r.json.optString("extra")});
        }
        return r.result;
    }

    /**
     * Takes the user's share of a packet; the amount got is written to coupon.myMoney.
     */
    public ApiResult receiveCoupon(Coupon coupon, String userId) {
        // userid here is the argument, and it replaces the session id that request() already put.
        JSONObject json = request(TYPE_RECEIVE);
        put(json, "userid", userId);
        put(json, "couponid", coupon.couponId);
        put(json, "plat_code", coupon.platCode);
        put(json, "pay_account", MyApplication.getInstance().settings.getAlipayUserId());
        Response r = post(TYPE_RECEIVE, json);
        if (r.ok()) {
            // The server may answer the updated packet, which then refills the coupon.
            JSONObject detail = r.json.optJSONObject("coupon");
            if (detail != null) {
                fill(coupon, detail);
            }
            // The has() checks keep the coupon's values when the reply omits these keys, rather
            // than blanking them as a plain optString would.
            if (r.json.has("my_money")) {
                coupon.myMoney = r.json.optString("my_money");
            }
            if (r.json.has("coupon_status")) {
                coupon.status = r.json.optString("coupon_status");
            }
            r.result.setData(coupon);
        }
        return r.result;
    }

    /**
     * type "1" = sent, "2" = received; page from 1, 10 a page. data = PacketPage.
     */
    public ApiResult queryCouponList(String type, String page) {
        JSONObject json = request(TYPE_QUERY_LIST);
        put(json, "list_type", type);
        put(json, "page", page);
        put(json, "page_size", String.valueOf(PAGE_SIZE));
        Response r = post(TYPE_QUERY_LIST, json);
        if (r.ok()) {
            PacketPage packetPage = new PacketPage();
            // Missing totals default to "0" and "0.00"; list entries that are not objects are
            // skipped, so a page may hold fewer packets than the list length.
            packetPage.count = r.json.optString("count", "0");
            packetPage.money = r.json.optString("money", "0.00");
            JSONArray list = r.json.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        Coupon c = new Coupon();
                        fill(c, item);
                        packetPage.packets.add(c);
                    }
                }
            }
            r.result.setData(packetPage);
        }
        return r.result;
    }

    /**
     * Fills the coupon in place from the server's detail.
     */
    public ApiResult getCouponDetail(Coupon coupon, String detailType) {
        JSONObject json = request(TYPE_DETAIL);
        put(json, "couponid", coupon.couponId);
        put(json, "detail_type", detailType);
        Response r = post(TYPE_DETAIL, json);
        if (r.ok()) {
            JSONObject detail = r.json.optJSONObject("coupon");
            // Reads the nested coupon object when present, otherwise the top-level reply; fill
            // reads only the keys it knows, so other top-level fields do not reach the coupon.
            fill(coupon, detail != null ? detail : r.json);
            r.result.setData(coupon);
        }
        return r.result;
    }

    /**
     * Shortcut for the detail of type Coupon.DETAIL_TYPE_OPEN.
     */
    public ApiResult requestDetail(Coupon coupon) {
        return getCouponDetail(coupon, Coupon.DETAIL_TYPE_OPEN);
    }

    /**
     * Creates the packet (an unpaid order) on the server; sets couponId, amount, platCode and
     * order.orderNo from the answer.
     */
    public ApiResult disburse(Coupon coupon) {
        JSONObject json = request(TYPE_DISBURSE);
        put(json, "coupon_type", coupon.type);
        put(json, "packet_type", coupon.packetType);
        put(json, "send_mode", coupon.sendMode);
        put(json, "title", coupon.title);
        put(json, "wishing", coupon.memo);
        put(json, "money", coupon.money);
        put(json, "count", coupon.receiverCount);
        put(json, "target", coupon.receiverMobile);
        put(json, "pay_channel", coupon.payChannel);
        put(json, "plat_code", coupon.platCode);
        // If building the receivers array fails, for example on a null list, the error is logged
        // and the request is sent without receivers.
        try {
            JSONArray receivers = new JSONArray();
            for (String r : coupon.receivers) {
                receivers.put(r);
            }
            json.put("receivers", receivers);
        } catch (Exception e) {
            Log.error(e);
        }
        Response r = post(TYPE_DISBURSE, json);
        if (r.ok()) {
            // Keys missing from the reply keep the local values, except amount, which falls back
            // to the requested money; sender becomes the session user id.
            coupon.couponId = r.json.optString("couponid", coupon.couponId);
            coupon.amount = r.json.optString("amount", coupon.money);
            coupon.platCode = r.json.optString("plat_code", coupon.platCode);
            // coupon.order is dereferenced here, so it must not be null.
            coupon.order.orderNo = r.json.optString("order_no", coupon.order.orderNo);
            coupon.sender = UserSession.getInstance().getUserId();
            r.result.setData(coupon);
        }
        return r.result;
    }

    /**
     * Confirms the payment; txtFiles are the chat messages the server made for the packet.
     */
    public ApiResult confirmPay(String type, String payInfos, String platCode, String couponId) {
        JSONObject json = request(TYPE_CONFIRM_PAY);
        put(json, "pay_type", type);
        put(json, "pay_infos", payInfos);
        put(json, "plat_code", platCode);
        put(json, "couponid", couponId);
        Response r = post(TYPE_CONFIRM_PAY, json);
        if (r.ok()) {
            // Each object in txt_files becomes a MessageForTxtFile, with missing keys as empty
            // strings. The list goes to setTxtFiles, not setData, and is empty rather than null
            // when the reply has none.
            ArrayList<MessageForTxtFile> files = new ArrayList<>();
            JSONArray list = r.json.optJSONArray("txt_files");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    MessageForTxtFile f = new MessageForTxtFile();
                    f.messageId = item.optString("message_id");
                    f.from = item.optString("from");
                    f.to = item.optString("to");
                    f.body = item.optString("body");
                    f.time = item.optString("time");
                    files.add(f);
                }
            }
            r.result.setTxtFiles(files);
        }
        return r.result;
    }

    /**
     * data = List<Coupon> matching the query.
     */
    public ApiResult queryCoupons(CouponQuery query) {
        JSONObject json = request(TYPE_QUERY_COUPONS);
        // query.userId replaces the session user id from request(); a null userId is sent as an
        // empty string.
        put(json, "userid", query.userId);
        put(json, "plat_code", query.platCode);
        put(json, "coupon_status", query.status);
        put(json, "onconid", query.onconId);
        put(json, "groupid", query.groupId);
        Response r = post(TYPE_QUERY_COUPONS, json);
        if (r.ok()) {
            ArrayList<Coupon> coupons = new ArrayList<>();
            JSONArray list = r.json.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        Coupon c = new Coupon();
                        fill(c, item);
                        coupons.add(c);
                    }
                }
            }
            r.result.setData(coupons);
        }
        return r.result;
    }

    /**
     * Copies the keys present in json onto the coupon; absent keys leave fields unchanged.
     */
    public static void fill(Coupon c, JSONObject json) {
        c.couponId = json.optString("couponid", c.couponId);
        c.couponType = json.optString("coupon_type", c.couponType);
        // type keeps its value, or, when it is null, takes couponType, which the line above has
        // just refreshed. For example, with c.type null and a reply of {"coupon_type":"2"} without
        // "type", type becomes "2".
        c.type = json.optString("type", c.type != null ? c.type : c.couponType);
        c.title = json.optString("title", c.title);
        c.wishing = json.optString("wishing", c.wishing);
        c.amount = json.optString("amount", c.amount);
        c.myMoney = json.optString("my_money", c.myMoney);
        c.sender = json.optString("sender", c.sender);
        c.senderMobile = json.optString("sender_mobile", c.senderMobile);
        c.mode = json.optString("mode", c.mode);
        c.status = json.optString("coupon_status", c.status);
        c.expireTime = json.optString("expire_time", c.expireTime);
        c.createTime = json.optString("create_time", c.createTime);
        c.platCode = json.optString("plat_code", c.platCode);
        c.totalCount = json.optString("total_count", c.totalCount);
        c.receivedCount = json.optString("received_count", c.receivedCount);
        c.totalMoney = json.optString("total_money", c.totalMoney);
        // c.order is dereferenced, so it must not be null.
        c.order.orderNo = json.optString("order_no", c.order.orderNo);
        // A present receivers array replaces the whole list, and each entry is kept in its string
        // form; an absent array leaves the list untouched.
        JSONArray receivers = json.optJSONArray("receivers");
        if (receivers != null) {
            c.receivers.clear();
            for (int i = 0; i < receivers.length(); i++) {
                c.receivers.add(receivers.optString(i));
            }
        }
        // records likewise replace the claim list: non-object entries are skipped, missing record
        // keys become empty strings, and bestLuck stays false.
        JSONArray records = json.optJSONArray("records");
        if (records != null) {
            c.records.clear();
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.optJSONObject(i);
                if (r == null) {
                    continue;
                }
                PacketItem item = new PacketItem();
                item.mobile = r.optString("mobile");
                item.name = r.optString("name");
                item.money = r.optString("money");
                item.time = r.optString("time");
                c.records.add(item);
            }
        }
    }

    /**
     * Base body of every call: the session JSON for this type and VERSION, plus the current user
     * id under userid.
     */
    private JSONObject request(String type) {
        JSONObject json = new NetworkInterface(context).buildSessionMobileJson(VERSION, type);
        put(json, "userid", UserSession.getInstance().getUserId());
        return json;
    }

    /**
     * Nulls are sent as empty strings; a put error is logged and the key is left out.
     */
    private static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * The raw reply always goes to parseResponse, but the JSON object is built only for text
     * starting with "{". An empty, non-object or unparsable reply leaves json null, so ok() is
     * false even when the status says "0".
     */
    private Response post(String type, JSONObject json) {
        NetworkInterface network = new NetworkInterface(context);
        String res = network.postJson(ApiClient.commonHttps, type, VERSION, json);
        Response r = new Response();
        r.result = network.parseResponse(res);
        if (!TextUtils.isEmpty(res) && res.startsWith("{")) {
            try {
                r.json = new JSONObject(res);
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return r;
    }

    /**
     * Pairs the parsed ApiResult with the reply's JSON object, so each call can read its own
     * fields.
     */
    private static class Response {
        ApiResult result;
        JSONObject json;

        /**
         * Success needs a result, status "0" and a parsed object. For example, a reply with status
         * "0" that fails to parse as JSON is treated as a failure and gets no data.
         */
        boolean ok() {
            return result != null && "0".equals(result.getStatus()) && json != null;
        }
    }
}
