/*
 * Drives streamed audio playback as a chain of acknowledgements. play opens the file and asks
 * SendFileAsyncTask to start, and each reply to sendFileCallBack triggers the next chunk until
 * sendNext sends the end frame. The singleton holds one input stream and the playing flag, so a
 * new play closes the previous stream. Replies that arrive after stop or a failure are ignored
 * because playing is then false.
 */
package com.dalmelia.apdemo.api;

import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a local audio file live on a D-brain robot: the file is streamed over the message link
 * (header 1/1, 1 KB chunks 1/3 each acknowledged, end 1/4) and the robot plays as it receives.
 */
public class RobotLivePlayer {

    /**
     * App type passed to SendFileAsyncTask.play for this stream.
     */
    private static final int APP_TYPE_MEDIA = 11;
    /**
     * Bytes per read, and so the largest chunk sent.
     */
    private static final int CHUNK = 1024;

    private static RobotLivePlayer player;

    private RobotPlayerListener mRobotPlayerListener;
    private InputStream in;
    /**
     * Gates the callback: replies are acted on only while this is true.
     */
    private boolean playing = false;

    private RobotLivePlayer() {
    }

    /**
     * Synchronized so that two threads calling for the first time at once still get the same
     * instance.
     */
    public static synchronized RobotLivePlayer getPlayer() {
        if (player == null) {
            player = new RobotLivePlayer();
        }
        return player;
    }

    public void setRobotPlayerListener(RobotPlayerListener listener) {
        mRobotPlayerListener = listener;
    }

    public void play(String path) {
        File file = new File(path);
        // A missing file is reported through the listener, and play returns without touching any
        // current playback.
        if (!file.exists()) {
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_NOT_EXIST, "本地文件不存在");
            }
            return;
        }
        try {
            // Closes a stream left from an earlier play, so only one file is open at a time.
            closeStream();
            in = new FileInputStream(file);
        } catch (IOException e) {
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_NOT_EXIST, e.toString());
            }
            return;
        }
        // Set before the start request, so the first reply is not dropped by the playing check in
        // the callback.
        playing = true;
        SendFileAsyncTask.getAsyncTask().play(APP_TYPE_MEDIA, GlobalConfig.MEDIA_FILE_TYPE_AUDIO, path,
                file.getName(), sendFileCallBack);
    }

    public void stop() {
        // Does nothing when not playing, so onStop fires at most once per playback.
        if (!playing) {
            return;
        }
        playing = false;
        closeStream();
        SendFileAsyncTask.getAsyncTask().stop();
        if (mRobotPlayerListener != null) {
            mRobotPlayerListener.onStop();
        }
    }

    private void closeStream() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
            in = null;
        }
    }

    /** Sends the next chunk, or the end frame once the file is read. */
    private void sendNext() {
        try {
            byte[] buf = new byte[CHUNK];
            // A null stream is treated as end of file.
            int n = in == null ? -1 : in.read(buf);
            if (n > 0) {
                byte[] chunk = buf;
                // Example: a 2500-byte file is read as 1024, 1024 and 452 bytes, and only the
                // 452-byte read is copied into a shorter array.
                if (n < CHUNK) {
                    chunk = new byte[n];
                    System.arraycopy(buf, 0, chunk, 0, n);
                }
                SendFileAsyncTask.getAsyncTask().sendAudioData2BrainD(chunk, 1, 3);
            } else {
                // The stream is closed before the end frame goes out, so any later read takes the
                // null path and gives -1.
                closeStream();
                SendFileAsyncTask.getAsyncTask().sendAudioData2BrainD(new byte[0], 1, 4);
            }
        } catch (IOException e) {
            LogMgr.e("RobotLivePlayer read failed: " + e);
            if (mRobotPlayerListener != null) {
                // A read error is reported to the listener with code 1003.
                mRobotPlayerListener.onError(1003, e.toString());
            }
        }
    }

    private SendFileAsyncTask.SendFileCallBack sendFileCallBack = new SendFileAsyncTask.SendFileCallBack() {
        @Override
        public void onSuccess(byte[] data) {
            // Only replies at least 7 bytes long with 0xa0 at index 5 are handled, and byte 6 then
            // picks the step.
            if (!playing || data == null || data.length < 7 || data[5] != (byte) 0xa0) {
                return;
            }
            // 0x01 answers the header: the listener hears onStart, and the first chunk goes out.
            if (data[6] == 0x01) {
                if (mRobotPlayerListener != null) {
                    mRobotPlayerListener.onStart(0);
                }
                sendNext();
            } else if (data[6] == 0x04) {
                // 0x04 acknowledges a chunk, so the next one is sent. Every send waits for this
                // reply, which keeps one chunk in flight at a time.
                sendNext();
            } else if (data[6] == 0x03) {
                // 0x03 ends playback: the listener gets onEnd, and later replies are ignored.
                playing = false;
                if (mRobotPlayerListener != null) {
                    mRobotPlayerListener.onEnd();
                }
            }
        }

        @Override
        public void onFailure(int type, String string) {
            // Any failure from the send task ends playback and releases the file before the
            // listener is told.
            playing = false;
            closeStream();
            if (mRobotPlayerListener != null) {
                mRobotPlayerListener.onError(type, string);
            }
        }

        @Override
        public void updateProgress(float progress) {
        }
    };
}
