// Stand-in for the host app's API service: hands each request to the list server's replacement
// (ListServer) and answers later on the main thread, never inside exec.
package com.dianping.dataservice.mapi;

import android.os.Handler;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

import java.util.HashMap;

public class MApiService {
	/** A test or run sets this to false to switch the network off: every request then fails. */
	public boolean networkAvailable = true;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<MApiRequest, Runnable> pending = new HashMap<MApiRequest, Runnable>();

	public void exec(final MApiRequest request, final RequestHandler handler) {
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				pending.remove(request);
				DPObject result = networkAvailable ? ListServer.answer(request.url()) : null;
				if (result == null) {
					handler.onRequestFailed(request, new Response(null));
				} else {
					handler.onRequestFinish(request, new Response(result));
				}
			}
		};
		pending.put(request, answer);
		mainHandler.post(answer);
	}

	/** Drops the pending answer, so the handler hears nothing of this request. */
	public void abort(MApiRequest request, RequestHandler handler, boolean mayInterruptIfRunning) {
		Runnable answer = pending.remove(request);
		if (answer != null) {
			mainHandler.removeCallbacks(answer);
		}
	}
}
