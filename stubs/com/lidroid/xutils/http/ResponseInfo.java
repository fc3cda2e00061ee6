/** Stand-in for xUtils 2 (not served by any registry): only what the app calls. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
