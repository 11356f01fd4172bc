/*
 * Downloads files over HTTP on a three-thread pool, resuming from the size of any file already at
 * the target path. download() creates a DownloadRunnable for each uri and records it in mapCache,
 * where stop() and getDownloadPersent() look it up. Each runnable asks for the bytes after the
 * local length with a Range header and writes them into the file. It reports start, progress and
 * completion to the listeners registered through addDownloadListener. The listener list is
 * copy-on-write, so listeners can be added or removed while a running download iterates over it.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.rtdoobell.BaseRunnable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {
    private static volatile DownloadManager mInstance;
    /**
     * At most three downloads copy at once; further submissions wait in the pool's queue.
     */
    private static final int MAX_THREAD = 3;
    private ExecutorService mSendPool;
    /**
     * Maps a uri to its latest runnable, so a second request for a running uri is ignored and a
     * finished one is replaced.
     */
    private Map<String, DownloadRunnable> mapCache;
    private List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    private DownloadManager() {
        mSendPool = Executors.newFixedThreadPool(MAX_THREAD);
        mapCache = new HashMap<>();
    }

    public static DownloadManager getInstance() {
        if (null == mInstance) {
            synchronized (DownloadManager.class) {
                if (null == mInstance) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    public void addDownloadListener(DownloadListener downloadListener) {
        listeners.add(downloadListener);
    }

    public void removeDownloadListenr(DownloadListener downloadListener) {
        listeners.remove(downloadListener);
    }

    /**
     * Only a runnable that is still running is stopped; an unknown uri or a finished download is
     * ignored.
     */
    public void stop(String url) {
        DownloadRunnable downloadRunnable = mapCache.get(url);
        if (null != downloadRunnable && downloadRunnable.isRunning()) {
            downloadRunnable.stop();
        }
    }

    public void download(String uri, String path) {
        if (null == uri || uri.isEmpty()) {
            return;
        }
        DownloadRunnable downloadRunnable = mapCache.get(uri);
        GLog.i("  downloadRunnable:" + downloadRunnable);
        if (null != downloadRunnable && downloadRunnable.isRunning()) {
            return;
        }
        // After the return above this condition holds, so each accepted request gets a fresh
        // runnable and a finished one is never resubmitted.
        if (downloadRunnable == null || !downloadRunnable.isRunning()) {
            downloadRunnable = new DownloadRunnable(uri, path);
        }
        mapCache.put(uri, downloadRunnable);
        mSendPool.submit(downloadRunnable);
    }

    /**
     * Returns the written fraction from 0 to 1, unlike the 0 to 100 percentage given to
     * onDownloadProgress, and 0 when nothing is recorded under the key.
     */
    public float getDownloadPersent(String path) {
        DownloadRunnable downloadRunnable = mapCache.get(path);
        if (null != downloadRunnable) {
            GLog.i("  isRunning:" + downloadRunnable.isRunning());
            return downloadRunnable.getDownloadPersent();
        }
        return 0;
    }

    /**
     * Callbacks run on the pool thread that performs the download, not on the caller's thread.
     */
    public interface DownloadListener {
        public void onDownloadComplete(String uri, String path);

        public void onDownloadStart(String uri, long fileLenght, String path);

        public void onDownloadProgress(String uri, float progress);
    }

    private class DownloadRunnable extends BaseRunnable {

        private long localFileLenght;
        /**
         * Total size in bytes derived from the reply, or -1 when the server sends no length; it is
         * 0 until a reply arrives.
         */
        private long netFileLenght;
        private String uri;
        private String path;

        public DownloadRunnable(String uri, String path) {
            this.uri = uri;
            this.path = path;
        }

        public float getDownloadPersent() {
            // Guards the division before the total is known; for example, 2500 of 5000 bytes gives
            // 0.5.
            if (netFileLenght == 0) {
                return 0;
            }
            return (float) localFileLenght / netFileLenght;
        }

        public void run() {
            try {
                localFileLenght = getLocalFileSize(path);
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Requests the bytes from the local length onward; with no local file this is
                // "bytes=0-", which covers the whole file.
                urlConnection.setRequestProperty("Range", "bytes=" + localFileLenght + "-");
                urlConnection.connect();
                GLog.i("  code:" + urlConnection.getResponseCode());
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK ||
                        urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    GLog.i("头：" + urlConnection.getHeaderFields());
                    // On a 206 reply the content length covers only the remaining range, so the
                    // local size is added; a 200 reply sends the whole file from the first byte.
                    // It stays -1 when the server sends no length.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        localFileLenght = 0;
                    }
                    long contentLength = urlConnection.getContentLength();
                    // With 1000 bytes on disk, a 206 reply of length 4000 gives a total of 5000,
                    // while a 200 reply of length 5000 resets the local count to 0 and also gives
                    // 5000.
                    netFileLenght = contentLength < 0 ? contentLength : localFileLenght + contentLength;
                    for (DownloadListener listener : listeners) {
                        listener.onDownloadStart(uri, netFileLenght, path);
                    }
                    // When the length is known, a local file at least as long as it is treated
                    // as already complete.
                    if (netFileLenght < 0 || localFileLenght < netFileLenght) {
                        InputStream inputStream = urlConnection.getInputStream();
                        File file = new File(path);
                        // Mode "rw" creates a missing file and keeps existing content; after a 200
                        // reply the seek goes to 0, so the old bytes are overwritten from the
                        // start.
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                        // On a 206 reply writing starts at the old end of the file, so earlier
                        // bytes are kept.
                        randomAccessFile.seek(localFileLenght);
                        byte[] buffer = new byte[1024];
                        int len;
                        // isRunning is checked after each read, so clearing it stops the copy
                        // within one chunk, and the bytes already written stay on disk for a later
                        // resume.
                        while ((len = inputStream.read(buffer)) != -1 && isRunning) {
                            randomAccessFile.write(buffer, 0, len);
                            localFileLenght += len;
                            for (DownloadListener listener : listeners) {
                                // The progress value is a percentage: at 2500 of 5000 bytes,
                                // listeners get 50.0.
                                listener.onDownloadProgress(uri, (float) (localFileLenght * 1.0 / netFileLenght * 100));
                            }
                        }
                        randomAccessFile.close();
                        inputStream.close();
                        urlConnection.disconnect();
                        // Complete is reported only when the loop ends with the full length (or at
                        // the end of the stream when no length is known), not when it ends because
                        // stop() was called.
                        if (netFileLenght < 0 ? len == -1 : localFileLenght >= netFileLenght) {
                            GLog.i("下载完成");
                            for (DownloadListener listener : listeners) {
                                listener.onDownloadComplete(uri, path);
                            }
                        }
                    } else {
                        GLog.i("下载已完成");
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadComplete(uri, path);
                        }
                        isRunning = false;
                    }
                }
            } catch (MalformedURLException e) {
                // Failures are only printed, and listeners get no callback for them.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Clears the running flag on every exit, including exceptions and replies other
                // than 200 or 206, so download() can start the uri again.
                isRunning = false;
            }
        }

        /**
         * 获取文件的本地长度
         *
         * @param filePath 文件路径
         * @return 文件长度
         */
        private long getLocalFileSize(String filePath) {
            // A missing file counts as length 0, so the download starts from the first byte.
            File file = new File(filePath);
            if (file.exists()) {
                return file.length();
            } else {
                return 0;
            }
        }
    }
}
