/*
 * Plays media files on a robot over UDP. play sends the file's robot-side path, and replies
 * arriving in the shared UDP callback update the player state and notify the listener. If the
 * robot answers that the file is missing, the local file is uploaded with the file-sending task,
 * and a successful upload calls play again with the remembered type, directory and path. Pause,
 * stop and continue send empty command packets with subtypes 2, 3 and 4. Continue is refused
 * unless the latest reply left the player paused.
 */
package com.dalmelia.apdemo.api;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.MediaTypeEnum;
import com.dalmelia.apdemo.enums.RobotPlayerStateEnum;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.net.InetAddress;

/***
 *
 * description 机器人播放接口
 */

public class RobotMediaPlayer {

    /**
     * Created on the first getPlayer call and returned to every later caller, so all callers share
     * one listener and one set of play fields.
     */
    private static RobotMediaPlayer player = null;
    private UDPAsyncTask mUdpTask;
    private SendFileAsyncTask mSendFIleTask;
    /**
     * Written into byte 0 of each play request and passed as the app type when uploading a file.
     */
    private int mAppType =  11;
    private RobotPlayerListener mRobotPlayerListener;//回调callback

    public static final String MEDIA_DIR_DEFAULT = "default";//默认目录
    public static final String MEDIA_DIR_UPLOAD = "upload";//排课用的目录

    /**
     * Stays null until the first reply arrives, and only udpListener changes it; continuePlay
     * reads it to decide whether resuming is allowed.
     */
    private RobotPlayerStateEnum playerState;

    /**
     * Set by play so that the reply handler can upload the file and the upload callback can replay
     * it without the caller passing the arguments again.
     */
    private String mFilePath;  //记录文件在手机本地路径
    private String mTargetPath;   //记录文件在机器人的路径
    private String mTargetDir;
    private MediaTypeEnum mMediaType;


    /**
     * Registers udpListener on the shared UDP task so robot replies reach this player.
     */
    private RobotMediaPlayer() {
        mUdpTask = UDPAsyncTask.getAsyncTask();

        if (mUdpTask != null) {
            mUdpTask.addUDPResultCallback(udpListener);
        }
        mSendFIleTask = SendFileAsyncTask.getAsyncTask();
    }

    public static RobotMediaPlayer getPlayer() {

        if (player == null) {
            player = new RobotMediaPlayer();
        }

        return player;
    }

    public void setRobotPlayerListener(RobotPlayerListener listener) {
        mRobotPlayerListener = listener;
    }

    /**
     *开始播放
     *
     * @param type 类型：语音，图片，视频
     * @param targetDir 机器人目录 ，如果默认"default" ，如果是排课用的目录传"upload"
     *                                      、"default"这里两个参数，其他功能用不到就传""
     * @param filePath 手机文件路径
     */

