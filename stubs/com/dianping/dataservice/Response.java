// Stand-in for the host app's data service: what a request was answered with.
package com.dianping.dataservice;

public class Response {
	private final Object result;

	public Response(Object result) {
		this.result = result;
	}

	public Object result() {
		return result;
	}
}
