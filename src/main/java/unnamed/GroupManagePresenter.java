/*
 * Backs the group screens of an IM client: group creation, join permission, QR codes, invites,
 * leaving or dissolving, owner roles, and opening group or member chats. Most public methods check
 * their input or the network, often show a progress dialog, and start an AsyncTask or a plain
 * Thread. That worker calls GroupService, a remote service or the group object. It then hides the
 * dialog, shows a toast and reports through a small callback interface. AsyncTask callbacks arrive
 * on the main thread, while callbacks from plain Threads arrive on the worker. Shared state is the
 * groupService field, the groupTypeDao cache set by initDatabase, and the static syncLock that
 * guards the create-group popup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupMember;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.group.SelectGroupTypeActivity;
import com.ralreno.oncon.app.im.ui.IMGroupHostSetActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one GroupService for the tasks that reuse it. QueryGroupTypesTask and
 * QueryGroupTypeDetailTask build their own instance from mContext instead.
 */
public class GroupManagePresenter extends BaseController {

    /**
     * Role strings passed to m1_chatroom_role_set. SetOwnerTask compares against ROLE_MEMBER to
     * choose between the cancel and set messages.
     */
    public static String ROLE_OWNER = "owner";
    public static String ROLE_MEMBER = "member";

    public static int REQUEST_CODE_SELECT_TYPE = 1001;

    /**
     * Assigned only in initDatabase and null until then, so getGroupTypes, syncGroupTypes,
     * loadInRight and loadAndRefreshGroup depend on initDatabase having run first.
     */
    public GroupTypeDao groupTypeDao;   //群类型

    public static int REQUEST_CODE_CREATE = 1001;

    //是否需要弹出创建群提示
    private boolean isNeedRefreshGroup(){
        // True only when the popup has not been shown yet, the stored startup time parses to a
        // non-zero instant, and at least 300000 ms (5 min) have passed since then. For example, a
        // startup time four minutes ago gives false, and six minutes ago gives true. The startup
        // time is parsed twice, once per check.
        return !MyApplication.getInstance().imSettings.hasShowCreateGroupPw()&&DateUtil.parseDate(MyApplication.getInstance().imSettings.getAppStartupTime(),"-",":").getTime()!=0&&System.currentTimeMillis()-DateUtil.parseDate(MyApplication.getInstance().imSettings.getAppStartupTime(),"-",":").getTime()>=5*60*1000;
    }
    public static String CREATE_GROUP_TYPE_KEY = "createGroup_type";

    public GroupService groupService;

    public static boolean isNewCreateFlow = true;

    /**
     * The groupService built here is shared by SetInRightTask, RefreshGroupThread, QrQueryThread
     * and syncGroupTypes.
     */
    public GroupManagePresenter(Context context){
        super(context);
        groupService = new GroupService(context);
    }

    @Override
    public void initDatabase(){
        // The DAO is opened against the database name of the current UserSession.
        groupTypeDao = new GroupTypeDao(UserSession.getInstance().getDatabaseName());
    }

    /**
     * companyCode becomes params[0] of the task. No progress dialog is shown here, but
     * onPostExecute still calls hideProgressDialog.
     */
    public void queryGroupTypes(String companyCode,GroupTypesCallback groupTypesCallback){
        (new QueryGroupTypesTask(groupTypesCallback)).execute(companyCode);
    }

    public class QueryGroupTypesTask extends AsyncTask<String, Integer, ApiResult> {
        public GroupTypesCallback groupTypesCallback;
        public QueryGroupTypesTask(GroupTypesCallback groupTypesCallback) {
            this.groupTypesCallback = groupTypesCallback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            // A thrown exception is logged and replaced by an empty ApiResult, so onPostExecute
            // gets an object rather than null from that path.
            try {
                GroupService groupService = new GroupService(mContext);
                result = groupService.queryGroupTypes(params[0]);
            } catch (Exception e) {
                Log.error(e);
                result = new ApiResult();
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            String message = mContext.getString(R.string.group_create_query_group_type);
            // The failure toast comes first, and the callback below still runs with isSuccess
            // false.
            if (!result.isSuccess()) {
                toastFail(message, result.getMessage());
            }

            if (groupTypesCallback!=null){
                // The payload is cast to a raw ArrayList, so the service must return an ArrayList.
                // A missing payload reaches the callback as null.
                groupTypesCallback.onGroupTypes(result.getData()==null?null:(ArrayList)result.getData(),result.isSuccess());
            }
        }
    }


    public interface GroupTypesCallback{
        void onGroupTypes(ArrayList<GroupType> groupMemberList,boolean isSuccess);
    }


    /**
     * Reads only the local table and makes no network call.
     */
    public List<GroupType> getGroupTypes(){
        List<GroupType> groupTypes = groupTypeDao.getGroupTypes();
        return groupTypes;
    }


