/*
 * Configures the wedding product list on a shop-list fragment, passing data between the fragment's
 * agents through the fragment's shared objects. It registers three agents, builds the list request
 * from the choices those agents have placed in shared objects, and writes the answer's fields and
 * option lists back into shared objects for the agents to read. The parent category is sent only
 * if storeCategoryAndParent ran earlier with a child whose ID matches the current category. The
 * view getters hand host views to the agents, and the filter button is wired to send a change to
 * the filter agent.
 */
package com.dianping.search.shoplist.fragment.agentconfig;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.ClickableFrameLayout;
import com.dianping.base.widget.CustomImageButton;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.search.TabListActivity;
import com.dianping.search.shoplist.agent.ShopListAgent;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import nova.search.product.Const;
import nova.search.product.ShopListWeddingTypeContentAgent;
import nova.search.product.ShopListWeddingTypeNavigatorFilterAgent;
import nova.search.product.WeddingShopListFrameFilterAgent;

/**
 * The wedding product list: its three agents, the list request built from the shared choices, and
 * the answer handed back into the shared objects.
 */
public class WeddingShopListAgentConfig extends ShopListAgentConfig {
    /**
     * parseData copies each of these arrays from the answer into a shared object under the same
     * key, so a name added here becomes shared too.
     */
    private static final String[] LISTS = {"RegionList", "CategoryList", "SortList", "PhotoLocList",
            "TagGroupList", "FilterTagGroupList"};

    // the child category picked last, and its parent, which the request carries along with it
    private int childCategoryId;
    /**
     * Both stay 0 until storeCategoryAndParent runs; createListRequest treats a child ID of 0 as
     * nothing stored.
     */
    private int parentCategoryId;

    public WeddingShopListAgentConfig(ShopListAgentFragment fragment) {
        super(fragment);
        // The screen opens on all categories; the frame filter agent reads curCategory unchecked.
        fragment.setSharedObject(ShopListWeddingTypeNavigatorFilterAgent.CURRENT_CATEGORY,
                ShopListWeddingTypeNavigatorFilterAgent.ALL_CATEGORY);
    }

    @Override
    public Map<String, Class<? extends ShopListAgent>> getAgentInfoList() {
        // LinkedHashMap keeps insertion order, so the agents come back as navigator, filter, then
        // content; a HashMap would not keep that order.
        Map<String, Class<? extends ShopListAgent>> agents = new LinkedHashMap<String, Class<? extends ShopListAgent>>();
        agents.put(Const.NAVIGATOR_HOST, ShopListWeddingTypeNavigatorFilterAgent.class);
        agents.put(Const.FILTER_HOST, WeddingShopListFrameFilterAgent.class);
        agents.put(Const.CONTENT_HOST, ShopListWeddingTypeContentAgent.class);
        return agents;
    }

    @Override
    public String filterAgentKey() {
        return Const.FILTER_HOST;
    }

    /**
     * Only records the pair; nothing is sent until createListRequest next runs and finds this
     * child as the current category.
     */
    public void storeCategoryAndParent(int categoryId, int parentId) {
        childCategoryId = categoryId;
        parentCategoryId = parentId;
    }

    /**
     * Starts from the relative path with city and page, then adds only the parameters whose shared
     * choices exist, so an unset choice is left out rather than sent empty.
     */
    public MApiRequest createListRequest() {
        Uri.Builder url = Uri.parse("weddingproductlist.bin").buildUpon()
                .appendQueryParameter("cityid", String.valueOf(fragment.cityId()))
                .appendQueryParameter("page", String.valueOf(fragment.sharedObject("Page")));
        DPObject category = (DPObject) fragment.sharedObject(ShopListWeddingTypeNavigatorFilterAgent.CURRENT_CATEGORY);
        if (category != null) {
            url.appendQueryParameter("categoryid", String.valueOf(category.getInt("ID")));
            // Example: after storeCategoryAndParent(7, 3) with category 7 current, the query gets
            // categoryid=7&parentcategoryid=3; once another category is current, the IDs differ
            // and only categoryid is sent.
            if (childCategoryId != 0 && category.getInt("ID") == childCategoryId) {
                url.appendQueryParameter("parentcategoryid", String.valueOf(parentCategoryId));
            }
        }
        appendId(url, "regionid", ShopListWeddingTypeNavigatorFilterAgent.CURRENT_REGION);
        appendId(url, "sortid", ShopListWeddingTypeNavigatorFilterAgent.CURRENT_SORT);
        appendId(url, "photoloc", ShopListWeddingTypeNavigatorFilterAgent.CURRENT_PHOTO_LOC);
        // The side panel's combined filter string, for example "6:5000以下;;localshop:1", goes out
        // as parameters; a category pick clears it (see the filter bar test).
        DPObject tagValue = (DPObject) fragment.sharedObject("tagValue");
        if (tagValue != null) {
            url.appendQueryParameter("parameters", tagValue.getString("parameters"));
        }
        return new MApiRequest(url.toString());
    }

    private void appendId(Uri.Builder url, String name, String sharedKey) {
        DPObject choice = (DPObject) fragment.sharedObject(sharedKey);
        // The ID is read as a string, and a choice without one is skipped just like a missing
        // choice.
        if (choice != null && choice.getString("ID") != null) {
            url.appendQueryParameter(name, choice.getString("ID"));
        }
    }

    /**
     * Expects a non-null answer; the content agent reads the list, end flag, cover style and error
     * message from these shared keys after this returns.
     */
    public void parseData(DPObject data) {
        fragment.setSharedObject(ShopListWeddingTypeContentAgent.SHOP_LIST, data.getArray("List"));
        fragment.setSharedObject(ShopListWeddingTypeContentAgent.IS_END, data.getBoolean("IsEnd"));
        fragment.setSharedObject(ShopListWeddingTypeContentAgent.COVER_STYLE_TYPE, data.getInt("CoverStyleType"));
        fragment.setSharedObject(ShopListWeddingTypeContentAgent.ERROR_MSG, data.getString("ErrorMsg"));
        for (String list : LISTS) {
            fragment.setSharedObject(list, data.getArray(list));
        }
        // CategoryList is both shared under its own key by the loop above and given to the data
        // source as its filter categories.
        fragment.getDataSource().setFilterCategories(data.getArray("CategoryList"));
    }

    /**
     * Assumes the host activity is a TabListActivity; each call sets a fresh listener on the same
     * host button, replacing any earlier one.
     */
    public CustomImageButton getFilterButton() {
        CustomImageButton button = ((TabListActivity) fragment.getActivity()).getFilterButton();
        // A tap opens the frame filter agent's panel.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("wedFilter", true);
                // The bundle's wedFilter flag travels to the filter host's agent through
                // dispatchAgentChanged, which opens its panel.
                fragment.dispatchAgentChanged(Const.FILTER_HOST, bundle);
            }
        });
        return button;
    }

    public ClickableFrameLayout getClickableFrameLayout() {
        return fragment.getClickableFrameLayout();
    }

    public View getTitleBar() {
        return ((TabListActivity) fragment.getActivity()).getTitleBar();
    }

    public View getFilterView() {
        return fragment.getFilterView();
    }
}
