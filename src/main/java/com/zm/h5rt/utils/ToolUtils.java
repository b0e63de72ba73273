/*
 * Static, stateless helpers for the H5 runner. They copy an asset or stream to a file once, store
 * base64 image data as a JPEG, and extract a zip archive into a folder. They also keep string
 * values in the private preferences file "H5GamePrefsFile", build icon paths under the files
 * directory, and report network state and the app label. Each helper that writes a file passes the
 * finished path to chmodPath, so extracted and copied files get mode 700.
 */
package com.zm.h5rt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ToolUtils {
    private final static String TAG = "GB"+ToolUtils.class.getSimpleName();
    /**
     * Starts with a slash because it is appended directly to the files directory's absolute path,
     * which has no trailing separator.
     */
    public final static String DIR_SPLASHIMG = "/splashimgs";

    /**
     * 将路径权限设为 700（rwx------），只有本应用可读写
     * @param strFolder 文件路径
     */
    public static void chmodPath(String strFolder){
        try {
            // exec starts chmod and returns without waiting, so the mode may change after this
            // method returns; the exit status is not checked.
            String[] command = {"chmod", "700", strFolder};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    //拷贝assets/下资源到指定路径
    public static boolean copyAssetsResToSd(Context c,String zipTarName,String destPath){
        // If opening the asset fails the result is false; otherwise the opened stream is handed
        // over and closed by copyFromResInputStream.
        boolean copyState = false;
        try {
            InputStream fis = c.getAssets().open(zipTarName);
            copyState = copyFromResInputStream(fis,destPath);
        } catch (IOException e) {
            e.printStackTrace();
            copyState = false;
        }
        return copyState;
    }

    public static boolean copyFromResInputStream(InputStream resIs,String destPath){
        InputStream is = resIs;
        OutputStream os = null;
        File file = new File(destPath);
        boolean succ = true;

        // An existing regular file is left untouched and reported as success, so each destination
        // is written at most once. The stream is still closed on this early return.
        if(file.exists()&&!file.isDirectory()){
            Log.d(TAG, "COPYTARFILEEXISTS");
            try {
                if(is != null)is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return succ;
        }

        try {
            os = new FileOutputStream(destPath);
            // 将资源内容拷贝到目标文件
            byte[] buffer = new byte[8192];
            int count = 0;
            // The loop ends when read returns -1 at end of stream.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            Log.d(TAG, "COPYSUCC");
            chmodPath(destPath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "COPYFAIL");
            succ = false;
        } finally {
            // 关闭流
            try {
                if(is != null)is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(os != null)os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays true unless creating or writing the output raised IOException; a destination that
        // is a directory fails when FileOutputStream opens it.
        return succ;
    }

    /**
     * 保存Base64数据到指定的文件
     * @param base64Data base64 encode
     * @param filePath 目标文件路径
     * @return 是否保存成功
     */
    public static boolean saveIcon2SDFromBase64(String base64Data,String filePath){
        Log.d(TAG, "SAVEPATH_:"+filePath);
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // Decoding first confirms the bytes form an image that BitmapFactory can read; a null
        // bitmap means nothing is written.
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bm == null) {
            // not image data
            Log.e(TAG, "SAVEIMGFAIL");
            return false;
        }
        OutputStream outStream = null;
        boolean succ = true;
        try {
            outStream = new FileOutputStream(filePath);
            // The image is always re-encoded as JPEG at quality 100, whatever the source format or
            // the extension of filePath.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            chmodPath(filePath);
            Log.d(TAG, "SAVEIMGSUCC");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "SAVEIMGFAIL");
            succ = false;
        }
        return succ;
    }

    // Extract all entries of the given zip file into the destination folder.
    public static boolean unZipFile(String fileZip,String folder) throws IOException {
        // Each file entry is copied in 1024-byte chunks.
        int bufferSize = 1024;

        ZipFile zip = null;
        FileOutputStream fout = null;
        InputStream in = null;
        Log.e(TAG, "unZipFile...start");
        try {

            zip = new ZipFile(fileZip);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            File resDir = new File(folder);
            if(!resDir.exists()){
                resDir.mkdirs();
            }

            // Iterate through the Zip entries and extract each to the destination directory.
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Zip directory entries end in "/", so the last character is dropped before
                // mkdirs; for example "img/" becomes folder/img.
                if (entry.isDirectory()) {
                    String tf = entry.getName();
                    tf = tf.substring(0, tf.length()-1);

                    File file = new File(folder + File.separator + tf);
                    file.mkdirs();
                    file.setLastModified(System.currentTimeMillis());
                    Log.d(TAG, "setLastModifyied...");
                } else {
                    //做一次特殊处理
                    byte buffer[] = new byte[bufferSize];
                    // Parent directories are created for the part before the last backslash and
                    // again for the part before the last slash. For example, "res/img/a.png"
                    // creates folder/res/img before the output file is opened.
                    int idx = name.lastIndexOf("\\");
                    String path = "";
                    if (idx != -1) {
                        path = name.substring(0, idx);
                        File file = new File(folder + File.separator + path);
                        file.mkdirs();
                    }
                    idx = name.lastIndexOf("/");
                    if (idx != -1) {
                        path = name.substring(0, idx);
                        File file = new File(folder + File.separator + path);
                        file.mkdirs();
                    }

                    File file = new File(folder + File.separator + entry.getName());
                    // 拒绝解压到目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
                        throw new IOException("非法的压缩条目：" + name);
                    }

                    try {
                        in = zip.getInputStream(entry);
                        fout = new FileOutputStream(file);
                        // Use a buffered read/write to load the file.
                        int len = 0;
                        while ((len = in.read(buffer)) != -1)
                            fout.write(buffer, 0, len);
                        fout.flush();
                        chmodPath(file.getAbsolutePath());
                    }  catch (IOException e) {
                        e.printStackTrace();
                        // The write failure is rethrown so that the outer catch ends extraction.
                        // The finally block below still closes this entry's streams first.
                        throw new IOException("解压失败："+e.toString());
                    } finally {
                        if(in != null){
                            try {
                                in.close();
                            } catch (IOException ee){

                            }
                        }
                        if(fout != null) {
                            try {
                                fout.close();
                            } catch (IOException ee){

                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Every IOException, including a bad archive, an entry outside folder or a failed
            // write, is caught here. The method returns false instead of throwing, and entries
            // already written stay on disk.
            if(zip != null){
                try {
                    zip.close();
                } catch (IOException ee){

                }
            }
            Log.d(TAG, "unZipFile...FAIL");
            return false;
        }finally{
            if(zip != null){
                try {
                    zip.close();
                } catch (IOException ee){

                }
                zip = null;
            }
        }
        return true;
    }

    /**
     * commit writes to disk synchronously on the calling thread; its boolean result is ignored.
     */
    public static void setStringForKey(Context c,String key,String value){
        SharedPreferences pref = c.getSharedPreferences("H5GamePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Reads the same preferences file that setStringForKey writes, so the two names must stay
     * identical.
     */
    public static String getStringForKey(Context c,String key,String defaultValue){
        SharedPreferences pref = c.getSharedPreferences("H5GamePrefsFile", Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    public static String getIconPath(Context context, String iconId){
        // A plain file occupying the folder name is deleted and replaced by a directory.
        File folder = new File(context.getFilesDir().getAbsolutePath()+DIR_SPLASHIMG);
        if(!folder.exists()||!folder.isDirectory()){
            folder.delete();
            folder.mkdirs();
        }
        // The name is the hash of iconId with any minus sign removed. For example "a" hashes to 97
        // and gives "97.png". Ids whose hashes differ only in sign map to the same file.
        return folder.getAbsolutePath()+File.separator+String.valueOf(iconId.hashCode()).replace("-", "")+".png";
    }
    
    /**
     * A null context or no active network gives false. Reading network info requires the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkConnected(Context context) {  
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    }  

    /**
     * 获取应用名字
     * @param context 上下文
     * @return app name
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // A NameNotFoundException is swallowed, and the label is then looked up from whatever
            // applicationInfo holds.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
