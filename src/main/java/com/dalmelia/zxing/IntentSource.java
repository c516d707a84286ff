/*
 * Single-value enum that names where a scan request came from.
 */
package com.dalmelia.zxing;

/**
 * Where a scan request came from. ScanActivity is only ever opened by the app itself, so it scans
 * with no calling intent.
 */
public enum IntentSource {
	NONE
}
