/*
 * Drives a RecyclerView over a mixed list of items. Each row type comes from the element's class,
 * from a match against two string resources, or from a list whose first element is an AppAdData,
 * and each type gets its own layout and holder. In editable mode, each category row nests a second
 * AppCenterAdapter in a five-column grid, refills its list on every bind and passes member,
 * enabled and permissioned down to it. Shared listener fields handle clicks, do nothing while
 * enabled is false and find their holder through the view tag. presenter must be set before rows
 * are built, and only loadMemberInfo fills member.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.appad.widget.ViewFlow;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.AppCenterAllActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.SuperProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class AppCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types returned by getItemViewType; TYPE_NONE covers anything unrecognised and is shown
     * as a bare, empty View.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ORG = 1;
    public static final int TYPE_MANAGE = 2;
    public static final int TYPE_TOP_APP = 3;
    public static final int TYPE_CATEGORY = 4;
    public static final int TYPE_APP = 5;
    public static final int TYPE_AD = 6;
    public static final int TYPE_CATEGORY_GROUP = 7;

    public interface OnStateChangeListener {
        void onStateChanged(boolean enabled);
    }

    /**
     * Used for inflation, string lookups and starting activities; the download callbacks cast it
     * to Activity to reach the UI thread, so app tiles need an Activity context.
     */
    public Context context;
    /**
     * Kept by reference, not copied, so changes made to the caller's list show here once the
     * adapter is notified.
     */
    public List items;

    public String enterCode;
    public String orgName;
    public MemberData member;
    /**
     * Clearing enabled blocks every click listener; permissioned shows the manage button and add
     * tile on every category and is forwarded to AppCenterAllActivity.
     */
    public boolean enabled = true;
    public boolean permissioned = false;
    /**
     * Built from the session database in the constructor and read only by loadMemberInfo.
     */
    public MemberDao memberDb;
    public OnStateChangeListener stateListener;

    /**
     * Copied into each nested adapter when a CategoryGroupHolder is created, so it has to be
     * assigned before rows are first laid out.
     */
    public AppDataManager presenter;

    public AppCenterAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.memberDb = new MemberDao(UserSession.getInstance().getDatabase());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return items!=null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as TYPE_NONE, so an empty list, a list of something other than AppAdData, or an
        // unknown object gets the empty placeholder row.
        int viewType = TYPE_NONE;
        Object object = items.get(position);
        if (object instanceof PersonAppCategoryData) {
            // The appCenterEditable switch decides whether a category shows as a group with its
            // own app grid or as a plain header row.
            if(ConfigConstants.appCenterEditable){
                viewType = TYPE_CATEGORY_GROUP;
            }else {
                viewType = TYPE_CATEGORY;
            }

        } else if (object instanceof PersonAppData) {
            PersonAppData dat = (PersonAppData) object;
            // Apps whose position is "TOP" get the wide top layout; any other value, including
            // null, gives a grid tile.
            if ("TOP".equals(dat.position)) {
                viewType = TYPE_TOP_APP;
            } else {
                viewType = TYPE_APP;
            }
        } else if (context.getString(R.string.my_appcenter_item_org).equals(object)) {
            viewType = TYPE_ORG;
        } else if (context.getString(R.string.my_appcenter_item_mng).equals(object)) {
            viewType = TYPE_MANAGE;
        } else if (object instanceof List) {
            List list = (List) object;
            if(list.size()>0 && list.get(0) instanceof AppAdData){
                viewType = TYPE_AD;
            }
        }
        return viewType;
    }

    /**
     * Rebuilds member from the current app info and session mobile. name and enterid come from the
     * local member record for this enterCode and mobile, or become empty strings when none is
     * found. The result is what the app click listeners pass to presenter.openApp.
     */
    public void loadMemberInfo() {

        enterCode = StringUtil2.nullToEmpty(MyApplication.getInstance().appInfo.getEnterCode());
        orgName = StringUtil2.nullToEmpty(MyApplication.getInstance().appInfo.getEnterName());
        member = new MemberData();
        member.mobile = UserSession.getInstance().getMobile();
        MemberData data = memberDb.findMember(enterCode, member.mobile);
        if (data != null) {
            member.name = data.name;
            member.enterid = data.enterid;
        } else {
            member.name = "";
            member.enterid = "";
        }
        member.empid = StringUtil2.nullToEmpty(MyApplication.getInstance().appInfo.getEmpId());
        member.enter_code = enterCode;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        long start = System.currentTimeMillis();

        // Every holder extends BaseHolder, so the typed checks come first. The final BaseHolder
        // branch only catches OrgHolder, ManageHolder and the placeholder, which render from
        // adapter state instead of the item.
        if (holder instanceof CategoryHolder) {
            ((CategoryHolder) holder).bind((PersonAppCategoryData) items.get(position));
        } else if(holder instanceof CategoryGroupHolder){
            ((CategoryGroupHolder) holder).bind((PersonAppCategoryData) items.get(position));
        }else if (holder instanceof AppHolder) {
            ((AppHolder) holder).bind((PersonAppData) items.get(position), position);
        } else if (holder instanceof TopAppHolder) {
            ((TopAppHolder) holder).bind((PersonAppData) items.get(position), position);
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).setAds((List<AppAdData>) items.get(position));
        } else if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).onBind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        long start = System.currentTimeMillis();
        if (viewType == TYPE_ORG) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_item_org, parent, false);
            return new OrgHolder(view);
        } else if (viewType == TYPE_MANAGE) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_item_mng, parent, false);
            return new ManageHolder(view);
        } else if (viewType == TYPE_TOP_APP) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_item_topapp, parent, false);
            return new TopAppHolder(view);
        } else if (viewType == TYPE_CATEGORY) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_item_myappcate, parent, false);
            return new CategoryHolder(view);
        } else if (viewType == TYPE_CATEGORY_GROUP) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_all_item_myappcate_group, parent, false);
            return new CategoryGroupHolder(view);
        } else if (viewType == TYPE_APP) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_all_item_myapp, parent, false);
            return new AppHolder(view);
        } else if(viewType==TYPE_AD){
            View view = LayoutInflater.from(context).inflate(
                    R.layout.activity_app_centre_item_ad, parent, false);
            return new AdHolder(view);
        } else {
            return new BaseHolder(new View(context));
        }

    }

    public class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Hook for rows that render from adapter fields rather than from their list item; empty by
         * default.
         */
        public void onBind() {
        }
    }

    public class OrgHolder extends BaseHolder {
        public TextView orgNameTxt;

        public OrgHolder(@NonNull View itemView) {
            super(itemView);

            orgNameTxt = (TextView) itemView.findViewById(R.id.appcentre_org_name);
            // Tapping anywhere on the org row goes through the shared orgClickListener.
            itemView.setOnClickListener(orgClickListener);
        }

        @Override
        public void onBind() {
            super.onBind();
            // Falls back to the company_null text when orgName is empty, or when enterCode is
            // "9999" and showAllOrgs is off.
            if (TextUtils.isEmpty(orgName) || ("9999".equals(enterCode) && !ConfigConstants.showAllOrgs)) {
                orgNameTxt.setText(context.getResources().getString(R.string.company_null));
            } else {
                orgNameTxt.setText(orgName);
            }


        }
    }

    public class ManageHolder extends BaseHolder {

        public View manageBtn;


        public ManageHolder(@NonNull View itemView) {
            super(itemView);

            manageBtn = itemView.findViewById(R.id.app_manage);
            manageBtn.setOnClickListener(urlClickListener);
        }
    }

    public class CategoryGroupHolder extends BaseHolder {

        public TextView titleTxt;
        public TextView memoTxt;
        public View manageBtn;
        public RecyclerView appsRecycler;
        /**
         * Category last bound; the manage button reads it, so a click before the first bind does
         * nothing.
         */
        public PersonAppCategoryData category;

        /**
         * Holder-owned list handed to innerAdapter by reference; bind clears and refills it and
         * then notifies, so the grid mirrors the current category.
         */
        public List<Object> items = new ArrayList<>();
        public AppCenterAdapter innerAdapter;

        public CategoryGroupHolder(@NonNull View itemView) {
            super(itemView);

            titleTxt = itemView.findViewById(R.id.more_classTV);
            memoTxt = itemView.findViewById(R.id.more_class_memoTV);
            manageBtn = itemView.findViewById(R.id.more_mng);
            manageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The anonymous listener reaches the enclosing adapter so it reads enabled as
                    // it stands at click time.
                    AppCenterAdapter adapter = getOuter();
                    if (adapter.enabled && category != null) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", presenter.getMoreUrl(category));
                        context.startActivity(intent);
                    }
                }
            });
            appsRecycler = itemView.findViewById(R.id.apps);
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 5);
            appsRecycler.setLayoutManager(layoutManager);

            // Nested adapter showing this category's apps in a grid
            innerAdapter = new AppCenterAdapter(itemView.getContext(), items);
            // The nested adapter gets presenter only here, once, so a later change to the outer
            // presenter does not reach it.
            innerAdapter.presenter = presenter;
            appsRecycler.setAdapter(innerAdapter);
        }

        /**
         * Builds the trailing add tile: a web app whose logo is a drawable resource and whose URL
         * comes from presenter for this category. Its drawable id is positive, so AppHolder loads
         * the resource instead of a URL.
         */
        private PersonAppData createAddAppData() {
            PersonAppData data = new PersonAppData();
            data.app_name = context.getString(R.string.my_appcenter_add);
            data.app_logo_resid = R.drawable.ic_appcenter_app_add;
            data.app_type = "web";
            data.app_load_url = presenter.getAddAppUrl(category);

            return data;
        }

        public void bind(PersonAppCategoryData category) {
            this.category = category;
            String name = category.categoryName;
            if (TextUtils.isEmpty(name)) {
                name = context.getResources().getString(R.string.appcentermyoffic);
            }
            titleTxt.setText(name);
            // Manage is shown for the category with id CategoryId_commonly_my, or for any category
            // when permissioned.
            if ("CategoryId_commonly_my".equals(this.category.categoryId) || permissioned) {
                manageBtn.setVisibility(View.VISIBLE);
            } else {
                manageBtn.setVisibility(View.GONE);
            }
            memoTxt.setText(StringUtil2.nullToEmpty(this.category.memo));

            items.clear();
            items.addAll(this.category.list);
            // The add tile goes last, only in the category at idx 0 or in any category when
            // permissioned; for example, three apps at idx 0 give four grid cells.
            if (this.category.idx == 0 || permissioned) {
                items.add(createAddAppData());
            }
            // Outer state is passed down so nested tiles open apps with the same member and obey
            // the same flags.
            innerAdapter.member = member;
            innerAdapter.enabled = enabled;
            innerAdapter.permissioned = permissioned;
            innerAdapter.notifyDataSetChanged();
        }

        final AppCenterAdapter getOuter() {
            return AppCenterAdapter.this;
        }
    }

    public class CategoryHolder extends BaseHolder {

        public TextView titleTxt;
        public PersonAppCategoryData category;
        public View divider;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);

            titleTxt = itemView.findViewById(R.id.more_classTV);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bind(PersonAppCategoryData category) {
            this.category = category;
            String name = category.categoryName;
            if (TextUtils.isEmpty(name)) {
                name = context.getResources().getString(R.string.appcentermyoffic);
            }
            // The first category (idx 0) has no divider above it.
            divider.setVisibility(this.category.idx == 0 ? View.GONE : View.VISIBLE);
            titleTxt.setText(name);

        }
    }

    public class TopAppHolder extends BaseHolder {
        public TextView nameTxt;
        public PersonAppData appData;
        public ImageView iconImg;
        public View divider;
        public View topDivider;
        public View bottomDivider;
        public TextView iconTxt;


        public TopAppHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.name);
            iconImg = (ImageView) itemView.findViewById(R.id.iv);
            divider = itemView.findViewById(R.id.divider);
            topDivider = itemView.findViewById(R.id.top_divider);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
            iconTxt = itemView.findViewById(R.id.iv_txt);
            itemView.setOnClickListener(topAppClickListener);
            // The holder is stored as the view tag so topAppClickListener can find the bound app
            // from the clicked view.
            itemView.setTag(this);
        }

        public void bind(PersonAppData data, int position) {
            appData = data;
            // Position is kept under its own key so it doesn't replace the holder tag.
            itemView.setTag(R.id.tag_position, position);
            nameTxt.setText(appData.app_name);
            // Loaded with the application context, so the Glide request is not tied to the hosting
            // screen's lifecycle.
            Glide.with(MyApplication.getInstance()).load(appData.app_logo_resid).into(iconImg);

            if (TextUtils.isEmpty(appData.app_logo_txt)) {
                iconTxt.setVisibility(View.GONE);
            } else {
                iconTxt.setVisibility(View.VISIBLE);
                iconTxt.setText(appData.app_logo_txt);
            }
            // Only the first top app (idx 0) hides its divider.
            divider.setVisibility(appData.idx != 0 ? View.VISIBLE : View.GONE);
        }

    }

    public class AppHolder extends BaseHolder {
        public TextView nameTxt;

        public TextView appNameTxt;
        public TextView notiBadge;
        public PersonAppData appData;
        public ImageView icon;
        public FrameLayout iconContainer;
        public SuperProgressWheel progressWheel;
        /**
         * Progress counters for this tile's download, written by the callback in appClickListener;
         * downloaded is reset to 0 when a download starts and when it completes.
         */
        public int downloadTotal;
        public int downloaded;
        public ImageView newVersionIcon;

        public AppHolder(View itemView) {
            super(itemView);
            nameTxt = (TextView) itemView.findViewById(R.id.name);
            iconContainer = itemView.findViewById(R.id.icon);
            appNameTxt = itemView.findViewById(R.id.ivtxt);
            icon = itemView.findViewById(R.id.iv);
            progressWheel = (SuperProgressWheel) itemView.findViewById(R.id.progress);
            notiBadge = (TextView) itemView.findViewById(R.id.noti);
            newVersionIcon = (ImageView) itemView.findViewById(R.id.new_version);
            itemView.setOnClickListener(appClickListener);
            itemView.setOnLongClickListener(appLongClickListener);
            itemView.setTag(this);
        }

        public void bind(PersonAppData data, int position) {
            appData = data;
            itemView.setTag(R.id.tag_position, position);

            nameTxt.setText(data.app_name);
            // A positive drawable id, as on the add tile, loads directly. Otherwise the icon comes
            // from the app's id and logo URL, with app_default shown until it loads.
            if(appData.app_logo_resid >0) {
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(MyApplication.getInstance()).load(appData.app_logo_resid).apply(options).into(icon);
            }else {
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.app_default);
                Glide.with(MyApplication.getInstance()).load(new AppIconUrl(data.app_id, data.app_logo_url)).apply(options).into(icon);
            }

            if (TextUtils.isEmpty(appData.appNameOnIcon)) {
                appNameTxt.setVisibility(View.GONE);
            } else {
                appNameTxt.setVisibility(View.VISIBLE);
                appNameTxt.setText(appData.appNameOnIcon);
            }
            // An empty count is sent as "0", which hides the badge.
            setNotiNum(TextUtils.isEmpty(data.appNotiNum) ? "0" : data.appNotiNum);
            newVersionIcon.setVisibility(data.hasNewVersion ? View.VISIBLE : View.GONE);
        }


        /**
         * Parses the count and sizes the badge: "7" shows "7" at dp15 width, "150" shows "99+" at
         * dp18, and zero or negative hides it. A non-numeric string throws, is logged, and leaves
         * the badge as the recycled view had it.
         */
        public void setNotiNum(final String str) {
            try {
                int i = Integer.parseInt(str);
                if (i <= 0) {
                    notiBadge.setVisibility(View.GONE);
                } else {
                    notiBadge.setVisibility(View.VISIBLE);
                    if (i < 100) {
                        notiBadge.getLayoutParams().width =
                                context.getResources().getDimensionPixelSize(R.dimen.dp15);
                        notiBadge.setText(str);
                    } else {
                        notiBadge.getLayoutParams().width =
                                context.getResources().getDimensionPixelSize(R.dimen.dp18);
                        notiBadge.setText("99+");
                    }

                }
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    public class AdHolder extends BaseHolder {

        public ViewFlow adViewFlow;
        public AdFlowAdapter adAdapter;
        public List<AppAdData> ads;
        public AdHolder(View itemView) {
            super(itemView);

            adViewFlow = (ViewFlow) itemView
                    .findViewById(R.id.ad_viewflow);
            // The rotation interval is read for the current enterCode once, when the holder is
            // created, and not re-read on later binds.
            long interval = MyApplication.getInstance().appInfo.getAppAdRotationInterval(MyApplication
                    .getInstance().appInfo.getEnterCode());
            // Interval is in seconds; default to 10 seconds when unset
            long timeSpan = interval <= 0 ? 10 * 1000 : interval * 1000;
            // For example, an interval of 5 gives a 5000 ms time span.
            adViewFlow.setTimeSpan(timeSpan);

            ads = new ArrayList<>();
            // The flow adapter shares the holder's ads list; setAds refills that list instead of
            // replacing it.
            adAdapter = new AdFlowAdapter(itemView.getContext(), ads);
            adViewFlow.setAdapter(adAdapter);
        }

        public void setAds(List<AppAdData> ads) {
            this.ads.clear();
            this.ads.addAll(ads);
            adAdapter.notifyDataSetChanged();
            // Each new set restarts from the first ad; a single ad or none stays still, and two or
            // more rotate.
            adViewFlow.setSelection(0);
            if (ads.size() <= 1) {
                adViewFlow.stopAutoFlow();
            } else {
                adViewFlow.startAutoFlow();
            }
        }
    }

    public View.OnClickListener orgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignored while disabled; otherwise an org click is logged before organisation
            // selection opens.
            if (!enabled) return;
            StatisticsUtil.logEvent(MyApplication.getInstance(), EventIds.APP_CENTER_ORG_CLICK, null,
                    null);
            Intent intent = new Intent(context, ChooseOrganizationActivity.class);
            context.startActivity(intent);
        }
    };

    public View.OnClickListener urlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!enabled) return;

            Intent intent = new Intent(context, WebViewActivity.class);
            // The URL is fetched from presenter at click time, not when the row is bound.
            intent.putExtra("url", presenter.getUrl());
            context.startActivity(intent);
        }
    };

    public View.OnClickListener topAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!enabled) return;

            try {
                // The tag must be a TopAppHolder; any Throwable from the lookup or from opening
                // the app is logged and the click is dropped.
                TopAppHolder holder = (TopAppHolder) v.getTag();
                PersonAppData appData = holder.appData;
                presenter.openApp(appData, member);
            } catch (Throwable e) {
                Log.e(e);
            }
        }
    };

    public View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!enabled) return;

            try {
                final AppHolder holder = (AppHolder) v.getTag();
                final PersonAppData appData = holder.appData;
                if ("plugin://appcenter_all".equals(appData.app_load_url)) {
                    Intent intent = new Intent(context, AppCenterAllActivity.class);
                    intent.putExtra("appCatId", appData.categoryId);
                    intent.putExtra("permissioned", permissioned);
                    context.startActivity(intent);
                    return;
                }

                // Each app's clicks are logged under an event id suffixed with its app_id.
                StatisticsUtil.logEvent(context, EventIds.APP_CENTER_APP_CLICK + ":" + appData.app_id,
                        null, null, 0L);
                // The listener drives this holder's progress wheel for downloads started while
                // opening the app.
                presenter.openApp(appData, member, false, new DownloadListener() {
                    @Override
                    public void onDownloadStart(String fileName, int totalSize) {
                        // Callbacks are matched on the install URL, so progress for other apps'
                        // downloads is ignored.
                        if (TextUtils.equals(appData.app_install_url, fileName)) {
                            holder.downloadTotal = totalSize;
                            holder.downloaded = 0;

                            // Progress is tracked as a percentage, hence the maximum of 100; the
                            // icon-to-wheel swap is posted to the UI thread.
                            holder.progressWheel.setProgress(0);
                            holder.progressWheel.setMaxProgress(100);
                            ((Activity) context).runOnUiThread(() -> {
                                holder.progressWheel.setVisibility(View.VISIBLE);
                                holder.iconContainer.setVisibility(View.GONE);
                            });
                        }
                    }

                    @Override
                    public void onDownloadProgress(String fileName, int downloadSize, int type) {
                        if (TextUtils.equals(appData.app_install_url, fileName)) {


                            // type 2: download failed
                            if(type == 2){
                                // On failure the downloading flag is cleared and the icon
                                // restored, while the progress counters are left as they were.
                                appData.isDownloading.set(false);
                                ((Activity) context).runOnUiThread(() -> {
                                    presenter.toastToMessage(R.string.download_failed);
                                    holder.progressWheel.setVisibility(View.GONE);
                                    holder.iconContainer.setVisibility(View.VISIBLE);
                                });

                                return;
                            }


                            // type 0: size is an increment, type 1: size is the total so far
                            if (type == 0) {
                                holder.downloaded += downloadSize;
                            } else if (type == 1) {
                                holder.downloaded = downloadSize;
                            }
                            // For example, 512 of 2048 gives 25; the float cast keeps every
                            // partial value from truncating to 0.
                            int progress = (int) ((float) holder.downloaded / holder.downloadTotal * 100);
                            holder.progressWheel.setProgress(progress);
                            // When complete, the downloading flag is cleared only if it is still
                            // set, and the entry is dropped from the download manager by install
                            // URL.
                            if (holder.downloaded >= holder.downloadTotal) {
                                appData.isDownloading.compareAndSet(true, false);
                                presenter.getDownloadManager().remove(appData.app_install_url);
                            }


                            ((Activity) context).runOnUiThread(()->{
                                // The UI block checks again, restores the icon, hides the
                                // new-version marker and resets downloaded for the next download.
                                if (holder.downloaded >= holder.downloadTotal) {
                                    holder.progressWheel.setVisibility(View.GONE);
                                    holder.iconContainer.setVisibility(View.VISIBLE);
                                    holder.newVersionIcon.setVisibility(View.GONE);
                                    holder.downloaded = 0;
                                }

                            });
                        }
                    }
                });
            } catch (Throwable e) {
                Log.e(e);
            }
        }
    };

    public View.OnLongClickListener appLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // While the network handler is busy, the long press is consumed and nothing happens.
            if (NetworkStateHandler.isBusy() ) {
                return true;
            }
            try {
                final AppHolder holder = (AppHolder) v.getTag();
                final PersonAppData appData = holder.appData;
                // Add and all tiles are recognised by their display name and cannot be removed.
                if (context.getString(R.string.my_appcenter_add).equals(appData
                        .app_name) || context.getString(R.string.my_appcenter_all).equals
                        (appData.app_name)) {
                    return true;
                }
                // Removal is offered for apps in the CategoryId_commonly_my category, or for any
                // app when editing is off.
                if ("CategoryId_commonly_my".equals(appData.categoryId)||!ConfigConstants.appCenterEditable) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.app_center_remove_app_prompt);
                    builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // Inside the lambda, this is the enclosing long-click listener, which is
                        // what RemoveAppListener receives.
                        presenter.removeApp(appData, new RemoveAppListener(this));

                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    });
                    builder.show();
                }
            } catch (Throwable e) {
                Log.e(e);
            }
            // Returning true on every path consumes the press, so a long press never also fires
            // the click listener.
            return true;
        }
    };
}
