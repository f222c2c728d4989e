package com.ixnovio.platform.helper;

/**
 * The Class Constants.
 *
 */
public class Constants {

    /** The Constant USER_AGENT. */
    public static final String USER_AGENT = "";

    /** The Constant CHARGE_DIRECT_PATH. */
    public static final String CHARGE_DIRECT_PATH = "/charge/router/";

    /** The Constant TRANSACTION_PATH. */
    public static final String TRANSACTION_PATH = "/billing/";

    /** The Constant CHARGE_BALANCE_PATH. */
    public static final String CHARGE_BALANCE_PATH = "/charge/balance/";

    /** The Constant CHARGE_HISTORY_PATH. */
    public static final String CHARGE_HISTORY_PATH = "/charge/order/";

    /** The Constant SSO_LOGIN_PATH. */
    public static final String SSO_LOGIN_PATH = "/api/lg/";

    /** The Constant LOGOUT_METHOD. */
    public static final String LOGOUT_METHOD = "logout";

    /** The Constant INSTALL_REFERRER_PATH. */
    public static final String INSTALL_REFERRER_PATH = "/adstat/gplus/";

    /** The Constant INSTALL_REFERRER_METHOD. */
    public static final String INSTALL_REFERRER_METHOD = "feedback";

    /** The Constant ORDER_ROUTER_PATH. */
    public static final String ORDER_ROUTER_PATH = "/charge/router/";

    /** The Constant ORDER_METHOD. */
    public static final String ORDER_METHOD = "dispatch";

    /** The Constant GOOGLE_PLAY_WEB_SCHEMA. */
    public static final String GOOGLE_PLAY_WEB_SCHEMA = "http://play.google.com/store/apps/details?id=";

    /** The Constant GOOGLE_PLAY_MARKET_SCHEMA. */
    public static final String GOOGLE_PLAY_MARKET_SCHEMA = "market://details?id=";

    /**
     * Ends with the query parameter name, like the two Google Play prefixes above, so a package
     * name is appended directly after it.
     */
    public static final String AMAZON_PLAY_WEB_SCHEMA = "http://www.amazon.com/gp/mas/dl/android?p=";

    /**
     * The Constant SIGN_UP_PATH.
     *
     */
    public static final String SIGN_UP_PATH = "/api/reg/";

    /**
     * The Constant EMAIL_SIGN_UP_METHOD.
     *
     */
    public static final String EMAIL_SIGN_UP_METHOD = "email_reg";

    /**
     * The Constant PHONE_SIGN_UP_METHOD.
     *
     */
    public static final String PHONE_SIGN_UP_METHOD = "phone_reg";

    /**
     * The Constant PHONE_VERIFY_METHOD.
     *
     */
    public static final String PHONE_VERIFY_METHOD = "phone_verify";

    /**
     * The Constant FORGET_PWD_PATH.
     *
     */
    public static final String FORGET_PWD_PATH = "/api/pwd/";

    /**
     * The Constant RESET_PWD_METHOD.
     *
     */
    public static final String RESET_PWD_METHOD = "reset_pwd";

    /**
     * The Constant FORGET_PWD_GET_VERICODE.
     *
     */
    public static final String FORGET_PWD_GET_VERICODE = "get_verify_code";

    /**
     * The Constant FORGET_PWD_RESET_PWD.
     *
     */
    public static final String FORGET_PWD_RESET_PWD = "reset_pwd";

    /**
     * The Constant LOGIN_PATH.
     *
     */
    public static final String LOGIN_PATH = "/api/lg/";

    /**
     * The Constant LOGIN_BY_ACCOUNT_METHOD.
     *
     */
    public static final String LOGIN_BY_ACCOUNT_METHOD = "lg_np";

    /**
     * The Constant LOGIN_BY_TOKEN_METHOD.
     *
     */
    public static final String LOGIN_BY_TOKEN_METHOD = "lg_t";

    /**
     * The Constant LOGIN_BY_SSO_METHOD.
     *
     */
    public static final String LOGIN_BY_SSO_METHOD = "sso_lg";


    /**
     * The Constant EASY_LOGIN_METHOD.
     *
     */
    public static final String EASY_LOGIN_METHOD = "easy_lg";

    /**
     * The Constant EASY_LOGIN_TEST_METHOD.
     *
     */
    public static final String EASY_LOGIN_TEST_METHOD = "lg_d";

