/*
 * Copies every file in the audio download folder to a robot one at a time, then sets the robot's
 * JSON version and reports the result. SyncMediaFileTask queues the folder's files in onAttach
 * and, on its own thread, starts the first file. Each file is first checked over TCP; if the robot
 * lacks it, it is uploaded, and each success callback takes the next file from the shared
 * taskQueue. Progress and the final result reach the UI only through the handler, whose result
 * branch shows a toast and closes the dialog activity.
 */
package com.dalmelia.apdemo.sri.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.sri.util.DownLoadPath;
import com.dalmelia.apdemo.sri.util.SendFileUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SyncDefaultRobotFileFragment extends Fragment {

	private FragmentDialogActivity fragmentDialogActivity;
	private TextView textView;
	private ProgressBar progressBar;
	String stName;
	/**
	 * Message 1 carries the final result under the bundle key "isSucceed"; message 2 asks for a
	 * progress refresh computed from the queue size.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				boolean isSucceed = msg.getData().getBoolean("isSucceed");
				updateState(isSucceed);

			} else if (msg.what == 2) {
				if (mediaFiles != null && taskQueue != null) {
					// Counts files already taken from the queue, including the one being sent.
					// Example: 5 files with 3 still queued shows 2.
					int plan = mediaFiles.length - taskQueue.size();
					setDownLoadStatus(plan);
				}
			}
		};
	};
	private Queue<File> taskQueue;
	private File[] mediaFiles;
	private SyncMediaFileTask syncMediaFileTask;
	/**
	 * Volatile because onDestroy writes it while the sync thread and send callbacks read it.
	 */
	private volatile boolean isSyncCancelled = false;
	String syncDir;
	/**
	 * Total file count used as the progress maximum; it stays 0 when the folder is missing or
	 * empty.
	 */
	int listLenght;
	RelativeLayout hint_update_layout, sync_update;
	Button hint_not_update, hint_update;;
	boolean isStartSendFile = false;
	String version;
	private String language;
	String currentJsonVersion;

	private void initRobotFileFragment(String language) {
		// The language argument is not stored; only the send flag is reset.
		isStartSendFile = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentDialogActivity = (FragmentDialogActivity) getActivity();
		// A null download path closes the activity without creating the sync thread, so taskQueue
		// and mediaFiles stay null.
		syncDir = DownLoadPath.getDownLoadAudio(fragmentDialogActivity);
		if (syncDir == null) {
			fragmentDialogActivity.finish();
		} else {
			// The constructor fills the queue on this thread before start(), so run() sees a
			// complete queue.
			syncMediaFileTask = new SyncMediaFileTask(syncDir);
			syncMediaFileTask.start();
			if (activity instanceof FragmentDialogActivity) {
				fragmentDialogActivity = (FragmentDialogActivity) activity;
				currentJsonVersion = ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(fragmentDialogActivity);
			}
		}
	}

	// 显示是否成功
	private void updateState(boolean isSucceed) {
		// Starts as the failure text and is replaced only when isSucceed is true.
		int res = Utils.getResourceIdByName("R.string.txt_sync_update_failed");
		if (isSucceed) {
			// 同步成功
			QTJni.SendSignal("onGetJsonPathSuccess", null);
			threeExtensionContext.Instance().NotifyFlash("onGetJsonFileSuccess", "");
			GetJsonFileInterface getJsonFileInterface = ScanQRAsyncTask.getAsyncTask().getJsonFileInterface;
			if (getJsonFileInterface != null) {
				getJsonFileInterface.onSuccess(null);
			}
			res = Utils.getResourceIdByName("R.string.txt_sync_update_success");

		}

		Toast.makeText(fragmentDialogActivity, res, Toast.LENGTH_SHORT).show();
		// Every result, success or failure, ends the dialog.
		fragmentDialogActivity.finish();
	}

	/**
	 * Fragments are built here, not with arguments, so nothing of language survives recreation.
	 */
	public static SyncDefaultRobotFileFragment newInstance(String language) {
		SyncDefaultRobotFileFragment robotFileFragment = new SyncDefaultRobotFileFragment();
		robotFileFragment.initRobotFileFragment(language);
		return robotFileFragment;
	}

	public void onStart() {
		super.onStart();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onDestroy() {
		super.onDestroy();
		if (syncMediaFileTask != null && syncMediaFileTask.isAlive()) {
			try {
				// Clearing the queue stops more files being sent, and the flag keeps the next
				// callback from setting the version. join() then blocks the UI thread until the sync thread ends.
				isSyncCancelled = true;
				taskQueue.clear();
				syncMediaFileTask.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentBackUpView = inflater.inflate(
				Utils.getResourceIdByName("R.layout.fragment_sync_robot_updating"), container, false);
		textView = (TextView) fragmentBackUpView
				.findViewById(Utils.getResourceIdByName("R.id.id_sync_update_progress_text"));
		progressBar = (ProgressBar) fragmentBackUpView
				.findViewById(Utils.getResourceIdByName("R.id.id_sync_update_progressbar"));
		// Format string that takes the number of files done and the total, filled in by
		// setDownLoadStatus.
		stName = getActivity().getString(Utils.getResourceIdByName("R.string.txt_sync_text"));

		initSyncHint(fragmentBackUpView);
		// Shows 0 of listLenght before any progress message arrives.
		setDownLoadStatus(0);
		return fragmentBackUpView;
	}

	private void initSyncHint(View fragmentUpdateSyncView) {

		hint_update_layout = (RelativeLayout) fragmentUpdateSyncView
				.findViewById(Utils.getResourceIdByName("R.id.sync_hint_update_layout"));
		sync_update = (RelativeLayout) fragmentUpdateSyncView
				.findViewById(Utils.getResourceIdByName("R.id.id_sync_update_relative"));
		hint_not_update = (Button) fragmentUpdateSyncView
				.findViewById(Utils.getResourceIdByName("R.id.sync_hint_not_update"));
		hint_update = (Button) fragmentUpdateSyncView
				.findViewById(Utils.getResourceIdByName("R.id.sync_hint_update"));

	}

	/**
	 * The constructor runs on the attaching thread; only run() executes on the new thread.
	 */
	class SyncMediaFileTask extends Thread {
		public SyncMediaFileTask(String syncDir) {
			File file = new File(syncDir);
			// If the folder does not exist, taskQueue stays null and run() sends neither progress
			// nor a result.
			if (file.exists()) {
				mediaFiles = file.listFiles();
				taskQueue = new ConcurrentLinkedQueue<File>();
				// listFiles() returns null when the path is not a readable directory; the queue is
				// still created, empty, so run() reports failure.
				if (mediaFiles == null || mediaFiles.length <= 0) {
					return;
				}
				listLenght = mediaFiles.length;
				for (File filePath : mediaFiles) {
					taskQueue.offer(filePath);
				}
			}
		}

		public void run() {
			// Language and version come from the JSON file name and are kept for
			// setRobotJsonVersion after the last file.
			String jsonFileName = DownLoadPath.getJsonFileName(getActivity());
			language = SendFileUtils.getJsonLanguage(jsonFileName);
			version = SendFileUtils.getJsonVersion(jsonFileName);

			if (taskQueue != null) {
				updatePlan();
				// The queue exists even when the folder is empty; with no files a failure is
				// reported.
				if (taskQueue.isEmpty()) {
					sendMessage(false);
					return;
				}
				// Only the first file starts here; each later file is started from a success
				// callback, so files are sent strictly one after another.
				File loadFileInfo = taskQueue.remove();
				startSendFile(loadFileInfo);
			}

		}
	}

	/**
	 * Refreshes progress, then starts the existence check; an exception is only logged and no
	 * result message is sent.
	 */
	private void startSendFile(File loadFileInfo) {
		updatePlan();
		LogMgr.d("开始发送--startSendFile");
		// The same type value is passed to both the existence check and the upload.
		final int type = 0;
		try {
			checkBrianDFileExsit(type, loadFileInfo);
		} catch (Exception e) {
			LogMgr.d("发送文件时出错" + e.toString());
			e.printStackTrace();
		}
	}

	private void updatePlan() {
		Message message = handler.obtainMessage();
		message.what = 2;
		handler.sendMessage(message);
	}

	private void checkBrianDFileExsit(final int type, File loadFileInfo) {
		// Returns without a message when the activity is gone or the file has vanished, which ends
		// the chain.
		if (fragmentDialogActivity == null || fragmentDialogActivity.isFinishing() || !loadFileInfo.exists()) {
			return;
		}
		final String filePath = loadFileInfo.getAbsolutePath();
		final String fileName = loadFileInfo.getName();
		if (filePath == null) {
			LogMgr.d("---filePath---" + filePath + "fileName--> " + fileName);
			Toast.makeText(getActivity(), "filePath", 0).show();
			return;
		}
		LogMgr.d("-12--filePath---" + filePath + "fileName--> " + fileName);
		// The reply bytes decide whether the file is skipped or uploaded.
		TCPAsyncTask.getAsyncTask().checkBrianDFileExsit(type, 17, filePath, fileName,
				new SendFileAsyncTask.SendFileCallBack() {

					@Override
					public void updateProgress(float progress) {
					}

					@Override
					public void onSuccess(byte[] data) {
						// Logs the reply bytes and their length.
						LogMgr.d("onSuccess-->" + Utils.bytesToString(data, data.length) + "-->" + data.length);
						// 如果文件不存在，去发送文件。如果传完所有的文件，设置json版本
						if (Utils.isBrainDFileExist(data)) {
							// 文件存在，发送下一个文件，或者设置json版本
							if (!taskQueue.isEmpty()) {
								// A file the robot already has is skipped and the next one is
								// checked.
								startSendFile(taskQueue.remove());
							} else {
								// Set by onDestroy, so a cancelled sync never writes the version.
								if (isSyncCancelled) {
									return;
								}
								// 设置json版本
								if (SendFileUtils.setRobotJsonVersion(version, language)) {
									sendMessage(true);
								} else {
									// On this path a failure is reported.
									LogMgr.d("设置json版本出错了 ");
									sendMessage(false);
								}
							}
						} else {
							// 文件不存在，去发送
							sendFileToRobot(type, filePath, fileName);
						}
					}

					@Override
					public void onFailure(int code, String err) {
						LogMgr.d("checkBrianDFileExsit-->" + err.toString());
						// Any failed check ends the whole sync with a failure result.
						sendMessage(false);
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen closes the activity, which also leads to onDestroy and the cancel
		// path there.
		fragmentDialogActivity.finish();
	}

	private void sendFileToRobot(final int type, final String filePath, final String fileName) {
		// Called only for files the robot reported missing; a success moves on without rechecking
		// the file.
		SendFileUtils.sendFileToRobot(type, filePath, fileName, new SendFileAsyncTask.SendFileCallBack() {

			@Override
			public void updateProgress(float progress) {
				LogMgr.d("updateProgress-->" + progress);
			}

			@Override
			public void onSuccess(byte[] data) {
				// A null queue means the folder was never read, so nothing further is done.
				if (taskQueue != null) {
					if (taskQueue.isEmpty()) {
						if (isSyncCancelled) {
							return;
						}
						// A final refresh so the bar reaches the total before the result message.
						updatePlan();
						// 设置json版本
						if (SendFileUtils.setRobotJsonVersion(version, language)) {
							sendMessage(true);
						} else {
							LogMgr.d("设置json版本出错了 ");
							sendMessage(false);
						}
					} else {
						// Continues with the next queued file, which is checked before being
						// uploaded.
						startSendFile(taskQueue.remove());
					}
				}

			}

			@Override
			public void onFailure(int code, String err) {
				LogMgr.d("onFailure-->" + code + "--->" + err);
				// An upload failure stops the remaining files and reports failure.
				sendMessage(false);
			}
		});
	}

	public void onStop() {
		super.onStop();
	}

	private void setDownLoadStatus(int number) {
		// Example: with 5 files and number 3, stName is formatted with 3 and 5 and the bar is set
		// to 3 of max 5.
		textView.setText(String.format(stName, number, listLenght));
		progressBar.setMax(listLenght);
		progressBar.setProgress(number);
	}

	private void sendMessage(boolean isSucceed) {
		// Posts the result to the handler so the toast and finish() run on the handler's thread
		// rather than on the sync or callback thread.
		Message message = handler.obtainMessage();
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSucceed", isSucceed);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
