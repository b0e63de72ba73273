/*
 * Static bridge between the game runtime and the Android activity. init stores the activity, its
 * files directory, package name and asset manager, builds the accelerometer, music and sound
 * helpers, and hands the APK path and assets to native code, so it must run before the methods
 * that use those fields. Most later calls are thin forwards to those helpers, to GameGPS, or to
 * one private SharedPreferences file for key-value storage. userInput shows a bottom text-entry
 * dialog on the UI thread and returns the result to native code through
 * CanvasJNI.nativeUserInputCb on mView's queue.
 */
package com.zm.h5rt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zm.h5gamerunner.R;
import com.zm.h5rt.utils.ToolUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// Helper class mainly for android.app.Activity
public class GameHelper {
    /**
     * Name of the private preferences file that every get...ForKey and set...ForKey method reads
     * and writes.
     */
    private static final String PREFS_NAME = "H5GamePrefsFile";
    private static final String TAG = "h5rt";

    private static Context sContext = null;
    private static String sFileDirectory;
    private static String sPackageName;
    private static AssetManager sAssetManager;
    private static GameSound sGameSound;
    private static GameMusic sGameMusic;
    private static GameAccelerometer sAccelerometer;
    /**
     * Records whether the game asked for accelerometer events, so onPause and onResume can stop
     * and restart the sensor without losing that request.
     */
    private static boolean sAccelerometerEnabled;

    public static void closeGPS(){
        GameGPS.closeGPS();
    }

    /**
     * Like the other methods that touch the static helpers, this throws NullPointerException if
     * init has not run yet.
     */
    public static void disableAccelerometer() {
        sAccelerometerEnabled = false;
        sAccelerometer.disable();
    }

    public static void enableAccelerometer() {
        sAccelerometerEnabled = true;
        sAccelerometer.enable();
    }

    public static void end() {
        sGameMusic.end();
        sGameSound.end();
    }

    /**
     * The cast holds because init only accepts an Activity.
     */
    public static void exitApp(){
        ((Activity) sContext).finish();
    }


    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    public static float getBackgroundMusicVolume() {
        return sGameMusic.getBackgroundVolume();
    }

    public static boolean getBoolForKey(String pKey, boolean defaultValue) {
        // Each getter and setter opens the same preferences file through the stored activity, so
        // they all see each other's values under a shared key space.
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(pKey, defaultValue);
    }