    /*从服务器同步群类型到本地*/
    public void syncGroupTypes(){
        // Runs synchronously on the caller's thread, network call included.
        ApiResult result = groupService.loadGroupTypes();
        if (result != null && !TextUtils.isEmpty(result.getCode()) && result.isSuccess() && result.getData() != null) {
            List<GroupType> groupTypes = (List<GroupType>) result.getData();
            // List.equals compares element by element in order, so the same types in a new order
            // also count as a change and rewrite the table.
            if (!groupTypes.equals(groupTypeDao.getGroupTypes())) {
                // Deletes everything before inserting, so the table always mirrors the last server
                // list in full.
                groupTypeDao.deleteAll();
                groupTypeDao.insertAll(groupTypes);
                // Checks hasInstance first, so the refresh runs only if ImData already exists and
                // does not create it.
                if (ImData.hasInstance()) {
                    ImData.getInstance().refreshPublicAccounts(groupTypes);
                }
            }
        }
    }


    public void setInRight(GroupEntity group,int inRight,InRightCallback inRightCallback){
        // Asking for the value already held does nothing at all: no dialog, no task, and no
        // callback.
        if (group.inRight==inRight){
            return;
        }
        showProgressDialog(R.string.wait, true);
        new SetInRightTask(group,inRight,inRightCallback).execute();
    }


    /*设置群入群权限*/
    public class SetInRightTask extends AsyncTask<String, Integer, ApiResult> {
        public int inRight;
        public GroupEntity group;
        public InRightCallback inRightCallback;
        public SetInRightTask(GroupEntity group,int inRight,InRightCallback inRightCallback){
            this.group = group;
            this.inRight = inRight;
            this.inRightCallback = inRightCallback;
        }
        @Override
        public ApiResult doInBackground(String... params) {
            // Uses the shared groupService field on the background thread.
            return groupService.updateInRight(group.groupid, inRight);
        }
        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result.isSuccess()) {
                // The in-memory value changes only after the server accepts the update.
                group.inRight=inRight;//set was ok
                // inRight 2 shows the opened message, and any other value shows the closed one.
                toastToMessage(inRight == 2 ? R.string.group_inright_opened :
                        R.string.group_inright_closeed);
            } else {
                String errorMessage = mContext.getString(R.string.group_update_inright_fail);
                if (!TextUtils.isEmpty(result.getMessage())) {
                    errorMessage += ":" + result.getMessage();
                }
                toastToMessage(errorMessage);
            }

