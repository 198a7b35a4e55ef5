// Stand-in for the host app's data service: a request that a service can run.
package com.dianping.dataservice;

public interface Request {
	String url();
}