    /**
     * Returns only the language code of the default locale, without any country part.
     */
    public static String getCurrentLanguage(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Converts the density scale to dots per inch by multiplying by the 160 dpi baseline, so a
     * density of 2.0 gives 320. Returns -1 when init has not run or no window manager or display
     * is available.
     */
    public static int getDPI(){
        if (sContext != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = ((Activity)sContext).getWindowManager();
            if (wm != null){
                Display d = wm.getDefaultDisplay();
                if (d != null){
                    d.getMetrics(metrics);
                    return (int)(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
                }
            }
        }
        return -1;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * The value is stored and read as a float, so only float precision survives. For example, 0.1
     * comes back as about 0.10000000149.
     */
    public static double getDoubleForKey(String pKey, double defaultValue) {
        // SharedPreferences doesn't support saving double value
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(pKey, (float) defaultValue);
    }

    public static float getEffectsVolume() {
        return sGameSound.getEffectsVolume();
    }

    public static float getFloatForKey(String pKey, float defaultValue) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(pKey, defaultValue);
    }

    public static double[] getGPSLocation(){
        return GameGPS.getLocation();
    }

    public static int getIntegerForKey(String pKey, int defaultValue) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(pKey, defaultValue);
    }

    public static String getPackageName() {
        return sPackageName;
    }

    /**
     * Path of the shared external storage root, not an app-private directory.
     */
    public static String getSdCardPath () {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getStringForKey(String pKey, String defaultValue) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(pKey, defaultValue);
    }

    /**
     * Absolute path of the app's internal files directory, captured in init.
     */
    public static String getWritablePath() {
        return sFileDirectory;
    }

    /**
     * Must be called before the methods that read the static fields; the fields below are assigned
     * before the helpers and native code that depend on the activity are set up.
     */
    public static void init(Activity context) {
        ApplicationInfo appInfo = context.getApplicationInfo();

        sContext = context;
        sPackageName = appInfo.packageName;
        sFileDirectory = context.getFilesDir().getAbsolutePath();
        sAssetManager = context.getAssets();

        // Initialize accelerometer.
        sAccelerometerEnabled = false;
        // The sensor helper is created but left disabled; only enableAccelerometer turns it on.
        sAccelerometer = new GameAccelerometer(context);

        sGameMusic = new GameMusic(context);
        sGameSound = new GameSound(context);

        // init asset manager
        CanvasJNI.nativeSetApkPath(appInfo.sourceDir);
        // Native code receives the APK path from the previous call and the activity together with
        // its asset manager.
        CanvasJNI.nativeSetContext(context, sAssetManager);

        Log.d(TAG, "packagename=" + sPackageName);
        Log.d(TAG, "writeable=" + sFileDirectory );
        Log.d(TAG, "apkpath=" + appInfo.sourceDir);

        GameGPS.init(context);
    }

    public static boolean isBackgroundMusicPlaying() {
        return sGameMusic.isBackgroundMusicPlaying();
    }

    /**
     * Only stops the sensor. sAccelerometerEnabled stays true, so onResume turns the sensor back
     * on.
     */
    public static void onPause() {
        if (sAccelerometerEnabled) {
            sAccelerometer.disable();
        }
    }

    /**
     * Restarts the sensor only if the game had enabled it before the pause.
     */
    public static void onResume() {
        if (sAccelerometerEnabled) {
            sAccelerometer.enable();
        }
    }

    public static boolean openGPS(){
        return GameGPS.openGPS();
    }


    public static void pauseAllEffects() {
        sGameSound.pauseAllEffects();
    }

    public static void pauseBackgroundMusic() {
        sGameMusic.pauseBackgroundMusic();
    }

    public static void pauseEffect(int soundId) {
        sGameSound.pauseEffect(soundId);
    }

    public static void playBackgroundMusic(final String fileName, final boolean isLoop) {
        sGameMusic.playBackgroundMusic(fileName, isLoop);
    }

    /**
     * Returns the sound helper's id for the effect, which pauseEffect, resumeEffect and stopEffect
     * take.
     */
    public static int playEffect(final String fileName, final boolean isLoop) {
        return sGameSound.playEffect(fileName, isLoop);
    }

    public static void preloadBackgroundMusic(final String fileName)
    {
        sGameMusic.preloadBackgroundMusic(fileName);
    }

    /**
     * The file path is passed to ToolUtils.chmodPath before the sound helper loads it.
     */
    public static void preloadEffect(final String fileName) {
        ToolUtils.chmodPath(fileName);
        sGameSound.preloadEffect(fileName);
    }

    public static void resumeAllEffects() {
        sGameSound.resumeAllEffects();
    }

    public static void resumeBackgroundMusic() {
        sGameMusic.resumeBackgroundMusic();
    }

    public static void resumeEffect(int soundId) {
        sGameSound.resumeEffect(soundId);
    }

    public static void rewindBackgroundMusic() {
        sGameMusic.rewindBackgroundMusic();
    }

    public static void setAccelerometerInterval(float interval) {
        sAccelerometer.setInterval(interval);
    }

    public static void setBackgroundMusicVolume(float volume) {
        sGameMusic.setBackgroundVolume(volume);
    }

    public static void setBoolForKey(String pKey, boolean value) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(pKey, value);
        // commit writes synchronously on the calling thread. Its success flag is ignored here, as
        // in every setter below.
        editor.commit();
    }

    public static void setDoubleForKey(String pKey, double value) {
        // SharedPreferences doesn't support recording double value
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(pKey, (float) value);
        editor.commit();
    }

    public static void setEffectsVolume(float volume) {
        sGameSound.setEffectsVolume(volume);
    }