            // Runs on success and on failure. On failure it reports the unchanged old inRight, so
            // for example a failed switch from 1 to 2 reports 1.
            if (inRightCallback!=null){
                inRightCallback.onInRightSaved(group.groupid,group.inRight);
            }

        }

    }

    public interface InRightCallback{

        void onInRightSaved(String groupId,int inRight);

        void onInRightChanged(String groupId,int inRight);
    }



    /*读取群入群权限数据库*/
    public void loadInRight(GroupEntity group){
        // Overwrites the in-memory value with the stored one and does no network work.
        group.inRight = groupTypeDao.getInRight(group.groupid);
    }


    /*显示创建群popup*/
    public static final Object syncLock = new Object();
    public void showCreateGroupPopup(){
        // The first check skips locking once the popup flag is set, and the check inside the lock
        // stops two threads that both passed it from both acting.
        if (isNeedRefreshGroup()) {

            synchronized (syncLock) {
                if (isNeedRefreshGroup()) {
                    // A null group map returns without setting the flag, so a later call checks
                    // again.
                    if(ImData.getInstance().groupMap==null){
                        return;
                    }
                    // A user who already has any group is marked as shown without ever seeing the
                    // popup.
                    if(ImData.getInstance().groupMap.size() > 0) {
                        MyApplication.getInstance().imSettings.setHasShowCreateGroupPw(true);
                    }else{
                        final Activity mAct = MyApplication.getInstance().activityHolder.getCurrentActivity();
                        // With no current activity the flag stays unset, and the next call tries
                        // again.
                        if(mAct != null) {
                            MyApplication.getInstance().imSettings.setHasShowCreateGroupPw(true);
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        final CreateGroupPopup mCreataGroupPopup = new CreateGroupPopup(mAct);
                                        mCreataGroupPopup.setImage(R.drawable.app_team_creategroup_popwindow_image);
                                        mCreataGroupPopup.setTitle(R.string.app_team_creategroup_popwindow_title);
                                        mCreataGroupPopup.setContent(R.string.app_team_creategroup_popwindow_content);
                                        // The left button has a null listener and only closes the
                                        // popup.
                                        mCreataGroupPopup.setLeftButton(R.string.app_team_later, null);
                                        mCreataGroupPopup.setRightButton(R.string.app_team_creategroup, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The target screen depends on
                                                // ConfigConstants.NEW_GROUP_FLOW, through
                                                // buildSelectGroupTypeIntent.
                                                mAct.startActivity(buildSelectGroupTypeIntent(mAct));
                                            }
                                        });
                                        mCreataGroupPopup.show();
                                        // The flag is set before posting. If building or showing
                                        // throws, it is unset again and the popup may be offered
                                        // again.
                                    }catch(Throwable t){
                                        MyApplication.getInstance().imSettings.setHasShowCreateGroupPw(false);
                                        Log.error(t);
                                    }
                                }
                            });
                        }
                    }
                }
            }


        }
    }


    /*读取group信息*/
    public void loadAndRefreshGroup(GroupEntity group,InRightCallback inRightCallback){

        // The stored value is read first so the screen can show something before the server
        // answers.
        group.inRight = groupTypeDao.getInRight(group.groupid);

        if (inRightCallback!=null){
            // The first callback runs synchronously on the caller's thread with the cached value.
            // A second one follows from RefreshGroupThread.
            inRightCallback.onInRightChanged(group.groupid,group.inRight);
        }

        // The callback may therefore fire twice: once above, then once from the worker thread.
        new RefreshGroupThread(group,inRightCallback).start();
    }

    /*刷新group最新信息*/
    public class RefreshGroupThread extends Thread {
        public GroupEntity group;
        public InRightCallback inRightCallback;
        public RefreshGroupThread(GroupEntity group,InRightCallback inRightCallback){
            this.group = group;
            this.inRightCallback = inRightCallback;
        }
        public void run() {
            // If the owning Activity is finishing, both the query and the callback are skipped.
            if(mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
                return;
            }
            ApiResult ar = groupService.queryInRight(group.groupid);
            // The value is replaced only on a successful answer whose data is an Integer. Any
            // other answer keeps the current inRight.
            if (ar.isSuccess()){
                if (ar.getData() instanceof Integer){
                    group.inRight=(Integer)ar.getData();
                }
            }

            // Invoked on this worker thread, not the main thread, and also after a failed query. A
            // listener that touches views must post to the UI thread itself.
            if (inRightCallback!=null){
                inRightCallback.onInRightChanged(group.groupid,group.inRight);
            }
        }
    }


    /**
     * Unlike loadAndRefreshGroup, this skips the local read, so only the server-driven callback
     * fires.
     */
    public void refreshGroupInfo(GroupEntity group,InRightCallback inRightCallback){
        new RefreshGroupThread(group,inRightCallback).start();
    }



    /*QR操作*****************************/


    /*查询二维码*/
    public void queryQrCode(String groupId,QrCallback qrCallback){
        (new QrQueryThread(groupId,qrCallback)).start();
    }

    public class QrQueryThread extends Thread {

        public String groupId;
        public QrCallback qrCallback;

        public QrQueryThread(String groupId,QrCallback qrCallback){
            this.groupId = groupId;
            this.qrCallback = qrCallback;
        }

        /**
         * Exceptions are only logged, so in that case neither a toast nor a callback happens.
         */
        public void run() {
            try {
                ApiResult rv = groupService.queryQrCode(groupId);
                if (!rv.isSuccess()) {
                    // toastToMessageInUIThread is used because this runs on a plain Thread.
                    toastToMessageInUIThread(mContext.getString(R.string.group_qrcode_qry) + mContext.getString(R.string.fail));
                }else{
                    if(qrCallback!= null){
                        // The callback runs on this worker thread, and the data is cast to String.
                        qrCallback.onQrResult(groupId,(String)rv.getData());
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    public interface QrCallback{
        void onQrResult(String groupId,String qrcode);
    }

    /*保存二维码图片*/
    public void uploadQrCode(View filePath,String fromId, QrUploadCallback qrUploadCallback){
        // The View passed as filePath is rendered into the saved image. fromId becomes params[0]
        // and names the file.
        showProgressDialog(R.string.wait, true);
        (new UploadQrTask(filePath,qrUploadCallback)).execute(fromId);
    }

    public class UploadQrTask extends AsyncTask<String, Integer, ApiResult> {

        public QrUploadCallback qrUploadCallback;
        public View v;
        public String userId;
        public String imagePath;
        public Bitmap bitmap;

        public UploadQrTask(View v,QrUploadCallback qrUploadCallback){
            this.v = v;
            this.qrUploadCallback = qrUploadCallback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult ar = new ApiResult();
            try {
                userId = params[0];
                // The file is named after the user id and the current millis, for example id "u1"
                // at millis 12345 gives imageDir + "u1_12345.jpg", so repeated saves do not
                // overwrite each other.
                imagePath = StoragePaths.getImageDir()+userId+"_"+System.currentTimeMillis()+".jpg";
                bitmap = BitmapUtil.fromView(v);
                // A failed save clears imagePath, so the callback receives null.
                if (!BitmapUtil.save(imagePath, bitmap)) {
                    imagePath = null;
                }
                // The bitmap is recycled as soon as it has been written, and nothing keeps a
                // reference to its pixels.
                if (bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            } catch (Exception e) {
                Log.error(e);
                imagePath = null;
            }
            // Always returns a fresh ApiResult. The callback gets imagePath, which is null if
            // rendering or saving failed.
            return ar;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (qrUploadCallback!=null){
                // Runs on the main thread with the saved path or null.
                qrUploadCallback.onQrUploaded(imagePath);
            }
        }
    }

    public interface QrUploadCallback{
        void onQrUploaded(String qrPath);
    }



    /**
     * Builds but does not show the toast. The caller calls show().
     */
    public static  Toast createQrToast(Context context, int resId){
        Toast toast=new Toast(context);
        LayoutInflater inflate=(LayoutInflater)context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.app_im_group_qrcode_toast, null);
        TextView tv = (TextView)v.findViewById(R.id.text);
        tv.setText(resId);
        toast.setDuration(toast.LENGTH_SHORT);
        // Gravity.FILL stretches the custom view over the whole toast area.
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(v);
        return toast;
    }



    public void queryGroupInfoAsync(final IMGroupHostSetActivity.QueryHandler handler,final int groupInfoQueryId,final String groupId,final String memberId){
        // The remote query runs on a new plain thread. The result reaches the handler as a Message
        // whose what is the caller's id and whose obj is the ApiResult.
        new Thread(new Runnable() {
            @Override
            public void run(){
                GroupRemoteService groupRemoteService = new GroupRemoteService(MyApplication.getInstance());
                ApiResult apiResult = groupRemoteService.queryMemberInfo(groupId,memberId);
                // A null result sends no message, so the handler never hears about that query.
                if(apiResult!=null){
                    Message msg = Message.obtain();
                    msg.what = groupInfoQueryId;
                    msg.obj=apiResult;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    public void  queryGroupAsync(final IMGroupHostSetActivity.QueryHandler handler,final int groupQueryId,final String groupId){
        // Same pattern as queryGroupInfoAsync, but for the whole group: what is groupQueryId, and
        // a null result is dropped silently.
        new Thread(new Runnable() {
            @Override
            public void run(){
                GroupRemoteService groupRemoteService = new GroupRemoteService(MyApplication.getInstance());
                ApiResult apiResult = groupRemoteService.queryGroupInfo(groupId);
                if(apiResult!=null){
                    Message msg = Message.obtain();
                    msg.what = groupQueryId;
                    msg.obj=apiResult;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


   public void inviteMembers(SIXmppGroupInfo groupInfo,HashMap<String, Object> memberMap,InviteCallback inviteCallback){

       // The statistics event is recorded before the network check, so invite attempts made
       // offline are counted too.
       StatisticsUtil.onEvent(mContext.getApplicationContext(), EventIds.INVITE_GROUP_MEMBERS, null, null);

       if (!NetworkUtils2.isNetworkAvailable(mContext)) {
           toastToMessage(R.string.im_warning_network_check2);
           return;
       }
       ArrayList<String> numbers = new ArrayList<String>();
       // numbers is built from the map keys.
       numbers.addAll(memberMap.keySet());

       ArrayList<String> enterCodes = new ArrayList<String>();
       // keySet and values of an unmodified HashMap iterate in the same order, so
       // enterCodes.get(i) pairs with numbers.get(i). A value that is not MemberData adds "".
       for(Object object : memberMap.values()) {
           String enterCode = object instanceof MemberData ? ((MemberData)object).enter_code : "";
           enterCodes.add(enterCode);
       }
       showProgressDialog(R.string.wait, true);
       (new InviteMembersTask(groupInfo,numbers, enterCodes,inviteCallback)).execute();
   }

    public class InviteMembersTask extends AsyncTask<String, Integer, ApiResult> {
        public SIXmppGroupInfo groupInfo;
        public ArrayList<String> numbers;
        public ArrayList<String> enterCodes;
        public InviteCallback inviteCallback;
        public InviteMembersTask(SIXmppGroupInfo groupInfo,ArrayList<String> numbers,ArrayList<String> enterCodes,InviteCallback inviteCallback){
            this.groupInfo = groupInfo;
            this.numbers = numbers;
            this.enterCodes = enterCodes;
            this.inviteCallback = inviteCallback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                // An exception is logged and replaced by an empty ApiResult, as in
                // QueryGroupTypesTask.
                result = groupInfo.inviteMembers(numbers, enterCodes);
            } catch (Exception e) {
                Log.error(e);
                result = new ApiResult();
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (!result.isSuccess()) {
                // 添加失败提示
                toastFail(mContext.getString(R.string.add_contact), result.getMessage());
            }

            // Called after the failure toast, whatever the outcome.
            if (inviteCallback!=null){
                inviteCallback.onInvited(result.isSuccess());
            }

        }
    }


    public interface InviteCallback{
        void onInvited(boolean isSuccess);
    }




    /*群组选择类型*********************/
    public static String GROUP_TYPE_DETAIL_KEY = "groupTypeDetail_select";


    public void queryGroupTypeDetail(GroupType groupType,DetailCallback detailCallback){
        // The dialog shown here is hidden in onPostExecute.
        showProgressDialog(R.string.wait, true);
        new QueryGroupTypeDetailTask(groupType,detailCallback).execute();
    }

    public class QueryGroupTypeDetailTask extends AsyncTask<String, Integer, ApiResult> {

        public GroupType groupType;
        public DetailCallback detailCallback;

        public QueryGroupTypeDetailTask(GroupType groupType,DetailCallback detailCallback){
            this.groupType = groupType;
            this.detailCallback = detailCallback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                // Builds its own GroupService rather than using the shared field.
                GroupService groupService = new GroupService(mContext);
                result = groupService.queryGroupTypeDetail(groupType);
            } catch (Exception e) {
                Log.error(e);
                result = new ApiResult();
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {

        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            String message = mContext.getString(R.string.group_create_query_group_type_detail);
            if (!result.isSuccess()) {
                toastFail(message, result.getMessage());
            }

            if (detailCallback != null) {
                // Only the success flag is passed on.
                detailCallback.onDetailResult(result.isSuccess());
            }
        }
    }


    public interface  DetailCallback{
        void onDetailResult(boolean result);
    }

    public static Intent buildSelectGroupTypeIntent(Context context){
        // NEW_GROUP_FLOW chooses between the group-type picker and the imported
        // CreateGroupActivity.
        return new Intent(context, ConfigConstants.NEW_GROUP_FLOW?SelectGroupTypeActivity.class:CreateGroupActivity.class);
    }






    /*创建群组**********************/

    public void createGroupWithMembers(SIXmppGroupInfo groupInfo,HashMap<String, Object> memberMap,GroupType groupType,CheckCallback checkCallback){
        // Despite the name, this only runs the member check. Creation itself happens in
        // createGroup.
        showProgressDialog(R.string.wait, true);
        (new CheckMembersTask(groupInfo,memberMap,groupType,checkCallback)).execute();
    }

    public class CheckMembersTask extends AsyncTask<String, Integer, ApiResult> {
        public SIXmppGroupInfo groupInfo;
        public HashMap<String, Object> memberMap;
        public GroupType groupType;
        public CheckCallback checkCallback;
        public CheckMembersTask(SIXmppGroupInfo groupInfo, HashMap<String, Object> memberMap, GroupType groupType, CheckCallback checkCallback){
            this.groupInfo = groupInfo;
            this.memberMap = memberMap;
            this.groupType = groupType;
            this.checkCallback = checkCallback;
        }
        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = new ApiResult();
            // Starts at status "0" with no message. A null or empty map, or any enterType other
            // than "2", returns this unchanged.
            result.setStatus("0");
            if (memberMap != null && memberMap.size() != 0) {
                if ("2".equalsIgnoreCase(groupType.enterType)) {
                    ContactManager contactManager = ImData.getInstance().getUserManager();
                    StringBuffer stringBuffer = new StringBuffer();
                    ArrayList<String> keys = new ArrayList<String>();
                    keys.addAll(memberMap.keySet());
                    int size = 0;
                    // Keys follow HashMap order, not selection order. Once four outside names are
                    // collected, the next key of any kind appends the etc string and ends the
                    // loop. For example, keys A–E, none belonging, give "A,B,C,D" plus etc.
                    for(String id : keys) {
                        if (size >= 4) {
                            stringBuffer.append(mContext.getString(R.string.etc));
                            break;
                        } else {
                            boolean isBelong = false;
                            List<MemberData> memberDataList = contactManager.enterMembers.get(id);
                            if(memberDataList != null) {
                                for(MemberData data : memberDataList) {
                                    // A member belongs if any of its enterMembers entries has the
                                    // group's enterCode, ignoring case. groupInfo.enterCode must
                                    // be non-null here.
                                    if(groupInfo.enterCode.equalsIgnoreCase(data.enter_code)) {
                                        isBelong = true;
                                        break;
                                    }
                                }
                            }
                            if(!isBelong) { //不在当前企业员工
                                // A comma goes before every name except the first.
                                if(size > 0) {
                                    stringBuffer.append(",");
                                }
                                stringBuffer.append(contactManager.getName(id));
                                size++;
                            }
                        }
                    }
                    // Any outside member turns the result into status "1", with the names and a
                    // suffix as the message.
                    if(stringBuffer.length() > 0) {
                        stringBuffer.append(mContext.getString(R.string.group_create_not_enter_menber));
                        result.setStatus("1");
                        result.setMessage(stringBuffer.toString());
                    }
                }
            }
            return result;
        }
        @Override
        public void onProgressUpdate(Integer... progress) {
        }
        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (checkCallback!=null){
                // Runs on the main thread with the success flag and the built message, which is
                // null when no outsiders were found.
                checkCallback.onCheckResult(result.isSuccess(),result.getMessage());
            }
        }
    }


    public interface  CheckCallback{
        void onCheckResult(boolean isSuccess,String message);
    }


    public void  createGroup(SIXmppGroupInfo groupInfo,GroupType groupType,CreateCallback createCallback){
        // Checks run in order: name, then type, then company. The first failure shows its toast
        // and returns without starting a task.
        if (TextUtils.isEmpty(groupInfo.name)) {
            toastToMessage(R.string.please_enter_groupname);
            return;
        }
        if (groupType == null || TextUtils.isEmpty(groupType.typeId)) {
            toastToMessage(R.string.please_choise_group_type);
            return;
        }
        // 企业类型的群需要先选择企业
        if (("2".equalsIgnoreCase(groupType.enterType) || "3".equalsIgnoreCase(groupType.enterType))
                && TextUtils.isEmpty(groupInfo.enterCode)) {
            // Both enterType "2" and "3" require a chosen company code.
            toastToMessage(R.string.group_create_please_select_company);
            return;
        }
        showProgressDialog(R.string.wait, true);
        (new CreateGroupTask(groupInfo,groupType,createCallback)).execute();
    }

    public class CreateGroupTask extends AsyncTask<String, Integer, ApiResult> {
        public SIXmppGroupInfo groupInfo;
        public GroupType groupType;
        public CreateCallback createCallback;
        public CreateGroupTask(SIXmppGroupInfo groupInfo,GroupType groupType,CreateCallback createCallback){
            this.groupInfo = groupInfo;
            this.groupType = groupType;
            this.createCallback = createCallback;
        }
        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = new ApiResult();
            try {
                // If group_add throws, the fresh ApiResult built above is returned.
                result = groupInfo.group_add();
            } catch (Exception e) {
                Log.error(e);
            }
            return result;
        }
        @Override
        public void onProgressUpdate(Integer... progress) {
        }
        @Override
        public void onPostExecute(ApiResult result) {

            // The creation event is counted on every completion, failed or not.
            StatisticsUtil.onEvent(mContext.getApplicationContext(), EventIds.CREATE_GROUP, null, null);

            hideProgressDialog();

            boolean isSuccess = result.isSuccess();
            if(!isSuccess) {

                // The server's message is preferred, with the generic failure text used only when
                // it is empty.
                toastToMessage(TextUtils.isEmpty(result.getMessage()) ?
                        mContext.getString(R.string.create_group_fail) : result.getMessage());
            }

            if (createCallback!=null){
                createCallback.onGroupCreated(groupInfo,isSuccess);
            }

        }
    }

    public interface CreateCallback{
        void onGroupCreated(SIXmppGroupInfo groupInfo,boolean isSuccess);
    }


    public static Intent buildCreateGroupIntent(Context context){
        // The two branches name different classes: the fully qualified CreateGroupActivity in the
        // group package and the imported one.
        return new Intent(context, ConfigConstants.NEW_GROUP_FLOW?com.ralreno.oncon.app.im.group.CreateGroupActivity.class:CreateGroupActivity.class);
    }





    public void exitGroup(GroupEntity group){
        // Offline, nothing happens except the network toast.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            toastToMessage(R.string.im_warning_network_check2);
            return;
        }

        // Owners must confirm in a dialog first. Other members leave at once.
        if(group.owners.contains(UserSession.getInstance().getNumber())) {
            CustomDialog customDialog = new CustomDialog(mContext);
            customDialog.setMessage(R.string.group_admin_exit_question);
            customDialog.setLeftButton(R.string.group_admin_exit_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            customDialog.setRightButton(R.string.group_admin_exit_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The progress dialog is shown before the confirm dialog closes and the task
                    // starts.
                    showProgressDialog(R.string.wait, true);
                    dialog.dismiss();
                    (new LeaveGroupTask(group)).execute();
                }
            });
            customDialog.show();
        } else {
            showProgressDialog(R.string.wait, true);
            (new LeaveGroupTask(group)).execute();
        }
    }


    public class LeaveGroupTask extends AsyncTask<String, Integer, ApiResult> {

        public GroupEntity group;

        public LeaveGroupTask(GroupEntity group) {
            this.group = group;
        }
        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                // A thrown exception leaves result null, and onPostExecute treats that as failure.
                result = group.leave();
                if (result.isSuccess()) {
                    // the leaver gets no quit notice: its app drops the group as when one names it (GroupMNGMsgDealer)
                    GroupManager.getInstance().destroyGroup2(group.groupid);
                }
            } catch (Exception e) {
                Log.error(e);
            }
            return result;
        }
        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            // A null result from an exception falls through to the generic exit-failure toast.
            if (result != null && result.isSuccess()) {
                toastToMessage(R.string.im_exit_success);
                // the screens opened on the group close: its chat, and the settings screen leaving it
                Activity chat = MyApplication.getInstance().activityStack.getActivity(IMGroupMessageListActivity.class);
                // The open group chat is finished only if it is showing this group.
                if (chat != null && group.groupid.equals(((IMGroupMessageListActivity) chat).chatId)) {
                    chat.finish();
                }
                // If the presenter lives on an Activity, that screen is closed as well.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            } else {
                if(result == null || TextUtils.isEmpty(result.getMessage())) {
                    toastToMessage(R.string.im_exit_fail);
                } else {
                    toastToMessage(result.getMessage());
                }
            }
        }
    }


    /*群主一键解散群*/
    public class DestroyGroupTask extends AsyncTask<String, Integer, ApiResult> {

        public GroupEntity group;

        public DestroyGroupTask(GroupEntity group) {
            this.group = group;
        }
        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                // Only an owner sends the request. For anyone else the result stays null and the
                // failure toast appears.
                if (group.owners.contains(UserSession.getInstance().getNumber())) {
                    result = group.one_key_destroy(group.groupid, UserSession.getInstance().getNumber());
                }
            } catch (Exception e) {
                Log.error(e);
            }
            return result;
        }
        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result != null && result.isSuccess()) {
                toastToMessage(R.string.im_exit_success);
            } else {
                if(result == null || TextUtils.isEmpty(result.getMessage())) {
                    toastToMessage(R.string.im_exit_fail);
                } else {
                    toastToMessage(result.getMessage());
                }
            }
        }
    }



    public void openMspace(String groupId) {
        // getGroupInfo must return a group here, or reading mspace_url fails.
        String mspace_url = ImData.getInstance().getGroupInfo(groupId).mspace_url;
        // A URL equal to PLAIN_MSPACE_URL opens as is, with no signature appended.
        if (ConfigConstants.PLAIN_MSPACE_URL.equals(mspace_url)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", mContext.getString(R.string.cicle_space));
            intent.putExtra("url", mspace_url);
            mContext.startActivity(intent);
        } else {
            if(!TextUtils.isEmpty(mspace_url)) {
                String device_id = StringUtil2.normalize(DeviceInfo.getDeviceId());

                String number = UserSession.getInstance().getNumber();
                String password = UserSession.getInstance().getPassword();
                String md5 = null;
                // A password that already starts with "{md5}" (any case) is signed as is.
                // Otherwise it is hashed and prefixed with "{MD5}" first, so both forms sign the
                // same kind of value.
                if(password.toLowerCase().startsWith("{md5}")) {
                    md5 = Md5Util.encode(SignUtil.sign(device_id, number, password, ConfigConstants.MSPACE_SIGN_KEY));
                } else {
                    md5 = Md5Util.encode(SignUtil.sign(device_id, number, "{MD5}"+SignUtil.md5(password), ConfigConstants.MSPACE_SIGN_KEY));
                }

                Uri uri = Uri.parse(mspace_url);
                String scheme  = uri.getScheme();
                if(scheme == null) {
                    mspace_url = "http://" + mspace_url;
                }
                // The digest is appended with no separator, so the stored URL must end where the
                // digest belongs.
                mspace_url = mspace_url + md5;
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title",mContext.getString(R.string.cicle_space));
                intent.putExtra("url", mspace_url);
                mContext.startActivity(intent);
            } else {
                // An empty or null URL opens nothing and only shows the failure toast.
                toastToMessage(R.string.cicle_space_open_fail);
            }
        }
    }



    public void openGroupChat(Context context, String clickmemberContactId, String groupId) {
        final String targetId = clickmemberContactId;
        SIXmppGroupInfo groupInfo = ImData.getInstance().getGroupInfo(groupId);
        // Only rooms of type "15" look up the member's enterCode. All other chats launch with the
        // contact id alone.
        if(groupInfo != null && TextUtils.equals("15", groupInfo.roomtype)) {
            SIXmppGroupMember member = groupInfo.getMembers(targetId);
            if(member == null) {
                // A member not in the cached list is fetched from the server before launching.
                showProgressDialog(context, R.string.wait, true);
                new MemberQueryTask(context, groupInfo, targetId).execute();
            } else {
                ChatLauncher.launchWithEnterCode(context, targetId, member.enterCode);
            }
        }else{
            ChatLauncher.launch(context, targetId);
        }
    }

    public class MemberQueryTask extends AsyncTask<String, Integer, String> {
        public Context context;
        public SIXmppGroupInfo groupInfo;
        public String memberId;
        public MemberQueryTask(Context context, SIXmppGroupInfo groupInfo, String memberId) {
            this.context = context;
            this.groupInfo = groupInfo;
            this.memberId = memberId;
        }
        @Override
        public String doInBackground(String... params) {
            try {
                // The query's return value is discarded, and onPostExecute reads the members again
                // from groupInfo.
                ImManager.getInstance().getConnection()
                        .chatroom_members_query(groupInfo.groupid);
            } catch (Exception e) {
                Log.error(e);
            }
            return "";
        }
        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            SIXmppGroupMember member = groupInfo.getMembers(memberId);
            // If the member is still unknown after the query, the chat launches without an
            // enterCode.
            if(member == null) {
                ChatLauncher.launch(context, memberId);
            } else {
                ChatLauncher.launchWithEnterCode(context, memberId, member.enterCode);
            }
        }
    }


    /*设置owner*/
    public void setGroupOwner(GroupEntity group,String memberId,OwnerCallback ownerCallback) {
        // Only a current owner may change roles. Anyone else gets a toast.
        if(group.owners.contains(UserSession.getInstance().getNumber())) {
            if (memberId.equals(UserSession.getInstance().getNumber())) { //取消自己
                CustomDialog customDialog = new CustomDialog(mContext);
                customDialog.setTitleVisibility(View.GONE);
                // The owner count decides the dialog. With one owner, removing oneself is refused,
                // and the dialog shows only an acknowledge button.
                int number = group.owners.size();
                customDialog.setMessage(number == 1 ?
                        R.string.group_unique_admin_cant_cancel:R.string.group_cancel_own_admin_question);
                customDialog.setLeftButton(number == 1 ?
                        R.string.i_know:R.string.group_cancel_own_admin_cancel,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                if (number== 1) {
                    // With the right button hidden, no SetOwnerTask can start from this dialog.
                    customDialog.setRightButtonVisibility(View.GONE);
                } else {
                    customDialog.setRightButton(R.string.group_cancel_own_admin_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showProgressDialog(R.string.wait, true);
                            dialog.dismiss();
                            (new SetOwnerTask(group,memberId,ROLE_MEMBER,ownerCallback)).execute();
                        }
                    });
                }
                customDialog.show();
            }else {
                // Setting another member toggles their role: an owner becomes a member, and anyone
                // else becomes an owner.
                showProgressDialog(R.string.wait, true);
                (new SetOwnerTask(group,memberId,
                        group.owners.contains(memberId) ? ROLE_MEMBER : ROLE_OWNER
                        ,ownerCallback)).execute();
            }
        } else {
            toastToMessage(R.string.im_no_set_owner_right);
        }
    }

    public class SetOwnerTask extends AsyncTask<String, Integer, String> {

        public GroupEntity group;
        public String memberId;
        public String role;
        public OwnerCallback ownerCallback;

        public SetOwnerTask(GroupEntity group,String memberId,String type,OwnerCallback ownerCallback){
            this.group = group;
            this.memberId = memberId;
            this.role = type;
            this.ownerCallback = ownerCallback;
        }

        @Override
        public String doInBackground(String... params) {
            String result = "";
            try {
                // The role-set return value is turned into a String. If it throws, result stays
                // "".
                result = group.m1_chatroom_role_set(
                        memberId,role)
                        +"";
            } catch (Exception e) {
                Log.error(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            int messageResId = 0;
            // Only "0" counts as success, so "" from an exception shows the failure message.
            if ("0".equals(result)) {
                messageResId = ROLE_MEMBER.equals(role) ?
                        R.string.im_cancel_owner_success : R.string.im_set_owner_success;
            } else {
                messageResId = ROLE_MEMBER.equals(role) ?
                        R.string.im_cancel_owner_fail : R.string.im_set_owner_fail;
            }
            toastToMessage(messageResId);

            if (ownerCallback!=null){
                // The callback gets the requested role and whether it took effect.
                ownerCallback.onOwnerSet(memberId,role,"0".equals(result));
            }
        }
    }

    public interface OwnerCallback{
        void onOwnerSet(String memberId,String role,boolean isSuccess);
    }


    @Override
    public void onDestroy() {

    }
}
