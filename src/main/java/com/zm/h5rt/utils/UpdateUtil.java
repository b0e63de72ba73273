/*
 * Checks a server for a newer resource bundle and, when one is offered, downloads, verifies and
 * extracts it into the app's private files directory. checkRes posts the stored version and a
 * source tag, then parses the JSON reply. It sizes the file with getObjectsize, fetches it with
 * download, compares its MD5 with the download URL, unzips it and stores the new version under
 * TAG_CURRVER. The work runs on a new thread, so the final callback receives one of the UT_ status
 * codes off the main thread. isHasAssetsRes gates the short checkRes overload on a bundled asset.
 */
package com.zm.h5rt.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evletix.mzsdk.utils.MZHttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新资源的工具类
 */
public class UpdateUtil {

    private static final String TAG = "GB" + UpdateUtil.class.getSimpleName();

    /**版本号key*/
    public static final String TAG_CURRVER = "ZMLIBCURRVER";
	/**资源文件名*/
	public static final String RESFILENAME = "res.zip";
    public static final String FONTSDIRURL = "http://sdk.example/resources/gameini/Res_0cff5bbd921163e8ddf940212210d3b9.zip";
	/**没有更新*/
	public static final int UT_NOUPDATE = 0;
	/**更新失败*/
	public static final int UT_UPDATEERR = 1;
    /**更新成功 */
    public static final int UT_UPDATE = 2;
    /**没有网路*/
    public static final int UT_NONETWORK = -1;
	/**资源加载失败*/
	public static final int UT_RESLOADFAIL = 3;

	private static final String URL_CHECKUPDATE = "http://cn.sdk.example/userserver/checkUpdate";

    /**
     * Starts a check only when the bundled asset fonts/entypo.ttf can be opened; otherwise neither
     * callback is called. The first callback receives download progress, the second the final
     * status, and the source tag is fixed to "0".
     */
    public static void checkRes(Context mContext, CallBack mCallBack, CallBack callBack) {
        if (isHasAssetsRes(mContext, "fonts/entypo.ttf")) {//资源存在则开始后台更新资源
            checkRes(mContext, mCallBack, callBack, "0");
        }
    }

