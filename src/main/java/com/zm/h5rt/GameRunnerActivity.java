/*
 * Hosts an HTML5 game in a full-screen CanvasView. onCreate shows an error layout when there is no
 * network; otherwise loadGame reads a JSON game description from the launch intent. It fills a
 * missing orientation, URL or name from MZSDK metadata or string resources, writes icons to files,
 * starts the SDKs and native canvas, and sets the view as content. The activity and view sit in
 * public static fields that are cleared in onDestroy. Lifecycle callbacks are passed on to MZSDK,
 * and pause and resume also reach GameHelper and the view.
 */
package com.zm.h5rt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.h5gamerunner.R;
import com.zm.h5rt.utils.CallBack;
import com.zm.h5rt.utils.ToolUtils;
import com.zm.h5rt.utils.UpdateUtil;
import com.zm.h5rt.view.NumberProgressBar;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.plugin.MZUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRunnerActivity extends Activity {
    /**
     * 从web传入的 游戏信息json
     */
    public static final String EXTRA_GAMEINFO = "EXTGAMEINFOJSON";
    private static String TAG = "h5rt";
    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside that window; the icon and
     * init helpers below read it instead of this.
     */
    public static Activity mActivity;

    /**
     * Orientation codes compared as strings: only "11" selects landscape, and any other value,
     * including "0" or an unknown code, ends up portrait.
     */
    public static final String ZMSCREORIEN_L = "11";
    public static final String ZMSCREORIEN_P = "21";

    /**
     * Created by loadGame, or by the success branch of startGame; it stays null while the error
     * layout is shown, which is why onPause and onResume check it.
     */
    public static CanvasView mView;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always shows the toast.
     */
    long exitTime = 0;
    // 音量控制,初始化定义
    private AudioManager audio;
    // 游戏名称
    private String gameName;
    // 游戏url
    private String gameUrl;
    private String cpicon;
    // icon的base64数据
    private String iconBase64;
    // 横竖屏
    private String gameScreenOrientation;
    //本地公仔icon
    private String cpiconPath;

    /**
     * 将cpicon拷贝到sd
     *
     * @return 不为空表示成功
     */
    private String copyIcon2Sd() {
        // An empty string is the failure value; callers pass it on as the icon path unchanged.
        String saveFilePath = "";
        //拷贝assets cpicon 到 sd
        InputStream ins = null;
        try {
            // The bundled CPICON.png asset comes first; only if opening it throws is the
            // application's own icon resource used instead.
            ins = getAssets().open("CPICON.png");
        } catch (IOException e) {
            e.printStackTrace();
            //拷贝app 的 icon 到 sd
            ins = getResources().openRawResource(getApplicationInfo().icon);
        }
        if (ins != null) {
            // The target path is derived from gameName, so loadGame must set gameName before the
            // icon is resolved.
            saveFilePath = ToolUtils.getIconPath(mActivity, gameName);
            boolean copyRes = ToolUtils.copyFromResInputStream(ins, saveFilePath);
            // A failed copy resets the result to "" so that callers never get a path to a partial
            // or missing file.
            if (!copyRes) {
                saveFilePath = "";
            }
        }
        // The stream is closed whether or not the copy succeeded; a close error is only printed.
        if (ins != null) {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saveFilePath;
    }

    /**
     * 获取游戏icon
     *
     * @param iconBase64 base64对象
     * @return icon存放路径
     */
    private String getIconPath(String iconBase64) {
        // Three cases: empty input falls back to a bundled icon; a value that starts with "/" is
        // taken as an existing file path and returned as is; anything else is decoded as base64
        // into a file.
        if (TextUtils.isEmpty(iconBase64)) {
            //拷贝assets cpicon 到 sd
            iconBase64 = copyIcon2Sd();
        } else if (!iconBase64.startsWith("/")) {
            //base64传过来的数据
            String tmpIconBase64Path = ToolUtils.getIconPath(mActivity, gameName);
            boolean saveRep = ToolUtils.saveIcon2SDFromBase64(iconBase64, tmpIconBase64Path);
            if (saveRep) {
                // On success the returned value becomes the file path, not the base64 text, so the
                // caller always receives a path or "".
                iconBase64 = tmpIconBase64Path;
            } else {
                //拷贝assets cpicon 到 sd
                iconBase64 = copyIcon2Sd();
            }
        }
        return iconBase64;
    }

    /**
     * 从网页得到的参数
     */
    private void initFromWeb() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra holds an outer JSON object: key "g" is itself a JSON string with the game
            // fields, and keys "uid" and "u" carry the member id and user info.
            String extraGameInfoJson = extras.getString(EXTRA_GAMEINFO);
            if (!TextUtils.isEmpty(extraGameInfoJson)) {
                try {
                    JSONObject gameInfoJsonObj = new JSONObject(extraGameInfoJson);
                    // A missing or null "g" skips all game fields, which stay null so that
                    // loadGame falls back to metadata and resources.
                    if (gameInfoJsonObj.has("g") && !gameInfoJsonObj.isNull("g")) {
                        String gameInfoJson = gameInfoJsonObj.getString("g");

                        JSONObject jgameInfo = new JSONObject(gameInfoJson);
                        /**
                         * url 游戏url
                         appname 游戏名称
                         icon 游戏icon
                         cpimg 游戏公仔url
                         prover 版本号
                         zmext 渠道值
                         zmscreori 横竖屏控制（11:横，21：竖）
                         soeasysdkindex 使用哪个渠道
                         soeasyappid 渠道的appid
                         soeasyappkey 渠道的appkey
                         */
                        gameScreenOrientation = jgameInfo.getString("zmscreori");
                        // getString throws on a missing key, so when an earlier required key is
                        // absent the later fields keep their old values and the channel map is
                        // never passed on.
                        gameUrl = jgameInfo.getString("url");
                        gameName = jgameInfo.getString("appname");
                        iconBase64 = jgameInfo.getString("icon");
                        cpicon = jgameInfo.getString("cpimg");

                        // Only keys that are present and not null are copied, under the MZ_* names
                        // used by the wrapper; for example, input with only "zmext" yields a
                        // one-entry map holding MZ_SUB_CHANNEL.
                        Map<String, String> channelDataMap = new HashMap<>();
                        if (jgameInfo.has("soeasyappid") && !jgameInfo.isNull("soeasyappid")) {
                            channelDataMap.put("MZ_APP_ID", jgameInfo.getString("soeasyappid"));
                        }

                        if (jgameInfo.has("zmext") && !jgameInfo.isNull("zmext")) {
                            channelDataMap.put("MZ_SUB_CHANNEL", jgameInfo.getString("zmext"));
                        }

                        if (jgameInfo.has("soeasysdkindex") && !jgameInfo.isNull("soeasysdkindex")) {
                            channelDataMap.put("MZ_CHANNEL", jgameInfo.getString("soeasysdkindex"));
                        }

                        if (jgameInfo.has("soeasyappkey") && !jgameInfo.isNull("soeasyappkey")) {
                            channelDataMap.put("MZ_APP_KEY", jgameInfo.getString("soeasyappkey"));
                        }

                        if (jgameInfo.has("prover") && !jgameInfo.isNull("prover")) {
                            channelDataMap.put("MZ_SDK_VERSION_CODE", jgameInfo.getString("prover"));
                        }
                        ZmSdkWrapper.setChannelDataMap(channelDataMap);
                    }
                    // User info is passed on only when both "uid" and "u" exist; the numeric uid
                    // is added to the parsed "u" object as a string.
                    if (gameInfoJsonObj.has("uid") && !gameInfoJsonObj.isNull("uid")) {
                        int zmuid = gameInfoJsonObj.getInt("uid");
                        if (gameInfoJsonObj.has("u") && !gameInfoJsonObj.isNull("u")) {
                            JSONObject juserinfo = new JSONObject(gameInfoJsonObj.getString("u"));
                            // 会员id
                            juserinfo.put("uid", zmuid+"");
                            ZmSdkWrapper.setUserInfo(juserinfo);
                        }
                    }
                } catch (JSONException e) {
                    // Any parse error ends parsing at that point; values already assigned are kept
                    // and the rest fall back later in loadGame.
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "IFW- GZSO_:" + gameScreenOrientation + " GURL_:" + gameUrl
                    + " GN_:" + gameName
                    + " ib64_:" + iconBase64);
        }
    }

    /**
     * 初始化view
     *
     * @param errType error type
     */
    private void initView(final int errType, final Bundle bundle) {
        // Tapping the error screen runs the full loadGame without checking the network again, so a
        // retry replaces the error layout with the game view.
        findViewById(R.id.errorView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGame(bundle);
            }
        });

        // The same errType decides both the picture and the text below, so both views always show
        // the same case.
        ImageView iv_err_img = findViewById(R.id.net_err_img);
        // A resource error and no network each have their own image and text. Any other value
        // shows the launcher icon with no text.
        iv_err_img.setImageResource(UpdateUtil.UT_RESLOADFAIL == errType ? R.drawable.res_err
                : (UpdateUtil.UT_NONETWORK == errType ? R.drawable.network_not_connect : R.drawable.ic_launcher));

        TextView tv_err_txt = findViewById(R.id.net_err_text);
        tv_err_txt.setText(UpdateUtil.UT_RESLOADFAIL == errType ? "资源出错"
                : (UpdateUtil.UT_NONETWORK == errType ? "网络异常" : ""));
    }

    /**
     * Steps run in a fixed order: parse the intent, resolve orientation, URL and name, resolve
     * icons, start the SDKs and native code, then create and show the view.
     */
    private void loadGame(Bundle bundle) {
        // 实例化,获取系统音量
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        initFromWeb();

        if (TextUtils.isEmpty(gameScreenOrientation)) {
            // 检查游戏配置是否为空，为空则去MZSDK中取
            gameScreenOrientation = MZSDK.getInstance().getMetaData().getInt("ZMSCREORIEN", 0) + "";
            // getInt returns the default 0 when the key is absent; for example, missing metadata
            // gives "0", and then the value comes from the ZMSCREORIEN string resource.
            if (TextUtils.isEmpty(gameScreenOrientation) || "0".equals(gameScreenOrientation)) {
                // MZSDK中取为空，则为简单实现，写死
                gameScreenOrientation = getString(R.string.ZMSCREORIEN);
            }
        }

        // The orientation is requested only when it differs, since changing it can recreate the
        // activity.
        if (!TextUtils.isEmpty(gameScreenOrientation) && GameRunnerActivity.ZMSCREORIEN_L
                .equals(gameScreenOrientation)) {
            // 原横屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The same fallback order as orientation: intent, then the "url" metadata string, then the
        // gameurl resource.
        if (TextUtils.isEmpty(gameUrl)) {
            // 检查游戏配置是否为空，为空则去MZSDK中取
            gameUrl = MZSDK.getInstance().getMetaData().getString("url");
            if (TextUtils.isEmpty(gameUrl)) {
                // MZSDK中取为空，则为简单实现，写死
                gameUrl = getString(R.string.gameurl);
            }
        }

        if (TextUtils.isEmpty(gameName)) {
            gameName = ToolUtils.getApplicationName(mActivity);
        }

        // This runs after gameName is final because the icon file names depend on it.
        cpiconPath = getIconPath(iconBase64);

        //初始化MZSDK
        ZmSdkWrapper.initMZSDK();
        // The wrapper is initialised first so that MZSDK already has the channel data and user
        // info from initFromWeb when onCreate is passed on.
        MZSDK.getInstance().onCreate();

        // The native canvas and GameHelper are set up before the CanvasView is built.
        CanvasJNI.init();

        GameHelper.init(mActivity);
        mView = new CanvasView(this.getApplication());

        //获取ZMICON，不存在则从assets拷贝到sd
        String zmIconPath = ToolUtils.getIconPath(mActivity,"ZMICON");
        // An existing regular file at the ZMICON path is reused; otherwise the asset is copied
        // there, and a failed copy leaves the icon path as "".
        File icf = new File(zmIconPath);
        String iconPath = (icf.exists() && !icf.isDirectory()) ? zmIconPath :
                (ToolUtils.copyAssetsResToSd(mActivity, "ZMICON.png", zmIconPath) ? zmIconPath : "");

        // The view receives the URL, both icon paths and the name before it becomes the content
        // view.
        mView.setGameInfo(gameUrl, iconPath, cpiconPath, gameName);
        setContentView(mView);

        // No callbacks are passed, so nothing in this class reacts to the progress or result of
        // this resource check.
        UpdateUtil.checkRes(mActivity, null, null);
    }

    /**
     * 游戏启动
     *
     * @param context  上下文
     * @param gameJson 游戏信息聚合
     */
    public static void start(Context context, String gameJson) {
        // The JSON is sent unparsed under EXTRA_GAMEINFO; initFromWeb parses it in the new
        // instance.
        Intent intent = new Intent(context, GameRunnerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAMEINFO, gameJson);
        intent.putExtras(bundle);
        // NEW_TASK allows a non-activity Context to start it, and CLEAR_TOP removes activities
        // above an existing instance of it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 启动游戏
     */
    @Deprecated()
    private void startGame(final Bundle bundle) {
        // Shows a progress screen while resources are checked, then either an error screen or the
        // game view; loadGame and initView do not call it.
        setContentView(R.layout.checkupdate);

        final NumberProgressBar progressBar = findViewById(R.id.updateprogressbar);
        final TextView updatetiptv = findViewById(R.id.updatetip);
        updatetiptv.setText("正在检查资源...");

        UpdateUtil.checkRes(GameRunnerActivity.this, new CallBack() {
            @Override
            public void deal(final int type, final String tipTxt) {
                GameRunnerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Judging by the checks below, the first callback's type is a percentage:
                        // values under 100 reveal the bar and show the updating text, and 100 or
                        // more show the waiting text.
                        progressBar.setProgress(type);
                        if (type < 100) {
                            if (progressBar.getVisibility() == View.INVISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            updatetiptv.setText("正在更新资源...");
                        } else {
                            updatetiptv.setText("请稍后...");
                        }
                    }
                });
            }
        }, new CallBack() {
            @Override
            public void deal(final int type, final String tipTxt) {
                GameRunnerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No network and a resource error show the error screen. Any other result
                        // builds the game view.
                        if (UpdateUtil.UT_NONETWORK == type) {
                            setContentView(R.layout.error);
                            initView(UpdateUtil.UT_NONETWORK, bundle);
                        } else if (UpdateUtil.UT_RESLOADFAIL == type) {
                            setContentView(R.layout.error);
                            initView(UpdateUtil.UT_RESLOADFAIL, bundle);
                        } else {
                            // This branch builds the view without MZSDK setup or the ZMICON icon,
                            // passing "" for that path.
                            CanvasJNI.init();

                            GameHelper.init(mActivity);
                            mView = new CanvasView(getApplication());
                            mView.setGameInfo(gameUrl, "", cpiconPath, gameName);
                            setContentView(mView);
                        }
                    }
                });
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on so the SDK can handle results from screens it started.
        MZSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Stored before any branch because both the error path and loadGame use the static
        // reference.
        mActivity = this;

        // Without a network the game is not loaded, so audio, mView and the SDK stay uninitialised
        // until the user taps the error view.
        if (!ToolUtils.isNetworkConnected(this)) {
            // No Network

            setContentView(R.layout.error);
            initView(UpdateUtil.UT_NONETWORK, icicle);

        } else {
            loadGame(icicle);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Statics are cleared so the destroyed activity and view are no longer referenced.
        mView = null;
        mActivity = null;
        MZSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms exits; for example, a press at 10000 ms stores 10000,
            // and a press at 11500 ms gives 1500, which is not over 2000, so it exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // 检查SDK是否支持退出游戏
                if (MZUser.getInstance().isSupport("exit")) {
                    // Exit is left to the SDK when it supports it; otherwise the process is killed
                    // at once.
                    MZUser.getInstance().exit();
                } else {
                    // 本身自己就退出的游戏
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                }
            }
            // 音量键增加
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 媒体音量增加（无网络时游戏未加载，audio未初始化）
            if (audio != null) {
                // Volume keys adjust the media stream, showing the system volume UI and playing a
                // feedback sound.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
            }
            // 音量键减低
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 媒体音量减低
            if (audio != null) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
            }
        }
        // Every key, handled or not, is consumed here, so nothing reaches the default Activity
        // handling, including the system back behaviour.
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only passed on to the SDK; it is not re-parsed, so game info from the
        // intent that started the activity stays in use.
        MZSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // GameHelper is paused before the view, and the SDK last; onResume uses the same order.
        GameHelper.onPause();

        if (null != mView) {
            mView.onPause();
        }
        MZSDK.getInstance().onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        MZSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GameHelper.onResume();

        if (null != mView) {
            mView.onResume();
        }
        MZSDK.getInstance().onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        MZSDK.getInstance().onStop();
    }
}