    public static void setFloatForKey(String pKey, float value) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(pKey, value);
        editor.commit();
    }

    public static void setIntegerForKey(String pKey, int value) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(pKey, value);
        editor.commit();
    }

    public static void setStringForKey(String pKey, String value) {
        SharedPreferences settings = ((Activity) sContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(pKey, value);
        editor.commit();
    }

    /**
     * Schedules one toggle of the soft keyboard 200 ms later on the Timer's own thread, then
     * cancels the Timer so that its thread ends. Because the call toggles, a keyboard that is
     * already showing would be hidden instead.
     */
    private static void showSoftInputKeyboard(final Context mContext)
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 200);
    }


    public static void stopAllEffects() {
        sGameSound.stopAllEffects();
    }

    public static void stopBackgroundMusic() {
        sGameMusic.stopBackgroundMusic();
    }

    public static void stopEffect(int soundId) {
        sGameSound.stopEffect(soundId);
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void unloadEffect(String path) {
        sGameSound.unloadEffect(path);
    }

    /**
     * 显示输入框的弹框
     * 
     * @param strType 输入框的类型，"password"标识密码框，"123"标识数字输入框，其他为正常输入框
     * @param nMaxLen 输入框容许输入的最大长度
     * @param btnStr 输入框后面的button的文字
     * @param tipStr 输入框的提示文字
     * @param contentStr 输入框的默认填充文字，设置之后，文本框里就不再显示提示文字
     */
    public static void userInput(final String strType, final int nMaxLen,
    		final String btnStr, final String tipStr, final String contentStr) {
        // The dialog is built on the UI thread, and the keyboard toggle is scheduled right after
        // show has been called inside userInputShowDialog.
        GameRunnerActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {   
            	userInputShowDialog(strType, nMaxLen, btnStr, tipStr, contentStr);
                showSoftInputKeyboard(GameRunnerActivity.mActivity.getApplicationContext());
            }
        });
    }

    private static void userInputShowDialog(final String strType, final int maxLength,
    		final String btnStr, final String tipStr, final String contentStr){
        // 实现输入框
        final Dialog dialog = new Dialog(GameRunnerActivity.mActivity, R.style.ZM_Dialog);  //定制对话框的样式
        
        final LayoutInflater inflater = GameRunnerActivity.mActivity.getLayoutInflater();  //导入布局
        final View userinputLayout = inflater.inflate(R.layout.userinput_dialog,null);  
        // An oversized minimum width keeps the inflated layout from shrinking below the window.
        // The window is then set to the full screen width in pixels, placed at x = 0 and anchored
        // to the bottom edge.
        userinputLayout .setMinimumWidth(10000);  
        
        dialog.addContentView(userinputLayout, new ViewGroup.LayoutParams(  
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 

        int width = GameRunnerActivity.mActivity.getResources().getDisplayMetrics().widthPixels;  
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
        params.x = 0;  
        params.width = width;  
        dialog.getWindow().setAttributes(params);  
        dialog.getWindow().setGravity(Gravity.BOTTOM);  

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        final EditText userinput_et = userinputLayout.findViewById(R.id.userinput_et);  
        // "123" allows signed decimal numbers, "password" masks plain text, and any other type
        // keeps the layout's own input type.
        if("123".equals(strType)){
        	userinput_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else if("password".equals(strType)){
        	userinput_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        
        // A maxLength of zero or less installs no length filter.
        if(maxLength > 0){
        	InputFilter [] editfilters = {new InputFilter.LengthFilter(maxLength)};
    		userinput_et.setFilters(editfilters);
        }
        userinput_et.setFocusable(true);
        if(!TextUtils.isEmpty(tipStr)) {  
            userinput_et.setHint(tipStr);  
        }
        // Prefilled text replaces the hint on screen, and the cursor goes to its end. For "abc",
        // the selection is set to 3.
        if(!TextUtils.isEmpty(contentStr)) {  
            userinput_et.setText(contentStr);  
        	Editable etext = userinput_et.getText();
    		Selection.setSelection(etext, contentStr.length());
        }
        final Button button = userinputLayout.findViewById(R.id.userinput_btn);  
        if(!TextUtils.isEmpty(btnStr)) {  
            button.setText(btnStr);  
        }
        // Pressing back or touching outside cancels the dialog and reports code 0 with empty text.
        // dismiss in the button handler does not fire this listener, so each dialog reports only
        // once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog){
				GameRunnerActivity.mView.queueEvent(new Runnable() {
		            public void run() {
		            	CanvasJNI.nativeUserInputCb(0, "");
		            }
		        });
			}
		});
        button.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	// The text is read here on the UI thread and captured. nativeUserInputCb then runs
            	// with code 1 on mView's queue rather than on the UI thread.
            	final String content = userinput_et.getText().toString();
            	GameRunnerActivity.mView.queueEvent(new Runnable() {
		            public void run() {
		            	CanvasJNI.nativeUserInputCb(1, content);
		            	
		            }
		        });
                dialog.dismiss();

            }  
        });  
        dialog.show();  
    }
}
