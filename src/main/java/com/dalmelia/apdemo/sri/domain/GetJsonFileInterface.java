/*
 * Callback pair that reports a JSON string, on success or on failure.
 */
package com.dalmelia.apdemo.sri.domain;

public interface GetJsonFileInterface {
	//成功获取json
	void onSuccess(String json);
	//获取json失败
	void onFailure(String json);
}
