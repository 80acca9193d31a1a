/*
 * Builds every server address the client uses, as java.net.URI or String, from constant path and
 * query templates. Templates are filled through String.format with Locale.US, so numbers always
 * format with ASCII digits whatever the device locale is. All builders read shared static state:
 * the API host in serverHostRef, the session key in securityKeyRef, the current user id and the
 * sandbox flag. setServerAddress, setSecurityKey and setCurrentUserId must therefore run before
 * any URI that depends on them is built. Most REST endpoints go through buildUri, which joins a
 * path and a query onto the current host. Web pages, logs, video and push first try a URL from
 * ConfigManager's ServerConfigResponse and fall back to a constant default when there is no config
 * or the configured URL does not parse.
 */
package com.valvirex.vulture.audio;

import android.text.TextUtils;
import android.util.Base64;
import android.utils.CryptoUtils;
import android.utils.StringUtils;

import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.utils.FeatureUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.UriPrivilege;
import com.valvirex.vulture.rest.model.entity.IMApiType;
import com.valvirex.vulture.utils.ConfigManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Keeps no per-object state. Its instance builders read only the static fields, so any instance,
 * or a new one, gives the same results as the static builders.
 */
public class ApiUris {


    /**
     * Shared logger named Uris. It records host changes, which push server buildPushUri picked,
     * and skill shop parse warnings.
     */
    protected static final Logger LOGGER = Logger.getLogger("Uris");

    /**
     * When true, getServerHost returns a constant host, buildPushUri skips the configured access
     * server and debugLogUploadUri uses a constant log host. buildUri, baseApiUrl, kidsGuardUrl
     * and nemoHtmlUrl read serverHostRef directly, so this flag does not affect them.
     */
    public static boolean sandbox = false;

    /**
     * Ends in a slash so REST_V3 plus a bare segment joins cleanly: REST_V3 + "nemo/" gives
     * /api/rest/v3/nemo/.
     */
    public static final String API_VERSION = "v3/";

    /**
     * Public template with six %s slots, filled in the order mfgId, phone, sn, key, appkey, token
     * by whoever formats it.
     */
    public static final String MFG_AUTH_QUERY = "mfgId=%s&phone=%s&sn=%s&key=%s&appkey=%s&token=%s";

    public static final String KIDS_GUARD = "kidsguard";

    private static final String REST_PREFIX = "/api/rest/";

    /**
     * Most *_PATH constants below are built from this prefix, so changing it moves nearly every
     * REST endpoint. The literal /api/rest/v3/... paths above do not follow it and would have to
     * be changed one by one.
     */
    private static final String REST_V3 = REST_PREFIX + API_VERSION;

    private static final String VOD_V3 = "/vod/v3/";

    private static final String PLATFORM_ANDROID = "platform=android";

    private static final String OFFICIAL_HOST = "www.homevideo.example";
    private static final String XIAODU_HOST = "partner.homevideo.example";
    private static final String WEBSOCKET_PATH = "/websocket/message";

    private static final String LOGIN_PATH = "/api/rest/v3/login";
    private static final String UNICOM_AUTH_PATH = "/api/rest/v3/unicomeAuth";
    private static final String UNICOM_LOGIN_PATH = "/api/rest/v3/unicomeLogin";
    private static final String LOGOUT_PATH = "/api/rest/v3/%d/logout";
    private static final String BUDDY_LIST_PATH = "/api/rest/v3/users/%d/buddyList";
    private static final String NEMO_REQ_PATH = "/api/rest/v3/nemoreq/%d";
    private static final String USER_NEMOS_PATH = "/api/rest/v3/user/%d/nemos";
    private static final String USER_CLOUD_ROOMS_PATH = "/api/rest/v3/user/%d/cloudMeetingRooms";
    private static final String FRIEND_REQ_PATH = "/api/rest/v3/users/%d/friendreq";
    private static final String MYSELF_PATH = "/api/rest/v3/myself";
    private static final String PHONE_CALL_PATH = "/api/rest/v3/nemoPhoneCallUrl";
    private static final String CLOUD_MEETING_VALIDATION_PATH = "/api/rest/v3/cloudmeeting/validation";
    private static final String ALBUM_ITEMS_PATH = "/api/rest/v3/album/%d/items";
    private static final String ALBUM_RECORDS_PATH = "/api/rest/v3/album/records/%d";

    private static final String VIP_INFO_PATH = "/api/rest/v3/vipsrv/queryVipInfo";
    private static final String ALBUM_PATH = "/api/rest/v3/album/%d/%s";
    private static final String ALBUM_ITEM_PATH = "/api/rest/v3/albumitem/%s";
    private static final String PUSHED_ACTIVITY_PATH = "/api/rest/v3/pushedactivity/%s";
    private static final String USER_VOD_DURATION_PATH = "/api/rest/v3/user_vod_duration";
    private static final String VOD_FILE_SERVER_PATH = "/api/rest/v3/vodfileserver";
    private static final String EVENT_REPORT_PATH = "/api/rest/v3/eventReport";

    private static final String CRASH_LOG_UPLOAD_PATH = "/api/rest/v3/crashLogUpload";
    private static final String DEBUG_LOG_UPLOAD_PATH = "/api/rest/v3/debugLogUpload";
    private static final String VERIFICATION_CODE_PATH = "/api/rest/v3/verificationCode";
    private static final String REGISTER_PATH = "/api/rest/v3/register";
    private static final String USERS_QUERY_PATH = "/api/rest/v3/users/query";
    private static final String USERS_QUERY_PHONE_PATH = "/api/rest/v3/users/queryPhone";
    private static final String INTRO_COURSE_PATH = "/api/rest/v3/configsvr/getSysConfig/intro_course";
    private static final String FRIEND_INVITE_PATH = "/api/rest/v3/friendInvite/%d";
    private static final String FRIEND_REQ_CONTACT_PATH = "/api/rest/v3/friendreq/%d/contacts/%d";
    private static final String FRIEND_CONTACT_PATH = "/api/rest/v3/friend/%d/contacts/%d";
    private static final String FRIEND_ACCEPT_PATH = "/api/rest/v3/friend/%d/contacts/%s";
    private static final String FRIEND_INVITATION_PATH = "/api/rest/v3/friend/%d/contacts/%s";
    /**
     * Has a trailing slash and no id slot; passwordUri sends it exactly as written.
     */
    private static final String PASSWORD_PATH = REST_V3 + "password/";
    private static final String USER_PROFILE_PATH = REST_V3 + "userprofile/";
    private static final String NEMO_PATH = REST_V3 + "nemo/";
    private static final String NEMO_CONFIG_PATH = REST_V3 + "nemo/%d/config";
    private static final String NEMO_SETTINGS_PATH = REST_V3 + "nemo/%d/nemoconfig";
    private static final String PROFILE_PICTURE_PATH = REST_V3 + "profilePicture/%d";
    private static final String NEMO_AVATAR_PATH = REST_V3 + "nemo/%d/avatar";

    private static final String BIND_DEVICE_BY_CODE_PATH = REST_V3 + "users/%d/bindDeviceByCode";
    private static final String ADD_OR_BIND_NEMO_BY_CODE_PATH = REST_V3 + "users/%d/addOrBindNemoByCode";
    private static final String BIND_DEVICE_PATH = REST_V3 + "users/%d/bindDevice";
    private static final String UNBIND_DEVICE_PATH = REST_V3 + "users/%d/unbindDevice";
    private static final String CIRCLE_MEMBER_PATH = REST_V3 + "circleofnemo/%d/member/%d";
    /**
     * Lives under the video prefix, not the REST prefix, because playLinkUri joins it to the
     * configured video broker or the fallback host.
     */
    private static final String PLAY_LINK_PATH = VOD_V3+"play.link";
    private static final String THUMBNAIL_PATH = REST_V3 + "thumbnail";

    private static final String CIRCLE_PATH = REST_V3 + "circleofnemo/%d";
    private static final String FAVORITES_PATH = REST_V3 + "favorites/%d";
    private static final String SYSTEM_TO_USER_PATH = REST_V3 + "systemtouser";
    private static final String OPERATION_ACTIVITY_PATH = REST_V3 + "operation_activity";

    private static final String CIRCLE_MEMBER_TYPE_PATH = REST_V3 + "circleofnemo/%d/member/%d";
    private static final String RECORD_LIST_PATH = REST_V3 + "record_list";
    private static final String LATEST_NOTIFICATION_PATH = REST_V3 + "latest_notification_timestamp/%d";
    private static final String TOKEN_UPLOAD_PATH = REST_V3 + "device/%d/token_upload";
    private static final String VOD_PUBLIC_LINK_PATH = REST_V3 + "vod_generate_public_link/%d/%d";
    private static final String VOD_PUB_PATH = "/vodpub";
    private static final String NEMO_DISPLAY_NAME_PATH = REST_V3 + "nemo/%d/displayName";
    private static final String REMOVE_METADATA_PATH = REST_V3 + "remove_metadata/%d/%d";
    private static final String NEMO_NUMBER_PATH = REST_V3 + "nemo_number/%s";
    private static final String CHECK_NEMO_NUMBER_PATH = REST_V3 + "check/nemo_number";
    private static final String NEMO_REQ_NEMO_NUMBER_PATH = REST_V3 + "nemoreq/%s/nemo_number/%s";
    private static final String NEMO_NEMO_NUMBER_PATH = REST_V3 + "nemo/%s/nemo_number/%s";
    private static final String VNEMO_LIST_PATH = REST_V3 + "vnemolist/%s";
    private static final String AUTHORITY_PATH = REST_V3 + "authority/%d/memberType/%s/memberId/%d";
    private static final String CLOUD_MEETING_SHARE_PATH = REST_V3 + "cloudMeetingRooms/%s/shareUrl";

    private static final String NEMO_ADMIN_PATH = REST_V3 + "nemo/%d/admin/%d";
    /**
     * These two page paths are v1 and outside REST_V3. handupUri and muteUri still put them on the
     * API host through buildUri.
     */
    private final static String HANDUP_PATH = "/api/rest/v1/page/handup";
    private final static String MUTE_PATH = "/api/rest/v1/page/mute";
    private static final String P2P_FORWARD_PATH = REST_V3 + "p2pforward";
    private final static String IM_SEND_PATH = REST_V3 + "imsend";
    private final static String IM_PULL_ALL_PATH = REST_V3 + "impullall";
    private final static String IM_PULL_USER_PATH = REST_V3 + "impulluser";
    private final static String IM_ACK_PATH = REST_V3 + "imack";
    private static final String IMAGE_UPLOAD_PATH = REST_V3 + "imedia/image/upload";
    private static final String IMAGE_DOWNLOAD_PATH = REST_V3 + "imedia/image/download";
    private static final String AUDIO_UPLOAD_PATH = REST_V3 + "imedia/audio/upload";
    private static final String AUDIO_DOWNLOAD_PATH = REST_V3 + "imedia/audio/download";
    private static final String CIRCLE_DELETE_MEMBERS_PATH = REST_V3 + "circleofnemo/%s/deletemembers";

