/*
 * Adds only one static flag to Thread, so every instance and every caller share the same value.
 */
package com.dalmelia.dialogdemo;

/**
 * A thread that downloads an update with a progress notification (AppUpdateThreadUtils is one).
 * Dismissing that notification sets interupted (NotificationReceiver), and the running download
 * stops.
 */
public class DownFileThread extends Thread {

	public static boolean interupted = false;
}