    /**
     * The Constant THIRD_LOGIN_METHOD.
     *
     */
    public static final String THIRD_LOGIN_METHOD = "lg";

    /**
     * The Constant CHARGE_DIRECT_METHOD.
     *
     */
    public static final String CHARGE_DIRECT_METHOD = "dispatch";

    /**
     * Method name sent on CHARGE_BALANCE_PATH.
     */
    public static final String CHARGE_BALANCE_METHOD = "get_balance";

    /**
     * The Constant GET_KICK9_ID_METHOD.
     *
     */
    public static final String GET_KICK9_ID_METHOD = "get_k9ids";

    /**
     * Despite its name, this is a path; GET_KICK9_ID_METHOD is the method name that goes with it.
     */
    public static final String GET_K9IDS = "/api/fb/";

    /**
     * The Constant APPLY_ORDER_METHOD.
     *
     */
    public static final String APPLY_ORDER_METHOD = "apply_order";

    /**
     * The Constant COMFIRM_ORDER_METHOD.
     *
     */
    public static final String COMFIRM_ORDER_METHOD = "comfirm_order";

    /**
     * The Constant CHARGE_HISTORY_METHOD.
     *
     */
    public static final String CHARGE_HISTORY_METHOD = "get_history";

    /** The Constant RESET_NAME_METHOD. */
    public static final String RESET_NAME_METHOD = "reset_name";
    /** The Constant RESET_BIRTH_METHOD. */
    public static final String RESET_BIRTH_METHOD = "reset_birth";
    /** The Constant RESET_EMAIL_METHOD. */
    public static final String RESET_EMAIL_METHOD = "reset_email";
    /** The Constant RESET_GENDER_METHOD. */
    public static final String RESET_GENDER_METHOD = "reset_sex";

    /**
     * The Constant X_PROMO_PATH.
     *
     */
    public static final String X_PROMO_PATH = "/xpromo/xp/";

    /**
     * The Constant X_PROMO_METHOD.
     *
     */
    public static final String X_PROMO_METHOD = "get";

    /**
     * The Constant PEOPLE_API_PATH.
     *
     */
    public static final String PEOPLE_API_PATH = "/user/";

    /**
     * The Constant PEOPLE_API_METHOD.
     *
     */
    public static final String PEOPLE_API_METHOD = "get";

    /**
     * The Constant SAVE_TP_INFO_PATH.
     *
     */
    public static final String SAVE_TP_INFO_PATH = "/api/bind/";

    /**
     * The Constant THIRD_PARTY_LOGIN_PATH.
     *
     */
    public static final String THIRD_PARTY_LOGIN_PATH = "/api/plg/";

    /**
     * The Constant SAVE_TP_INFO_METHOD.
     *
     */
    public static final String SAVE_TP_INFO_METHOD = "save_tp_info";

    /**
     * The Constant GET_CHAT_MESSAGE.
     *
     */
    public static final String GET_CHAT_MESSAGE = "/chat/get_message";

    /**
     * The Constant SEND_CHAT_MESSAGE.
     *
     */
    public static final String SEND_CHAT_MESSAGE = "/chat/send_message";

    /**
     * The Constant SYS_CS_PATH.
     *
     */
    public static final String SYS_CS_PATH = "/sys/cs/";

    /**
     * The Constant GET_CS_MESSAGE.
     *
     */
    public static final String GET_CS_MESSAGE = "get_msg";

    /**
     * The Constant SEND_CS_MESSAGE.
     *
     */
    public static final String SEND_CS_MESSAGE = "send_msg";

    /**
     * The Constant CS_MESSAGE_NUM.
     *
     */
    public static final int CS_MESSAGE_NUM = 20;

    /**
     * The Constant CHAT_MESSAGE_NUM.
     *
     */
    public static final int CHAT_MESSAGE_NUM = 20;

    /**
     * The Constant GAME_LIST_PATH.
     *
     */
    public static final String GAME_LIST_PATH = "/game/game/";

    /**
     * The Constant GAME_LIST_BANNER_METHOD.
     *
     */
    public static final String GAME_LIST_BANNER_METHOD = "get_glist";

    /**
     * The Constant GET_GAMELIST_METHOD.
     *
     */
    public static final String GET_GAMELIST_METHOD = "get_list";