    public void play(final MediaTypeEnum type, final String targetDir, String filePath) {
        LogMgr.d("#### play filePath = " + filePath);
        File file = new File(filePath);
        // A missing local file is reported as EVENT_FILE_NOT_EXIST and nothing is sent to the
        // robot.
        if (!file.exists()) {
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_NOT_EXIST, "本地文件不存在");
            }
            return;
        }

        /**文件在机器人的路径*/
        String targetPath = FileUtils.getUploadDirPath(targetDir, filePath, type);
        LogMgr.d("#### play targetPath = " + targetPath);
        // A null path means FileUtils produced no robot location for this file and type, which is
        // reported as a format error.
        if (targetPath == null) {
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_FORMAT_IVALID, "文件格式错误");
            }
            return;
        }
        LogMgr.d("#### play targetPath = " + 3);

        mUdpTask.addUDPResultCallback(udpListener);
        // These fields are stored before sending because the reply and upload callbacks read them
        // later.
        mMediaType = type;
        mTargetDir = targetDir;
        mFilePath = filePath;
        mTargetPath = targetPath;
        // Layout: byte 0 is the app type, byte 1 is the media type value, bytes 2 to 5 stay zero,
        // and the path bytes start at index 6. For example, a 20-byte path gives a 26-byte packet.
        // getBytes uses the platform default charset.
        byte[] sendData = new byte[6 + mTargetPath.getBytes().length];
        sendData[0] = (byte) mAppType;
        sendData[1] = (byte) mMediaType.getValue();
        System.arraycopy(mTargetPath.getBytes(), 0, sendData, 6, mTargetPath.getBytes().length);
        LogMgr.d("#### play targetPath = " + targetPath);
        LogMgr.d("#### play sendData = " + Utils.bytesToString(sendData));
        // Sent as command 0x22, subcommand 0x01, using the robot type reported by ScanQRAsyncTask,
        // while the other commands use GlobalConfig.BRAIN_TYPE. The answer comes back through
        // udpListener as subtype 1.
        mUdpTask.sendOnceReceiveMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, ScanQRAsyncTask.getAsyncTask().getConnectedRobotType(), 0x22, 0x01);
    }

    /**
     * 暂停
     */
    public void pause() {
        // The empty payload is a bare pause command; playerState changes only when the robot's
        // subtype 2 reply arrives.
        byte[] sendData = new byte[0];
        mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 0x22, 0x02);
    }

    /**
     * 停止
     */
    public void stop() {
        // Stop is likewise an empty command, and its subtype 3 reply sets STATE_STOP.
        byte[] sendData = new byte[0];
        mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 0x22, 0x03);
    }


    /**
     * 继续播放
     */
    public void continuePlay() {
        // The check uses the state from the last reply, so a continue issued before the pause
        // reply has arrived is rejected.
        if (playerState != RobotPlayerStateEnum.STATE_PAUSE) {
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(RobotPlayerListener.EVENT_PLAYER_STATE_ERROR, "播放状态错误：非暂停状态不能继续播放");
            }
            return;
        }
        byte[] sendData = new byte[0];
        mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 0x22, 0x04);
    }


    /**
     * UDP监听
     */
    private UDPAsyncTask.UDPResultCallback udpListener = new UDPAsyncTask.UDPResultCallback() {

        @Override
        public void onSuccess(InetAddress address, int port, byte[] data) {
            LogMgr.d("#### play UDPResultCallback port = " + port + Utils.bytesToString(data));
            // Packets from the camera and display-window ports are ignored here.
            if (port == GlobalConfig.UDP_PORT_TYPE_CAMERA || port == GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW) {
                return;
            }
            // data[5] is sign-extended when assigned to an int. Because (byte) 0xa6 is
            // sign-extended the same way, both sides compare as -90.
            if (data[5] != (byte) 0xa6) {
                return;
            }
            int type = data[5];
            int subtype = data[6];
            // DataProcess.getData extracts the reply payload, whose first byte is the result code
            // for subtype 1.
            byte[] result = DataProcess.getData(data);
            LogMgr.d("#### play UDPResultCallback = " + Utils.bytesToString(result));
            if (type == (byte) 0xa6 && subtype == 1) {   //播放结果返回
                if (result.length > 0) {
                    // Code 0 means playback started. The duration is read as four bytes from
                    // offset 1 only when at least five bytes are present; otherwise it is 0.
                    if (result[0] == 0) {
                        int duration = 0;
                        if (result.length > 4) {
                            duration = DataProcess.byteToInt4(result, 1);  //获取时间
                        }
                        playerState = RobotPlayerStateEnum.STATE_PLAY;
                        if (mRobotPlayerListener != null) {
                            mRobotPlayerListener.onStart(duration);
                        }
                    } else if (result[0] == 1) {
                        if (mRobotPlayerListener != null) {
                            mRobotPlayerListener.onFileNotExist();  //文件不存在
                        }
                        // The path comes from the last play call; if the file was removed since
                        // then, the error is reported instead of uploading.
                        File file = new File(mFilePath);
                        if (file.exists()) {
                            String uploadDirPath = FileUtils.getUploadDirPath(mTargetDir, mFilePath, mMediaType);  //文件在机器人上的路径
                            LogMgr.d("####  mAppType = " + mAppType + " mMediaType.getValue() = " + mMediaType.getValue() + " mFilePath " + mFilePath + "   uploadDirPath = " + uploadDirPath);
                            // The send task is initialised before each upload, and
                            // mSendFileListener receives its progress and result.
                            mSendFIleTask.init();
                            mSendFIleTask.sendFile(mAppType, mMediaType.getValue(), mFilePath, uploadDirPath, true, mSendFileListener);  //文件上传到机器人上
                            if (mRobotPlayerListener != null) {
                                mRobotPlayerListener.onTransforStart();
                            }
                        } else {
                            if (mRobotPlayerListener != null) {
                                mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_NOT_EXIST, "本地文件不存在 path = " + mFilePath);
                            }
                        }


                    }
                }
            } else if (type == (byte) 0xa6 && subtype == 2) { //暂停结果返回
                playerState = RobotPlayerStateEnum.STATE_PAUSE;
                if (mRobotPlayerListener != null) {
                    mRobotPlayerListener.onPause();
                }
            } else if (type == (byte) 0xa6 && subtype == 3) {  //停止结果返回
                playerState = RobotPlayerStateEnum.STATE_STOP;
                if (mRobotPlayerListener != null) {
                    mRobotPlayerListener.onStop();
                }
            } else if (type == (byte) 0xa6 && subtype == 4) {  //继续播放结果返回
                playerState = RobotPlayerStateEnum.STATE_PLAY;
                if (mRobotPlayerListener != null) {
                    mRobotPlayerListener.onContinue();
                }
            } else if (type == (byte) 0xa6 && subtype == 5) {  //播放结束
                // Playback finished on the robot, so the player returns to STSTE_IDLE and another
                // play may start.
                playerState = RobotPlayerStateEnum.STSTE_IDLE;
                if (mRobotPlayerListener != null) {
                    mRobotPlayerListener.onEnd();
                }
            }
        }


        @Override
        public void onFailure(String result) {
        }
    };

    /**
     * 文件上传回调，上传成功后再播放
     */
    private SendFileAsyncTask.SendFileCallBack mSendFileListener = new SendFileAsyncTask.SendFileCallBack() {

        @Override
        public void updateProgress(float percent) {
            if (mRobotPlayerListener != null) {
                // The cast truncates the percentage, so 42.9 is reported as 42.
                mRobotPlayerListener.onProgress((int) percent);  //更新进度条
            }
        }

        @Override
        public void onFailure(int type, String result) {
            // Upload failure codes 1 to 7 are mapped to listener events with messages. Any other
            // code is passed through unchanged with an empty message.
            int err = type;
            String string = "";
            if (type == 1) {
                err = RobotPlayerListener.EVENT_DISCONNECT;
                string = "连接中断";
            } else if (type == 2) {
                err = RobotPlayerListener.EVENT_SEND_FILE_FAILE;
                string = "文件上传失败";
            } else if (type == 3) {
                err = RobotPlayerListener.EVENT_FILE_NOT_EXIST;
                string = "文件不存在";
            } else if (type == 4) {
                err = RobotPlayerListener.EVENT_ROBOT_SDCARD_NO_SPACE;
                string = "机器人空间不足";
            } else if (type == 5) {
                err = RobotPlayerListener.EVENT_VALIDATE_FAILE;
                string = "文件校验失败";
            } else if (type == 6) {
                err = RobotPlayerListener.EVENT_NO_CONNECTION;
                string = "";
            } else if (type == 7) {
                err = RobotPlayerListener.EVENT_FILE_FORMAT_IVALID;
                string = "文件格式错误";
            }

            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(err, string);
            }
        }

        @Override
        public void onSuccess(byte[] result) {
            LogMgr.d("#### SendFileCallBack onSuccess = " + Utils.bytesToString(result));
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onTransforSuccess();
            }
            // Replays with the stored fields so the robot can now find the uploaded file. If it
            // reports the file missing again, another upload starts.
            play(mMediaType, mTargetDir, mFilePath);  //上传好存储位置后，我们得再播放
        }

    };

}