    private static final String FACE_UPLOAD_PATH = REST_V3 + "faceService/faceUpload";
    private static final String FACE_META_PATH = REST_V3 + "faceService/getFaceMeta";
    private static final String FACE_REFERENCE_PATH = REST_V3 + "faceService/faceReference";
    private static final String FACE_UNREFERENCE_PATH = REST_V3 + "faceService/faceUnreference";
    private static final String FACE_PATH = REST_V3 + "faceService/getFace";
    private static final String BAIDU_ACCOUNT_PATH = REST_V3 + "baiduinfo/account";

    private static final String NEMO_SETTINGS_INSTANCE_PATH = REST_V3 + "nemo/%d/nemoconfig";

    private static final String PROFILE_PICTURE_FACADE_PATH = REST_V3 + "profilePictureFacade/%d";
    private static final String FINISH_GUIDE_PATH = REST_V3 + "finishguide";
    private static final String SKILL_STORE_SWITCH_PATH = REST_V3 + "configsvr/getSysConfig/app_skillstore_switch";
    private static final String NOTIFY_MISSED_CALL_PATH = REST_V3 + "notifymissedcall";
    private static final String FEEDBACK_TAGS_PATH = REST_V3 + "feedback/tags/2";
    private static final String FEEDBACK_MULTI_UPLOAD_PATH = REST_V3 + "feedback/multiUpload";
    private static final String APP_PROBLEM_FEEDBACK_PATH = REST_V3 + "feedback/appProblemFeedback";
    private static final String USER_STATUS_PATH = REST_V3 + "statusinfo/user/%s";
    private static final String BDUSS_TEMP_CODE_PATH = REST_V3 + "baidu/bdussTempCode";
    private static final String BDUSS_CALLBACK_PATH = REST_V3 + "baidu/bdussCallback";
    private static final String CMCC_TOKEN_PATH = REST_V3 + "cmcc/hjgh/token";
    private static final String CLOUD_SPACE_PATH = REST_V3 + "nemo/%d/cloudSpace";
    private static final String RED_STATUS_PATH = REST_V3 + "statusinfo/red/user";
    /**
     * The most common query, holding only the session key. Every builder fills it from
     * securityKeyRef.
     */
    private static final String SECURITY_KEY_QUERY = "securityKey=%s";
    private static final String USER_PROFILE_QUERY = "securityKey=%s&userProfileId=%s";
    /**
     * The second %s receives either &noConfig=1 or an empty string from nemoUri, so the separator
     * belongs to that value and not to this pattern.
     */
    private static final String NEMO_QUERY = "securityKey=%s%s";
    private static final String NUM_QUERY = "num=%s&securityKey=%s";
    private static final String PHONE_CALL_QUERY = "number=%s&areaCode=%s&version=v4&securityKey=%s";
    private static final String YOUZAN_AUTH_PATH = REST_V3 + "youzan/getAuth";
    private static final String PHONE_QUERY = "phone=%s&securityKey=%s";
    private static final String REQUESTED_QUERY = "state=requested&securityKey=%s";
    private static final String BIND_DEVICE_QUERY = "deviceId=%s&deviceSn=%s&securityKey=%s";
    private static final String UNBIND_DEVICE_QUERY = "deviceSn=%s&securityKey=%s";
    private static final String ACCEPT_QUERY = "accept=yes&securityKey=%s";
    private static final String INVITATION_QUERY = "methodBy=invitation&securityKey=%s";
    private static final String FRIEND_STATE_QUERY = "state=friend&securityKey=%s";
    private static final String PRIVILEGE_QUERY = "privilege=%d&securityKey=%s";
    private static final String VERIFY_CODE_QUERY = "phone=%s&verificationCode=%s&securityKey=%s";
    private static final String REGISTER_CODE_QUERY = "action=register&channel=%s&securityKey=%s";
    private static final String RESET_PWD_CODE_QUERY = "action=resetpwd&channel=%s&securityKey=%s";
    private static final String PLAY_LINK_QUERY = "fid=%d&cryptoKey=%s&securityKey=%s"; //securityKey is must
    private static final String THUMBNAIL_QUERY = "fileName=%s&fileId=%d&securityKey=%s";
    private static final String OPERATOR_QUERY = "operatorId=%d&securityKey=%s";
    /**
     * Gives base, path and key with no separator between base and path, so appendSecurityKeyUri's
     * callers must supply the slash themselves.
     */
    private static final String SECURITY_KEY_URL_FORMAT = "%s%s?securityKey=%s";

    private static final String FAVORITES_FILE_QUERY = "fileId=%d&operatorId=%d&securityKey=%s";
    private static final String FAVORITES_OPERATOR_QUERY = "operatorId=%d&securityKey=%s";
    private static final String MEMBER_TYPE_QUERY = "type=%s&securityKey=%s";

    private static final String APP_VERSION_QUERY = "platform=android&appVersion=%s&securityKey=%s";
    private static final String VOD_PUB_QUERY = "public_id=%s&apptype=%s";
    private static final String DEVICE_TOKEN_QUERY = "deviceToken=%s&securityKey=%s";
    private static final String BBS_LOGIN_QUERY = "mod=logging&action=login&loginsubmit=yes&device=mobile&v=%s&phone_v=%s&system_v=%s";
    private static final String BBS_LOGIN_TKEY_QUERY = "mod=logging&action=login&loginsubmit=yes&device=mobile&v=%s&phone_v=%s&system_v=%s&tkey=%s";
    private static final String FAQ_QUERY = "v=%s&phone_v=%s&system_v=%s&username=%s"; // username is filled with the security key
    private static final String FEATURE_NEMO_QUERY = "platform=android&longitude=%s&latitude=%s&appVersion=%s&securityKey=%s";  //featurenemo
    private static final String LIVE_SERVICE_QUERY = "platform=android&longitude=%s&latitude=%s&appVersion=%s&securityKey=%s";  //liveservice
    private static final String OPEN_NEMOS_QUERY = "platform=android&appVersion=%s&securityKey=%s";  //opennemos
    private static final String ADVICE_QUERY = "platform=android&nemoId=%d&appVersion=%s&adviceId=%s&adviceType=%s&securityKey=%s";  //advice
    private static final String MEMBER_PRIVILEGE_QUERY = "platform=android&nemoId=%d&appVersion=%s&isMember=%d&securityKey=%s";     //priviledge
    private static final String CLOUD_CONF_QUERY = "cloudConfNo=%s&securityKey=%s";
    private static final String CLOUD_CONF_DI_QUERY = "cloudConfNo=%s&di=%s&securityKey=%s";
    /**
     * Starts with & because bindDeviceUri appends it to the end of a complete BIND_DEVICE_QUERY
     * instead of using it alone.
     */
    private static final String DEVICE_TYPE_QUERY = "&deviceType=%s";
    private static final String SECURITY_KEY_ONLY_QUERY = "securityKey=%s";
    private static final String IMAGE_DOWNLOAD_QUERY = "securityKey=%s&imageId=%s&thumbnail=%d&crypKey=%s";
    private static final String AUDIO_DOWNLOAD_QUERY = "securityKey=%s&audioId=%s&crypKey=%s";
    private static final String IM_SEND_QUERY = "securityKey=%s&deviceid=%d";
    private static final String CONFIG_MAP_QUERY = "configMap=%s&securityKey=%s&nemoId=%d";
    private static final String NEMO_ID_QUERY = "nemoId=%d&securityKey=%s";
    private static final String DEVICE_TMP_KEY_PATH = REST_V3 + "device/%s/tmpkey";

    private static final String GUIDE_VERSION_PATH = REST_V3 + "guideVersion";
    private static final String SHARING_WS_PATH = "/sharing/%s/ws";
    private static final String ENTER_PASS_QUERY = "enter_pass=%s";
    /**
     * Starts with its own path segment and a '?'. peibanViewUri depends on that shape: it either
     * appends the whole string to a configured base or strips everything up to the '?' for the
     * fallback.
     */
    private static final String PEIBAN_VIEW_QUERY = "viewNemoIdPeiban?platform=android&appVersion=%s&deviceId=%s&securityKey=%s";

    private static final String ENDPOINT_QUERY = "ep_type=%d&ep_id=%d&securityKey=%s";
    private static final String FACE_UPLOAD_QUERY = "nemoid=%d&displayname=%s&origin=%s&enabled=%d&uid=%d&securityKey=%s";
    private static final String FACE_META_QUERY = "nemoid=%d&referer=%s&securityKey=%s";
    private static final String FACE_REFERENCE_QUERY = "nemoid=%d&referer=%s&id=%d&securityKey=%s";
    private static final String FACE_QUERY = "nemoid=%d&id=%d&securityKey=%s";
    private static final String BAIDU_ACCOUNT_QUERY = "securityKey=%s&nemoId=%d";
    private static final String FINISH_GUIDE_QUERY = "securityKey=%s&version=%d";
    /**
     * Plain text that appDownloadOwnerUri encrypts and Base64-encodes before it goes into the obj
     * parameter; it never appears in a URI as written.
     */
    private static final String OWNER_PAYLOAD = "owner=%s&nemoNumber=%s";
    private static final String OBJ_QUERY = "obj=%s";
    private static final String APP_PATH = "/app";
    private static final String BAIDU_TOKEN_PATH = REST_V3 + "baidu/tokens/%s";
    private static final String BAIDU_TOKEN_QUERY = "securityKey=%s&refresh=0";
    private static final String VOICE_FILE_PATH = REST_V3 + "feedback/voiceFile/%s";
    private static final String VOICE_FEEDBACK_PATH = REST_V3 + "feedback/device/%s/voiceFeedback";
    private static final String VOICE_HISTORY_PATH = REST_V3 + "feedback/device/%S/voiceHistory";
    private static final String VOICE_HISTORY_QUERY = "securityKey=%s&&lastTime=%s&&pageSize=%s";

    /**
     * nemoHtmlUrl adds a mainServerUrl parameter to this constant page, so the page always
     * receives the current API host.
     */
    private static final String NEMO_HTML_URL = "https://cdn.homevideo.example/nemo/html/index.html";