    /**
     * The Constant GAME_LIST_PAGE_NUM.
     *
     */
    public static final int GAME_LIST_PAGE_NUM = 10;

    /**
     * The Constant GAME_DETAIL_BANNER_METHOD.
     *
     */
    public static final String GAME_DETAIL_BANNER_METHOD = "get_gdetail";

    /**
     * The Constant HOME_BANNER_METHOD.
     *
     */
    public static final String HOME_BANNER_METHOD = "get_home";

    /**
     * The Constant SYS_FEED_PATH.
     *
     */
    public static final String SYS_FEED_PATH = "/sys/feedback/";

    /**
     * The Constant SYS_FEED_METHOD.
     *
     */
    public static final String SYS_FEED_METHOD = "submit";

    /**
     * The Constant GAME_DETAIL_METHOD.
     *
     */
    public static final String GAME_DETAIL_METHOD = "get";

    /** The Constant PRODUCT_LIST_PATH. */
    public static final String PRODUCT_LIST_PATH = "/charge/product/";

    /** The Constant GET_PRODUCT_LIST_METHOD. */
    public static final String GET_PRODUCT_LIST_METHOD = "get";

    /**
     * The Constant RECHARGE_HISTORY_NUM.
     *
     */
    public static final int RECHARGE_HISTORY_NUM = 10;

    /**
     * The Constant API_AUTH_TOKEN.
     *
     */
    public static final String API_AUTH_TOKEN = "/api/auth/";

    /** The Constant AUTH_TOKEN_METHOD. */
    public static final String AUTH_TOKEN_METHOD = "update_session";

    /**
     * The Constant PRODUCT_LIST_NUM.
     *
     */
    public static final int PRODUCT_LIST_NUM = 10;

    /**
     * The Constant COMFIRM_TRANSACTION_METHOD.
     *
     */
    public static final String COMFIRM_TRANSACTION_METHOD = "comfirm_transaction";

    /**
     * The Constant APPLY_TRANSACTION_METHOD.
     *
     */
    public static final String APPLY_TRANSACTION_METHOD = "apply_transaction";

    /**
     * The Constant DELETE_CHARGE_HISTORY_METHOD.
     *
     */
    public static final String DELETE_CHARGE_HISTORY_METHOD = "del_history_item";

    /**
     * The Constant USER_PROFILE_PATH.
     *
     */
    public static final String USER_PROFILE_PATH = "/user/profile/";

    /**
     * The Constant USER_PROFILE_METHOD.
     *
     */
    public static final String USER_PROFILE_METHOD = "get";

    /**
     * The Constant RESET_PROFILE_PATH.
     *
     */
    public static final String RESET_PROFILE_PATH = "/user/conf/";

    /**
     * The Constant MSG_DETAIL_METHOD.
     *
     */
    public static final String MSG_DETAIL_METHOD = "get";

    /**
     * The Constant SYS_SET_ACTIVITY_METHOD.
     *
     */
    public static final String SYS_SET_ACTIVITY_METHOD = "set_activity_readed";

    /**
     * The Constant SYS_GET_ACTIVITY_METHOD.
     *
     */
    public static final String SYS_GET_ACTIVITY_METHOD = "get_unread_activity";

    /**
     * The Constant SYS_MESSAGE_PAGE_NUM.
     *
     */
    public static final int SYS_MESSAGE_PAGE_NUM = 4;

    /**
     * The Constant SYS_MSG_PATH.
     *
     */
    public static final String SYS_MSG_PATH = "/sys/msg/";

    /**
     * The Constant SYS_MSG_METHOD.
     *
     */
    public static final String SYS_MSG_METHOD = "get_list";

    /**
     * The Constant SYS_ACTIVITY_PATH.
     *
     */
    public static final String SYS_ACTIVITY_PATH = "/activity/";

    /**
     * The Constant SYS_INIT.
     *
     */
    public static final String SYS_INIT = "/api/start/";

    /**
     * The Constant SYS_INIT_METHOD.
     *
     */
    public static final String SYS_INIT_METHOD = "init";

    /**
     * Path constants end with a slash, like the other *_PATH values that take a separate method
     * name.
     */
    public static final String EASH_LOGIN_PATH = "/api/elg/";

    /**
     * Same value as LOGIN_PATH and SSO_LOGIN_PATH, but a separate constant, so changing one leaves
     * the others as they are.
     */
    public static final String EASH_LOGIN_TEST_PATH = "/api/lg/";

