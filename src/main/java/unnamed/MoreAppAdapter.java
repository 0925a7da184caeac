/*
 * Backs a RecyclerView list built from a mixed list of objects. PersonAppData entries become
 * single app rows or a five-slot order panel, the string "bottom" becomes a footer, and any other
 * object becomes a section title. getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder binds only app and order holders. Tapping an app row opens
 * a built-in screen or launches the app through AppDataManager. App rows keep a badge current
 * through a listener registered on the application under LISTENER_FC_NOTI; the listener is added
 * when a holder is built and on each bind, and removed on recycle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

/**
 * 更多
 */
public class MoreAppAdapter extends RecyclerView.Adapter {
    public Context context;

    public LayoutInflater inflater;
    /**
     * Row data in display order; each element's class, and for PersonAppData its subApps list,
     * decides the row's view type.
     */
    public ArrayList<Object> items;

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the more type
     * also covers PersonAppData whose subApps list is null or empty.
     */
    public final int viewTypeMore = 0;
    public final int viewTypeOrders = 1;
    public final int viewTypeTitle = 2;
    public final int viewTypeBottom = 3;

    /**
     * Shared helper for app-row clicks and badge lookups; it is created even when the context is
     * null, while the inflater is not.
     */
    public AppDataManager actionHelper;
    public ArrayList<ImageView> orderImages = new ArrayList<>();
    public ArrayList<TextView> orderTitles = new ArrayList<>();
    public ArrayList<TextView> orderTips = new ArrayList<>();
    public ArrayList<RelativeLayout> orderRows = new ArrayList<>();
    public MoreAppAdapter(Context context, ArrayList<Object> items){
        this.context = context;
        this.items = items;
        if(this.context != null){
            inflater = LayoutInflater.from(this.context);
        }
        actionHelper = new AppDataManager(context);
    }