    /**
	 * 检查更新资源
	 * @param mContext
	 * @param mProgressCallBack 更新资源下载进度回调
	 * @param mCallBack 更新完毕回调(该回调非主线程,获得结果后请自行处理线程关系) void deal(int status,String msg){} status:
	 *            UT_NOUPDATE 无需更新 UT_UPDATE 需要更新 UT_UPDATEERR 更新失败 UT_RESLOADFAIL 资源加载失败
	 */
    public static void checkRes(final Context mContext, final CallBack mProgressCallBack,
            final CallBack mCallBack, final String from) {
		// Without a connection, UT_NONETWORK is reported synchronously on the calling thread and
		// no worker thread is started.
		if (!ToolUtils.isNetworkConnected(mContext)) {
			if (mCallBack != null) {
				mCallBack.deal(UT_NONETWORK, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The stored version defaults to "0" on first run. It is replaced only after a
				// successful unzip below, so a failed update is requested again with the old
				// version on the next check.
				final String currver = ToolUtils.getStringForKey(mContext, UpdateUtil.TAG_CURRVER,
                        "0");
				JSONObject params = new JSONObject();
				try {
                    params.put("currver", currver);
                    params.put("from", from);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String ret_ = MZHttpUtils.httpPost(UpdateUtil.URL_CHECKUPDATE, params.toString());
				Log.d(TAG, "ret_:" + ret_);

				if (TextUtils.isEmpty(ret_)) {
                    if (mCallBack != null)
                        mCallBack.deal(UT_UPDATE, "0");
                    return;
                }
				try {
					JSONObject o = new JSONObject(ret_);
					// Only a reply whose hasnew field is the string "0" leads to a download; any
					// other or missing value reports UT_NOUPDATE.
					if (o.has("hasnew") && !o.isNull("hasnew")
							&& "0".equals(o.getString("hasnew"))) {
						if (o.has("downurl") && !o.isNull("downurl")) {
							String downpath = mContext.getFilesDir().getAbsolutePath() + "/";
							Log.d(TAG, "downpath_:" + downpath);
							long valuesize = 0;
							try {
								valuesize = getObjectsize(o.getString("downurl"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// If the size lookup fails or returns a non-positive length, 7340032
							// is used as the progress divisor instead, so percentages are
							// estimates; e.g. 3670016 bytes read reports 50.
							if (valuesize <= 0) {
								valuesize = 7340032;
							}
							// maxfail counts down 2, 1, 0, so this loop and the unzip loop below
							// each run at most three times before the post-decrement leaves -1 and
							// ends them.
							int maxfail = 2;
							boolean isdownsucc = false;
							while ((maxfail--) >= 0) {
								if (download(o.getString("downurl"), downpath, RESFILENAME,
										valuesize, mProgressCallBack)) {
									isdownsucc = true;
									break;
								}
							}
							if (isdownsucc) {
								// The bundle is accepted only if its MD5 digest appears as a
								// substring of the download URL, so the hash has to be part of
								// that URL.
								String tmp_md5 = MD5.calculateMD5(new File(downpath + RESFILENAME));
								if (o.getString("downurl").contains(tmp_md5)) {
									boolean isunzipsucc = false;
									maxfail = 2;
									while ((maxfail--) >= 0) {
										// An IOException counts as a failed attempt, the same as a
										// false return, and the loop tries again.
										try {
											if (ToolUtils.unZipFile(downpath + RESFILENAME,
													downpath)) {
												isunzipsucc = true;
												break;
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if (isunzipsucc) {
                                        // Saving ver only here means the next check reports this
                                        // version to the server.
                                        ToolUtils.setStringForKey(mContext,
                                                UpdateUtil.TAG_CURRVER, o.getString("ver"));
                                        if (mCallBack != null)
                                            mCallBack.deal(UT_UPDATE, "2");
                                        Log.e(TAG, "update succ");
									} else {
										Log.e(TAG, "unzip fail");
										if (mCallBack != null)
                                            mCallBack.deal(UT_RESLOADFAIL, "2");
                                    }
									new File(downpath + RESFILENAME).deleteOnExit();
								} else {
									Log.w(TAG, "checkmd5 err");
									if (mCallBack != null) {
                                        mCallBack.deal(UT_RESLOADFAIL, "2");
                                    }
								}
							} else {
								Log.w(TAG, "down fail");
								if (mCallBack != null) {
                                    mCallBack.deal(UT_RESLOADFAIL, "2");
                                }
							}
						} else {
							Log.w(TAG, "downurl err");
							if (mCallBack != null) {
                                mCallBack.deal(UT_RESLOADFAIL, "2");
                            }
						}
					} else {
						if (mCallBack != null) {
                            mCallBack.deal(UT_NOUPDATE, "0");
                        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mCallBack != null) {
                        mCallBack.deal(UT_NOUPDATE, "0");
                    }
				}
			}
		}).start();
	}

	/**
	 * 下载文件
	 * @param url 下载路径
	 * @param savepath 保存文件夹绝对路径
	 * @param filename 保存的文件名
	 * @return 是否下载成功
	 */
	public static boolean download(String url, String savepath, String filename) {
		// Passes size 0 with no callback, so the progress division inside is never evaluated.
		return download(url, savepath, filename, 0, null);
	}

	/**
	 * 下载文件
	 * @param url 下载路径
	 * @param savepath 保存文件夹绝对路径
	 * @param filename 保存的文件名
	 * @param totalsize 文件总大小
	 * @param mCallBack 回调 void deal(int pre_down,String body){}
	 * @return 是否下载成功
	 */
	public static boolean download(String url, String savepath, String filename, long totalsize,
			CallBack mCallBack) {
		boolean retf = false;
		InputStream inputStream = null;
		RandomAccessFile mRandomAccessFile = null;
		try {
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			// Connecting waits at most 3 s and each read at most 10 s; a stalled read throws, and
			// the attempt returns false.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", url);
			conn.setRequestProperty("Charset", "UTF-8");
			inputStream = conn.getInputStream();
			byte[] buffer = new byte[20 * 1024];

			File fpath = new File(savepath);
			if (!fpath.exists()) {
				fpath.mkdirs();
			}
			// Data goes to a .tmp file first and is renamed to the final name only after the
			// stream ends, so a transfer that throws midway is never renamed into place.
			String tempFileName = savepath + filename + ".tmp";
			String resultFileName = savepath + filename;
			// Mode rwd writes each chunk's content synchronously to storage, and setLength(0)
			// discards leftovers from an earlier attempt that used the same name.
			mRandomAccessFile = new RandomAccessFile(tempFileName, "rwd");
			mRandomAccessFile.setLength(0);
			Log.d(TAG, "downtask_:" + url + "->" + savepath + filename);
			long pre_downsize = 0;
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				mRandomAccessFile.write(buffer, 0, len);
				pre_downsize += len;
				if (mCallBack != null) {
					// Progress is the cumulative percentage of totalsize, computed as a long
					// before the int cast; it can exceed 100 if totalsize is an underestimate.
					mCallBack.deal((int) (pre_downsize * 100 / totalsize), "");
				}
			}
			// 关闭流
			mRandomAccessFile.close();
			inputStream.close();
			Log.d(TAG, "down succ");
			File destfile = new File(tempFileName);
			if (destfile.exists() && destfile.isFile()) {
				// Success depends on the rename result, not just on the stream reaching its end.
				retf = destfile.renameTo(new File(resultFileName));
			}
		} catch (FileNotFoundException e) {
			retf = false;
			e.printStackTrace();
			Log.d(TAG, "down fail");
		} catch (SocketException e) {
			retf = false;
			e.printStackTrace();
			Log.d(TAG, "down fail");
		} catch (IOException e) {
			retf = false;
			e.printStackTrace();
			Log.d(TAG, "down fail");
		} catch (Exception e) {
			retf = false;
			e.printStackTrace();
			Log.d(TAG, "down fail");
		} finally {
			// The streams are closed again here so that exception paths also release them; a
			// second close after the normal path is harmless.
			try {
				if (mRandomAccessFile != null) {
					mRandomAccessFile.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retf;
	}

	/**
	 * 获取指定网络资源的大小
	 * @param url 网络资源路径
	 * @return 资源大小,获取失败时为0
	 */
	private static long getObjectsize(String url) {
		long size = 0;
		String newurl = "";
		int urlReTry = 0;
		// Up to three attempts share one counter. A 302 follows the Location header at once, while
		// 500, other non-200 codes, a missing Content-Type or a non-positive length wait 600 ms
		// and retry.
		while (urlReTry < 3) {
			try {
				URL objURL = new URL(url);
				HttpURLConnection httpConnection = (HttpURLConnection) objURL.openConnection();

				// Identity encoding asks for an uncompressed body, so Content-Length matches the
				// bytes actually written.
				httpConnection.setRequestProperty("Accept-Encoding", "identity");
				// 设置连接主机超时（单位：毫秒)
				httpConnection.setConnectTimeout(20000);
				httpConnection.setRequestProperty("Charset", "UTF-8");
				httpConnection.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

				if (Build.VERSION.SDK != null
						&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					httpConnection.setRequestProperty("Connection", "close");
				}
				try {
					httpConnection.connect();
					int responseCode = httpConnection.getResponseCode();
					Log.e("downloadfile", "responseCode:" + responseCode);
					if (responseCode == 302) {
						Log.e("downloadfile", "302 " + url);
						newurl = httpConnection.getHeaderField("Location");
						url = newurl;
						urlReTry++;
						Log.e("downloadfile", "302 new " + urlReTry + "次  " + newurl);
						continue;
					} else if (responseCode == 500) {
						Log.e("downloadfile", "500 " + urlReTry + "次  " + newurl);
						urlReTry++;
						Thread.sleep(600);
						continue;
					} else if (responseCode != 200) {// 不可用 看是否重试
						Log.e("downloadfile", "!=200  !=500 " + urlReTry + "次  " + newurl);
						urlReTry++;
						Thread.sleep(600);
						continue;
					}
					String type = httpConnection.getHeaderField("Content-Type");
					if (type == null || "".equals(type)) {
						urlReTry++;
						Thread.sleep(600);
						continue;
					}
					// A positive length breaks out immediately, so a positive return always comes
					// from a 200 response.
					size = httpConnection.getContentLength();
					if (size <= 0) {
						urlReTry++;
						Thread.sleep(600);
						continue;
					}
					break;
				} catch (Exception ex) {
					ex.printStackTrace();
					urlReTry++;
					Thread.sleep(600);
				} finally {
					httpConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return size;
	}

	/**
	 * 检查assets中是否存在指定资源
	 * @param mContext
	 * @param path
	 * @return
	 */
	public static boolean isHasAssetsRes(Context mContext, String path) {
		// Opening and immediately closing the stream tests for existence without reading; any
		// IOException means the asset is absent.
		boolean isexist = true;
		try {
			mContext.getResources().getAssets().open(path).close();
		} catch (IOException e) {
			isexist = false;
			Log.d(TAG, path + "is not exists.");
		}
		return isexist;
	}

}
