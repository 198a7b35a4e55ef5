// Stand-in for the host app's agent config: which agents a list screen has, under which keys.
package com.dianping.search.shoplist.fragment.agentconfig;

import com.dianping.search.shoplist.agent.ShopListAgent;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;

import java.util.Map;

public abstract class ShopListAgentConfig {
	protected final ShopListAgentFragment fragment;

	protected ShopListAgentConfig(ShopListAgentFragment fragment) {
		this.fragment = fragment;
	}

	/** The agents' classes under their keys, in the order the fragment creates them. */
	public abstract Map<String, Class<? extends ShopListAgent>> getAgentInfoList();

	/** The key of the agent whose cells go in the filter view behind the content, or null. */
	public String filterAgentKey() {
		return null;
	}
}