    /**
     * Row for one PersonAppData without sub-apps: it shows an icon, a title, a divider and a
     * badge, and routes taps by app_type and app_load_url.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public PersonAppData app;
        public ImageView icon;
        public TextView title;
        public TextView notiBadge;
        public View divider;
        public RelativeLayout row;

        public static final int VIEW_TYPE_APP = 1;

        /**
         * Forwards every notification event and refresh to handler, so the badge update runs on
         * the looper of the thread that built this holder, not on the caller's thread.
         */
        public NotiListener2 notiListener;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            row = (RelativeLayout)itemView.findViewById(R.id.morefragment_rl);
            icon = (ImageView)itemView.findViewById(R.id.morefragment_iv);
            title = (TextView)itemView.findViewById(R.id.morefragment_tv);
            notiBadge = (TextView)itemView.findViewById(R.id.morefragment_noti);
            notiBadge.getPaint().setFakeBoldText(true);
            divider = itemView.findViewById(R.id.morefragment_divider);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onconme entries are built-in screens chosen by app_load_url; a load url that
                    // matches none of the listed values does nothing on tap.
                    if(app != null && "onconme".equals(app.app_type)){
                        if("oncon/me/advice".equals(app.app_load_url)) { // 意见反馈
                            AppSessionManager.openMessageList(context);
                        }else if("oncon/me/myfavorites".equals(app.app_load_url)){ // 我的收藏
                            StatisticsUtil.recordEvent(context.getApplicationContext(), EventIds.MY_COLLECTIONS, null, null);
                            Intent intent = new Intent(context, MyCollectionsActivity.class);
                            context.startActivity(intent);
                        }else if("oncon/me/settings".equals(app.app_load_url)){ // 设置
                            Intent intent = new Intent(context, SettingActivity.class);
                            context.startActivity(intent);
                        }else if("oncon/me/tellfriends".equals(app.app_load_url)){ // 告诉朋友
                            StatisticsUtil.recordEvent(context.getApplicationContext(), EventIds.TELL_FRIENDS, null, null);
                            // Opens the share dialog with every content argument empty.
                            showShareDialog("", "", "", "", "");
                        }else if("oncon/me/luckypacket".equals(app.app_load_url)){ // 我的红包
                            Intent intent = new Intent(context, MyPacketActivity.class);
                            context.startActivity(intent);
                        }else if("oncon/me/customer".equals(app.app_load_url)){
                            // Opens the customer URL constant through a fresh AppDataManager on
                            // the same context.
                            AppDataManager actionHelper = new AppDataManager(context);
                            actionHelper.openUrl(ConfigConstants.CUSTOMER_URL);
                        }else if("oncon/me/friendcircle".equals(app.app_load_url)){ // 朋友圈
                            // Clears the cached friend-circle state and its item list before
                            // launching, so the activity starts from empty data; NEW_TASK lets
                            // startActivity work even when context is not an Activity.
                            FriendCircleCache.reset();
                            FriendCircleCache.items.clear();
                            Intent intent = new Intent(context, FriendCircleActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }else{
                        // Any other type launches with a MemberData built from the current
                        // session: enter code and employee id passed through StringUtil2.encode,
                        // the session mobile number, and an empty name and enterid.
                        String enter_code = StringUtil2.encode(MyApplication.getInstance().userSession.getEnterCode());
                        String empid = StringUtil2.encode(MyApplication.getInstance().userSession.getEmpId());
                        MemberData member = new MemberData();
                        member.name = "";
                        member.mobile = UserSession.getInstance().getMobile();
                        member.enter_code = enter_code;
                        member.empid = empid;
                        member.enterid = "";
                        // A web app that isInstalled reports as absent goes through openApp; an
                        // installed one opens in WebAppActivity with its name as the title and the
                        // app object as an extra.
                        if ("web".equals(app.app_type)) {
                            if (!actionHelper.isInstalled(app)) {
                                actionHelper.openApp(app, member);
                            } else {
                                Intent intent = new Intent(context, WebAppActivity.class);
                                intent.putExtra("title", app.app_name);
                                intent.putExtra("app", app);
                                context.startActivity(intent);
                            }
                        } else {
                            actionHelper.openApp(app, member);
                        }
                    }

                }
            });

            notiListener = new NotiListener2() {
                @Override
                public void onEvent(NotiEvent ng) {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onRefresh() {
                    handler.sendEmptyMessage(1);
                }
            };
            // Registers as soon as the holder exists; bind registers again and unregisterListener
            // removes it on recycle.
            MyApplication.getInstance().addListener("LISTENER_FC_NOTI", notiListener);
        }

        /**
         * Field initialisers run before the constructor body, so handler already exists when
         * notiListener is created and posts to it; message 1 is the only one handled, and it
         * refreshes the badge.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        updateNotiBadge();
                        break;
                }
            }
        };

        /**
         * Shows the badge only for the onconme friend-circle entry, and only when NotiHelper
         * reports an all-digit count above zero. Example: count "3" sets the text to 3 and shows
         * it; "0" sets the text to 0 but hides it; "" or "12a" leaves the text unchanged and hides
         * it. Every other entry keeps the badge hidden.
         */
        private void updateNotiBadge() {
            boolean isShow = false;
            int num = 0;
            if("onconme".equals(app.app_type)){
                NotiInfo notiInfo = null;
                if("oncon/me/friendcircle".equals(app.app_load_url)){ // 朋友圈
                    notiInfo = NotiHelper.getNotiInfo(actionHelper);
                    if(notiInfo != null && !TextUtils.isEmpty(notiInfo.count) && TextUtils.isDigitsOnly(notiInfo.count)){
                        num = Integer.parseInt(notiInfo.count);
                        if(num > 0){
                            isShow = true;
                        }
                        notiBadge.setText(notiInfo.count);
                    }
                }
            }
            if(isShow){
                notiBadge.setVisibility(View.VISIBLE);
            }else{
                notiBadge.setVisibility(View.GONE);
            }
        }

        /**
         * Re-registers the listener because onViewRecycled removed it. The row is hidden for
         * unknown types, and for native, web, weex or plugin entries with a blank name.
         */
        public void bind(PersonAppData item) {
            MyApplication.getInstance().addListener("LISTENER_FC_NOTI", notiListener);
            this.app = item;
            row.setVisibility(View.VISIBLE);
            // Built-in entries pass the logo URL together with a bundled drawable chosen by load
            // url to ImageLoader; an onconme entry with an unlisted url gets its title but no
            // image load, so the icon view keeps what it showed before.
            if("onconme".equals(app.app_type)){
                title.setText(app.app_name);
                if("oncon/me/advice".equals(app.app_load_url)) { // 意见反馈
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_advice, icon);
                }else if("oncon/me/myfavorites".equals(app.app_load_url)){ // 我的收藏
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_coll, icon);
                }else if("oncon/me/customer".equals(app.app_load_url)){ // 我的客户
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_org_short_mycustomer, icon);
                }else if("oncon/me/settings".equals(app.app_load_url)){ // 设置
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_setting, icon);
                }else if("oncon/me/tellfriends".equals(app.app_load_url)){ // 告诉朋友
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_friend, icon);
                }else if("oncon/me/luckypacket".equals(app.app_load_url)){ // 我的红包
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_luckypacket, icon);
                }else if("oncon/me/friendcircle".equals(app.app_load_url)){ // 朋友圈
                    ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_friendcircle, icon);
                }
            }else if("native".equals(app.app_type) && !StringUtil2.isBlank(app.app_name)){ // 原生应用
                ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_advice, icon);
                title.setText(app.app_name);
            }else if("web".equals(app.app_type) && !StringUtil2.isBlank(app.app_name)){ // web应用
                ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_advice, icon);
                title.setText(app.app_name);
            }else if("weex".equals(app.app_type) && !StringUtil2.isBlank(app.app_name)){ // weex应用
                ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_advice, icon);
                title.setText(app.app_name);
            }else if("plugin".equals(app.app_type) && !StringUtil2.isBlank(app.app_name)){ // plugin应用
                ImageLoader.load(context, app.app_logo_url, "", R.drawable.ic_more_advice, icon);
                title.setText(app.app_name);
            }else{
                row.setVisibility(View.GONE);
            }
            // The divider is hidden for the entry whose idx is 0 and shown for every other idx.
            if(app.idx == 0){
                divider.setVisibility(View.GONE);
            }else{
                divider.setVisibility(View.VISIBLE);
            }
            // Runs the badge check right away, so a reused holder does not keep the previous
            // entry's badge state.
            updateNotiBadge();
        }

        public void unregisterListener() {
            if(notiListener != null) {
                MyApplication.getInstance().removeListener("LISTENER_FC_NOTI", notiListener);
            }
        }

    }

    /**
     * Order panel for a PersonAppData with sub-apps. It has five fixed slots (payment, dispatch,
     * receiving, evaluate, after-sale), held in parallel lists so bind can reach a slot's row,
     * icon, title and tip by one index.
     */
    public class OrdersViewHolder extends RecyclerView.ViewHolder {
        public ArrayList<ImageView> orderImages = new ArrayList<>();
        public ArrayList<TextView> orderTitles = new ArrayList<>();
        public ArrayList<TextView> orderTips = new ArrayList<>();
        public ArrayList<RelativeLayout> orderRows = new ArrayList<>();
        public PersonAppData app;
        public RelativeLayout paymentRow;
        public RelativeLayout dispatchRow;
        public RelativeLayout receivingRow;
        public RelativeLayout evaluateRow;
        public RelativeLayout afterSaleRow;
        public ImageView paymentIcon;
        public ImageView dispatchIcon;
        public ImageView receivingIcon;
        public ImageView evaluateIcon;
        public ImageView afterSaleIcon;
        public TextView paymentLabel;
        public TextView dispatchLabel;
        public TextView receivingLabel;
        public TextView evaluateLabel;
        public TextView afterSaleLabel;
        public TextView paymentTip;
        public TextView dispatchTip;
        public TextView receivingTip;
        public TextView evaluateTip;
        public TextView afterSaleTip;

        public OrdersViewHolder(@NonNull View itemView) {
            super(itemView);
            // 待付款
            paymentRow = (RelativeLayout) itemView.findViewById(R.id.orders_of_payment_rl);
            // 待发货
            dispatchRow = (RelativeLayout) itemView.findViewById(R.id.orders_of_dispatch_rl);
            // 待收货
            receivingRow = (RelativeLayout) itemView.findViewById(R.id.orders_of_receiving_rl);
            // 待评价
            evaluateRow = (RelativeLayout) itemView.findViewById(R.id.orders_of_evaluate_rl);
            // 售后
            afterSaleRow = (RelativeLayout) itemView.findViewById(R.id.orders_of_after_sale_rl);

            // The order of adds must be the same across orderRows, orderImages, orderTitles and
            // orderTips, since bind uses one index for all four lists.
            orderRows.add(paymentRow);
            orderRows.add(dispatchRow);
            orderRows.add(receivingRow);
            orderRows.add(evaluateRow);
            orderRows.add(afterSaleRow);

            // 待付款
            paymentIcon = (ImageView) itemView.findViewById(R.id.orders_of_payment_img);
            // 待发货
            dispatchIcon = (ImageView) itemView.findViewById(R.id.orders_of_dispatch_img);
            // 待收货
            receivingIcon = (ImageView) itemView.findViewById(R.id.orders_of_receiving_img);
            // 待评价
            evaluateIcon = (ImageView) itemView.findViewById(R.id.orders_of_evaluate_img);
            // 售后
            afterSaleIcon = (ImageView) itemView.findViewById(R.id.orders_of_after_sale_img);

            orderImages.add(paymentIcon);
            orderImages.add(dispatchIcon);
            orderImages.add(receivingIcon);
            orderImages.add(evaluateIcon);
            orderImages.add(afterSaleIcon);

            // 待付款
            paymentLabel = (TextView) itemView.findViewById(R.id.orders_of_payment_tv);
            // 待发货
            dispatchLabel = (TextView) itemView.findViewById(R.id.orders_of_dispatch_tv);
            // 待收货
            receivingLabel = (TextView) itemView.findViewById(R.id.orders_of_receiving_tv);
            // 待评价
            evaluateLabel = (TextView) itemView.findViewById(R.id.orders_of_evaluate_tv);
            // 售后
            afterSaleLabel = (TextView) itemView.findViewById(R.id.orders_of_after_sale_tv);

            orderTitles.add(paymentLabel);
            orderTitles.add(dispatchLabel);
            orderTitles.add(receivingLabel);
            orderTitles.add(evaluateLabel);
            orderTitles.add(afterSaleLabel);

            paymentTip = (TextView) itemView.findViewById(R.id.orders_of_payment_tip);
            dispatchTip = (TextView) itemView.findViewById(R.id.orders_of_dispatch_tip);
            receivingTip = (TextView) itemView.findViewById(R.id.orders_of_receiving_tip);
            evaluateTip = (TextView) itemView.findViewById(R.id.orders_of_evaluate_tip);
            afterSaleTip = (TextView) itemView.findViewById(R.id.orders_of_after_sale_tip);

            orderTips.add(paymentTip);
            orderTips.add(dispatchTip);
            orderTips.add(receivingTip);
            orderTips.add(evaluateTip);
            orderTips.add(afterSaleTip);

            // A tap on the panel itself opens the parent app's load url and name in
            // WebViewActivity, but only while it has at least one sub-app.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(app != null) {
                        if(app.subApps != null && app.subApps.size() > 0) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", OrdersViewHolder.this.app.app_load_url);
                            intent.putExtra("title", app.app_name);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Fills at most the smaller of the subApps size and 5 slots. With 3 sub-apps, the last two
         * slots keep whatever they held before; slots are never hidden here.
         */
        public void bind(PersonAppData item) {
            this.app = item;
            if(item.subApps != null && item.subApps.size() > 0) {
                for(int i=0; i<item.subApps.size() && i<orderImages.size(); i++) {
                    HeadImageLoader.load(item.subApps.get(i).app_logo_url, "", R.drawable.defaultpic, orderImages.get(i));

                    // When screenWidth is 480 or less, titles are set to 12dp; otherwise the size
                    // is left untouched.
                    if(FragmentBaseActivity.screenWidth <= 480) {
                        orderTitles.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    }
                    orderTitles.get(i).setText(item.subApps.get(i).app_name);

                    String appNotiNum = item.subApps.get(i).appNotiNum;
                    // The tip is hidden first and shown only for an all-digit count above zero:
                    // "5" shows 5, while "0" or "" stays hidden.
                    orderTips.get(i).setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(appNotiNum) && TextUtils.isDigitsOnly(appNotiNum)) {
                        int num = Integer.parseInt(appNotiNum);
                        if(num > 0) {
                            orderTips.get(i).setVisibility(View.VISIBLE);
                            orderTips.get(i).setText(appNotiNum);
                        }
                    }
                    // Each slot opens its own sub-app url and name in WebViewActivity.
                    orderRows.get(i).setOnClickListener(new OpenWebClickListener(item.subApps.get(i).app_load_url, item.subApps.get(i).app_name));
                }
            }
        }
    }

    /**
     * Captures a url and title at bind time and opens them in WebViewActivity on the adapter's
     * context.
     */
    public class OpenWebClickListener implements View.OnClickListener{

        public String url;
        public String title;
        public OpenWebClickListener(String url, String title){
            this.url = url;
            this.title = title;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", this.url);
            intent.putExtra("title", this.title);
            context.startActivity(intent);
        }
    }
    /**
     * Section header with a static layout; nothing is bound to it, and release does nothing.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void release() {

        }
    }

    /**
     * Footer row with a static layout; nothing is bound to it.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void release() {

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A PersonAppData with a non-empty subApps list becomes the order panel, any other
     * PersonAppData an app row, the exact string bottom the footer, and everything else, null
     * included, a title.
     */
    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        if(o instanceof PersonAppData){
            ArrayList<PersonAppData> subApps = ((PersonAppData) o).subApps;
            if(subApps != null && subApps.size() > 0) {
                return viewTypeOrders;
            } else {
                return viewTypeMore;
            }
        } else if(o instanceof String && TextUtils.equals("bottom", (String)o)){
            return viewTypeBottom;
        }else{
            return viewTypeTitle;
        }
    }

    /**
     * Uses the position as the id, so an item's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Title and footer holders get no binding; the casts rely on getItemViewType having matched
     * the item's class at the same position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TitleViewHolder) {

        } else if(holder instanceof BottomViewHolder){

        }else if(holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).bind((PersonAppData) items.get(position));
        } else if(holder instanceof OrdersViewHolder) {
            ((OrdersViewHolder) holder).bind((PersonAppData) items.get(position));
        }
    }

    /**
     * Shows the invite dialog only when context is an Activity, anchored to that activity's
     * topLayout view; with any other context nothing happens. InviteHelper.getInstance is called
     * for each step, which sets it not cancelable, sets type 2 and the content, then shows it.
     */
    public void showShareDialog(String shareId, String faceUrl, String fromName, String body, String url){
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            InviteHelper.getInstance(activity).setCancelable(false);
            InviteHelper.getInstance(activity).setType(2);
            InviteHelper.getInstance(activity).setContent(((Activity)context).findViewById(R.id.topLayout),
                    "",
                    shareId,
                    faceUrl,
                    fromName,
                    "",
                    body,
                    url,
                    false, 18);
            InviteHelper.getInstance(activity).show();
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with viewGroup as parent but without attaching, so RecyclerView supplies the
        // layout params; any unmatched type falls back to the title layout.
        if(viewType == viewTypeBottom){
            View view = LayoutInflater.from(context).inflate(R.layout.category_me_bottom, viewGroup, false);
            return new BottomViewHolder(view);
        }else if(viewType == viewTypeMore){
            View msgView = LayoutInflater.from(context).inflate(R.layout.activity_more_item, viewGroup, false);
            return new AppViewHolder(msgView);
        }else if(viewType == viewTypeOrders) {
            View view = LayoutInflater.from(context).inflate(R.layout.more_my_orders_item, viewGroup, false);
            return new OrdersViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.category_me_title, viewGroup, false);
            return new TitleViewHolder(view);
        }
    }

    /**
     * Removes an app row's listener so recycled holders stop receiving badge events; bind adds it
     * back when the holder is reused.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof AppViewHolder){
            ((AppViewHolder)holder).unregisterListener();
        }
    }
}
