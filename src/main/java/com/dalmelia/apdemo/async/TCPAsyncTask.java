package com.dalmelia.apdemo.async;

import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.FileThread;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.MessageUpdateTest;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class TCPAsyncTask {

	/**
	 * Eagerly created single instance; the constructor is private, so getAsyncTask() is the only
	 * way to reach it.
	 */
	private static TCPAsyncTask asyncTask = new TCPAsyncTask();
	/**
	 * Public and assigned only through setTCPConnectState.
	 */
	public MessageUpdateTest connectState;
	/**
	 * Delays BrainD heartbeats. It is created with the instance, and sendKeepLiveMessage creates a
	 * new one only if this field has been set to null.
	 */
	public Timer brainDHeartBeatTimer = new Timer();

	private TCPAsyncTask() {

	}

	public static TCPAsyncTask getAsyncTask() {

		return asyncTask;
	}


	public void addTcpListener(TCPResultCallback tcpListener) {

		// A null listener is ignored; ClientDataProcess does the actual registration.
		if (null != tcpListener) {
			ClientDataProcess.getDataProcess().addCommonTcpListener(tcpListener);
		}
	}

	public void removeTcpListener(TCPResultCallback tcpListener) {

		if (null != tcpListener) {
			ClientDataProcess.getDataProcess().removeCommonListener(tcpListener);
		}
	}

	/**
	 * 发送保持连接的确认消息
	 */
	public void sendKeepLiveConfirmMessage() {

		LogMgr.d(">>>>> sendKeepLiveConfirmMessage = " + MessageThread.isOpen());

		// When the message channel is closed, this calls init() on SendMessageAsyncTask and
		// returns; no confirmation is queued for later.
		if (!MessageThread.isOpen()) {
			SendMessageAsyncTask.getAsyncTask().init();
			return;
		}

		// The 10-byte payload is laid out as: byte 0 is APP_TYPE, bytes 1-4 are the app version,
		// bytes 5-8 are a fixed version string, and byte 9 is zero. The layout relies on
		// versionToByte4 returning four bytes.
		byte[] mIp = new byte[10];
		// cmd1 stays 0. cmd2 defaults to 2 and is replaced by the first matching BrainD variant,
		// so a C variant sends 0/7.
		int cmd1 = 0, cmd2 = 2;
		mIp[0] = (byte) GlobalConfig.APP_TYPE;
		byte[] buf = DataProcess.versionToByte4(GlobalConfig.APP_VERSION);
		System.arraycopy(buf, 0, mIp, 1, buf.length);
		byte[] buf2 = DataProcess.versionToByte4("1.1.0.44");
		System.arraycopy(buf2, 0, mIp, 5, buf2.length);
		mIp[9] = 0;

		if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			cmd2 = 7;
		} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			cmd2 = 18;
		} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			cmd2 = 34;
		} else if (RobotClass.isCOMMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			cmd2 = 82;
		}

		sendMessage(mIp, cmd1, cmd2);
	}

	/**
	 * 发送保持连接消息
	 */
	public void sendKeepLiveMessage() {

		LogMgr.d(">>>>> sendKeepLiveMessage = " + MessageThread.isOpen()
				+ " BRAIN_TYPE = " + GlobalConfig.BRAIN_TYPE);

		if (!MessageThread.isOpen()) {
			return;
		}
		// This payload is 13 bytes: the same 10-byte header plus three BrainD bytes. For other
		// brain types those three bytes stay zero.
		int headBeatLongth = 13;
		final byte[] mIp = new byte[headBeatLongth];
		int cmd1 = 0, cmd2 = 4;

		mIp[0] = (byte) GlobalConfig.APP_TYPE;
		byte[] buf = DataProcess.versionToByte4(GlobalConfig.APP_VERSION);
		System.arraycopy(buf, 0, mIp, 1, buf.length);
		byte[] buf2 = DataProcess.versionToByte4("1.1.0.44");
		System.arraycopy(buf2, 0, mIp, 5, buf2.length);
		mIp[9] = 0;

		if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {

			byte[] brainDData = new byte[3];
			// Pre-increments the shared counter. Only the byte sent is clamped, so once the
			// counter passes 255 every heartbeat carries 255; for example, a counter of 300 still
			// sends 255.
			int index = ++GlobalConfig.BRAIND_HEARDBEAT_INDEX;
			if (index > 255) {
				index = 255;
			}
			// Only the low 8 bits of the local IP suffix fit in this byte.
			brainDData[0] = (byte) (Utils.getLocalIpSuffix(Utils
					.getLocalHostIp()));
			brainDData[1] = (byte) index;
			// The pending ops state is copied into byte 12 and then cleared below, so each state
			// is reported in just one heartbeat.
			brainDData[2] = (byte) GlobalConfig.APP_OPS_STATE;
			System.arraycopy(brainDData, 0, mIp, 10, brainDData.length);

			/**
			 * 放入心跳包后恢复成0
			 */
			GlobalConfig.APP_OPS_STATE = 0;

			LogMgr.d(">>>> BrainD headbeat = " + Utils.bytesToString(mIp));

			// Uses the same variant-to-command mapping as sendKeepLiveConfirmMessage.
			if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
				cmd1 = 0;
				cmd2 = 7;
			} else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
				cmd1 = 0;
				cmd2 = 18;
			} else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
				cmd1 = 0;
				cmd2 = 34;
			} else if (RobotClass.isCOMMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
				cmd1 = 0;
				cmd2 = 82;
			}

			// Effectively final copies are needed because the anonymous TimerTask captures them.
			final int sendCmd1 = cmd1;
			final int sendCmd2 = cmd2;

			/**
			 * BrainD 心跳包延时2秒发送
			 */
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread. If the channel has closed during the delay,
					// sendMessage logs the fact and drops the packet.
					sendMessage(mIp, sendCmd1, sendCmd2);
				}
			};

			if (brainDHeartBeatTimer == null) {
				brainDHeartBeatTimer = new Timer();
			}

			// Fires once, 2000 ms later. Each call schedules its own task on the same timer
			// thread.
			brainDHeartBeatTimer.schedule(timerTask, 2000);

		} else {
			// Non-BrainD brains send at once with 0/4.
			sendMessage(mIp, cmd1, cmd2);
		}

	}

	public void addMessageCallBackListener(SendMessageAsyncTask.SendMessageCallBack callBack) {

		// A null callback is ignored.
		if (null != callBack) {
			SendMessageAsyncTask.getAsyncTask().addMessageCallBackListener(callBack);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param mIp
	 * @param cmd1
	 *        命令码参数
	 * @param cmd2
	 *        命令码参数
	 */
	public void sendMessage(byte[] mIp, int cmd1, int cmd2) {

		LogMgr.d(">>>>> sendMessage = " + MessageThread.isOpen());

		// On a closed channel this only logs and returns; the caller gets no signal that nothing
		// was sent.
		if (!MessageThread.isOpen()) {
			LogMgr.e("\u6ca1\u6709\u5efa\u7acb\u8fde\u63a5");
			return;
		}

		SendMessageAsyncTask.getAsyncTask().startSendMessage(mIp, cmd1, cmd2);
	}

	/**
	 * 发送消息
	 * 
	 * @param mIp
	 * @param cmd1
	 *        命令码参数
	 * @param cmd2
	 *        命令码参数
	 */
	@Deprecated
	public void sendMessage(byte[] mIp, int cmd1, int cmd2,
			SendMessageAsyncTask.SendMessageCallBack callBack) {

		LogMgr.d(">>>>> sendMessage = " + MessageThread.isOpen());

		// No failure is reported through callBack when the channel is closed.
		if (!MessageThread.isOpen()) {
			LogMgr.e("\u6ca1\u6709\u5efa\u7acb\u8fde\u63a5");
			return;
		}

		SendMessageAsyncTask.getAsyncTask().startSendMessage(mIp, cmd1, cmd2, callBack);
	}

	public void sendFileMessage(byte[] mIp, int length,
			SendFileAsyncTask.SendFileCallBack callBack) {

		// Fails with code 6 when the keep-alive channel is closed. callBack is called without a
		// null check, so it must be non-null.
		if (!getKeepLiveConnetState()) {
			LogMgr.e("\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			callBack.onFailure(6, "\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			return;
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param appType
	 * @param fileForm
	 * @param filePath
	 * @param callBack
	 */
	@Deprecated
	public void sendFileMessage(int appType, int fileForm, String filePath,
			SendFileAsyncTask.SendFileCallBack callBack) {

		File file = new File(filePath);
		if (!file.exists()) {
			LogMgr.e("\u6587\u4ef6\u4e0d\u5b58\u5728");
			callBack.onFailure(3, "\u6587\u4ef6\u4e0d\u5b58\u5728");
			return;
		}

		// getFileType may turn appType 8 into 9 on older brain versions.
		int fileType = getFileType(appType);
		// File type 9 sends the file under "/Dalmelia/Debug/" plus its name; otherwise only the bare
		// file name is sent. A missing local file fails with code 3 before any connection check.
		if (fileType == 9) {

			String serverFilePath = "/Dalmelia/Debug/" + file.getName();
			sendFileMessage(appType, fileForm, filePath, serverFilePath, callBack);
		} else {
			sendFileMessage(appType, fileForm, filePath, file.getName(), callBack);
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param appType
	 * @param fileForm
	 * @param filePath
	 * @param fileName
	 * @param callBack
	 */
	public void sendFileMessage(int appType, int fileForm, String filePath,
			String fileName, SendFileAsyncTask.SendFileCallBack callBack) {

		/**
		 * 发送文件之前进行判断是否和机器人建立连接
		 */
		if (!getKeepLiveConnetState()) {
			LogMgr.e("\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			callBack.onFailure(6, "\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			return;
		}

		// init() on SendFileAsyncTask comes before every send. The boolean passed here is false,
		// while the forced-retransmission path passes true.
		SendFileAsyncTask.getAsyncTask().init();
		SendFileAsyncTask.getAsyncTask().sendFile(appType, fileForm, filePath, fileName, false, callBack);
	}

	/**
	 * 发送文件
	 * 
	 * @param appType
	 * @param fileFormat
	 * @param filePath
	 * @param fileName
	 * @param callBack
	 */
	public void sendFile2BrainD(int appType, int fileFormat, String filePath,
			String fileName, SendFileAsyncTask.SendFileCallBack callBack) {

		/**
		 * 发送文件之前进行判断是否和机器人建立连接
		 */
		if (!getKeepLiveConnetState()) {
			LogMgr.e("\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			// Among the file methods, only this one accepts a null callback.
			if (null != callBack) {
				callBack.onFailure(6, "\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			}
			return;
		}

		SendFileAsyncTask.getAsyncTask().init();
		// BrainD files go through sendFile2C0 rather than sendFile.
		SendFileAsyncTask.getAsyncTask().sendFile2C0(appType, fileFormat, filePath, fileName, false, callBack);
	}

	/**
	 * 检测文件是否存在
	 * 
	 * @param appType
	 * @param fileForm
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名字
	 * @param callBack
	 *            是否存在回调的结果
	 */
	public void checkFileExsit(int appType, int fileForm, String filePath,
			String fileName, SendFileAsyncTask.SendFileCallBack callBack) {

		/**
		 * 发送文件之前进行判断是否和机器人建立连接
		 */
		if (!getKeepLiveConnetState()) {
			LogMgr.e("\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			callBack.onFailure(6, "\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			return;
		}

		SendFileAsyncTask.getAsyncTask().init();
		// The boolean is false here, as in the plain send.
		SendFileAsyncTask.getAsyncTask().checkFileExist(appType, fileForm, filePath, fileName, false, callBack);
	}

	/**
	 * 检测文件是否存在
	 * 
	 * @param appType
	 * @param fileForm
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名字
	 * @param callBack
	 *            是否存在回调的结果
	 */
	public void checkBrianDFileExsit(int appType, int fileForm, String filePath,
			String fileName, SendFileAsyncTask.SendFileCallBack callBack) {

		/**
		 * 发送文件之前进行判断是否和机器人建立连接
		 */
		if (!getKeepLiveConnetState()) {
			LogMgr.e("\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			callBack.onFailure(6, "\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			return;
		}

		SendFileAsyncTask.getAsyncTask().init();
		// This variant of the check has no boolean argument.
		SendFileAsyncTask.getAsyncTask().checkBrainDFileExist(appType, fileForm, filePath, fileName, callBack);
	}

	/**
	 * 强制重传文件
	 * 
	 * @param appType
	 * @param fileForm
	 * @param filePath
	 * @param callBack
	 */
	public void sendFileMessageCompelRetransmission(int appType, int fileForm,
			String filePath, SendFileAsyncTask.SendFileCallBack callBack) {

		File file = new File(filePath);
		// A missing local file fails with code 3 before the connection is checked.
		if (!file.exists()) {
			LogMgr.e("\u6587\u4ef6\u4e0d\u5b58\u5728");
			callBack.onFailure(3, "\u6587\u4ef6\u4e0d\u5b58\u5728");
			return;
		}

		int fileType = getFileType(appType);

		// As in the deprecated sendFileMessage: type 9 sends to "/Dalmelia/Debug/" plus the name;
		// other types send the bare name.
		if (fileType == 9) {

			String serverFilePath = "/Dalmelia/Debug/" + file.getName();
			sendFileMessageCompelRetransmission(appType, fileForm, filePath,
					serverFilePath, callBack);
		} else {
			sendFileMessageCompelRetransmission(appType, fileForm, filePath,
					file.getName(), callBack);
		}
	}

	/**
	 * 强制重传文件
	 * 
	 * @param appType
	 * @param fileForm
	 * @param filePath
	 * @param fileName
	 * @param callBack
	 */
	public void sendFileMessageCompelRetransmission(int appType, int fileForm,
			String filePath, String fileName, SendFileAsyncTask.SendFileCallBack callBack) {

		/**
		 * 发送文件之前进行判断是否和机器人建立连接
		 */
		if (!getKeepLiveConnetState()) {
			LogMgr.e("\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			callBack.onFailure(6, "\u6ca1\u6709\u548c\u673a\u5668\u4eba\u5efa\u7acb\u8fde\u63a5\uff0c\u4e0d\u80fd\u53d1\u9001\u6587\u4ef6");
			return;
		}

		SendFileAsyncTask.getAsyncTask().init();
		// Passes true, unlike sendFileMessage; everything else is the same.
		SendFileAsyncTask.getAsyncTask().sendFile(appType, fileForm, filePath, fileName, true, callBack);
	}

	/**
	 * 暂停文件发送
	 * 
	 */
	public void pauseSendFile(TCPResultCallback tcpListener) {

		// Passed straight through with no connection check.
		SendFileAsyncTask.getAsyncTask().pauseSendFile(tcpListener);
	}

	/**
	 * 取消文件发送
	 * 
	 */
	public void cancelSendFile(TCPResultCallback tcpListener) {

		// Passed straight through with no connection check.
		SendFileAsyncTask.getAsyncTask().cancelSendFile(tcpListener);
	}

	/**
	 * 获得发送文件类型,是文件传输还是下载程序
	 * 
	 * @param appType
	 */
	private int getFileType(int appType) {

		// Only appType 8 with BRAIN_TYPE 1, 2 or 3 is remapped. For example, with BRAIN_TYPE 2,
		// version 27 gives 8 and version 26 gives 9. While BRAIN_VERSION is still -1, every case
		// gives 9.
		int fileType = appType;

		if (GlobalConfig.BRAIN_TYPE == 1 && appType == 8) {
			if (this.getBrainVersion() > 35) {
				fileType = 8;
			} else {
				fileType = 9;
			}
		} else if (GlobalConfig.BRAIN_TYPE == 2 && appType == 8) {
			if (this.getBrainVersion() > 26) {
				fileType = 8;
			} else {
				fileType = 9;
			}
		} else if (GlobalConfig.BRAIN_TYPE == 3 && appType == 8) {
			if (this.getBrainVersion() > 8) {
				fileType = 8;
			} else {
				fileType = 9;
			}
		}

		return fileType;
	}

	/**
	 * 获得保持连接是否建立SOCKET状态
	 */
	public boolean getKeepLiveConnetState() {
		// The keep-alive state is simply whether MessageThread is open.
		return MessageThread.isOpen();
	}

	public String getSTM32Version()
	{
		// Returns the cached value from the last parse without decoding anything.
		return GlobalConfig.STM32_VERSION;
	}
	/**
	 * 获得STM32版本号,会获得STM32_VERSION,否则为255.255.255.255
	 */
	public String getSTM32Version(byte[] bytes) {

		// Resets to the fallback first, so a too-short array leaves it in place.
		GlobalConfig.STM32_VERSION = "255.255.255.255";

		if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {

			// For BrainD with at least 8 bytes, bytes 0-3 are formatted and also cached in
			// BRAIN_D_STM32_VERSION. Shorter data falls back to that cache, then to
			// ScanQRAsyncTask. If both are null, the fallback value stays.
			if (bytes.length >= 8) {
				byte[] stm32Version = new byte[4];
				System.arraycopy(bytes, 0, stm32Version, 0,stm32Version.length);
				GlobalConfig.STM32_VERSION = DataProcess.byte4ToVersionFomart(stm32Version);
				GlobalConfig.BRAIN_D_STM32_VERSION = GlobalConfig.STM32_VERSION;
			} else {

				if (null == GlobalConfig.BRAIN_D_STM32_VERSION) {
					GlobalConfig.BRAIN_D_STM32_VERSION = ScanQRAsyncTask
							.getAsyncTask().getConnectedBrainDVersion();
				}

				if (null != GlobalConfig.BRAIN_D_STM32_VERSION) {
					GlobalConfig.STM32_VERSION = GlobalConfig.BRAIN_D_STM32_VERSION;
				}
			}
		} else {

			// For other brains with at least 7 bytes, bytes 3-6 are decoded with byte4ToVersion.
			if (bytes.length >= 7) {
				byte[] stm32Version = new byte[4];
				System.arraycopy(bytes, 3, stm32Version, 0, stm32Version.length);
				GlobalConfig.STM32_VERSION = DataProcess.byte4ToVersion(stm32Version);
			}
		}

		return GlobalConfig.STM32_VERSION;
	}

	/**
	 * 从心跳数据中获得机器人端的语言，目前只处理了BrainD
	 * */
	public void processHeartBeat(byte[] data) {
		// For BrainD, a 7-byte reply takes the language from byte 2, and any other length takes it
		// from byte 4. The array must therefore have at least 5 bytes unless its length is 7.
		if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
			if (data.length == 7) {
				GlobalConfig.BRAIN_D_LANGUAGE = data[2];
			} else {
				GlobalConfig.BRAIN_D_LANGUAGE = data[4];
			}
		}

	}

	public int getBrainVersion() {

		return GlobalConfig.BRAIN_VERSION;
	}

	public int getBrainVersion(byte[] bytes) {

		// Resets to -1. Only a connected robot that is not BrainD gets bytes 1-2 decoded. That
		// type comes from ScanQRAsyncTask, not from BRAIN_TYPE.
		GlobalConfig.BRAIN_VERSION = -1;

		if (!RobotClass.isBranDRobot(ScanQRAsyncTask.getAsyncTask()
				.getConnectedRobotType())) {

			if (bytes.length >= 3) {
				byte[] brain = new byte[2];
				System.arraycopy(bytes, 1, brain, 0, brain.length);
				GlobalConfig.BRAIN_VERSION = DataProcess.byteToInt(brain, 0);
			}
		}

		return GlobalConfig.BRAIN_VERSION;
	}

	public void getBrainJsonVersion(byte[] bytes) {

		// Resets to null. With at least 8 bytes, bytes 6-7 are decoded; with at least 11, bytes
		// 9-10 are added after "_", giving something like "12_7". Fewer than 8 bytes leave it
		// null, and ScanQRAsyncTask is not updated.
		GlobalConfig.BRAIN_JSON_VERSION = null;

		if (bytes.length >= 8) {

			final byte[] cnBs = new byte[2];
			final byte[] znBs = new byte[2];
			//CN
			System.arraycopy(bytes, 6, cnBs, 0, cnBs.length);

			String jsonVerson ;
			
			if(bytes.length >= 11){
				//ZN
				System.arraycopy(bytes, 9, znBs, 0, znBs.length);
				
				jsonVerson = new StringBuilder().append(DataProcess.byteToInt(cnBs, 0)).append("_")
						.append(DataProcess.byteToInt(znBs, 0)).toString();

				GlobalConfig.BRAIN_JSON_VERSION = jsonVerson;
			} else {

				jsonVerson = new StringBuilder().append(DataProcess.byteToInt(cnBs, 0)).toString();

				GlobalConfig.BRAIN_JSON_VERSION = jsonVerson;
			}
			
			LogMgr.d("brain json \u6587\u4ef6\u7248\u672c\u53f7---\u300b" + GlobalConfig.BRAIN_JSON_VERSION);
			ScanQRAsyncTask.getAsyncTask().setBrainDMediaVersion(GlobalConfig.BRAIN_JSON_VERSION);
		}
	}

	/**
	 * APP获得程序在BRAIND未停时的运行状态
	 * 
	 * @param bytes
	 * @return
	 */
	public int getProgrammeRun(byte[] bytes) {
		// -1 is set first and then always replaced: 1 if byte 0 equals 1, otherwise 0. An empty
		// array throws.
		ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
		if (bytes[0] == 1) {
			ScanQRAsyncTask.getAsyncTask().setProgrammeRun(1);
		} else {
			ScanQRAsyncTask.getAsyncTask().setProgrammeRun(0);
		}
		return ScanQRAsyncTask.getAsyncTask().getProgrammeRun();
	}

	/**
	 * 获得电机保护状态
	 * 
	 * @param bytes
	 * @return -1，获取不到；0，不保护；1，保护；
	 */
	public int getMotorProtectionState(byte[] bytes) {
		LogMgr.d(">>>> getMotorProtectionState = "
				+ Utils.bytesToString(bytes));
		// Resets to -1. With at least 8 bytes, BrainD reads byte 5 and other robots read byte 7.
		// The byte is sign-extended into the int.
		GlobalConfig.MOTOR_PROTECTION_STATE = -1;

		if (RobotClass.isBranDRobot(ScanQRAsyncTask.getAsyncTask()
				.getConnectedRobotType())) {

			if (bytes.length >= 8) {
				GlobalConfig.MOTOR_PROTECTION_STATE = bytes[5];
			}

		} else {

			if (bytes.length >= 8) {
				GlobalConfig.MOTOR_PROTECTION_STATE = bytes[7];
			}
		}

		return GlobalConfig.MOTOR_PROTECTION_STATE;
	}

	/**
	 * 获得电机保护状态
	 * 
	 * @return -1，获取不到；0，不保护；1，保护；
	 */
	public int getMotorProtectionState() {

		return GlobalConfig.MOTOR_PROTECTION_STATE;
	}

	/**
	 * 获得传输文件连接建立状态
	 */
	public boolean getFileConnetState() {

		return FileThread.isOpen();
	}

	/**
	 * 关闭TCP通讯连接，包括CMD和FILE
	 */
	public void close() {

		// Closes the keep-alive link first, then the file link.
		closeKeepLive();
		closeFileConnet();
	}

	/**
	 * 关闭TCP通讯连接，包括CMD和FILE并自动重连
	 */
	public void closeAndReconnect() {

		// Only the keep-alive side is asked to reconnect; the file link is just closed.
		closeKeepLiveAndReconnect();
		closeFileConnet();
	}

	/**
	 * 关闭保持连接通讯
	 */
	public void closeKeepLive() {

		// Both keep-alive close paths set IS_CONNECT_AGAIN to true before closing.
		GlobalConfig.IS_CONNECT_AGAIN = true;
		SendMessageAsyncTask.close();
	}

	/**
	 * 关闭保持连接通讯并自动重连
	 */
	public void closeKeepLiveAndReconnect() {

		GlobalConfig.IS_CONNECT_AGAIN = true;
		SendMessageAsyncTask.closeAndReconnect();
	}

	/**
	 * 取消回调保持连接状态监听
	 */
	public void cancelKeepLiveListening() {

		// Only sets a flag; the code that reads it lies outside this class.
		GlobalConfig.IS_CANCEL_KEEP_LIVE = true;
	}

	/**
	 * 恢复回调保持连接状态监听
	 */
	public void recoverKeepLiveListening() {

		LogMgr.d("#### recoverKeepLiveListening called");
		GlobalConfig.IS_CANCEL_KEEP_LIVE = false;
		// Restarts heartbeat timing from the current time and sets the timeout to 8. Without this,
		// the last-receive time recorded before listening was cancelled would still be in use.
		ClientDataProcess.getDataProcess().setLastReceiveHeartTime(
				System.currentTimeMillis());
		ClientDataProcess.getDataProcess().setKeepLiveTimeout(8);
	}

	/**
	 * 关闭传输文件通讯
	 */
	public void closeFileConnet() {

		// Closes only the file channel; the keep-alive link is untouched.
		FileThread.closeChannel();
	}

	public void setTCPConnectState(MessageUpdateTest connectState) {
		this.connectState = connectState;
	}
}
