/*
 * Builds JSON requests for a fixed set of server APIs out of static fields that setter methods
 * fill beforehand, sends them on a new thread through NetworkUtil.processNetworkTask, and turns
 * each reply into an error number and a message string handed to a NetworkListener. All state is
 * static and shared by every caller, so one setter call changes the data of every later request.
 * setForRegister or setJSonStringParam must run before any request, because makeSendData switches
 * on the stored platform. The request text is built on the calling thread before the worker thread
 * starts.
 */
package com.daldavel.module.spider.network;

import com.daldavel.module.spider.CommonData;
import com.daldavel.module.spider.Constants;
import com.daldavel.module.spider.Spider;
import com.daldavel.module.spider.SpiderError;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpiderNetwork implements Constants, SpiderError.ErrorCode {
    private static Logger logger = LoggerGroup.createLogger("Spider");
    /**
     * The server's errno for success; any other value is passed to the listener unchanged,
     * together with the server's error text.
     */
    private final static int SPIDER_SERVER_E_SUCCESS = 0;

    private static String kakaoSdkVer = null;
    private static String kakao_uid = null;

    private final static String JSON_KEY_HUB_DID = "hub_did";
    private final static String JSON_KEY_HUB_UID = "hub_uid";
    private final static String JSON_KEY_KAKAO_UID = "kakao_uid";
    private final static String JSON_KEY_FACEBOOK_UID = "fb_uid";
    private final static String JSON_KEY_ACCESS_TOKEN = "access_token";
    private final static String JSON_KEY_KAKAO_HASHED_UID = "kakao_hashed_uid";
    private final static String JSON_KEY_KAKAO_SDK_VER = "kakao_sdkver";

    private static String accessToken = null;
    private static String hub_did = null;
    private static String hub_uid = null;

    private static String fb_uid = null;
    private static String kakao_hashed_uid = null;
    private static String Ecode = null;
    private static String Icode = null;
    private static int friend_platform;
    /**
     * Both arrays are put into the request map as JSONArray objects, so they serialize as nested
     * JSON arrays rather than as strings.
     */
    private static JSONArray friend_uid;
    private static JSONArray reward_confirm_id;
    private static Spider.SocialPlatform platform;

    /**
     * Has no body; calling it only makes the class load and run its static initializers.
     */
    public static void enable() {
    };

    public enum NetworkRequest {
        register, can_input_icode, input_icode, invite_friend, request_reward, confirm_reward
    };

    public interface NetworkListener {
        public abstract void onCompleted(int errorCode, Object object);
    }

    /**
     * Ecode and platform are stored before parsing, so when the JSON is rejected the platform has
     * already changed. The exception is logged and rethrown to the caller.
     */
    public static void setForRegister(String ecode,
            Spider.SocialPlatform platform, String jsonString) throws JSONException {
        setEcode(ecode);

        SpiderNetwork.platform = platform;
        try {
            setJSonStringParam(platform, jsonString);
        } catch (JSONException e) {
            logger.e("Spider", "[Spider][setForReigster]Wrong JsonStirng", e);
            throw e;
        }
    }

    public static void setEcode(String ecode) {
        SpiderNetwork.Ecode = ecode;
    }

    public static void setForInputIcode(String ecode, String icode) {
        setEcode(ecode);
        SpiderNetwork.Icode = icode;
    }

    /**
     * Sets the same three fields as setForInviteFriend, but wraps a String array instead of
     * parsing a JSON array string.
     */
    public static void inviteFriend(String ecode, Spider.SocialPlatform platform,
            String[] friendUids) {
        setEcode(ecode);
        friend_platform = getPlatformValue(platform);
        friend_uid = new JSONArray(Arrays.asList(friendUids));
    }

    public static void setForInviteFriend(String ecode, Spider.SocialPlatform platform,
            String jsonStrFriendUid) throws JSONException {
        SpiderNetwork.Ecode = ecode;
        SpiderNetwork.friend_uid = new JSONArray(jsonStrFriendUid);
        friend_platform = getPlatformValue(platform);
    }

    public static void setForConfirmReward(String ecode, String jsonStrRewardConfirmID)
            throws JSONException {
        setEcode(ecode);

        reward_confirm_id = new JSONArray(jsonStrRewardConfirmID);
    }

    /*
     * param_JSonString의 형식은 다음으로 고정한다. {"access_token":"token0xxx", "hub_uid":"chu_uid",
     * "fb_uid":"fb_uid", "hub_did":"did0xxx"}
     * {"access_token":"user_token1=token=0001", "kakao_uid":"1111",
     * "kakao_hashed_uid":"rreeafsf", "kakao_sdkver":"1.0.5"}
     * {"access_token":"token0xxx", "fb_uid":"fb_uid"}
     */
    public static void setJSonStringParam(Spider.SocialPlatform platform,
            String param_JSonString) throws JSONException {
        // getString throws JSONException when a key is missing, so every key read for the chosen
        // platform is required; keys read before the missing one keep their new values. Fields
        // that belong to other platforms keep whatever they held before.
        JSONObject jsonParam = new JSONObject(param_JSonString);
        switch (platform) {
        case DaldavelHub:
            accessToken = jsonParam.getString(JSON_KEY_ACCESS_TOKEN);
            hub_uid = jsonParam.getString(JSON_KEY_HUB_UID);
            fb_uid = jsonParam.getString(JSON_KEY_FACEBOOK_UID);
            hub_did = jsonParam.getString(JSON_KEY_HUB_DID);
            break;
        case Kakao:
            accessToken = jsonParam.getString(JSON_KEY_ACCESS_TOKEN);
            kakao_uid = jsonParam.getString(JSON_KEY_KAKAO_UID);
            kakao_hashed_uid = jsonParam.getString(JSON_KEY_KAKAO_HASHED_UID);
            kakaoSdkVer = jsonParam.getString(JSON_KEY_KAKAO_SDK_VER);
            break;
        case Facebook:
            accessToken = jsonParam.getString(JSON_KEY_ACCESS_TOKEN);
            fb_uid = jsonParam.getString(JSON_KEY_FACEBOOK_UID);
            break;
        }
    }

    public static String getIcode() {
        return Icode;
    }

    /**
     * The server receives the enum ordinal plus one, so the first SocialPlatform constant is sent
     * as 1 and the third as 3; reordering the enum changes what is sent.
     */
    private static int getPlatformValue(Spider.SocialPlatform platform) {
        return (platform.ordinal()) + 1;
    }

    /**
     * Fills one HashMap in three passes: fields common to all calls, fields for the stored
     * platform, then fields for the given request. A later put with the same key replaces the
     * earlier value, as with appid and access_token in the register branch.
     */
    public static String makeSendData(NetworkRequest request) {
        HashMap<String, Object> hm = new HashMap<String, Object>();

        hm.put("api", request.name());
        // The API version is a constant 2 for every request.
        hm.put("apiver", 2);
        hm.put("did", CommonData.get(CommonData.DID));

        // Switching on a null enum throws NullPointerException, so this fails if no platform was
        // set through setForRegister.
        switch (SpiderNetwork.platform) {
        case DaldavelHub:
            hm.put("hub_did", SpiderNetwork.hub_did);
            hm.put("hub_uid", SpiderNetwork.hub_uid);
            if (SpiderNetwork.fb_uid != null) {
                hm.put("fb_uid", SpiderNetwork.fb_uid);
            }
            break;
        case Kakao:
            hm.put("kakao_hashed_uid", SpiderNetwork.kakao_hashed_uid);
            hm.put("kakao_sdkver", SpiderNetwork.kakaoSdkVer);
            hm.put("kakao_uid", SpiderNetwork.kakao_uid);
            break;
        case Facebook:
            hm.put("fb_uid", SpiderNetwork.fb_uid);
            break;
        }
        hm.put("ecode", SpiderNetwork.Ecode);
        hm.put("appid", CommonData.get(CommonData.APP_ID));
        hm.put("platform", getPlatformValue(SpiderNetwork.platform));
        hm.put("access_token", SpiderNetwork.accessToken);

        // request_reward adds nothing beyond the common fields. register sends the hashed uid
        // field of the second platform branch under the plain key hashed_uid.
        switch (request) {
        case register:
            hm.put("appid", CommonData.get(CommonData.APP_ID));
            hm.put("mac", CommonData.get(CommonData.MAC_ADDR));
            hm.put("access_token", SpiderNetwork.accessToken);
            hm.put("hashed_uid", SpiderNetwork.kakao_hashed_uid);
            break;
        case can_input_icode:
            hm.put("mac", CommonData.get(CommonData.MAC_ADDR));
            break;
        case input_icode:
            hm.put("mac", CommonData.get(CommonData.MAC_ADDR));
            hm.put("icode", SpiderNetwork.Icode);
            break;
        case invite_friend:
            hm.put("friend_platform", SpiderNetwork.friend_platform);
            hm.put("friend_uid", SpiderNetwork.friend_uid);
            break;
        case request_reward:
            break;
        case confirm_reward:
            hm.put("rewards", SpiderNetwork.reward_confirm_id);
            break;
        }

        return new JSONObject(hm).toString();
    }

    /**
     * Passes the result to the listener as a number and a string. On success the string carries
     * the payload instead of an error text: the icode for register, the rewards value for
     * request_reward, and null for every other request.
     */
    public static void parseReceivedData(NetworkRequest request,
            String jsonString, NetworkListener callback) {
        int errorNo = 0;
        String errorMsg = null;
        logger.d("[SpiderNetwork][parseReceivedData]" + request.name() + "=" + jsonString);

        // Invalid JSON, or a missing errno or error key, lands in the catch and is reported as
        // SPIDER_E_SERVER_RESPONSE_ERROR. error is read before errno is checked, so even a
        // successful reply must contain it.
        try {
            JSONObject recvJObj = new JSONObject(jsonString);
            errorNo = recvJObj.getInt("errno");
            errorMsg = recvJObj.getString("error").trim();

            if (errorNo == SPIDER_SERVER_E_SUCCESS) {
                // 성공 시에는 icode / rewards 만 전달한다.
                errorMsg = null;
                switch (request) {
                case can_input_icode:
                    break;
                case confirm_reward:
                    break;
                case input_icode:
                    break;
                case invite_friend:
                    break;
                case register:
                    // A success reply for register without icode still counts as success, and the
                    // message stays null.
                    try {
                        errorMsg = recvJObj.getString("icode");
                    } catch (JSONException e) {
                        logger.d("Not Exist ICODE");
                    }
                    break;
                case request_reward:
                    try {
                        errorMsg = recvJObj.getString("rewards");
                    } catch (JSONException e) {
                        logger.d(e.toString());
                    }
                    break;
                }
                // 성공에 대한 response 처리
            }
        } catch (Exception e) {
            // The server's own errno and text are discarded here and replaced by the client
            // error's code and message.
            SpiderError.ClientError code = SpiderError.ClientError.SPIDER_E_SERVER_RESPONSE_ERROR;
            errorNo = code.getCode();
            errorMsg = code.getMessage();
        }

        // With a null callback the parsed result is dropped. When called from requestAynsc, the
        // listener runs on the worker thread, not on the caller's thread.
        if (callback != null) {
            callback.onCompleted(errorNo, errorMsg);
        }
    }

    /**
     * Returns at once; the listener is called later on a new thread. sendMsg is captured before
     * the thread starts, so setter calls made after this method returns do not change this
     * request.
     */
    public static void requestAynsc(final NetworkRequest request, final NetworkListener callback) {

        final String sendMsg = makeSendData(request);

        new Thread() {
            @Override
            public void run() {
                logger.d("[SpiderNetwork][requestAynsc]request=" + request.name());
                String recvMsg;
                try {
                    recvMsg = NetworkUtil.processNetworkTask(Constants.Network.TARGET_SERVER, sendMsg);
                    logger.d("[SpiderNetwork][requestAynsc]RecvMsg=" + recvMsg);
                    // processNetworkTask returns null when the POST failed with an IOException or
                    // RuntimeException, or when the reply had no entity. Each of these cases is
                    // reported as SPIDER_E_NETWORK_CONNECTION_ERROR.
                    if (recvMsg != null) {
                        parseReceivedData(request, recvMsg, callback);
                    }else {
                        if(callback!=null){
                            SpiderError.ClientError code = SpiderError.ClientError.SPIDER_E_NETWORK_CONNECTION_ERROR;
                            callback.onCompleted(code.getCode(), code.getMessage());
                        }
                    }
                } catch (SpiderException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // Every state maps to the generic SPIDER_E_ERROR code. The message suffix
                        // tells the listener whether the request side (Encrypt) or the response
                        // side failed.
                        switch (e.getState()) {
                        case Encrypt:
                            callback.onCompleted(SPIDER_E_ERROR, e.getMessage() + " : Request Message");
                            break;
                        case Decrypt:
                            callback.onCompleted(SPIDER_E_ERROR, e.getMessage() + " : Response Message");
                            break;
                        case WrongHash:
                            callback.onCompleted(SPIDER_E_ERROR, e.getMessage() + " : Response Message");
                            break;
                        case HttpResponseStatusError:
                            callback.onCompleted(SPIDER_E_ERROR, e.getMessage() + " : Response Message");
                        }
                    }
                }
            }
        }.start();
    }

}