    private static final String FEEDBACK_PAGE_URL="http://devcdn.homevideo-cn.example/feedback/index.html";
    private static final String PUSH_APPTYPE_QUERY = "securityKey=%s&apptype=%s";
    private static final String CIRCLE_MEMBER_QUERY = "securityKey=%s&type=%s";
    private static final String CONTACT_ADD_MEMBER_PATH = REST_V3 + "contactofnemo/%d/addmember";
    private static final String CONTACT_PATH = REST_V3 + "contactofnemo/%d";
    private static final String CONTACT_MEMBER_PATH = REST_V3 + "contactofnemo/%d/member/%d";
    private static final String BDUSS_CALLBACK_QUERY = "securityKey=%s";
    private static final String BDUSS_SN_QUERY = "securityKey=%s&sn=%s";
    private static final String BDUSS_BIND_CODE_QUERY = "securityKey=%s&bindCode=%s";

    private static final String MAIN_SERVER_QUERY = "mainServerUrl=%s";
    private static final String CHECK_LOGIN_VALID_PATH = "/upgradeDuer/info/checkLoginValid";
    private static final String CHECK_LOGIN_VALID_QUERY = "securityKey=%s&userProfileId=%d&deviceId=%d&version=%s";
    private static final String UPGRADE_REGISTER_PATH = "/upgradeDuer/account/register";
    private static final String UPGRADE_REGISTER_QUERY = "userProfileId=%d&version=%s";
    private static final String UPGRADE_LOGIN_PATH = "/upgradeDuer/account/login";
    private static final String UPGRADE_TRANSFER_PATH = "/upgradeDuer/account/transfer";
    private static final String UPGRADE_TRANSFER_QUERY = "securityKey=%s&targetUid=%d";
    private static final String UPLOAD_BDUSS_PATH = "/upgradeDuer/appUploadBduss";
    private static final String IS_PUFFER_PATH = "/upgradeDuer/isPuffer";
    private static final String IS_PUFFER_SN_QUERY = "securityKey=%s&deviceSn=%s";
    private static final String IS_PUFFER_BIND_QUERY = "securityKey=%s&bindCodeOrNumber=%s";
    private static final String SAIYA_USER_INFO_PATH = "saiya/user/getInfo";
    private static final String DECRYPT_BDUSS_PATH = "xiaoduapp/v1/xiaoyu/decryptBdussAndUpload";
    private static final String BAIDU_TOKENS_PATH = REST_V3 + "baidu/tokens";

    /**
     * Starts as FeatureUtils.getHost() when the class is initialised and is replaced only by
     * setServerAddress. The atomic reference makes a new host visible to builders on other
     * threads.
     */
    private static AtomicReference<String> serverHostRef = new AtomicReference<String>(FeatureUtils.getHost());

    /**
     * Stays 0 until setCurrentUserId runs. Every path that embeds the user id, such as buddy
     * lists, logout or device binding, formats that 0 until then.
     */
    private static long currentUserId;

    /**
     * Null until setSecurityKey runs. Builders pass this reference itself to String.format, which
     * uses AtomicReference.toString, the String.valueOf of the current value. So key abc gives
     * securityKey=abc and an unset key gives securityKey=null.
     */
    private static AtomicReference<String> securityKeyRef = new AtomicReference<String>(null);

    /**
     * A page path outside REST_V3 that autoRecordUri still places on the API host through
     * buildUri.
     */
    private static final String AUTO_RECORD_PATH = "/page/nemoconfig/autorecord";
    private static final String AUTO_RECORD_QUERY = "securityKey=%s&nemoId=%d&index=0&dolphin=%d&from=settings";


    /**
     * Must run after login and before any builder that puts the user id in its path or query.
     * Until then those builders format 0.
     */
    public static void setCurrentUserId(long currentUserId) {
        ApiUris.currentUserId = currentUserId;
    }

    public static long getCurrentUserId() {
        return currentUserId;
    }


    /**
     * Asks ConfigManager on every call and keeps no copy. A null result is the signal every
     * builder here uses to take its constant fallback.
     */
    public static ServerConfigResponse getServerConfig() {
        return ConfigManager.getIns().getServerConfig();
    }

    /**
     * Returns the raw value, which may be null. Most builders format securityKeyRef instead;
     * autoRecordConfigHelpUri and bbsReferer call this method.
     */
    public static String getSecurityKey() {
        return securityKeyRef.get();
    }

    public static void setSecurityKey(String securityKey) {
        securityKeyRef.set(securityKey);
    }

    /**
     * In sandbox mode this returns the constant sandbox host whatever setServerAddress stored.
     * Outside sandbox it returns the stored host.
     */
    public static String getServerHost() {
        return !sandbox ? serverHostRef.get() : "api.homevideo.example";
    }

    /**
     * Logs the new address and swaps it atomically. Later buildUri, baseApiUrl, kidsGuardUrl and
     * nemoHtmlUrl calls see it, while URIs built earlier keep the old host.
     */
    public static void setServerAddress(String address) {
        LOGGER.info("setServerAddress " + address);
        serverHostRef.set(address);
    }

