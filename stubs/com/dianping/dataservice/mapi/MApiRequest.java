// Stand-in for the host app's API request: a URL with its query parameters.
package com.dianping.dataservice.mapi;

import com.dianping.dataservice.Request;

public class MApiRequest implements Request {
	private final String url;

	public MApiRequest(String url) {
		this.url = url;
	}

	@Override
	public String url() {
		return url;
	}
}
