/*
 * Builds and broadcasts a launcher "install shortcut" request from a JSON config string.
 * CreateShotCut parses the config and stops unless it has a "url" key. It then builds a launch
 * intent for the given activity class and names the shortcut from "name". When "icon" is empty it
 * uses the bundled launcher drawable. Otherwise a background thread downloads the icon into the
 * cache directory under the "appid" file name and sends it as a bitmap, falling back to the
 * drawable if the name escapes the cache directory or the download fails. getValue supplies the
 * defaults, and hasShortcut checks the launcher favorites provider by title.
 */
package com.zm.h5rt.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zm.h5gamerunner.R;
import com.zm.h5rt.GameRunnerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class ShortCutUtil {
	/**
	 * Both paths are resolved canonically so ".." segments and links are folded first. The
	 * appended separator makes a sibling such as "cache2" fail against "cache", and makes the
	 * folder itself (name "" or ".") fail too. Example: "../x" resolves to the parent of folder
	 * and returns false. Any IOException also gives false.
	 */
	private static boolean isInsideFolder(File folder, String name) {
		try {
			String base = folder.getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns defaultValue both when the key is absent (getString throws JSONException) and when
	 * the stored value is an empty string.
	 */
	private String getValue(JSONObject rt,String key,String defaultValue){
		try {
			String cn = rt.getString(key);
			if(TextUtils.isEmpty(cn)){
				cn = defaultValue;
			}
			return cn;
		} catch (JSONException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 *
	 * @param name 要创建快捷方式的名称
	 * @return 快捷方式是否存在
	 */
	private boolean hasShortcut(String name) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = GameRunnerActivity.mActivity.getContentResolver();
		final String AUTHORITY = "com.android.launcher.settings";
		final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/favorites?notify=true");
		// Matches on title only, so any favorite with the same title counts; a null cursor means
		// no provider answered and yields false.
		Cursor c = cr.query(CONTENT_URI, new String[] {
						"title", "iconResource" }, "title=?",
				new String[] { name }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	public void CreateShotCut(Context context,Class gameRunnerActivityClass,String config) {
		try {
			JSONObject rt = new JSONObject(config);
			// The "url" value is only tested for presence here; it is never read into the shortcut
			// intent.
			if(!rt.has("url") || rt.isNull("url")) {
				return;
			}
			
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 设置你的包，使他指向你的应用类 						
			shortcutIntent.setClass(context, gameRunnerActivityClass);
			//传递参数                   
			Bundle bundle = new Bundle();
			shortcutIntent.putExtras(bundle);
			// CLEAR_TOP makes a launch from the shortcut drop any activities stacked above an
			// existing instance of the target activity.
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// 创建快捷方式 的intent广播
			Intent shortcut = new Intent(
					"android.intent.action.CREATE_SHORTCUT");
			// 添加快捷名称            
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getValue(rt,"name","游戏"));
			if (TextUtils.isEmpty(getValue(rt, "icon",""))) {
			    // 添加快捷图标 ,需要传递一个ShortcutIconResource
			    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
			    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			    shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			    context.sendBroadcast(shortcut);
			}else{
				final String iconurl = getValue(rt, "icon","");
				// The appid becomes the cache file name, so without an appid each call downloads
				// to a fresh time-based name.
				final String appid = getValue(rt, "appid",System.currentTimeMillis()+"");
				// The download and the broadcast both run on this new thread, so CreateShotCut
				// returns before the shortcut is requested.
				new Thread(new Runnable(){
					@Override
					public void run() {
						// The short-circuit means the download is attempted only when appid stays
						// inside the cache directory. The file it writes is the same cacheDir +
						// separator + appid path that is decoded below.
						if(isInsideFolder(context.getCacheDir(), appid)
								&& UpdateUtil.download(iconurl, context.getCacheDir().getAbsolutePath()+File.separator, appid)){
							Bitmap bmp = BitmapFactory.decodeFile(context.getCacheDir().getAbsolutePath()+File.separator+appid);
							shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
						    shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
						    context.sendBroadcast(shortcut);
						}else{
							// 添加快捷图标 ,需要传递一个ShortcutIconResource
							Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
							shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
							shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
							context.sendBroadcast(shortcut);
						}
					}
				}).start();
			}
		} catch (JSONException e1) {
			// A malformed config only logs the error, and no shortcut is created.
			e1.printStackTrace();
		}
	}
}
