// Stand-in for the host app's data service: receives the answer to a request, on the main thread.
package com.dianping.dataservice;

public interface RequestHandler {
	void onRequestFinish(Request req, Response resp);

	void onRequestFailed(Request req, Response resp);
}
