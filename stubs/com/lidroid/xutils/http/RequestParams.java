/** Stand-in for xUtils 2 (not served by any registry): only what the app calls. */
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
	private final StringBuilder body = new StringBuilder();

	/** A null value is sent as an empty one. */
	public void addBodyParameter(String name, String value) {
		if (body.length() > 0) body.append('&');
		body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
	}

	/** The parameters form-encoded in UTF-8. */
	public String getBody() {
		return body.toString();
	}
}
