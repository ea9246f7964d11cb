/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. Holds the request methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * This stub has only POST, unlike xUtils, which also has GET and other methods.
		 */
		POST
	}
}
