/*
 * Callbacks for sending a file to a robot and playing it there. They cover transfer start and
 * success, playback start with a duration, pause, continue, stop, progress, normal end, a missing
 * file, and errors.
 */
package com.dalmelia.apdemo.interfaced;

/***
 * Robot File Player Event Callback Interface
 *
 */

public interface RobotPlayerListener {
	/**
	 * Distinct codes from 1001 to 1008, each naming one failure cause; onError carries an int
	 * errorcode together with a text message.
	 */
	int EVENT_FILE_NOT_EXIST        = 1001;
	int EVENT_FILE_FORMAT_IVALID    = 1002;
	int EVENT_DISCONNECT            = 1003;
	int EVENT_SEND_FILE_FAILE       = 1004;
	int EVENT_ROBOT_SDCARD_NO_SPACE = 1005;
    int EVENT_VALIDATE_FAILE        = 1006;
    int EVENT_NO_CONNECTION         = 1007;
	int EVENT_PLAYER_STATE_ERROR    = 1008;

	/**
	 * Start playing on robot.
	 */
	void onStart(int duration);

	/**
	 * Stop playing on robot.
	 */
	void onStop();

	/**
	 * Pause playing on robot.
	 */
	void onPause();

	/**
	 * Continue playing on robot.
	 */
	void onContinue();

	/**
	 * Play the file on robot successfully. The play is over.
	 */
	void onEnd();

	/**
	 * Transfer of the file to the robot started.
	 */
	void onTransforStart();

	/**
	 * Transfer of the file to the robot succeeded.
	 */
	void onTransforSuccess();

	/**
	 * Play the file on robot error. The play is over.
	 */
	void onError(int errorcode, String msg);

	/**
	 * File not exist on robot
	 */
	void onFileNotExist();

	/**
	 * Playing progress on robot.
	 */
	void onProgress(int progress);
}
