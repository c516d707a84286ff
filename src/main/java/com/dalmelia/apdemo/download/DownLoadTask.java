/*
 * Downloads a file over HTTP on its own thread into the directory given at construction, and
 * reports start, rising progress, success or an error code to a DownloadEventCallback. The
 * constructor prepares the target path: it creates the directory and deletes any older file of the
 * same name. start() then runs the transfer. A caller sets the listener before start() and may
 * call interuptThread() from another thread to stop the loop. getApkFile() yields the file only
 * once the full length has arrived and the CRC check has passed.
 */
package com.dalmelia.apdemo.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadTask extends Thread {
    public static final String TAG = "DownFileThread";

    private Context context;
    private String urlStr;
    private String mFileName;
    /**
     * Expected CRC32 from the server; zero or a negative value turns the check in checkCrc off.
     */
    private long mCrc = 0L;
    private DownloadEventCallback mListener;
    /**
     * Volatile so that a flag set by interuptThread on another thread is seen by the read loop in
     * run between chunks.
     */
    volatile boolean interupted = false;
    private File saveFile;

    /**
     * Set to true only in run, after the announced length has arrived and checkCrc has passed;
     * getApkFile depends on it.
     */
    boolean isFinished;

    /**
     * Any exception here is only printed, and saveFile may then stay null; opening the output
     * stream in run would then throw and end in DWON_EVENT_ERROR.
     */
    public DownLoadTask(Context context, String urlStr, String fileName, long serverCrc, String savePath) {
        this.context = context;
        this.urlStr = urlStr;
        mFileName = fileName;
        mCrc = serverCrc;
        try {
        	LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        	String currentApkSavePath = savePath;
        		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        		// apk文件夹
        		File apkRootFile = new File(currentApkSavePath);
        		// 不存在则创建
        		if (!apkRootFile.exists()) {
        			apkRootFile.mkdirs();
        		}
        		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        		// 生成文件绝对路径
        		saveFile = new File(currentApkSavePath + "/" + mFileName);
        		// 若已经存在相同文件名的apk,则删除重新下载
        		if (saveFile.exists()) {
        			// Removing an earlier copy here means getApkFile can never hand back a file
        			// from a previous download under this name.
        			saveFile.delete();
        		}
        		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" + " savePath = "+ saveFile.getAbsolutePath());
        		isFinished = false;
        	} catch (Exception e) {
        		e.printStackTrace();
        }

    }

    /**
     * 是否下载结束
     */
    public boolean isFinished() {
        return isFinished;
    }

    /**
     * 设置中断标记
     */
    public void interuptThread() {
        // Only sets the flag; run sees it before its next read, stops without any error callback,
        // and leaves isFinished false.
        interupted = true;
    }

    /**
     * 添加下载回调接口
     */
    public void setDownloadListener(DownloadEventCallback listener) {
        // Set this before start() so that every callback, including onStart, reaches the listener.
        mListener = listener;
    }

    public File getApkFile() {
        // Returns null while downloading, and after an interruption, a short stream, a CRC
        // mismatch or any exception.
        if (isFinished) {
            return saveFile;
        }

        return null;
    }

    /**
     * Compares against the serverCrc argument only when the field mCrc is positive; run passes
     * mCrc itself, so both hold the same value. With mCrc 0 the file is accepted without computing
     * a CRC.
     */
    private boolean checkCrc(File apkFile, long serverCrc) {
        boolean result = true;

        if (mCrc > 0L) {
            long localCrc = FileUtils.getCRC32(apkFile);
            LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" + " crc = "+ localCrc + "  server CRC = " + mCrc);
            if (localCrc != serverCrc) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                URL url = new URL(urlStr);
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" + " url = " + url);
                // 创建连接
                conn = (HttpURLConnection) url.openConnection();
                // The timeouts below are 5 s to connect and 20 s per read; exceeding either throws
                // and ends in the catch with DWON_EVENT_ERROR.
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                // connect超时 毫秒
                conn.setConnectTimeout(5 * 1000);
                // readTimeout 毫秒
                conn.setReadTimeout(20 * 1000);
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                is = conn.getInputStream();
                fos = new FileOutputStream(saveFile);
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                // 总共读取的文件大小
                long total = 0;
                int progress = 0;
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        		// getContentLength returns -1 when the server sends no length. Then total never
        		// equals fileSize, so neither success nor the CRC check happens, and
        		// DWON_EVENT_ERROR follows the loop.
        		long fileSize = conn.getContentLength();
        		
        		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        		if (mListener != null) {
        			mListener.onStart();
        		}
        		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
        		// The interrupt flag is tested before each read, so a stop takes effect after at
        		// most one 1024-byte chunk or one blocked read.
        		while (!interupted && (len = bis.read(buffer)) != -1) {
        			fos.write(buffer, 0, len);
        			total += len;
        			int progressTemp = Utils.getPorgress(total, fileSize);
        			// onProgress fires only when the value rises, so several small chunks that map
        			// to the same percentage produce a single callback.
        			if (progressTemp > progress) {
        				if (mListener != null) {
        					LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" + " progress = " + progressTemp);
        					mListener.onProgress(progressTemp);
        				}
        			}
        			progress = progressTemp;

        			// Success is decided inside the loop as soon as the byte count reaches the
        			// announced length, e.g. a 3000-byte body read as 1024, 1024 and 952 bytes.
        			// FileOutputStream writes unbuffered, so the CRC sees every byte even though
        			// fos is still open.
        			if (total == fileSize) {
        				if (checkCrc(saveFile, mCrc)) {
        					isFinished = true;
        					if (mListener != null) {
        						mListener.onSuccess(saveFile.getAbsolutePath());
        					}
        					
        				} else {
        					if (mListener != null) {
        						mListener.onError(DownloadEventCallback.DWON_EVENT_CRC_ERROR);
        					}
        				}
        			}
        		}
        		// Catches a stream that ended short of the announced length. A CRC result already
        		// reported is not repeated, because total then equals fileSize, and an interrupted
        		// download is skipped.
        		if (!interupted && total != fileSize && mListener != null) {
        			mListener.onError(DownloadEventCallback.DWON_EVENT_ERROR);
        		}
            } catch (Exception e) {
            	LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" + e.getMessage());
    			// Any exception, such as a bad URL, a timeout or an output file that cannot be
    			// opened, ends here with DWON_EVENT_ERROR.
    			if (mListener != null) {
    				mListener.onError(DownloadEventCallback.DWON_EVENT_ERROR);
    			}
                e.printStackTrace();
                Log.i("DownloadTask", "下载异常：" + e);
            } finally {
                Log.i("DownloadTask", "finally");
                // Each stream is closed in its own try, so one failing close does not skip the
                // others.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
            }
        } else {
            Log.e("DownloadTask", "下载失败：sdcard异常");
        }
    }
}
