/** Stand-in for xUtils 2 (not served by any registry): only what the app calls. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
	/**
	 * Sends the request on a background thread and calls back on the main thread: onSuccess with
	 * the body, or onFailure when the request fails or the status is not 200.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		// Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
		// request.
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method.name());
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.getBody().getBytes(StandardCharsets.UTF_8));
				}
				int status = connection.getResponseCode();
				if (status != 200) throw new HttpException("HTTP " + status);
				ResponseInfo<String> info = new ResponseInfo<>();
				try (InputStream in = connection.getInputStream()) {
					info.result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				main.post(() -> callBack.onSuccess(info));
			} catch (Exception e) {
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		}).start();
	}
}
