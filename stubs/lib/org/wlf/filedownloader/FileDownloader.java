/*
 * Replacement for the FileDownloader library (org.wlf.filedownloader, not served by any registry): downloads
 * files over HTTP into the configured folder, one record per url, a few at a time; pause, resume (HTTP Range),
 * retry after a failure, delete, and url detection. Status and delete callbacks arrive on the main thread.
 * The records are kept in a file in the app's files folder, so they survive a restart.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {

    private static final int STATUS_UNKNOWN = 0;
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_PREPARING = 2;
    private static final int STATUS_PREPARED = 3;
    private static final int STATUS_DOWNLOADING = 4;
    private static final int STATUS_COMPLETED = 5;
    private static final int STATUS_PAUSED = 6;
    private static final int STATUS_ERROR = 7;
    private static final int STATUS_FILE_NOT_EXIST = 8;
    private static final int STATUS_RETRYING = 9;

    private static final String TYPE_HTTP_RESPONSE_CODE = "http_response_code";
    private static final String TYPE_UNKNOWN = "unknown";
    /**
     * This stub keeps its records in a JSON file, rewritten whole by Gson on every save, where the
     * library keeps them in an SQLite database.
     */
    private static final String RECORDS_FILE = "file_downloader.json";
    private static final String TEMP_SUFFIX = ".temp";
    private static final long PROGRESS_INTERVAL_MS = 500;

    private static final Object LOCK = new Object();
    private static final Map<String, DownloadFileInfo> files = new LinkedHashMap<>();
    /** The waiting or running download of each url. */
    private static final Map<String, Task> tasks = new HashMap<>();
    private static final List<OnFileDownloadStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnDownloadFileChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private static final Gson gson = new Gson();

    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static Handler handler;

    private FileDownloader() {
    }

    /**
     * Starts the downloader with its settings and reads the saved records. A download that was running when
     * the app stopped is listed as paused. Calling it again starts afresh: downloads running are stopped and
     * listeners registered before are dropped.
     */
    public static void init(FileDownloadConfiguration config) {
        synchronized (LOCK) {
            for (Task task : tasks.values()) {
                task.stop();
            }
            tasks.clear();
            if (executor != null) {
                executor.shutdownNow();
            }
            statusListeners.clear();
            changeListeners.clear();
            configuration = config;
            handler = new Handler(Looper.getMainLooper());
            executor = Executors.newFixedThreadPool(Math.max(1, config.downloadTaskSize), r -> {
                Thread t = new Thread(r, "FileDownloader");
                t.setDaemon(true);
                return t;
            });
            files.clear();
            load();
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** The record of a url, or null. */
    public static DownloadFileInfo getDownloadFile(String url) {
        synchronized (LOCK) {
            DownloadFileInfo info = url == null ? null : files.get(url);
            if (info != null) {
                checkFileExists(info);
            }
            return info;
        }
    }

    /** All records, in a new list on every call. */
    public static List<DownloadFileInfo> getDownloadFiles() {
        synchronized (LOCK) {
            for (DownloadFileInfo info : files.values()) {
                checkFileExists(info);
            }
            return new ArrayList<>(files.values());
        }
    }

    /**
     * Starts or resumes the download of a url. A url never seen before becomes a new download into the
     * configured folder, named after the url's last segment. A finished file that is still there is reported
     * completed again; a finished file that has gone is downloaded again.
     */
    public static void start(String url) {
        synchronized (LOCK) {
            DownloadFileInfo info = url == null ? null : files.get(url);
            if (info == null) {
                info = create(url, null, null);
                if (info == null) {
                    return;
                }
            }
            startTask(info);
            final DownloadFileInfo known = info;
            if (known.status == STATUS_COMPLETED) {
                notifyStatus(known, l -> l.onFileDownloadStatusCompleted(known));
            }
        }
    }

    /** A new download of url into saveDir as fileName (null: the configured folder, the url's last segment). */
    public static void createAndStart(String url, String saveDir, String fileName) {
        synchronized (LOCK) {
            DownloadFileInfo info = url == null ? null : files.get(url);
            if (info == null) {
                info = create(url, saveDir, fileName);
                if (info == null) {
                    return;
                }
            }
            startTask(info);
        }
    }

    /** Stops every waiting and running download; start(url) resumes one where it stopped. */
    public static void pauseAll() {
        synchronized (LOCK) {
            for (Task task : tasks.values()) {
                task.stop();
                final DownloadFileInfo info = task.info;
                info.status = STATUS_PAUSED;
                notifyStatus(info, l -> l.onFileDownloadStatusPaused(info));
            }
            tasks.clear();
            save();
        }
    }

    /** Removes the record of a url (stopping its download) and, with deleteFile, its file. The listener may be null. */
    public static void delete(String url, boolean deleteFile, final OnDeleteDownloadFileListener listener) {
        synchronized (LOCK) {
            final DownloadFileInfo info = url == null ? null : files.get(url);
            if (info == null) {
                if (listener != null) {
                    post(() -> listener.onDeleteDownloadFileFailed(null,
                            new DeleteDownloadFileFailReason("not a download: " + url)));
                }
                return;
            }
            if (listener != null) {
                post(() -> listener.onDeleteDownloadFilePrepared(info));
            }
            Task task = tasks.remove(url);
            if (task != null) {
                task.stop();
            }
            files.remove(url);
            if (deleteFile) {
                new File(info.getFilePath()).delete();
                new File(info.getFilePath() + TEMP_SUFFIX).delete();
            }
            save();
            post(() -> {
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileDeleted(info);
                }
                if (listener != null) {
                    listener.onDeleteDownloadFileSuccess(info);
                }
            });
        }
    }

    /**
     * Asks the server about a url: known downloads are reported as existing, others with the name, folder and
     * size a new download would get.
     */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        synchronized (LOCK) {
            if (url != null && files.containsKey(url)) {
                post(() -> listener.onDetectUrlFileExist(url));
                return;
            }
        }
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(configuration.connectTimeout);
                connection.setReadTimeout(configuration.connectTimeout);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                final long size = connection.getContentLengthLong();
                post(() -> listener.onDetectNewDownloadFile(url, lastSegment(url), configuration.fileDownloadDir, size));
            } catch (final Exception e) {
                post(() -> listener.onDetectUrlFileFailed(url, new DetectBigUrlFileFailReason(String.valueOf(e.getMessage()), e)));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "FileDownloader-detect");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- records ----

    /** A new record; null (with a failed callback) when url is not an http url. Holds LOCK. */
    private static DownloadFileInfo create(final String url, String saveDir, String fileName) {
        if (!isHttpUrl(url)) {
            final FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(url,
                    "url illegal: " + url, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, null);
            notifyStatus(null, l -> l.onFileDownloadStatusFailed(url, null, reason));
            return null;
        }
        final DownloadFileInfo info = new DownloadFileInfo();
        info.url = url;
        info.fileDir = saveDir != null ? saveDir : configuration.fileDownloadDir;
        info.fileName = fileName != null ? fileName : lastSegment(url);
        info.status = STATUS_UNKNOWN;
        info.createDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        files.put(url, info);
        save();
        post(() -> {
            for (OnDownloadFileChangeListener l : changeListeners) {
                l.onDownloadFileCreated(info);
            }
        });
        return info;
    }

    /** Holds LOCK. */
    private static void startTask(final DownloadFileInfo info) {
        if (tasks.containsKey(info.url)) {
            return;
        }
        checkFileExists(info);
        if (info.status == STATUS_COMPLETED) {
            return;
        }
        Task task = new Task(info);
        tasks.put(info.url, task);
        info.status = STATUS_WAITING;
        notifyStatus(info, l -> l.onFileDownloadStatusWaiting(info));
        executor.execute(task);
    }

    private static void checkFileExists(DownloadFileInfo info) {
        if (info.status == STATUS_COMPLETED && !new File(info.getFilePath()).exists()) {
            info.status = STATUS_FILE_NOT_EXIST;
        }
    }

    private static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            String protocol = new URL(url).getProtocol();
            return "http".equals(protocol) || "https".equals(protocol);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static String lastSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static File recordsFile() {
        return new File(configuration.context.getFilesDir(), RECORDS_FILE);
    }

    /** Holds LOCK. */
    private static void save() {
        File file = recordsFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(gson.toJson(new ArrayList<>(files.values())).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the records stay in memory
        }
    }

    /** Holds LOCK. */
    private static void load() {
        File file = recordsFile();
        if (!file.exists()) {
            return;
        }
        List<DownloadFileInfo> saved;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            saved = gson.fromJson(in, new TypeToken<List<DownloadFileInfo>>() {
            }.getType());
        } catch (Exception e) {
            return;
        }
        if (saved == null) {
            return;
        }
        for (DownloadFileInfo info : saved) {
            if (info.status != STATUS_COMPLETED && info.status != STATUS_ERROR
                    && info.status != STATUS_FILE_NOT_EXIST && info.status != STATUS_UNKNOWN) {
                info.status = STATUS_PAUSED;
                info.downloadedSize = new File(info.getFilePath() + TEMP_SUFFIX).length();
            }
            checkFileExists(info);
            files.put(info.url, info);
        }
    }

    // ---- callbacks on the main thread ----

    private interface StatusCall {
        void on(OnFileDownloadStatusListener listener);
    }

    private static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Calls every status listener; a record's change listeners hear of the new status. */
    private static void notifyStatus(final DownloadFileInfo info, final StatusCall call) {
        post(() -> {
            for (OnFileDownloadStatusListener l : statusListeners) {
                call.on(l);
            }
            if (info != null) {
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
                }
            }
        });
    }

    // ---- one download ----

    private static final class Task implements Runnable {

        final DownloadFileInfo info;
        volatile boolean stopped;
        volatile HttpURLConnection connection;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        void stop() {
            stopped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        /** Sets the status and posts the call, unless the download was stopped meanwhile. */
        boolean update(int status, StatusCall call) {
            synchronized (LOCK) {
                if (stopped) {
                    return false;
                }
                info.status = status;
                notifyStatus(info, call);
                return true;
            }
        }

        @Override
        public void run() {
            // one worker at a time per record: a resumed download waits for the stopped one to end
            synchronized (info) {
                int retries = 0;
                while (!stopped) {
                    try {
                        download();
                        return;
                    } catch (final FileDownloadStatusFailReason reason) {
                        if (retries < configuration.retryDownloadTimes
                                && !FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(reason.getType())) {
                            retries++;
                            final int times = retries;
                            update(STATUS_RETRYING, l -> {
                                if (l instanceof OnRetryableFileDownloadStatusListener) {
                                    ((OnRetryableFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, times);
                                }
                            });
                            continue;
                        }
                        synchronized (LOCK) {
                            if (update(STATUS_ERROR, l -> l.onFileDownloadStatusFailed(info.url, info, reason))) {
                                tasks.remove(info.url);
                                save();
                            }
                        }
                        return;
                    }
                }
            }
        }

        private void download() throws FileDownloadStatusFailReason {
            if (!update(STATUS_PREPARING, l -> l.onFileDownloadStatusPreparing(info))) {
                return;
            }
            File dir = new File(info.fileDir);
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw fail("cannot make the folder " + dir, FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST, null);
            }
            File temp = new File(dir, info.fileName + TEMP_SUFFIX);
            long done = temp.exists() ? temp.length() : 0;
            HttpURLConnection c = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                c = (HttpURLConnection) new URL(info.url).openConnection();
                connection = c;
                c.setConnectTimeout(configuration.connectTimeout);
                c.setReadTimeout(Math.max(configuration.connectTimeout, 15000));
                if (done > 0) {
                    c.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = c.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw fail("HTTP " + code, TYPE_HTTP_RESPONSE_CODE, null);
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL && done > 0;
                if (!append) {
                    done = 0;
                }
                long length = c.getContentLengthLong();
                info.fileSize = length < 0 ? -1 : done + length;
                info.downloadedSize = done;
                if (!update(STATUS_PREPARED, l -> l.onFileDownloadStatusPrepared(info))) {
                    return;
                }
                in = c.getInputStream();
                out = new FileOutputStream(temp, append);
                byte[] buffer = new byte[8192];
                long startTime = System.currentTimeMillis();
                long startSize = done;
                long lastNotify = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (stopped) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    // the downloading status (4) is given only once the size is known
                    if (info.fileSize > 0 && (lastNotify == 0 || now - lastNotify >= PROGRESS_INTERVAL_MS)) {
                        lastNotify = now;
                        float bytesPerSecond = (info.downloadedSize - startSize) * 1000f / Math.max(1, now - startTime);
                        final float speed = bytesPerSecond / 1024f;
                        final long remaining = bytesPerSecond > 0
                                ? (long) ((info.fileSize - info.downloadedSize) / bytesPerSecond) : -1;
                        if (!update(STATUS_DOWNLOADING, l -> l.onFileDownloadStatusDownloading(info, speed, remaining))) {
                            return;
                        }
                    }
                }
                out.close();
                out = null;
                if (info.fileSize >= 0 && info.downloadedSize < info.fileSize) {
                    throw fail("connection closed at " + info.downloadedSize + " of " + info.fileSize,
                            TYPE_UNKNOWN, null);
                }
            } catch (FileDownloadStatusFailReason reason) {
                throw reason;
            } catch (MalformedURLException | IllegalArgumentException e) {
                throw fail(e.toString(), FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e);
            } catch (SocketTimeoutException e) {
                throw fail(e.toString(), FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT, e);
            } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
                throw fail(e.toString(), FileDownloadStatusFailReason.TYPE_NETWORK_DENIED, e);
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
                String message = String.valueOf(e.getMessage());
                if (message.contains("ENOSPC") || message.contains("No space left")) {
                    throw fail(e.toString(), FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, e);
                }
                if (!temp.exists()) {
                    throw fail(e.toString(), FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST, e);
                }
                throw fail(e.toString(), TYPE_UNKNOWN, e);
            } finally {
                close(out);
                close(in);
                if (c != null) {
                    c.disconnect();
                }
                connection = null;
            }
            synchronized (LOCK) {
                if (stopped) {
                    return;
                }
                if (!temp.exists()) {
                    throw fail("the file has gone: " + temp, FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST, null);
                }
                File target = new File(dir, info.fileName);
                target.delete();
                if (!temp.renameTo(target)) {
                    throw fail("cannot rename " + temp, FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST, null);
                }
                info.fileSize = info.downloadedSize;
                tasks.remove(info.url);
                update(STATUS_COMPLETED, l -> l.onFileDownloadStatusCompleted(info));
                save();
            }
        }

        private FileDownloadStatusFailReason fail(String message, String type, Throwable cause) {
            return new FileDownloadStatusFailReason(info.url, message, type, cause);
        }

        private static void close(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