    /**
     * Same value as SAVE_TP_INFO_PATH; the two bind methods below are separate from save_tp_info.
     */
    public static final String EASH_BIND_PATH = "/api/bind/";

    /**
     * Method name for linking an existing user.
     */
    public static final String EASH_BIND_USER_METHOD = "bind_user";

    /**
     * Method name for linking a third party.
     */
    public static final String EASH_BIND_THIRD_METHOD = "bind_party";

    /**
     * No method constant is declared for this path.
     */
    public static final String AD_BANNER_PATH = "/ad/banner/";

    /**
     * Paired with SYS_PULL_METHOD.
     */
    public static final String SYS_PULL_PATH = "/sys/data/";

    public static final String SYS_PULL_METHOD = "get";

    /**
     * Paired with FAQ_PAGE_METHOD "getall", not the plain "get" used by most other paths.
     */
    public static final String FAQ_PAGE_PATH = "/api/faq/";

    public static final String FAQ_PAGE_METHOD = "getall";

    /**
     * Paired with INFO_UPLOAD_METHOD.
     */
    public static final String INFO_UPLOAD_PATH = "/user/info_upload/";

    public static final String INFO_UPLOAD_METHOD = "upload";

    /**
     * Paired with PRE_LOG_METHOD, whose name differs from this one.
     */
    public static final String PRE_LG_PATH = "/sys/prelg/";

    public static final String PRE_LOG_METHOD = "get";

    /**
     * The domains are not final, so they can be reassigned at run time, and any reader gets the
     * value set last. Paths are joined onto them, so they carry no trailing slash.
     */
    public static String PF_DOMAIN = "https://pf.us.gameplatform.example";

    /**
     * Login has its own domain, separate from PF_DOMAIN.
     */
    public static String PF_LOGIN_DOMAIN = "https://lg.us.gameplatform.example";

    /**
     * Charge calls have their own domain.
     */
    public static String CHARGE_DOMAIN = "https://charge.us.gameplatform.example";

    public static String OPEN_PF_DOMAIN = "https://openpf.us.gameplatform.example";

    /**
     * Shares its path with POST_USER_EFFECT; only the method name differs.
     */
    public static String PUSH_NOTIFICATION = "/api/user_effect/";

    public static String PUSH_NOTIFICATION_METHOD = "set_push_status";

    /**
     * Same path as PUSH_NOTIFICATION; set_user_effect is the method that tells them apart.
     */
    public static String POST_USER_EFFECT = "/api/user_effect/";

    public static String POST_USER_EFFECT_METHOD = "set_user_effect";

    /**
     * Not final, like the other domains.
     */
    public static String FORUM_DOMAIN = "http://forum.us.gameplatform.example";

    /**
     * Paired with GCM_PUSH_METHOD.
     */
    public static final String GCM_PUSH_PATH = "/push/push/";

    public static final String GCM_PUSH_METHOD = "update";

    /**
     * Not final, so it can be replaced at run time.
     */
    public static String CHAT_DOMAIN = "http://chat.gameplatform.example";

    /**
     * Device token registration, paired with GCM_TOKEN_METHOD.
     */
    public static final String GCM_TOKEN_PATH = "/sys/device/";

    public static final String GCM_TOKEN_METHOD = "add_token";
    
    /**
     * Paired with CROSS_PROMOTION_METHOD.
     */
    public static final String CROSS_PROMOTION_PATH = "/sys/cross_promotion/";

    public static final String CROSS_PROMOTION_METHOD = "get";

    /**
     * From here on, each value is a full path with the action already inside it. There is no
     * trailing slash and no separate method constant.
     */
    public static String TOOL_SET_PATH = "/tools/get_list";

    /**
     * Ends in a script name, so nothing may be appended after it.
     */
    public static String HOT_NOTE_PATH = "/api/get_topic.php";
    
    public static String GET_SMILIES = "/smilies/get_smilies";
    
    public static String GET_COMMUNITY = "/community/get_list";
    
    public static String GET_MENUBAR = "/menu/get_list";
    
    public static String GET_HOME_ACTIVE = "/activity/get_list";

    /**
     * The name does not match the path it holds; use it as it stands.
     */
    public static String GET_PLANTFORM_TIME = "/api/user/get_userinfo";
}
