/*
 * Analytics event names collected in one place so that every caller reports the same string. Each
 * value is the constant's name in lower case, so all values are distinct and a new constant should
 * follow the same rule. Constants are kept in ASCII order of their names, which is why SETTING_*
 * comes before SET_PASSWORD_* and WORKNO_LOGIN before WORK_NUMBER_LOGIN_CLICK.
 */
package unnamed;

/**
 * 统计事件编号 (上报时作为事件名).
 */
public class EventIds {
    /**
     * App-center events: entering, showing and viewing the center, plus clicks on an app or an
     * organization.
     */
    public static final String APP_CENTER_APP_CLICK = "app_center_app_click";
    public static final String APP_CENTER_ENTER = "app_center_enter";
    public static final String APP_CENTER_EVENT = "app_center_event";
    public static final String APP_CENTER_ORG_CLICK = "app_center_org_click";
    public static final String APP_CENTER_PAGE = "app_center_page";
    public static final String APP_CENTER_SHOW = "app_center_show";
    public static final String APP_CENTER_VIEW = "app_center_view";
    public static final String COUNTRY_CODE_SELECTED = "country_code_selected";
    public static final String CREATE_GROUP = "create_group";
    public static final String EVENT_LOGIN = "event_login";
    public static final String EVENT_OPEN_FEEDBACK = "event_open_feedback";
    public static final String FIND_PASSWORD_CLICK = "find_password_click";
    public static final String IM_LIST_SHOW = "im_list_show";
    public static final String IM_LIST_VISIT = "im_list_visit";
    public static final String INVITE_GROUP_MEMBERS = "invite_group_members";
    public static final String LOGIN_CLICK = "login_click";
    /**
     * The login, set-password and verify-code screens each report a PAGE, PAUSE and RESUME event,
     * so their visits can be followed through their lifecycle.
     */
    public static final String LOGIN_PAGE = "login_page";
    public static final String LOGIN_PAUSE = "login_pause";
    public static final String LOGIN_RESUME = "login_resume";
    public static final String MORE_PERSON_INFO = "more_person_info";
    public static final String MY_COLLECTIONS = "my_collections";
    /**
     * A different event from SETTING_DISTURB; the two values do not merge in reports.
     */
    public static final String NO_DISTURB_SETTING = "no_disturb_setting";
    public static final String ORG_GO_HOME = "org_go_home";
    public static final String REGISTER_CLICK = "register_click";
    public static final String REGISTER_SUCCESS = "register_success";
    /**
     * SETTING_* events mark entries chosen on the settings screens.
     */
    public static final String SETTING_ABOUT = "setting_about";
    public static final String SETTING_ACCOUNT_SAFE = "setting_account_safe";
    public static final String SETTING_AUTO_UPDATE = "setting_auto_update";
    public static final String SETTING_CHANGE_ACCOUNT = "setting_change_account";
    public static final String SETTING_CLOSE_APP = "setting_close_app";
    public static final String SETTING_CLOUD = "setting_cloud";
    public static final String SETTING_DISTURB = "setting_disturb";
    public static final String SETTING_EXIT = "setting_exit";
    public static final String SETTING_FEEDBACK = "setting_feedback";
    public static final String SETTING_OFFLINE_MSG_NOTICE = "setting_offline_msg_notice";
    public static final String SETTING_PRIVATE_CONFIG = "setting_private_config";
    public static final String SETTING_STORAGE_SPACE = "setting_storage_space";
    public static final String SET_PASSWORD_PAGE = "set_password_page";
    public static final String SET_PASSWORD_PAUSE = "set_password_pause";
    public static final String SET_PASSWORD_RESUME = "set_password_resume";
    public static final String SINA_LOGIN = "sina_login";
    public static final String SMS_COUNTDOWN_END = "sms_countdown_end";
    public static final String TELL_FRIENDS = "tell_friends";
    public static final String TENCENT_LOGIN = "tencent_login";
    public static final String THIRD_PARTY_BIND_SUCCESS = "third_party_bind_success";
    public static final String VERIFY_CODE_BACK = "verify_code_back";
    public static final String VERIFY_CODE_CONFIRM = "verify_code_confirm";
    public static final String VERIFY_CODE_PAGE = "verify_code_page";
    public static final String VERIFY_CODE_PAUSE = "verify_code_pause";
    public static final String VERIFY_CODE_RESUME = "verify_code_resume";
    public static final String VOICE_CODE_CANCEL = "voice_code_cancel";
    public static final String VOICE_CODE_CONFIRM = "voice_code_confirm";
    /**
     * A different event from WORK_NUMBER_LOGIN_CLICK despite the similar name.
     */
    public static final String WORKNO_LOGIN = "workno_login";
    public static final String WORK_NUMBER_LOGIN_CLICK = "work_number_login_click";
}