    /**
     * Builds the websocket address that carries the session key, choosing between the configured
     * access server and a constant websocket host.
     */
    public static URI buildPushUri() {
        String query;
        if (FeatureUtils.isXiaodu()) {
            // Both named flavors add an apptype value after the key. Any other flavor sends only
            // securityKey=K.
            query = String.format(Locale.US, PUSH_APPTYPE_QUERY, securityKeyRef, "xiaodu");
        } else if (FeatureUtils.isXiaoyu()) {
            query = String.format(Locale.US, PUSH_APPTYPE_QUERY, securityKeyRef, "xiaoyu");
        } else {
            query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        }

        try {
            URI uri = null;
            // The configured access server is used only outside sandbox. Its URL is parsed from
            // one concatenated string, so characters that are illegal in a URI make the
            // constructor throw instead of being quoted.
            if (null != getServerConfig() && !sandbox) {
                String url = getServerConfig().getAccessServer() + ApiUris.WEBSOCKET_PATH + "?" + query;
                // the query carries the security key, so it is left out of the log
                LOGGER.info("getPush uri from server config " + getServerConfig().getAccessServer()
                        + ApiUris.WEBSOCKET_PATH);
                uri = new URI(url);
            } else {
                LOGGER.info("getPush uri from from default websocket.homevideo-cn.example " + ApiUris.WEBSOCKET_PATH);
                // The seven-argument constructor quotes illegal characters in the query. Scheme
                // and port come from FeatureUtils' websocket settings, while the host is a
                // constant, not serverHostRef.
                uri = new URI(FeatureUtils.getWsScheme(), null, "ws.homevideo.example",
                        FeatureUtils.getWsPort(), ApiUris.WEBSOCKET_PATH, query, null);
            }
            return uri;
        } catch (URISyntaxException e) {
            // Both branches turn a parse failure into an unchecked IllegalArgumentException, so
            // callers need no checked exception handling.
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Prefers the configured log server. If that URL fails to parse, the trace is printed and the
     * same path is built on the API host through buildUri instead of failing.
     */
    public static URI crashLogUploadUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        if (null != getServerConfig()) {
            String url = getServerConfig().getLogServer() + ApiUris.CRASH_LOG_UPLOAD_PATH + "?" + query;
            try {
                return new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return buildUri(ApiUris.CRASH_LOG_UPLOAD_PATH, query);
    }

    public static URI debugLogUploadUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        if (null != getServerConfig()) {
            String url;
            // The sandbox override applies only when a config exists. Without config, both modes
            // go through buildUri, which uses serverHostRef.
            if (sandbox) {
                url = "https://api.homevideo.example" + ApiUris.DEBUG_LOG_UPLOAD_PATH + "?" + query;
            } else {
                url = getServerConfig().getLogServer() + ApiUris.DEBUG_LOG_UPLOAD_PATH + "?" + query;
            }
            try {
                return new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return buildUri(ApiUris.DEBUG_LOG_UPLOAD_PATH, query);
    }

    /**
     * With fid 12 and cryptoKey c the query is fid=12&cryptoKey=c&securityKey=K. Config gives the
     * video broker base. The fallback takes its host from FeatureUtils.getHost(), not
     * serverHostRef, so setServerAddress does not change it.
     */
    public static URI playLinkUri(String cryptoKey, long fid) {
        URI uri = null;
        String query = String.format(Locale.US, PLAY_LINK_QUERY, fid, cryptoKey, securityKeyRef);
        try {
            if (null != getServerConfig()) {
                uri = new URI(getServerConfig().getVodBroker() + ApiUris.PLAY_LINK_PATH + "?" + query);
            } else {
                uri = new URI(FeatureUtils.getScheme(), null, FeatureUtils.getHost(),
                        FeatureUtils.getPort(), ApiUris.PLAY_LINK_PATH, query, null);
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
        return uri;
    }

    /**
     * apptype starts as xiaoyu and only the isXiaodu check changes it, so every other flavor also
     * sends xiaoyu. The query carries no security key. Without config, the URI uses FeatureUtils'
     * alternate scheme, host and port.
     */
    public static URI vodPubUri(String publicId) {
        URI uri = null;
        String apptype = "xiaoyu";
        if (FeatureUtils.isXiaodu()) {
            apptype = "xiaodu";
        } else if (FeatureUtils.isXiaoyu()) {
            apptype = "xiaoyu";
        }
        String query = String.format(Locale.US, VOD_PUB_QUERY, publicId, apptype);
        try {
            if (null != getServerConfig()) {
                uri = new URI(getServerConfig().getVodPub() + ApiUris.VOD_PUB_PATH + "?" + query);
            } else {
                uri = new URI(FeatureUtils.getAltScheme(), null, FeatureUtils.getAltHost(),
                        FeatureUtils.getAltPort(), VOD_PUB_PATH, query, null);
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
        return uri;
    }


    /**
     * The nested try separates two failures. A bad configured URL is printed and skipped. A
     * failure of the constant fallback becomes IllegalArgumentException. The fallback passes port
     * -1, which java.net.URI writes as no port at all.
     */
    public static URI peibanUri(String appversion) {
        String query = String.format(Locale.US, APP_VERSION_QUERY, appversion, securityKeyRef);
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getIPeiban() + "?" + query);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http", null, OFFICIAL_HOST, -1, "/ipeiban", query, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * With config, the PEIBAN_VIEW_QUERY text, including its leading path segment and '?', is
     * appended to the configured base with no separator added.
     */
    public static URI peibanViewUri(String deviceId, String appVersion) {
        String query = String.format(Locale.US, ApiUris.PEIBAN_VIEW_QUERY, appVersion, deviceId, securityKeyRef);
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getIPeiban() + query);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            // The fallback path already ends in viewNemoIdPeiban, so the substring drops
            // everything up to the first '?'. viewNemoIdPeiban?platform=android&... becomes
            // platform=android&..., and the segment appears only once.
            return new URI("http", null, OFFICIAL_HOST, -1, "/ipeiban/viewNemoIdPeiban",
                    query.substring(query.indexOf('?') + 1), null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * The number's default-charset bytes go through StringUtils.encodeBytes before entering the
     * query. areaCode is formatted as an empty string, giving
     * ...&areaCode=&version=v4&securityKey=K. A null phone throws NullPointerException from
     * getBytes.
     */
    public static URI phoneCallUri(String phone) {
        String encodedPhone = StringUtils.encodeBytes(phone.getBytes());
        String query = String.format(Locale.US, PHONE_CALL_QUERY, encodedPhone, "", securityKeyRef);
        try {
            return new URI(FeatureUtils.getScheme(), null, FeatureUtils.getHost(),
                    FeatureUtils.getPort(), ApiUris.PHONE_CALL_PATH, query, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }


    /**
     * Formatting a path with no placeholders returns it unchanged, so buildUri receives the plain
     * path and a key-only query.
     */
    public static URI youzanAuthUri() {
        return buildUri(String.format(Locale.US, ApiUris.YOUZAN_AUTH_PATH),
                String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef));
    }

    /**
     * Has no config branch. It always uses FeatureUtils' scheme, host and port, so neither
     * setServerAddress nor sandbox changes it.
     */
    public static URI cloudMeetingValidationUri(String cloudConfNo, String di) {
        String query = String.format(Locale.US, CLOUD_CONF_DI_QUERY, cloudConfNo, di, securityKeyRef);
        try {
            return new URI(FeatureUtils.getScheme(), null, FeatureUtils.getHost(),
                    FeatureUtils.getPort(), ApiUris.CLOUD_MEETING_VALIDATION_PATH, query, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Takes the configured shopping URL as is. If there is no config or it fails to parse, it
     * falls back to the official host with path /buy.
     */
    public static URI shoppingUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getShopping());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http", null, OFFICIAL_HOST, -1, "/buy", null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Only the isXiaodu flavor gets a different address. The isXiaoyu branch and the default
     * branch both return defaultAppDownloadUri.
     */
    public static URI appDownloadUri() {
        if (FeatureUtils.isXiaodu()) {
            return xiaoduAppDownloadUri();
        } else if (FeatureUtils.isXiaoyu()) {
            return defaultAppDownloadUri();
        } else {
            return defaultAppDownloadUri();
        }
    }

    /**
     * Uses the configured download URL verbatim. The fallback is /app on the official host, the
     * same path appDownloadOwnerUri uses without config.
     */
    public static URI defaultAppDownloadUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getAppDownload());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http", null, OFFICIAL_HOST, -1, ApiUris.APP_PATH, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Same nesting as defaultAppDownloadUri, but with the partner download URL and a fallback of
     * /appdownload on the partner host.
     */
    public static URI xiaoduAppDownloadUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getXiaoduAppDownload());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http", null, XIAODU_HOST, -1, "/appdownload", null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Same flavor split as appDownloadUri: only isXiaodu differs, and both other branches give the
     * default site.
     */
    public static URI officialSiteUri() {
        if (FeatureUtils.isXiaodu()) {
            return xiaoduOfficialSiteUri();
        } else if (FeatureUtils.isXiaoyu()) {
            return defaultOfficialSiteUri();
        } else {
            return defaultOfficialSiteUri();
        }
    }

    /**
     * Without a usable config URL, returns the bare official host with null path, query and
     * fragment.
     */
    public static URI defaultOfficialSiteUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getOfficialSite());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http", null, OFFICIAL_HOST, -1, null, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Partner counterpart of defaultOfficialSiteUri, falling back to the bare partner host.
     */
    public static URI xiaoduOfficialSiteUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getXiaoduOfficialSite());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http", null, XIAODU_HOST, -1, null, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Same flavor split as the other page builders: only isXiaodu selects the partner terms page.
     */
    public static URI tosUri() {
        if (FeatureUtils.isXiaodu()) {
            return xiaoduTosUri();
        } else if (FeatureUtils.isXiaoyu()) {
            return defaultTosUri();
        } else {
            return defaultTosUri();
        }
    }

    /**
     * StringUtils.isBlank rejects null, empty and whitespace-only config values, so any of them
     * goes straight to the constant terms page without an exception.
     */
    public static URI defaultTosUri() {
        try {
            if (null != getServerConfig() && !StringUtils.isBlank(getServerConfig().getTos())) {
                try {
                    return new URI(getServerConfig().getTos());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://www.homevideo.example/tos_xiaoyu.html");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Partner counterpart of defaultTosUri, with the same blank check and its own constant page.
     */
    public static URI xiaoduTosUri() {
        try {
            if (null != getServerConfig() && !StringUtils.isBlank(getServerConfig().getXiaoduTos())) {
                try {
                    return new URI(getServerConfig().getXiaoduTos());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://www.homevideo.example/tos_xiaodu.html");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Only isXiaodu selects the partner skill shop. Both fallbacks end on the same constant page.
     */
    public static URI skillShopUri() {
        if (FeatureUtils.isXiaodu()) {
            return xiaoduSkillShopUri();
        } else if (FeatureUtils.isXiaoyu()) {
            return defaultSkillShopUri();
        } else {
            return defaultSkillShopUri();
        }
    }

    /**
     * TextUtils.isEmpty rejects only null and empty values, so a whitespace-only config value is
     * still parsed. That failure is logged as a warning and the constant page is used.
     */
    public static URI defaultSkillShopUri() {
        try {
            if (null != getServerConfig() && !TextUtils.isEmpty(getServerConfig().getAppXiaoyuSkillShopUrl())) {
                try {
                    return new URI(getServerConfig().getAppXiaoyuSkillShopUrl());
                } catch (URISyntaxException e) {
                    LOGGER.warning("" + e);
                }
            }
            return new URI("https://cdn.homevideo.example/nemo/skillapp/index.html");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Same flow as defaultSkillShopUri, reading the partner skill shop URL from config.
     */
    public static URI xiaoduSkillShopUri() {
        try {
            if (null != getServerConfig() && !TextUtils.isEmpty(getServerConfig().getAppXiaoduSkillShopUrl())) {
                try {
                    return new URI(getServerConfig().getAppXiaoduSkillShopUrl());
                } catch (URISyntaxException e) {
                    LOGGER.warning("" + e);
                }
            }
            return new URI("https://cdn.homevideo.example/nemo/skillapp/index.html");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Every space is removed from the whole formatted query, so a version such as A B arrives as
     * AB. The query is then appended to the configured forum base plus /member.php.
     */
    public static URI forumLoginUri(String v, String phone_v, String system_v) {
        String query = String.format(Locale.US, BBS_LOGIN_QUERY, v, phone_v, system_v, securityKeyRef).replace(" ", "");
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getBbs() + "/member.php?" + query);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://bbs.homevideo-cn.example/member.php?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Like forumLoginUri, but a caller-supplied tkey fills the last slot and the security key
     * never enters this query.
     */
    public static URI forumLoginTkeyUri(String v, String phone_v, String system_v, String tkey) {
        String query = String.format(Locale.US, BBS_LOGIN_TKEY_QUERY, v, phone_v, system_v, tkey).replace(" ", "");
        try {
            if (null != getServerConfig()) {
                try {
                    String bbs = getServerConfig().getBbs();
                    return new URI(bbs + "/member.php?" + query);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://bbs.homevideo-cn.example/member.php?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * sk is concatenated unencoded. A value with characters that are illegal in a URI fails the
     * configured URL and then the constant fallback, ending in IllegalArgumentException.
     */
    public static URI xiaoduBbsUri(String sk) {
        try {
            if (null != getServerConfig()) {
                try {
                    String appXiaoduBBS = getServerConfig().getAppXiaoduBBS();
                    return new URI(appXiaoduBBS + "?sk=" + sk);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://forum.homevideo.example/portal/login/init?sk=" + sk);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * The flavor choice happens only inside the config branch: isXiaodu swaps in the partner FAQ
     * URL. The fallback page is the same for every flavor. Spaces are stripped from the query as
     * in forumLoginUri.
     */
    public static URI faqUri(String v, String phone_v, String system_v) {
        String query = String.format(Locale.US, FAQ_QUERY, v, phone_v, system_v, securityKeyRef).replace(" ", "");
        try {
            if (null != getServerConfig()) {
                try {
                    String faq = getServerConfig().getFaq();
                    if (FeatureUtils.isXiaodu()) {
                        faq = getServerConfig().getXiaoduFAQ();
                    }
                    return new URI(faq + "?" + query);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://www.homevideo-cn.example/forum/faq?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Catching Exception instead of URISyntaxException also covers a null configured value, for
     * which new URI throws NullPointerException, so that case falls back too.
     */
    public static URI newFeatureUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getNewFetaure());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://www.homevideo-cn.example/nemo/newFunction");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Goes through buildUri, so the page sits on the API host. With nemoId 5 and dolphinNo 1 the
     * query is securityKey=K&nemoId=5&index=0&dolphin=1&from=settings.
     */
    public static URI autoRecordUri(long nemoId, int dolphinNo) {
        return buildUri(AUTO_RECORD_PATH, String.format(Locale.US, AUTO_RECORD_QUERY, securityKeyRef, nemoId, dolphinNo));
    }

    /**
     * A constant page with no config lookup and no key, so it does not depend on login state.
     */
    public static URI phoneNotificationPermissionUri() {
        try {
            return new URI("http://www.homevideo-cn.example/page/phonenotificaitonpermission");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Spaces are stripped from coordinates and version first. An empty configured URL skips to the
     * constant default. Both branches append &dolphin=1 after the formatted query.
     */
    public static URI featureNemoUri(String longitude, String latitude, String appversion) {
        String query = String.format(Locale.US, FEATURE_NEMO_QUERY, longitude, latitude, appversion, securityKeyRef).replace(
                " ", "");
        try {
            if (null != getServerConfig()) {
                try {
                    if (!TextUtils.isEmpty(getServerConfig().getFeaturenemo())) {
                        return new URI(getServerConfig().getFeaturenemo() + "?" + query + "&dolphin=1");
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("https://api.homevideo.example/opennemos/featurenemo/?" + query + "&dolphin=1");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Builds on FeatureUtils' scheme, host and port, not serverHostRef. The flavor picks between
     * the partner and the default instruction page path.
     */
    public static URI instructionUri() {
        try {
            if (FeatureUtils.isXiaodu()) {
                return new URI(FeatureUtils.getScheme(), null, FeatureUtils.getHost(),
                        FeatureUtils.getPort(), "/page/instruction/duerapp", null, null);
            } else {
                return new URI(FeatureUtils.getScheme(), null, FeatureUtils.getHost(),
                        FeatureUtils.getPort(), "/page/instruction/app", null, null);
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Same shape as featureNemoUri, but without the trailing dolphin flag and with its own
     * configured URL and default page.
     */
    public static URI liveCustomerServiceUri(String longitude, String latitude, String appversion) {
        String query = String.format(Locale.US, LIVE_SERVICE_QUERY, longitude, latitude, appversion, securityKeyRef).replace(
                " ", "");
        try {
            if (null != getServerConfig()) {
                try {
                    if (!TextUtils.isEmpty(getServerConfig().getLiveCustomerService())) {
                        return new URI(getServerConfig().getLiveCustomerService() + "?" + query);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("https://api.homevideo.example/page/customer/live_service/?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Shares APP_VERSION_QUERY with peibanUri: version 3.2 gives
     * platform=android&appVersion=3.2&securityKey=K. Catching Exception also sends a null
     * configured value to the fallback.
     */
    public static URI opennemosUri(String appversion) {
        String query = String.format(Locale.US, APP_VERSION_QUERY, appversion, securityKeyRef);
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getOpennemos() + "?" + query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new URI("https://api.homevideo.example/opennemos/?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Appends /logout.php to the configured forum base. There is no query, so no key is sent.
     */
    public static URI bbsLogoutUri() {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getBbs() + "/logout.php");
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            return new URI("http://bbs.homevideo.example/logout.php");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Uses the configured image upload server as the base for the album path. Without config, or
     * if parsing fails, it uses the constant API host. With album 4 the path is
     * /api/rest/v3/album/4/items.
     */
    public static URI albumItemsUri(long albumid) {
        String path = String.format(Locale.US, ALBUM_ITEMS_PATH, albumid);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        try {

            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getImageUpload() + path + "?" + query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return new URI("https://api.homevideo.example" + path + "?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Formats the full advice query and hands it to nemoConfigPageUri, which only picks the base.
     */
    public static URI adviceUri(long nemoId, String appversion, String id, String type) {
        String query = String.format(Locale.US, ADVICE_QUERY, nemoId, appversion, id, type, securityKeyRef);
        return nemoConfigPageUri(query);
    }

    /**
     * With nemoId 7, version 3.1 and isMember 1 the query is
     * platform=android&nemoId=7&appVersion=3.1&isMember=1&securityKey=K.
     */
    public static URI nemoConfigMemberUri(long nemoId, String appversion, int isMember) {
        String query = String.format(Locale.US, MEMBER_PRIVILEGE_QUERY, nemoId, appversion, isMember, securityKeyRef);
        return nemoConfigPageUri(query);
    }

    /**
     * Receives a complete query from its callers and only joins it to the configured page URL or
     * the constant default. It adds no key of its own.
     */
    public static URI nemoConfigPageUri(String query) {
        try {
            if (null != getServerConfig()) {
                try {
                    return new URI(getServerConfig().getNemoConfigPageUrl() + "?" + query);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new URI("https://api.homevideo.example/nemoconfig?" + query);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Concatenates getSecurityKey() directly, so an unset key appears as the text null, the same
     * as formatting securityKeyRef. Only the base depends on config; a syntax error in the final
     * string throws IllegalArgumentException.
     */
    public static URI autoRecordConfigHelpUri(long nemoId, int autoRecordOption) {
        try {
            String defaultUrl = "https://api.homevideo.example/page/nemoconfig/configHelpRecord";
            String configServerHost = null != getServerConfig() ? getServerConfig().getAutoRecordConfigHelp()
                    : defaultUrl;
            String url = configServerHost + "?" + "securityKey=" + getSecurityKey() + "&nemoId=" + nemoId
                    + "&autoRecordOption=" + autoRecordOption;
            return new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Returns null without config, so callers must handle null and not just an empty string.
     */
    public static String albumClearPrefix() {
        return null != getServerConfig() ? getServerConfig().getAlbumServerClearPrefix() : null;
    }

    /**
     * Returns an empty string when there is no config. %26 is appended after String.format runs,
     * so it is never read as a format specifier; inside the format string it would make format
     * throw for a missing argument.
     */
    public static String bbsReferer() {

        if (null == getServerConfig()) {
            return "";
        }

        return String.format("username= %s & password= %s & referer=", getSecurityKey(), getSecurityKey())
                + getServerConfig().getBbs() + "/forum.php?mod=forumdisplay%26fid=38";
    }

    /**
     * Returns an empty string, not null, when there is no config.
     */
    public static String serviceLine() {
        return null != getServerConfig() ? getServerConfig().getServiceLine() : "";
    }

    /**
     * fileName goes into the query unencoded, but the seven-argument constructor in buildUri
     * quotes characters that are illegal in a URI.
     */
    public static URI thumbnailUri(String fileName, long fileId) {

        String query = String.format(Locale.US, THUMBNAIL_QUERY, fileName, fileId, securityKeyRef);

        return buildUri(THUMBNAIL_PATH, query);
    }

    /**
     * Joins base and path with no separator check and adds ?securityKey=K, so base h and path /p
     * give h/p?securityKey=K. A parse failure is printed and null returned, so callers must check
     * for null.
     */
    public static URI appendSecurityKeyUri(String baseUrl, String path) {
        String url = String.format(Locale.US, SECURITY_KEY_URL_FORMAT, baseUrl, path, securityKeyRef);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * Feedback upload on the API host with a key-only query; the two builders below share this
     * shape with their own paths.
     */
    public static URI multiUploadUri() {
        return buildUri(FEEDBACK_MULTI_UPLOAD_PATH, String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef));
    }

    public static URI appProblemFeedbackUri() {
        return buildUri(APP_PROBLEM_FEEDBACK_PATH, String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef));
    }

    public static URI feedbackTagsUri() {
        return buildUri(FEEDBACK_TAGS_PATH, String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef));
    }

    /**
     * imageId is turned into a string by concatenation to fill a %s slot. With id 9, thumbnail 1
     * and key c the query is securityKey=K&imageId=9&thumbnail=1&crypKey=c.
     */
    public static URI imageDownloadUri(long imageId, int thumbnail, String crypKey) {
        String query = String.format(Locale.US, IMAGE_DOWNLOAD_QUERY, securityKeyRef, "" + imageId, thumbnail, crypKey);
        return buildUri(IMAGE_DOWNLOAD_PATH, query);
    }

    /**
     * Same shape as imageDownloadUri without the thumbnail flag: id 9 and key c give
     * securityKey=K&audioId=9&crypKey=c.
     */
    public static URI audioDownloadUri(long audioId, String crypKey) {
        String query = String.format(Locale.US, AUDIO_DOWNLOAD_QUERY, securityKeyRef, "" + audioId, crypKey);
        return buildUri(AUDIO_DOWNLOAD_PATH, query);
    }

    /**
     * Skips the append when the text securityKey appears anywhere in the URL, even inside another
     * parameter's value. Otherwise it uses & or ? depending on whether a query exists: a?x=1
     * becomes a?x=1&securityKey=K. A null url throws NullPointerException.
     */
    public static String appendSecurityKey(String url) {
        String queryKey = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        if (!url.contains("securityKey")) {
            if (url.contains("?")) {
                url += "&" + queryKey;
            } else {
                url += "?" + queryKey;
            }
        }
        return url;
    }

    /**
     * The shared path builder behind most REST endpoints. Its result depends on whether path is a
     * full URL.
     */
    public static URI buildUri(String path, String urlParam) {
        try {
            // A path starting with http is treated as a complete URL and joined with '?' without
            // encoding. URI.create throws IllegalArgumentException itself, and a null urlParam
            // gives the text null after the '?'.
            if (path.startsWith("http")) {
                return URI.create(path + "?" + urlParam);
            }
            // Otherwise the host is serverHostRef, ignoring sandbox. The constructor quotes
            // illegal characters, omits '?' for a null urlParam and leaves a bare '?' for an empty
            // one. The path must be empty or start with '/' because a host is present.
            return new URI(FeatureUtils.getScheme(), null, serverHostRef.get(), FeatureUtils.getPort(), path,
                    urlParam, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }


    /**
     * For a device, id is appended to the nemo path: id 42 with lite gives /api/rest/v3/nemo/42
     * and securityKey=K&noConfig=1. For a user profile, id moves into the userProfileId parameter
     * and lite is ignored.
     */
    public URI nemoUri(String id, boolean isUserProfile, boolean lite) {
        URI uri;
        if (!isUserProfile) {
            String query = String.format(Locale.US, NEMO_QUERY, securityKeyRef, lite ? "&noConfig=1" : "");
            uri = buildUri(NEMO_PATH + id, query);
        } else {
            uri = buildUri(USER_PROFILE_PATH, String.format(Locale.US, USER_PROFILE_QUERY, securityKeyRef, id));
        }
        return uri;
    }

    /**
     * Same config-first flow as crashLogUploadUri: the configured log server first, then buildUri
     * on the API host if there is no config or parsing fails.
     */
    public URI eventReportUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        if (null != getServerConfig()) {
            String url = getServerConfig().getLogServer() + ApiUris.EVENT_REPORT_PATH + "?" + query;
            try {
                return new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return buildUri(ApiUris.EVENT_REPORT_PATH, query);
    }

    /**
     * With config, the query is appended to the configured room URL through appendQueryUri, which
     * may return null. Without config, buildUri with an empty path gives the API host root plus
     * the query.
     */
    public static URI cloudMeetingRoomUri(String cloudConfNo) {
        String query = String.format(Locale.US, CLOUD_CONF_QUERY, cloudConfNo, securityKeyRef);

        if (null != getServerConfig()) {
            return appendQueryUri(getServerConfig().getCloudMeetingRoom(), query);
        }
        return buildUri("", query);
    }


    /**
     * Same flow as cloudMeetingRoomUri, with a key-only query and the configured number help URL.
     */
    public static URI nemoNumberHelpUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);

        if (null != getServerConfig()) {
            return appendQueryUri(getServerConfig().getNemoNumberHelpUrl(), query);
        }
        return buildUri("", query);
    }

    /**
     * cicleId fills a %s slot, so any string id goes into the path as is and is quoted by
     * buildUri's constructor.
     */
    public static URI circleDeleteMembersUri(String cicleId) {
        String path = String.format(Locale.US, CIRCLE_DELETE_MEMBERS_PATH, cicleId);

        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public static String baseApiUrl() {
        StringBuilder uri = new StringBuilder();
        uri.append(FeatureUtils.getScheme())
                .append("://")
                .append(serverHostRef.get())
                .append(":")
                .append(FeatureUtils.getPort())
                .append(REST_V3);
        return uri.toString();
    }

    /**
     * A null url is treated as empty, which gives a relative ?query URI. The joiner depends on
     * whether a '?' is already present. Returns null when parsing fails.
     */
    private static URI appendQueryUri(String url, String query) {
        URI uri = null;
        if (null == url) {
            url = "";
        }
        if (url.contains("?")) {
            url += "&" + query;
        } else {
            url += "?" + query;
        }
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Passes a null query, so the URI has no '?' and no key; the request can be built before
     * setSecurityKey has run.
     */
    public URI loginUri() {
        return buildUri(LOGIN_PATH, null);
    }

    /**
     * Like loginUri: no query and no key, only a different path.
     */
    public URI unicomeLoginUri() {
        return buildUri(UNICOM_LOGIN_PATH, null);
    }

    public URI unicomeAuthUri() {
        return buildUri(UNICOM_AUTH_PATH, null);
    }

    /**
     * Registration and password reset share the verification code path. Only the action value,
     * register or resetpwd, tells them apart.
     */
    public URI registerCodeUri(String channel) {
        String query = String.format(Locale.US, REGISTER_CODE_QUERY, channel, securityKeyRef);
        return buildUri(VERIFICATION_CODE_PATH, query);
    }

    public URI resetPwdCodeUri(String channel) {
        String query = String.format(Locale.US, RESET_PWD_CODE_QUERY, channel, securityKeyRef);
        return buildUri(VERIFICATION_CODE_PATH, query);
    }

    /**
     * With phone p and code 1234 the query is phone=p&verificationCode=1234&securityKey=K on the
     * same verification path.
     */
    public URI verifyCodeUri(String tmpPhone, String code) {
        String query = String.format(Locale.US, VERIFY_CODE_QUERY, tmpPhone, code, securityKeyRef);
        return buildUri(VERIFICATION_CODE_PATH, query);
    }

    /**
     * No query, matching loginUri, because registration comes before a key exists.
     */
    public URI registerUri() {
        return buildUri(REGISTER_PATH, null);
    }

    /**
     * Maps IMApiType flags to paths. Only SEND_MSG adds the device id to the query. An unmatched
     * flag leaves the path empty, so buildUri returns the API host root with just the key.
     */
    public URI imUri(int flag, long deviceId) {
        String path = "";
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        switch (flag) {
            case IMApiType.SEND_MSG://post
                path = IM_SEND_PATH;
                query = String.format(Locale.US, IM_SEND_QUERY, securityKeyRef, deviceId);
                break;
            case IMApiType.SEND_ACK://ack
                path = IM_ACK_PATH;
                break;
            case IMApiType.PULL_ALL_MSG://pull all
                path = IM_PULL_ALL_PATH;
                break;
            case IMApiType.PULL_USER_MSG://pull user
                path = IM_PULL_USER_PATH;
                break;
            case IMApiType.UPLOAD_PICTURE://image upload path
                path = IMAGE_UPLOAD_PATH;
                break;
            case IMApiType.UPLOAD_AUDIO://audio upload path
                path = AUDIO_UPLOAD_PATH;
                break;
        }
        return buildUri(path, query);
    }

    /**
     * Embeds the current user id and asks with state=friend. For user 8:
     * /api/rest/v3/users/8/buddyList?state=friend&securityKey=K.
     */
    public URI buddyListUri() {
        String path = String.format(Locale.US, BUDDY_LIST_PATH, currentUserId);
        String query = String.format(Locale.US, FRIEND_STATE_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The record id goes into the path and the query holds only the key.
     */
    public URI albumRecordsUri(long id) {
        String path = String.format(Locale.US, ALBUM_RECORDS_PATH, id);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The nemoId pattern is joined to SECURITY_KEY_QUERY before formatting, so nemoId 3 gives
     * nemoId=3&securityKey=K.
     */
    public URI vipInfoUri(long nemoId) {
        String path = String.format(Locale.US, VIP_INFO_PATH);
        String query = String.format(Locale.US, "nemoId=%d&" + SECURITY_KEY_QUERY, nemoId, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * cmd fills the path's last segment unencoded, then buildUri's constructor quotes illegal
     * characters. Operator and key go in the query.
     */
    public URI albumUri(long nemoId, String cmd, long operatorId) {
        String path = String.format(Locale.US, ALBUM_PATH, nemoId, cmd);
        String query = String.format(Locale.US, OPERATOR_QUERY, operatorId, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Same operator and key query as albumUri, with the item id as the only path value.
     */
    public URI albumItemUri(String id, long operatorId) {
        String path = String.format(Locale.US, ALBUM_ITEM_PATH, id);
        String query = String.format(Locale.US, OPERATOR_QUERY, operatorId, securityKeyRef);
        return buildUri(path, query);
    }

    public URI pushedActivityUri(String id) {
        String path = String.format(Locale.US, PUSHED_ACTIVITY_PATH, id);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Produces exactly the same URI as userFriendRequestListUri below: the same path with the
     * current user id and a key-only query.
     */
    public URI friendRequestUri() {
        String path = String.format(Locale.US, FRIEND_REQ_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }


    /**
     * Puts the current user id in the nemoreq path; the query holds only the key.
     */
    public URI nemoReqUri() {
        String path = String.format(Locale.US, NEMO_REQ_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI userFriendRequestListUri() {
        String path = String.format(Locale.US, FRIEND_REQ_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Adds state=requested to the friend invite path that friendInviteUri uses with a key-only
     * query.
     */
    public URI requestedFriendInviteUri() {
        String path = String.format(Locale.US, FRIEND_INVITE_PATH, currentUserId);
        String query = String.format(Locale.US, REQUESTED_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * usersQueryUri and usersQueryPhoneUri send the same phone and key query; only the path
     * differs. The phone is formatted raw.
     */
    public URI usersQueryUri(String phone) {
        String query = String.format(Locale.US, PHONE_QUERY, phone, securityKeyRef);
        return buildUri(USERS_QUERY_PATH, query);
    }

    public URI usersQueryPhoneUri(String phone) {
        String query = String.format(Locale.US, PHONE_QUERY, phone, securityKeyRef);
        return buildUri(USERS_QUERY_PHONE_PATH, query);
    }

    /**
     * The three contact builders share SECURITY_KEY_ONLY_QUERY, whose text matches
     * SECURITY_KEY_QUERY, and differ only in path ids.
     */
    public URI contactMemberAddUri(long contactID) {
        String path = String.format(Locale.US, CONTACT_ADD_MEMBER_PATH, contactID);
        String query = String.format(Locale.US, SECURITY_KEY_ONLY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI contactNemoUri(long contactID) {
        String path = String.format(Locale.US, CONTACT_PATH, contactID);
        String query = String.format(Locale.US, SECURITY_KEY_ONLY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI contactMemberUri(long contactID, long memberId) {
        String path = String.format(Locale.US, CONTACT_MEMBER_PATH, contactID, memberId);
        String query = String.format(Locale.US, SECURITY_KEY_ONLY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * NEMO_SETTINGS_PATH and NEMO_SETTINGS_INSTANCE_PATH hold the same text, so this method,
     * nemoSettingsInstanceUri and nemoSettingsCopyUri give identical URIs for the same nemoId.
     */
    public static URI nemoSettingsUri(long nemoId) {
        String path = String.format(Locale.US, NEMO_SETTINGS_PATH, nemoId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI nemoSettingsInstanceUri(long nemoId) {
        String path = String.format(Locale.US, NEMO_SETTINGS_INSTANCE_PATH, nemoId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * An empty query string makes the constructor leave a trailing '?' with no key.
     */
    public URI introCourseUri() {
        return buildUri(INTRO_COURSE_PATH, "");
    }

    /**
     * Same path as requestedFriendInviteUri, without the state filter.
     */
    public URI friendInviteUri() {
        String path = String.format(Locale.US, FRIEND_INVITE_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Puts both the current user id and contactId in the path: user 8 and contact 3 give
     * /api/rest/v3/friendreq/8/contacts/3.
     */
    public URI friendReqContactUri(long contactId) {
        String path = String.format(Locale.US, FRIEND_REQ_CONTACT_PATH, currentUserId, contactId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Same two ids as friendReqContactUri, but under the friend path instead of friendreq.
     */
    public URI friendContactUri(long contactId) {
        String path = String.format(Locale.US, FRIEND_CONTACT_PATH, currentUserId, contactId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }


    /**
     * acceptFriendUri and invitationFriendUri build the same path and differ only in the query:
     * accept=yes versus methodBy=invitation.
     */
    public URI acceptFriendUri(String contactId) {
        String path = String.format(Locale.US, FRIEND_ACCEPT_PATH, currentUserId, contactId);
        String query = String.format(Locale.US, ACCEPT_QUERY, securityKeyRef);
        return buildUri(path, query);
    }


    public URI invitationFriendUri(String contactId) {
        String path = String.format(Locale.US, FRIEND_INVITATION_PATH, currentUserId, contactId);
        String query = String.format(Locale.US, INVITATION_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The privilege value comes from UriPrivilege.getPrivilege(4, 8, 2) and is formatted with %d,
     * so that call must return an integral number. userCloudMeetingRoomsUri sends the same value.
     */
    public URI userNemosUri() {
        String path = String.format(Locale.US, USER_NEMOS_PATH, currentUserId);
        String query = String.format(Locale.US, PRIVILEGE_QUERY, UriPrivilege.getPrivilege(4, 8, 2),
                securityKeyRef);
        return buildUri(path, query);
    }

    public URI userCloudMeetingRoomsUri() {
        String path = String.format(Locale.US, USER_CLOUD_ROOMS_PATH, currentUserId);
        String query = String.format(Locale.US, PRIVILEGE_QUERY, UriPrivilege.getPrivilege(4, 8, 2),
                securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Formatting a path with no placeholders returns it unchanged; the query holds only the key.
     */
    public URI userVodDurationUri() {
        String path = String.format(Locale.US, USER_VOD_DURATION_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI vodFileServerUri() {
        String path = String.format(Locale.US, VOD_FILE_SERVER_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }


    /**
     * Both bind-by-code builders embed the current user id; the code itself is not in the URI.
     */
    public URI bindDeviceByCodeUri() {
        String path = String.format(Locale.US, BIND_DEVICE_BY_CODE_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI addOrBindNemoByCodeUri() {
        String path = String.format(Locale.US, ADD_OR_BIND_NEMO_BY_CODE_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * deviceType is appended only when StringUtils.isNotEmpty accepts it. Id 5, sn A1 and type T
     * give deviceId=5&deviceSn=A1&securityKey=K&deviceType=T; an empty type drops the last pair.
     */
    public URI bindDeviceUri(long deviceId, String deviceSn, String deviceType) {
        String path = String.format(Locale.US, BIND_DEVICE_PATH, currentUserId);
        String query = StringUtils.isNotEmpty(deviceType) ? String.format(Locale.US, BIND_DEVICE_QUERY, deviceId,
                deviceSn, securityKeyRef) + String.format(Locale.US, DEVICE_TYPE_QUERY, deviceType) : String.format(
                Locale.US, BIND_DEVICE_QUERY, deviceId, deviceSn, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Identifies the device only by serial in the query, with the current user id in the path.
     */
    public URI unbindDeviceUri(String deviceSn) {
        String path = String.format(Locale.US, UNBIND_DEVICE_PATH, currentUserId);
        String query = String.format(Locale.US, UNBIND_DEVICE_QUERY, deviceSn, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The current user fills the member slot, and the caller's page value goes into the type
     * parameter after the key.
     */
    public URI circleMemberUri(long circleId, String page) {
        String path = String.format(Locale.US, CIRCLE_MEMBER_PATH, circleId, currentUserId);
        String query = String.format(Locale.US, CIRCLE_MEMBER_QUERY, securityKeyRef, page);
        return buildUri(path, query);
    }

    /**
     * The path is sent exactly as written, with its trailing slash, and with no query or key.
     */
    public URI passwordUri() {
        return buildUri(PASSWORD_PATH, null);
    }

    /**
     * Uses the bare userprofile path with a key-only query; nemoUri adds userProfileId to the same
     * path.
     */
    public URI userProfileUri() {
        String path = String.format(Locale.US, USER_PROFILE_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Puts the current user id in the profile picture path; profilePictureFacadeUri follows the
     * same pattern.
     */
    public URI profilePictureUri() {
        String path = String.format(Locale.US, PROFILE_PICTURE_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Puts the device id in the avatar path; the query holds only the key.
     */
    public URI nemoAvatarUri(long nemoId) {
        String path = String.format(Locale.US, NEMO_AVATAR_PATH, nemoId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * "/api/rest/v3/favorites/%d"
     */
    public URI favoritesUri(long favoritesId) {
        String path = String.format(Locale.US, FAVORITES_PATH, favoritesId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI systemToUserUri() {
        String path = String.format(Locale.US, SYSTEM_TO_USER_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI operationActivityUri() {
        String path = String.format(Locale.US, OPERATION_ACTIVITY_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI circleUri(long circleId) {
        String path = String.format(Locale.US, CIRCLE_PATH, circleId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }


    /**
     * The favorites id goes in the path, and file, operator and key go in the query: ids 2, 5 and
     * 9 give /favorites/2?fileId=5&operatorId=9&securityKey=K.
     */
    public URI favoritesFileUri(long favoritesId, long fileId, long operatorId) {
        String path = String.format(Locale.US, FAVORITES_PATH, favoritesId);
        String query = String.format(Locale.US, FAVORITES_FILE_QUERY, fileId, operatorId, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * fileId fills the favorites path slot, so this URI matches favoritesUri's path with an
     * operator added to the query.
     */
    public URI favoritesOperatorUri(long fileId, long operatorId) {
        String path = String.format(Locale.US, FAVORITES_PATH, fileId);
        String query = String.format(Locale.US, FAVORITES_OPERATOR_QUERY, operatorId, securityKeyRef);
        return buildUri(path, query);
    }


    /**
     * Unlike circleMemberUri, the caller supplies the member id. The type value comes before the
     * key in the query.
     */
    public URI circleMemberTypeUri(long circleId, long userId, String type) {
        String path = String.format(Locale.US, CIRCLE_MEMBER_TYPE_PATH, circleId, userId);
        String query = String.format(Locale.US, MEMBER_TYPE_QUERY, type, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Path without placeholders and a key-only query, like the other list endpoints around it.
     */
    public URI recordListUri() {
        String path = String.format(Locale.US, RECORD_LIST_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI cloudSpaceUri(long nemoId) {
        String path = String.format(Locale.US, CLOUD_SPACE_PATH, nemoId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI redStatusUri() {
        String path = String.format(Locale.US, RED_STATUS_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI latestNotificationUri() {
        String path = String.format(Locale.US, LATEST_NOTIFICATION_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * did is a boxed Long. %d accepts it, and a null did formats as the text null in the path.
     */
    public URI deviceTokenUploadUri(String deviceToken, Long did) {
        String path = String.format(Locale.US, TOKEN_UPLOAD_PATH, did);
        String query = String.format(Locale.US, DEVICE_TOKEN_QUERY, deviceToken, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The path always embeds the current user and fid. The operator is the current user when
     * nemoId is 0, and nemoId otherwise: user 8, fid 4, nemo 0 give /8/4?operatorId=8.
     */
    public URI vodPublicLinkUri(long fid, long nemoId) {
        String path = String.format(Locale.US, VOD_PUBLIC_LINK_PATH, currentUserId, fid);
        String query = nemoId == 0 ? String.format(Locale.US, OPERATOR_QUERY, currentUserId, securityKeyRef) : String.format(
                Locale.US, OPERATOR_QUERY, nemoId, securityKeyRef);
        return buildUri(path, query);
    }

    public URI nemoDisplayNameUri(long nemoId) {
        String path = String.format(Locale.US, NEMO_DISPLAY_NAME_PATH, nemoId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Embeds the current user id and the device id in that order.
     */
    public URI removeMetadataUri(long did) {
        String path = String.format(Locale.US, REMOVE_METADATA_PATH, currentUserId, did);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI nemoNumberUri(String nemoNumber) {
        String path = String.format(Locale.US, NEMO_NUMBER_PATH, nemoNumber);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The number's default-charset bytes go through StringUtils.encodeBytes before entering num=.
     * A null number throws NullPointerException from getBytes.
     */
    public URI checkNemoNumberUri(String nemoNumber) {
        String path = CHECK_NEMO_NUMBER_PATH;
        String encodeNumber = StringUtils.encodeBytes(nemoNumber.getBytes());
        String query = String.format(Locale.US, NUM_QUERY, encodeNumber, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The pattern takes id first and nemoNumber second, the reverse of the parameter order:
     * ("100", "7") gives nemoreq/7/nemo_number/100.
     */
    public URI nemoReqNemoNumberUri(String nemoNumber, String id) {
        String path = String.format(Locale.US, NEMO_REQ_NEMO_NUMBER_PATH, id, nemoNumber);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Same reversed argument order as nemoReqNemoNumberUri, under the nemo path.
     */
    public URI nemoNemoNumberUri(String nemoNumber, String id) {
        String path = String.format(Locale.US, NEMO_NEMO_NUMBER_PATH, id, nemoNumber);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The current user id fills a %s slot and is written in decimal, the same as %d would give.
     */
    public URI vnemoListUri() {
        String path = String.format(Locale.US, VNEMO_LIST_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * memberType is formatted raw between the two numeric ids; the constructor quotes any illegal
     * characters.
     */
    public URI authorityUri(long nemoId, String type, long tmpUserId) {
        String path = String.format(Locale.US, AUTHORITY_PATH, nemoId, type, tmpUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The device serial goes into the path and the query holds only the key.
     */
    public URI deviceTmpKeyUri(String deviceSn) {
        String path = String.format(Locale.US, DEVICE_TMP_KEY_PATH, deviceSn);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public URI guideVersionUri() {
        String path = String.format(Locale.US, GUIDE_VERSION_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Path without placeholders; the key identifies the caller, so no user id is needed.
     */
    public URI myselfUri() {
        String path = String.format(Locale.US, MYSELF_PATH);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Embeds the current user id; it must still be set when logout is built.
     */
    public URI logoutUri() {
        String path = String.format(Locale.US, LOGOUT_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * The room id goes into the path unencoded before buildUri quotes illegal characters.
     */
    public URI cloudMeetingShareUri(String roomId) {
        String path = String.format(Locale.US, CLOUD_MEETING_SHARE_PATH, roomId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }


    public URI nemoAdminUri(long nemoId, long uId) {
        String path = String.format(Locale.US, NEMO_ADMIN_PATH, nemoId, uId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Ignores configured hosts and FeatureUtils. It uses the caller's host, plain ws and port
     * 9000. No Locale is passed, which does not matter because only %s appears. The password goes
     * into enter_pass, quoted by the constructor.
     */
    public static URI sharingWsUri(String host, String sharingId, String password) {
        String path = String.format(ApiUris.SHARING_WS_PATH, sharingId);
        String query = String.format(ApiUris.ENTER_PASS_QUERY, password);
        try {
            return new URI("ws", null, host, 9000, path, query, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Encrypts owner=name&nemoNumber=number with a newly generated key and Base64-encodes it
     * without line breaks into obj=. Any exception is printed and null returned, so callers must
     * check for null.
     */
    public static URI appDownloadOwnerUri(String name, String number) {
        byte[] key = CryptoUtils.generateKey();
        String payload = String.format(Locale.US, ApiUris.OWNER_PAYLOAD, name, number);
        URI uri = null;
        try {
            String enc = Base64.encodeToString(CryptoUtils.encrypt(key, payload.getBytes()),
                    Base64.NO_WRAP);
            String params = String.format(Locale.US, ApiUris.OBJ_QUERY, enc);

            if (null != getServerConfig()) {
                String url = getServerConfig().getAppDownload() + "?" + params;
                uri = new URI(url);
            } else {
                // Without config, the explicit port 80 is written into the URI, unlike the other
                // fallbacks, which pass -1.
                uri = new URI("http", null, "api.homevideo.example", 80, ApiUris.APP_PATH, params, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * di comes from RemoteUri.generateUri for the current user as a SOFT device, so the user id
     * must be set first. muteUri builds the same query on the mute path.
     */
    public URI handupUri(String cloudConfNo) {
        String path = String.format(Locale.US, ApiUris.HANDUP_PATH);
        String di = RemoteUri.generateUri(String.valueOf(currentUserId), DeviceType.SOFT);
        String query = String.format(Locale.US, ApiUris.CLOUD_CONF_DI_QUERY, cloudConfNo, di, securityKeyRef);

        return buildUri(path, query);
    }

    public URI muteUri(String cloudConfNo) {
        String path = String.format(Locale.US, ApiUris.MUTE_PATH);
        String di = RemoteUri.generateUri(String.valueOf(currentUserId), DeviceType.SOFT);
        String query = String.format(Locale.US, ApiUris.CLOUD_CONF_DI_QUERY, cloudConfNo, di, securityKeyRef);
        return buildUri(path, query);
    }


    /**
     * Path without placeholders and a key-only query.
     */
    public URI p2pForwardUri() {
        String path = String.format(Locale.US, ApiUris.P2P_FORWARD_PATH);
        String query =String.format(Locale.US, SECURITY_KEY_ONLY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    public static URI nemoSettingsCopyUri(long nemoId) {
        String path = String.format(Locale.US, NEMO_SETTINGS_PATH, nemoId);
        String query =String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Uses the config path, unlike the nemoconfig path of the settings builders, though both take
     * the same nemoId.
     */
    public static URI nemoConfigUri(long nemoId) {
        String path = String.format(Locale.US, NEMO_CONFIG_PATH, nemoId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * enable becomes 1 or 0 and the current user fills uid. Name and image path go into the query
     * raw and are quoted by buildUri's constructor.
     */
    public static URI faceUploadUri(long nemoId, String name, String path, boolean enable) {
        String query = String.format(Locale.US, FACE_UPLOAD_QUERY, nemoId, name, path, enable ? 1 :0, currentUserId,  securityKeyRef);
        return buildUri(FACE_UPLOAD_PATH, query);
    }

    /**
     * Display name and nemoId select the face metadata; the name goes in as referer.
     */
    public URI faceMetaUri(long nemoId, String displayName) {
        String query = String.format(Locale.US, FACE_META_QUERY, nemoId, displayName, securityKeyRef);
        return buildUri(FACE_META_PATH, query);
    }

    public URI faceReferenceUri(long nemoId, String displayName, long faceId) {
        String query = String.format(Locale.US, FACE_REFERENCE_QUERY, nemoId, displayName, faceId, securityKeyRef);
        return buildUri(FACE_REFERENCE_PATH, query);
    }

    /**
     * Reuses FACE_REFERENCE_QUERY, so this differs from faceReferenceUri only in its path.
     */
    public URI faceUnreferenceUri(long nemoId, String displayName, long faceId) {
        String query = String.format(Locale.US, FACE_REFERENCE_QUERY, nemoId, displayName, faceId, securityKeyRef);
        return buildUri(FACE_UNREFERENCE_PATH, query);
    }

    /**
     * Static, unlike its face neighbours, but built the same way through buildUri.
     */
    public static URI faceUri(long nemoId, long faceId) {
        String query = String.format(Locale.US, FACE_QUERY, nemoId, faceId, securityKeyRef);
        return buildUri(FACE_PATH, query);
    }

    /**
     * In this query the key comes first and nemoId second.
     */
    public URI baiduAccountUri(long nemoId) {
        String query = String.format(Locale.US, BAIDU_ACCOUNT_QUERY, securityKeyRef, nemoId);
        return buildUri(BAIDU_ACCOUNT_PATH, query);
    }

    public URI profilePictureFacadeUri() {
        String path = String.format(Locale.US, PROFILE_PICTURE_FACADE_PATH, currentUserId);
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * version is formatted with %d after the key: version 2 gives securityKey=K&version=2.
     */
    public URI finishGuideUri(int version) {
        String path = String.format(Locale.US, FINISH_GUIDE_PATH);
        String query = String.format(Locale.US, FINISH_GUIDE_QUERY, securityKeyRef, version);
        return buildUri(path, query);
    }

    /**
     * An empty query leaves a trailing '?' and sends no key.
     */
    public URI skillStoreSwitchUri() {
        return buildUri(SKILL_STORE_SWITCH_PATH, "");
    }

    /**
     * A constant page address that depends neither on config nor on serverHostRef.
     */
    public static String skillStoreUrl() {
        return "https://api.homevideo.example/page/skillStore/";
    }

    /**
     * Written with no port, unlike baseApiUrl, and with the host taken from serverHostRef.
     */
    public static String kidsGuardUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(FeatureUtils.getScheme()).append("://").append(serverHostRef.get())
                .append("/page/kidsGuard");
        return builder.toString();
    }

    /**
     * Uses a constant host, so neither serverHostRef nor sandbox changes it; the key, id and
     * serial are formatted in.
     */
    public static String nemoFeatureUrl(long nemoId, String nemoSn) {
        return String.format(Locale.US,
                "https://api.homevideo.example/page/nemofeature?securityKey=%s&nemoId=%d&nemoSN=%s&dolphin=1",
                securityKeyRef, nemoId, nemoSn);
    }

    public URI notifyMissedCallUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(NOTIFY_MISSED_CALL_PATH, query);
    }

    /**
     * tokenId fills a %s slot and is written in decimal. The query always sends refresh=0.
     */
    public static URI baiduTokenUri(long tokenId) {
        String path = String.format(Locale.US, BAIDU_TOKEN_PATH, tokenId);
        String query = String.format(Locale.US, BAIDU_TOKEN_QUERY, securityKeyRef);
        return buildUri(path, query);
    }

    /**
     * Uses the configured redirect when it is non-empty and otherwise FeatureUtils' default; it
     * never returns an empty configured value.
     */
    public static String duerRedirectUri() {
        if (null != getServerConfig() && !TextUtils.isEmpty(getServerConfig().getDuerRedirectUri())) {
            return getServerConfig().getDuerRedirectUri();
        }
        return FeatureUtils.getDefaultDuerRedirect();
    }

    /**
     * deviceSn is a long that fills the path slot. lastTime and pageSize follow the key in the
     * query.
     */
    public static URI voiceHistoryUri(long lastTime, int pageSize, long deviceSn) {
        String query = String.format(Locale.US, VOICE_HISTORY_QUERY, securityKeyRef, lastTime, pageSize);
        String path = String.format(Locale.US, VOICE_HISTORY_PATH, deviceSn);
        return buildUri(path, query);
    }

    /**
     * Puts the device id in the voice file path; voiceFeedbackUri below differs only in path.
     */
    public static URI voiceFileUri(long deviceId) {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        String path = String.format(Locale.US, VOICE_FILE_PATH, deviceId);
        return buildUri(path, query);
    }

    public static URI voiceFeedbackUri(long deviceId) {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        String path = String.format(Locale.US, VOICE_FEEDBACK_PATH, deviceId);
        return buildUri(path, query);
    }

    /**
     * The host is appended unencoded. The "" + turns a null host into the text null instead of
     * failing.
     */
    public static String nemoHtmlUrl() {
        return NEMO_HTML_URL + "?" +String.format(Locale.US, MAIN_SERVER_QUERY,"" +serverHostRef.get());
    }

    /**
     * Puts the current user id into the status path.
     */
    public static URI userStatusUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        String path = String.format(Locale.US, USER_STATUS_PATH, currentUserId);
        return buildUri(path, query);
    }

    /**
     * The serial and bind-code variants share one path; only the second query parameter differs.
     */
    public static URI bdussTempCodeUri(String sn) {
        String query = String.format(Locale.US, BDUSS_SN_QUERY, securityKeyRef, sn);
        return buildUri(BDUSS_TEMP_CODE_PATH, query);
    }

    public static URI bdussTempCodeBindUri(String bindCode) {
        String query = String.format(Locale.US, BDUSS_BIND_CODE_QUERY, securityKeyRef, bindCode);
        return buildUri(BDUSS_TEMP_CODE_PATH, query);
    }

    /**
     * Key-only query on the callback path.
     */
    public static URI bdussCallbackUri() {
        String query = String.format(Locale.US, BDUSS_CALLBACK_QUERY, securityKeyRef);
        return buildUri(BDUSS_CALLBACK_PATH, query);
    }

    /**
     * An empty query leaves a trailing '?' and sends no key.
     */
    public static URI cmccTokenUri() {
        String query = "";
        return buildUri(CMCC_TOKEN_PATH, query);
    }


    /**
     * apiVersion fills the version parameter. User profile id and device id are formatted with %d.
     */
    public static URI checkLoginValidUri(long userProfileId, long deviceId, String apiVersion) {
        String query = String.format(Locale.US, CHECK_LOGIN_VALID_QUERY, securityKeyRef, userProfileId, deviceId, apiVersion);
        return buildUri(CHECK_LOGIN_VALID_PATH, query);
    }

    /**
     * No key is sent; only the profile id and app version identify the request.
     */
    public static URI upgradeRegisterUri(long userProfileId, String appVersion) {
        String query = String.format(Locale.US, UPGRADE_REGISTER_QUERY, userProfileId, appVersion);
        return buildUri(UPGRADE_REGISTER_PATH, query);
    }

    /**
     * A null query gives a URI with no '?' and no key.
     */
    public static URI upgradeLoginUri() {
        return buildUri(UPGRADE_LOGIN_PATH, null);
    }

    /**
     * The target user id follows the key in the query.
     */
    public static URI upgradeTransferUri(long targetUid) {
        String query = String.format(Locale.US, UPGRADE_TRANSFER_QUERY, securityKeyRef, targetUid);
        return buildUri(UPGRADE_TRANSFER_PATH, query);
    }

    /**
     * Key-only query on the upload path.
     */
    public static URI uploadBdussUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(UPLOAD_BDUSS_PATH, query);
    }

    /**
     * isPufferUri and isPufferBindUri share one path and differ only in whether a serial or a bind
     * code follows the key.
     */
    public static URI isPufferUri(String sn) {
        String query = String.format(Locale.US, IS_PUFFER_SN_QUERY, securityKeyRef, sn);
        return buildUri(IS_PUFFER_PATH, query);
    }

    public static URI isPufferBindUri(String bindCodeOrNumber) {
        String query = String.format(Locale.US, IS_PUFFER_BIND_QUERY, securityKeyRef, bindCodeOrNumber);
        return buildUri(IS_PUFFER_PATH, query);
    }

    /**
     * The path constant has no leading slash, so the constant base must end with '/' for the two
     * to join.
     */
    public static URI userInfoUri() {
        try {
            return new URI("https://xiaodu.baidu.com/" + ApiUris.SAIYA_USER_INFO_PATH);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Same joining rule as userInfoUri, with the decrypt path constant.
     */
    public static URI decryptBdussUri() {
        try {
            return new URI("https://xiaodu.baidu.com/" + ApiUris.DECRYPT_BDUSS_PATH);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("cannot create uri", e);
        }
    }

    /**
     * Returns a constant external page address with no key.
     */
    public static String dumallUrl() {
        return "https://dumall.baidu.com?utm_source=app&utm_medium=xdzj-tab01&host=tab";
    }

    /**
     * Returns a constant external page address; the part after '#' is a fragment.
     */
    public static String chatViewUrl() {
        return "https://xiaodu.baidu.com/saiya/smarthome/chatview.html#/?channel=xiaoyu_m";
    }


    /**
     * If parsing the constant address fails, the trace is printed and an IllegalArgumentException
     * without a cause is thrown.
     */
    public URI connectPushUri() {
        try {
            return new URI("https://api.homevideo.example/device_service/v1/connecttopushservice");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("cannot create uri");
    }


    /**
     * Same handling as connectPushUri, with the disconnect endpoint.
     */
    public URI disconnectPushUri() {
        try {
            return new URI("https://api.homevideo.example/device_service/v1/disconnectfrompushservice");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("cannot create uri");
    }

    /**
     * Key-only query on the token collection path.
     */
    public URI baiduTokensUri() {
        String query = String.format(Locale.US, SECURITY_KEY_QUERY, securityKeyRef);
        return buildUri(BAIDU_TOKENS_PATH, query);
    }


}
