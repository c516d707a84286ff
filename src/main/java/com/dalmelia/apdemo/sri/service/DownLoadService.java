/*
 * Background service that watches downloads run by FileDownloader. It registers itself as both
 * status listener and file-change listener in onCreate. In onDestroy it unregisters and pauses
 * every download. Most callbacks only log. On completion, a status of 8 restarts the same URL
 * through DownLoadUtils.statrLoad, and any other status runs SetFileAsync on the thread pool. On
 * failure, the recognised failure types are only logged, while an unrecognised type restarts the
 * download.
 */
package com.dalmelia.apdemo.sri.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalmelia.apdemo.sri.util.DownLoadUtils;
import com.dalmelia.apdemo.util.LogMgr;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * @describe 使用FileDownloader对下载进行监听
 */
public class DownLoadService extends Service implements
		OnRetryableFileDownloadStatusListener,
		OnDownloadFileChangeListener {
	/**
	 * Returning null means clients cannot bind, so the service is used only in started form.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// FileDownloader keeps this service as a listener from here until onDestroy unregisters
		// it, so the two methods must stay paired.
		FileDownloader.registerDownloadStatusListener(this);
		FileDownloader.registerDownloadFileChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销服务中的FileDownloadStatusListener监听器
		FileDownloader.unregisterDownloadStatusListener(this);
		// 停止所有的下载任务
		FileDownloader.pauseAll();
		// 注销Service中的监听
		FileDownloader.unregisterDownloadFileChangeListener(this);
	}

	@Override
	public void onFileDownloadStatusRetrying(
			DownloadFileInfo downloadFileInfo, int retryTimes) {
		LogMgr.d("---service-->" + downloadFileInfo.getStatus() + "---filename"
				+ downloadFileInfo.getFileName() + "下载失败重新下");
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		LogMgr.d("---service-等待下载->" + downloadFileInfo.getStatus()
				+ "---filename" + downloadFileInfo.getFileName());
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		LogMgr.d("---service-准备中->" + downloadFileInfo.getStatus()
				+ "---filename" + downloadFileInfo.getFileName());
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		LogMgr.d("---service-已准备好->" + downloadFileInfo.getStatus()
				+ "---filename" + downloadFileInfo.getFileName());
	}

	@Override
	public void onFileDownloadStatusDownloading(
			DownloadFileInfo downloadFileInfo, float downloadSpeed,
			long remainingTime) {
		// The long sizes are divided by float megabyte factors, and the unit cancels in the ratio.
		// For example, 5 MB downloaded of 20 MB gives 0.25, which is logged as progress 25.0. A
		// file size of 0 yields NaN or Infinity rather than an exception, because the division is
		// floating point.
		double downloadedSize =(downloadFileInfo.getDownloadedSizeLong() / 1024f / 1024f);
		double fileSize=downloadFileInfo.getFileSizeLong()/1024f/1024f;
		double max=downloadedSize/fileSize;
		double progress=max*100;
		LogMgr.d("-6-max--->-11--Progress" + progress
				+ "---filename" + downloadFileInfo.getFileName());
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		LogMgr.d("-----下载已被暂停---");
	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		LogMgr.d("---service-成功->" + downloadFileInfo.getStatus()
				+ "---filename" + downloadFileInfo.getFileName());
		// A completed download whose status equals 8 is requested again for the same URL with null
		// extra arguments; every other status goes to SetFileAsync.
		if(downloadFileInfo.getStatus()==8){
			DownLoadUtils.statrLoad(downloadFileInfo.getUrl(), null, null);
		}else {
			// Runs the post-completion task on the shared AsyncTask thread pool.
			new SetFileAsync(downloadFileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}

	@Override
	public void onFileDownloadStatusFailed(String url,
			DownloadFileInfo downloadFileInfo,
			FileDownloadStatusFailReason failReason) {
		// The library may report a failure without file info; in that case only a message is
		// logged and failReason is not read.
		if (downloadFileInfo == null) {
			LogMgr.d("-------下载失败并且 downloadFileInfo为空-----");
		} else {
			LogMgr.d("---service--下载失败了>" + downloadFileInfo.getStatus()
					+ "---filename" + downloadFileInfo.getFileName());
			// The failure type is matched against FileDownloadStatusFailReason constants. Only an
			// unmatched type triggers a retry, and the storage-full case does nothing at all.
			String failType = failReason.getType();
			String failUrl = failReason.getUrl();
			if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL
					.equals(failType)) {
				// url不合法
				LogMgr.d("---service-下载失败->" + downloadFileInfo.getStatus()
						+ "---filename" + downloadFileInfo.getFileName());
			} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
					.equals(failType)) {
				// 存储空间不足
			} else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED
					.equals(failType)) {
				// 无网络
				LogMgr.d("---service-下载失败->" + downloadFileInfo.getStatus()
						+ "---filename" + downloadFileInfo.getFileName());
			} else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
					.equals(failType)) {
				// 网络超时
				LogMgr.d("---service-下载失败->" + downloadFileInfo.getStatus()
						+ "---filename" + downloadFileInfo.getFileName());
			} else if (FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST
					.equals(failType)) {
				// 保存的文件不存在了，可能刚刚被删除
				LogMgr.d("---service-下载失败->" + downloadFileInfo.getStatus()
						+ "---filename" + downloadFileInfo.getFileName());
			} else {
				// 其他原因：重新开始下载
				DownLoadUtils.statrLoad(downloadFileInfo.getUrl(), null, null);
				// This log runs after the restart request, so it appears even if statrLoad has
				// already queued the new download.
				LogMgr.d("---service-下载失败- 删除后重新开始>"
						+ downloadFileInfo.getStatus() + "---filename"
						+ downloadFileInfo.getFileName());
			}
			Throwable failCause = failReason.getCause();
			String failMsg = failReason.getMessage();
		}
	}

	@Override
	public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {
		LogMgr.d("--- 一个新下载文件被创建");
	}

	@Override
	public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo,
			Type type) {
		LogMgr.d("--- 一个下载文件被更新");
	}

	@Override
	public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
		// Deletion logs the full toString of the info, unlike the create and update callbacks.
		LogMgr.d("--- 一个下载文件被删除" + downloadFileInfo.toString());
	}

	/**
	 * SetFileAsync is a non-static inner AsyncTask, so each instance holds a reference to the
	 * enclosing service as well as the DownloadFileInfo passed to its constructor.
	 */
	class SetFileAsync extends AsyncTask<Void, View, Boolean> {
		DownloadFileInfo downloadFileInfo;
		public SetFileAsync(DownloadFileInfo downloadFileInfo){
			this.downloadFileInfo=downloadFileInfo;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Comparing with Boolean.FALSE.equals avoids unboxing a null result, so the message
			// prints only for an explicit false; null or true print nothing.
			if(Boolean.FALSE.equals(aBoolean)){
				System.out.println("----文件下载完成但是解压失败");
			}
		}
	}

}
