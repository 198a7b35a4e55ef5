// Stand-in for the host app's list fragment: creates the agents of its agent config under their keys,
// holds the objects they share, and lays their cells out: in name order in the content frame, except
// the filter agent's cells, which go in the filter view behind the content.
package com.dianping.search.shoplist.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.ClickableFrameLayout;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.search.shoplist.agent.ShopListAgent;
import com.dianping.search.shoplist.fragment.agentconfig.ShopListAgentConfig;
import com.dianping.search.shoplist.fragment.agentconfig.WeddingShopListAgentConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ShopListAgentFragment extends Fragment {
	private final HashMap<String, Object> sharedObjects = new HashMap<String, Object>();
	private final LinkedHashMap<String, ShopListAgent> agents = new LinkedHashMap<String, ShopListAgent>();
	private final TreeMap<String, View> cells = new TreeMap<String, View>();
	private final MApiService mapiService = new MApiService();
	private final DataSource dataSource = new DataSource();
	private ShopListAgentConfig agentConfig;
	private FrameLayout filterView;
	private ClickableFrameLayout contentView;
	private LinearLayout cellContainer;
	private View loadingView;

	/** The host's list data source: the category it shows in the title, and the categories to filter by. */
	public class DataSource {
		private DPObject[] filterCategories;

		public DPObject[] filterCategories() {
			return filterCategories;
		}

		public void setFilterCategories(DPObject[] categories) {
			filterCategories = categories;
		}

		public void setCurCategory(DPObject category) {
			getActivity().setTitle(category.getString("Name"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		filterView = new FrameLayout(getActivity());
		root.addView(filterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		contentView = new ClickableFrameLayout(getActivity());
		contentView.setBackgroundColor(Color.WHITE);
		root.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		cellContainer = new LinearLayout(getActivity());
		cellContainer.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(cellContainer);
		loadingView = new ProgressBar(getActivity());
		loadingView.setVisibility(View.GONE);
		contentView.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		agentConfig = new WeddingShopListAgentConfig(this);
		try {
			for (Map.Entry<String, Class<? extends ShopListAgent>> entry : agentConfig.getAgentInfoList().entrySet()) {
				agents.put(entry.getKey(), entry.getValue().getConstructor(Object.class).newInstance(this));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("agent not loadable", e);
		}
		for (ShopListAgent agent : agents.values()) {
			agent.onCreate(savedInstanceState);
		}
		dispatchAgentChanged(null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ShopListAgent agent : agents.values()) {
			agent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (ShopListAgent agent : agents.values()) {
			agent.onDestory();
		}
	}

	public ShopListAgentConfig getCurrentAgentConfig() {
		return agentConfig;
	}

	/** With a key, tells the agent under it; without, tells every agent. */
	public void dispatchAgentChanged(String key, Bundle bundle) {
		for (Map.Entry<String, ShopListAgent> entry : agents.entrySet()) {
			if (key == null || key.equals(entry.getKey())) {
				entry.getValue().onAgentChanged(bundle);
			}
		}
	}

	public Object sharedObject(String key) {
		return sharedObjects.get(key);
	}

	public void setSharedObject(String key, Object value) {
		sharedObjects.put(key, value);
	}

	public MApiService mapiService() {
		return mapiService;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/** The city the host shows the list for: the intent's "cityid", else 1. */
	public int cityId() {
		return getActivity().getIntent().getIntExtra("cityid", 1);
	}

	/** Shows (View.VISIBLE) or hides (View.GONE) the full-screen loading view. */
	public void changeViewStatus(int status) {
		loadingView.setVisibility(status);
	}

	public ViewGroup getCellContainer() {
		return cellContainer;
	}

	public ClickableFrameLayout getClickableFrameLayout() {
		return contentView;
	}

	public ViewGroup getFilterView() {
		return filterView;
	}

	public void addCell(ShopListAgent agent, String name, View view) {
		if (agent == agents.get(agentConfig.filterAgentKey())) {
			filterView.addView(view);
			return;
		}
		removeCell(name);
		cells.put(name, view);
		cellContainer.addView(view, cells.headMap(name).size());
	}

	public void removeCell(String name) {
		View view = cells.remove(name);
		if (view != null) {
			cellContainer.removeView(view);
		}
	}
}
