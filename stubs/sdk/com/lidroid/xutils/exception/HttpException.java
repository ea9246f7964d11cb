/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. The failure handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * This stub keeps only a message; the xUtils HttpException also carries a code.
	 */
	public HttpException(String message) {
		super(message);
	}
}
