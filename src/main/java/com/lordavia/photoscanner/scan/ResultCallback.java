/*
 * Single-method callback through which the asynchronous tasks here deliver their result.
 */
package com.lordavia.photoscanner.scan;

/**
 * Callback给予异步任务执行结果通知
 */
public interface ResultCallback<T> {
	void onResult(T result);
}
