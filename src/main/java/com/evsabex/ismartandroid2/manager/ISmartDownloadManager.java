/*
 * Runs an APK download through Android's DownloadManager, with SharedPreferences carrying data
 * between the two calls. downloadManager reads "url" and "apkname", enqueues a request and stores
 * the returned id under "downloadId". queryDownloadStatus later reads that id and reports the
 * download's status. A failed download is removed from the system queue and its stored id is
 * dropped.
 */
package com.evsabex.ismartandroid2.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.iSmartApplication;

import java.io.File;

/**
 * ISmart下载APK
 */
public class ISmartDownloadManager
{
    /**
     * 查询下载状态
     *
     * @param app
     * @param sp
     * @return 下载状态，未找到下载任务时为1007
     */
    public static int queryDownloadStatus(iSmartApplication app, SharedPreferences sp)
    {
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager downManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returned when no row matches the stored id, including when no id is stored and the
        // default 0 is used; otherwise the raw DownloadManager status constant is returned.
        int downStatus = 1007;
        query.setFilterById(sp.getLong("downloadId", 0));
        Cursor c = downManager.query(query);
        // Filtering by one id gives at most one row, so only the first is read.
        if (c.moveToFirst())
        {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            downStatus = status;
            switch (status)
            {
                case DownloadManager.STATUS_FAILED:
                    GLog.e("down","STATUS_FAILED");
                    // On failure both the system entry and the stored key are removed, so no stale
                    // id is left for the next enqueue.
                    downManager.remove(sp.getLong("downloadId", 0));
                    sp.edit().remove("downloadId").commit();
                    break;

                case DownloadManager.STATUS_RUNNING:
                    GLog.e("down","STATUS_RUNNING");
                    break;
            }
        }
        return downStatus;
    }

    public static void downloadManager(iSmartApplication app, SharedPreferences sp)
    {
        DownloadManager downManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String downloadurl = sp.getString("url", null);
        // With no stored URL nothing is enqueued and any existing downloadId stays as it is.
        if (downloadurl != null)
        {
            Uri uri = Uri.parse(downloadurl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // 允许在wifi和移动网络下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);// 设置是否允许漫游
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's file extension; an unknown extension gives null.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadurl));
            request.setMimeType(mimeString);
            // Notification visibility is set only on API levels above 11.
            if (Build.VERSION.SDK_INT > 11)
            {
                request.setNotificationVisibility
                        (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            // Any file already at the target path is deleted before the new request is queued.
            String path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/"
                    + sp.getString("apkname", "iSmartAndroid.apk");
            File filepath = new File(path);
            if (filepath.exists())
            {
                filepath.delete();
            }
            String apkName = sp.getString("apkname", "iSmartAndroid.apk");
            // The getString default covers only a missing key, so an empty stored name is replaced
            // here.
            if (apkName.equals(""))
            {
                apkName = "iSmartAndroid.apk";
            }
            request.setDestinationInExternalPublicDir("/iSmartAndroid/", apkName);
            request.setTitle("iSmartAndroid.apk");


            // The id is written with commit, a synchronous write, so queryDownloadStatus can read
            // it.
            long id = downManager.enqueue(request);// 把当前下载请求加入下载队列,会返回一个long型的ID，通过这个Id可以取消下载，或者查询状态等
            sp.edit().putLong("downloadId", id).commit();
        }
    }
}
