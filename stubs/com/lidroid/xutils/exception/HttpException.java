/** Stand-in for xUtils 2 (not served by any registry): only what the app calls. */
package com.lidroid.xutils.exception;

/**
 * Carries no status code, unlike xUtils 2's getExceptionCode.
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
