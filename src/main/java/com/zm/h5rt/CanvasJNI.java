/*
 * Declares the native entry points of the h5rt runtime and loads the library that implements them.
 * init must run before any native method is called, because a native call with no library loaded
 * fails with UnsatisfiedLinkError. init also reads GameRunnerActivity.mActivity, so that field has
 * to be set first.
 */
package com.zm.h5rt;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.util.HashMap;

public class CanvasJNI {
    public static native void nativeAccelerometer(float x, float y, float z, long timestamp);

    public static native void nativeGPSLocation(double latitude, double longitude);

    public static native void nativeInit(int width, int height, String url, String zmIconPath, String cpIconPath, String gameName);

    public static native void nativeKeyDown(int keyCode);

    public static native void nativeKeyUp(int keyCode);

    public static native void nativeOnPause();

    public static native void nativeOnResume();

    public static native void nativeReload();

    public static native void nativeRender();

    public static native void nativeResponse(int code, HashMap<String, String> response);

    public static native void nativeSetApkPath(String apkPath);

    public static native void nativeSetContext(Context context, AssetManager pAssetManager);

    public static native void nativeSurfaceChanged(int width, int height);

    /**
     * Begin and end each carry one pointer, while move and cancel pass parallel arrays with one
     * entry per active pointer.
     */
    public static native void nativeTouchesBegin(int id, float x, float y);

    public static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);

    public static native void nativeTouchesEnd(int id, float x, float y);

    public static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);

    public static native void nativeUserInputCb(int callbackId, String text);

    public static void init() {
        // A library copy in the app's files directory takes precedence over the bundled one
        String str_lib = GameRunnerActivity.mActivity.getFilesDir().getAbsolutePath() + "/libs/libh5rt.so";
        File file = new File(str_lib);
        // Both checks matter: a directory at that path passes exists() but fails isFile(). In that
        // case the bundled library is loaded by name instead.
        if (file.exists() && file.isFile()) {
            System.load(str_lib);
        } else {
            System.loadLibrary("h5rt");
        }
    }
}
