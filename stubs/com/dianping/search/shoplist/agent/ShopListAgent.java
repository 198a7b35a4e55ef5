// Stand-in for the host app's agent base: an agent owns one part of the list screen and reaches the
// rest through the ShopListAgentFragment that created it (cells, shared objects, requests, events).
package com.dianping.search.shoplist.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.loader.MyResources;
import com.dianping.search.TabListActivity;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;
import com.dianping.search.shoplist.fragment.agentconfig.ShopListAgentConfig;

import org.apache.http.NameValuePair;

import java.util.List;

public class ShopListAgent {
	protected MyResources res;
	private final ShopListAgentFragment fragment;

	public ShopListAgent(Object host) {
		fragment = (ShopListAgentFragment) host;
		res = MyResources.getResource(getClass());
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onAgentChanged(Bundle bundle) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestory() {
	}

	public ShopListAgentFragment getFragment() {
		return fragment;
	}

	public TabListActivity getActivity() {
		return (TabListActivity) fragment.getActivity();
	}

	public Context getContext() {
		return fragment.getActivity();
	}

	public MyResources getResources() {
		return res;
	}

	public ViewGroup getParentView() {
		return fragment.getCellContainer();
	}

	public ShopListAgentConfig getCurrentAgentConfig() {
		return fragment.getCurrentAgentConfig();
	}

	public void addCell(String name, View view) {
		fragment.addCell(this, name, view);
	}

	public void removeCell(String name) {
		fragment.removeCell(name);
	}

	public Object getSharedObject(String key) {
		return fragment.sharedObject(key);
	}

	public void setSharedObject(String key, Object value) {
		fragment.setSharedObject(key, value);
	}

	/** Tells every agent that the screen's state changed. */
	public void dispatchAgentChanged(boolean reset) {
		fragment.dispatchAgentChanged(null, null);
	}

	/** Tells the agent under this key. */
	public void dispatchAgentChanged(String key, Bundle bundle) {
		fragment.dispatchAgentChanged(key, bundle);
	}

	public MApiService mapiService() {
		return fragment.mapiService();
	}

	public int cityId() {
		return fragment.cityId();
	}

	/** The analytics service: each event goes to the log under the tag "statistics". */
	public void statisticsEvent(String category, String action, String label, int value, List<NameValuePair> extras) {
		Log.i("statistics", category + " " + action + " " + label + " " + value + " " + extras);
	}

	public void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		getActivity().startActivityForResult(intent, requestCode);
	}
}
