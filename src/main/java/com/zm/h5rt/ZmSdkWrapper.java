/*
 * Connects an H5 game runtime to the MZSDK. The JS-facing zmsdk_* methods turn string maps into
 * SDK calls, and most of those calls are posted to the main thread through runOnMainThread. SDK
 * listener callbacks send results back through response2JS, which queues CanvasJNI.nativeResponse
 * on the game view's thread. initMZSDK must run first, with setChannelDataMap called before it,
 * because it registers the listeners and starts init. loginOrInit, guarded by lockobj, coordinates
 * logins that arrive before init ends. userJsonMap holds the latest login's user fields and is
 * read by zmsdk_getUserInfo and zmsdk_pay.
 */
package com.zm.h5rt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.evletix.mzsdk.IMZSDKInitListener;
import com.evletix.mzsdk.IMZSDKPayListener;
import com.evletix.mzsdk.IMZSDKShareListener;
import com.evletix.mzsdk.IMZSDKUserListener;
import com.evletix.mzsdk.InitResult;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.PayResult;
import com.evletix.mzsdk.RoleParams;
import com.evletix.mzsdk.ShareParams;
import com.evletix.mzsdk.UserExtraData;
import com.evletix.mzsdk.plugin.MZPay;
import com.evletix.mzsdk.plugin.MZShare;
import com.evletix.mzsdk.plugin.MZUser;
import com.evletix.mzsdk.verify.MZToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmSdkWrapper {
    private static final String TAG = "ZmSdkWrapper";
    /**
     * Each name is wrapped in pipes so zmsdk_isSupportMethod matches whole names only. For
     * example, "pay" matches "|pay|", but "pa" or "ay" find nothing.
     */
    private static final String SUPPORTMETHODS = "|init|pay|share|reportRoleStatus|";
    /**
     * Null until the first login. It is filled by onLoginSuccess, or built locally when the
     * channel has no login, and is replaced rather than updated on each login.
     */
    private static HashMap<String, String> userJsonMap = null;
    /**
     * -1 means init has not ended and no login is waiting. Init success moves -1 or 2 to 1, init
     * failure moves them to 0, and an early zmsdk_login moves -1 to 2.
     */
    private static int loginOrInit = -1; // init fail:0 init finish:1 login requested before init:2
    /**
     * Both zmsdk_login and the init callbacks read and write loginOrInit under this lock. A login
     * request therefore either sees 1 and logs in, or leaves 2 for onInitSuccess to act on, and is
     * never lost between the two.
     */
    private static Object lockobj = new Object();
    public static final String AUTH_URL = "http://sdk-auth.example/authserver/auth";//验证AUTH地址
    public static final String ZMSDKUID = "ZMSDKUID";
    public static boolean isZmSelf = false;
    private static JSONObject userInfo = null; // h5 使用的第三方渠道用户信息 包含 nick head
    /**
     * Passed to MZSDK init; it stays null unless setChannelDataMap ran first.
     */
    private static Map<String,String> channelDataMap = null;
    /**
     * Type codes sent with each CanvasJNI.nativeResponse so JS knows which request a result
     * answers. This class itself sends only TYPE_LOGIN, TYPE_PAY and TYPE_SHARE.
     */
    public final static int TYPE_LOGIN = 0;
    public static final int TYPE_PAY = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_SWITCHACCOUNT = 3;
    public static final int TYPE_SHOWACCOUNTCENTER = 4;
    public static final int TYPE_LOGOUT = 5;
    public static final int TYPE_SUBMITUSERDATA = 6;
    public static final int TYPE_EXIT = 7;
    public static final int TYPE_QUERYANTIADDICTION = 8;
    public static final int TYPE_REALNAMEREGISTER = 9;
    public static final int TYPE_CHECKSUPPORT = 10;
    public static final int TYPE_GETUSERINFO = 11;
    public static void exit() {
        // When the channel has its own exit flow, that flow is used. Otherwise a local
        // confirmation dialog is shown.
        if (MZUser.getInstance().isSupport("exit")) {
            MZSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MZUser.getInstance().exit();
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameRunnerActivity.mActivity);
            builder.setTitle("退出确认");
            builder.setMessage("要不要再玩一会？");
            builder.setCancelable(true);
            // The positive button's handler is empty, so choosing it just closes the dialog and
            // the game keeps running.
            builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The SDK's onDestroy runs before the activity finishes and the process ends,
                    // so the SDK is shut down first.
                    MZSDK.getInstance().onDestroy();
                    GameRunnerActivity.mActivity.finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.show();
        }
    }

    public static void initMZSDK() {
        // All four listeners are registered before init is called, so any callback raised during
        // init already has a receiver.
        MZSDK.getInstance().setSDKInitListener(new IMZSDKInitListener() {
            @Override
            public void onInitSuccess(InitResult initResult) {
                Log.i(TAG, "init succ...");
                synchronized(lockobj) {
                    // A login that was requested before init ended is carried out now, on the main
                    // thread.
                    if(loginOrInit == 2){
                        //init finished after call login
                        MZSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                MZUser.getInstance().login();
                            }
                        });
                    }
                    // The state is set inside the lock, so a zmsdk_login waiting on lockobj sees 1
                    // and logs in directly.
                    loginOrInit = 1; // init finish
                }
            }

            @Override
            public void onInitFail(int code, String msg) {
                Log.e(TAG, "init fail... msg_:"+msg +" code_:"+code);
                synchronized(lockobj) {
                    // A login already waiting in state 2 fails here. zmsdk_login calls made after
                    // this see 0 and report failure themselves.
                    if (loginOrInit == 2) {
                        response2JS(TYPE_LOGIN, 1);
                    }
                    loginOrInit = 0; // init fail
                }
                GameRunnerActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only logged; any pending login was already failed inside the lock above.
                        Log.e(TAG, "游戏初始化失败");
                    }
                });
            }
        });
        MZSDK.getInstance().setSDKUserListener(new IMZSDKUserListener() {
            @Override
            public void onLoginSuccess(String mesg) {
                Log.d("mzsdk", "onLoginSuccess data:" + mesg);
                // Success needs status "0", a userdata object and a non-null uid. Any other
                // payload, or a parse error, ends at the log below and is reported as a failure.
                if (!TextUtils.isEmpty(mesg)) {
                    try {
                        // Example: {"status":"0","userdata":{"uid":"42"}} produces a map holding
                        // only uid=42. A status of "1" ends at the failure report below.
                        JSONObject root = new JSONObject(mesg);
                        if ("0".equals(root.getString("status")) && root.has("userdata")) {
                            JSONObject userData = root.getJSONObject("userdata");
                            // isNull is true both for a missing uid and for a JSON null uid, so
                            // either case is a failure.
                            if (userData != null && userData.isNull("uid") == false) {
                                // A fresh map replaces the previous user's. Optional fields are
                                // copied only when present, so keys from an earlier login never
                                // linger.
                                userJsonMap = new HashMap<>(9);
                                userJsonMap.put("uid", userData.getString("uid"));
                                if (userData.has("name"))
                                    userJsonMap.put("name", userData.getString("name"));
                                if (userData.has("nick"))
                                    userJsonMap.put("nick", userData.getString("nick"));
                                if (userData.has("avatar")) {
                                    userJsonMap.put("avatar", userData.getString("avatar"));
                                }
                                if (userData.has("sex"))
                                    userJsonMap.put("sex", userData.getString("sex"));
                                if (userData.has("t"))
                                    userJsonMap.put("t", userData.getString("t"));
                                if (userData.has("sign"))
                                    userJsonMap.put("sign", userData.getString("sign"));
                                // The "common" block is optional. Its channel fields are merged
                                // into the same map as the user fields.
                                if (root.isNull("common") == false) {
                                    JSONObject commonObject = root.getJSONObject("common");
                                    if (commonObject != null) {
                                        if (commonObject.has("sdkindx"))
                                            userJsonMap.put("sdkindx", commonObject.getString("sdkindx"));
                                        if (commonObject.has("sdkname"))
                                            userJsonMap.put("sdkname", commonObject.getString("sdkname"));
                                        if (commonObject.has("channel"))
                                            userJsonMap.put("channel", commonObject.getString("channel"));
                                        if (commonObject.has("serverid"))
                                            userJsonMap.put("serverid", commonObject.getString("serverid"));
                                    }
                                }

                                response2JS(TYPE_LOGIN, 0);
                                // Returning here skips the failure report that every other path
                                // through this method reaches.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("mzsdk", "auth fail");
                response2JS(TYPE_LOGIN, 1);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                response2JS(TYPE_LOGIN, 1);
            }

            @Override
            public void onLogout() {
                Log.d(TAG, "账号注销回调");
            }

            @Override
            public void onSwitchAccount(String mesg) {
                // After an account switch, the H5 page is reloaded on the view's queue. The reload
                // is skipped if the view does not exist yet.
                if (GameRunnerActivity.mView != null) {
                    GameRunnerActivity.mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            CanvasJNI.nativeReload();//切换账号后，刷新h5
                        }
                    });
                }
                Log.d(TAG, "切换账号回调:" + mesg);
            }

            @Override
            public void onSwitchAccount() {
                // The argument-less variant shares the reload path, with a null message.
                onSwitchAccount(null);
            }

            @Override
            public void onQueryAntiAddiction(int info) {
                Log.d(TAG, "防沉迷返回:" + info);
            }

            @Override
            public void onRealNameRegister(boolean isRegisteredUser) {
                Log.d(TAG, "实名认证返回 :" + isRegisteredUser);
            }

            @Deprecated
            @Override
            public void onAuthResult(MZToken token) {
                Log.d(TAG, "账号认证回调：" + token.toString());

            }
        });
        MZSDK.getInstance().setSDKShareListener(new IMZSDKShareListener() {
            @Override
            public void onShareResult(boolean isSuccess, ShareParams shareParams) {
                // A share result becomes retcode 0 for success and 1 for failure.
                response2JS(TYPE_SHARE, isSuccess ? 0 : 1);
            }
        });
        MZSDK.getInstance().setSDKPayListener(new IMZSDKPayListener() {
            @Override
            public void onPayFail(int status, String msg) {
                Log.d("zmsdktest","onPayFail msg_:"+msg +" code_:"+status);
                //充值失败。status代表错误码，msg表示提示消息
                HashMap<String, String> param = new HashMap<>(3);
                param.put("retcode", "1");
                param.put("code", "" + status);
                param.put("msg", msg);
                response2JS(TYPE_PAY, param);
            }

            @Override
            public void onPaySuccess(PayResult result) {
                Log.d("zmsdktest","onPaySuccess:"+result.getProductID()+" "+result.getProductName() +" "+result.getExtension());
                HashMap<String, String> param = new HashMap<>(1);
                param.put("retcode", "0");
                response2JS(TYPE_PAY, param);
            }
        });

        // init receives channelDataMap, and onCreate is forwarded only after init has been
        // started.
        MZSDK.getInstance().init(GameRunnerActivity.mActivity,channelDataMap);
        MZSDK.getInstance().onCreate();
    }


    private static void logout() {
        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MZUser.getInstance().logout();
            }
        });
    }

    /**
     * 防沉迷查询
     */
    public static void queryAntiAddiction() {
        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MZUser.getInstance().queryAntiAddiction();
            }
        });
    }

    /**
     * 实名认证
     */
    public static void realNameRegister() {
        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MZUser.getInstance().realNameRegister();
            }
        });
    }

    /**
     * 向 JS 返回只含 retcode 的结果
     */
    public static void response2JS(final int type, final int result) {
        // The map is built inside the runnable, so the native call and its argument both belong to
        // the view's queued thread.
        GameRunnerActivity.mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> param = new HashMap<>(1);
                param.put("retcode", "" + result);
                CanvasJNI.nativeResponse(type, param);
            }
        });
    }

    public static void response2JS(final int type, final HashMap<String, String> param) {
        // The caller's map is captured as is, not copied, so it must not be changed after this
        // call.
        GameRunnerActivity.mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                CanvasJNI.nativeResponse(type, param);
            }
        });
    }

    public static void setChannelDataMap(Map<String, String> channelDataMap) {
        // Read only by initMZSDK, so it must be set before that method runs.
        ZmSdkWrapper.channelDataMap = channelDataMap;
    }

    public static void setUserInfo(JSONObject userInfo) {
        // Read only by zmsdk_login, and only when the channel does not support login.
        ZmSdkWrapper.userInfo = userInfo;
    }


    private static void showAccountCenter() {
        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MZUser.getInstance().showAccountCenter();
            }
        });
    }

    public static void submitUserData(Map<String, String> data) {
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType(1);

        userExtraData.setMoneyNum(1);
        userExtraData.setPartyName("1");

        userExtraData.setRoleID("2");
        userExtraData.setRoleLevel("3");
        userExtraData.setRoleName("4");
        userExtraData.setServerID(5);
        userExtraData.setServerName("6");
        // Both timestamps are the current time in whole seconds, from milliseconds divided by
        // 1000.
        userExtraData.setRoleCTime(System.currentTimeMillis() / 1000);
        userExtraData.setRoleLevelMTime(System.currentTimeMillis() / 1000);
        MZUser.getInstance().submitExtraData(userExtraData);
    }

    private static void switchAccount() {
        /** 切换账号 */
        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MZUser.getInstance().switchLogin();
            }
        });
    }

    /**
     * Returns the live map, not a copy, or null before the first login. It is replaced on each
     * login.
     */
    public static HashMap<String, String> zmsdk_getUserInfo(){
        // Logs the current uid, or null when no one has logged in.
        Log.w(TAG, "gui diu_:"+(userJsonMap != null ? userJsonMap.get("uid") : null));
        return userJsonMap;
    }

    public static boolean zmsdk_isSupportMethod(String methodName) {
        // For example, "share" gives true, while "login" gives false because it is not in
        // SUPPORTMETHODS.
        boolean isSupport = (SUPPORTMETHODS.contains("|" + methodName + "|"));
        Log.d(TAG, "isSupport_:"+isSupport);
        return isSupport;
    }

    public static void zmsdk_login(){
        Log.e(TAG, "call MZSDK login");
        // Only channels with their own login go through the init state machine; the others get a
        // locally built user below.
        if(MZUser.getInstance().isSupport("login")) {
            synchronized (lockobj) {
                if (loginOrInit == 0) { // init fail
                    Log.e(TAG, "login cancel... init fail");
                    // Init has already failed, so the request fails at once instead of waiting.
                    response2JS(ZmSdkWrapper.TYPE_LOGIN, 1);
                }else if (loginOrInit == 1) { // do login
                    MZSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            MZUser.getInstance().login();
                        }
                    });
                } else {
                    // Deferred: onInitSuccess performs the login later, and onInitFail reports it
                    // as failed.
                    loginOrInit = 2; // 请求登陆在初始化之前
                }
            }
        } else {
            Log.w(TAG, "login no support!!! ");
            // Without channel login, the uid comes from makeZmUid, and the name and avatar come
            // from userInfo's "nick" and "head". A JSONException leaves a partial map, but success
            // is still reported.
            if(userInfo != null) {
                userJsonMap = new HashMap<>(2);
                try {
                    userJsonMap.put("uid", MZSDK.getInstance().getPhoneUtils().makeZmUid());
                    userJsonMap.put("name", userInfo.getString("nick"));
                    userJsonMap.put("avatar", userInfo.getString("head"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A supplied userInfo always sets sdkindx to "0"; otherwise sdkindx is the SDK
                // channel number.
                userJsonMap.put("sdkindx", "0");
            } else {
                userJsonMap = new HashMap<>(2);
                userJsonMap.put("uid", MZSDK.getInstance().getPhoneUtils().makeZmUid());
                Log.w(TAG, "diu_:"+userJsonMap.get("uid"));
                userJsonMap.put("sdkindx", ""+MZSDK.getInstance().getSDKChannel());
            }
            // Every path through this branch reports a login success.
            response2JS(ZmSdkWrapper.TYPE_LOGIN, 0);
        }
    }

    public static void zmsdk_pay(HashMap<String, String> param){
        PayParams payParams = new PayParams();
        try {
            // The product name is also used as the product description.
            payParams.setProductId(param.get("feeid"));
            payParams.setProductName(param.get("feename"));
            payParams.setProductDesc(param.get("feename"));
            // A missing or non-numeric fee, or no login yet, jumps to the outer catch, which fails
            // the payment instead of paying with the later fields unset.
            payParams.setPrice(Integer.parseInt(param.get("fee")));
            try {
                // Ratio is optional; if it is missing or unparsable, it is left unset.
                payParams.setRatio(Integer.parseInt(param.get("ratio")));
            }catch (Exception e){

            }
            try {
                // buynum and rolelevel fall back to 1. For example, a buynum of "abc" or a missing
                // buynum gives 1.
                payParams.setBuyNum(Integer.parseInt(param.get("buynum")));
            }catch (Exception e){
                payParams.setBuyNum(1);
            }
            payParams.setServerName(param.get("servername"));
            payParams.setServerId(param.get("serverid"));
            payParams.setRoleId(userJsonMap.get("uid"));//使用登录时获取的uid
            payParams.setRoleName(param.get("rolename"));
            try {
                payParams.setRoleLevel(Integer.parseInt(param.get("rolelevel")));
            }catch (Exception e){
                payParams.setRoleLevel(1);
            }
            payParams.setVip(param.get("viplevel"));
            payParams.setExtension(param.get("extradata"));
            payParams.setPayNotifyUrl("");
        }catch (Exception e){
            // A bad required field is reported through the SDK's onPayFail with code 1, and pay is
            // never called.
            MZSDK.getInstance().onPayFail(1, "bad pay params: " + e);
            return;
        }
        MZPay.getInstance().pay(payParams);
    }

    public static void zmsdk_reportRoleStatus(HashMap<String, String> param){
        // JS keys are copied one to one as strings, and any key that is absent becomes null. The
        // RoleParams object is final so the main-thread runnable can capture it.
        final RoleParams roleinfo = new RoleParams();
        roleinfo.setType(param.get("type"));
        roleinfo.setZoneId(param.get("zoneid"));
        roleinfo.setZoneName(param.get("zonename"));
        roleinfo.setRoleId(param.get("roleid"));
        roleinfo.setRoleName(param.get("rolename"));
        roleinfo.setProfessionId(param.get("professionid"));
        roleinfo.setProfession(param.get("profession"));
        roleinfo.setGender(param.get("gender"));
        roleinfo.setRoleLevel(param.get("rolelevel"));
        roleinfo.setPower(param.get("power"));
        roleinfo.setVip(param.get("vip"));
        roleinfo.setPartyId(param.get("partyid"));
        roleinfo.setPartyName(param.get("partyname"));
        roleinfo.setPartyRoleId(param.get("partyroleid"));
        roleinfo.setPartyRoleName(param.get("partyrolename"));
        roleinfo.setFriendlist(param.get("friendlist"));

        Log.d(TAG, roleinfo.toString());

        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MZUser.getInstance().report(roleinfo);
            }
        });
    }

    public static void zmsdk_share(HashMap<String, String> param){
        final ShareParams shareParams = new ShareParams();
        // Only the image, content, title and url come from JS. The other text fields are empty,
        // and the notification icon is the app's own icon.
        shareParams.setImgUrl(param.get("imgurl"));
        shareParams.setComment("");
        shareParams.setContent(param.get("content"));
        shareParams.setDialogMode(true);
        shareParams.setNotifyIcon(GameRunnerActivity.mActivity.getApplicationInfo().icon); // 设置通知栏icon
        shareParams.setNotifyIconText(""); // 设置通知栏通知文字
        shareParams.setSourceName("");
        shareParams.setSourceUrl("");
        shareParams.setTitleUrl("");
        shareParams.setTitle(param.get("title"));
        shareParams.setUrl(param.get("url"));
        MZSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The result comes back through the share listener as a TYPE_SHARE response.
                MZShare.getInstance().share(shareParams);
            }
        });
    }
}
