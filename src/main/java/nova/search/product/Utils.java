/*
 * Static helpers: one casts the fragment's current agent config to the wedding config, and the
 * other converts dip to pixels.
 */
package nova.search.product;

import android.content.Context;

import com.dianping.search.shoplist.fragment.ShopListAgentFragment;
import com.dianping.search.shoplist.fragment.agentconfig.WeddingShopListAgentConfig;

public class Utils {

    /**
     * The wedding agent config that the fragment runs on.
     */
    public static WeddingShopListAgentConfig getWedConfig(ShopListAgentFragment fragment) {
        // Throws ClassCastException if the fragment runs another config.
        return (WeddingShopListAgentConfig) fragment.getCurrentAgentConfig();
    }

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
