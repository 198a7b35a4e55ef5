/*
 * Adds a three-item filter bar (region, category, sort) to a wedding shop list and reloads the
 * list when the user picks a different value. Tapping a bar item opens a single- or two-level list
 * dialog filled from option arrays in the shared-object store. The dialog reports back through
 * filterListener, which records the choice with setCurSelectedItem, logs a statistics event,
 * refreshes the labels and calls loadData. The request handler acts only on the latest request's
 * reply, hands it to the wedding config and notifies the content and filter hosts. Selections live
 * both in fields and in shared objects under the CURRENT_* keys, and updateNavs copies the shared
 * ones back into the fields before drawing labels.
 */
package nova.search.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.dialogfilter.FilterDialog;
import com.dianping.base.widget.dialogfilter.ListFilterDialog;
import com.dianping.base.widget.dialogfilter.TwinListFilterDialog;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.loader.MyResources;
import com.dianping.search.shoplist.agent.ShopListAgent;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;
import com.dianping.search.shoplist.fragment.agentconfig.WeddingShopListAgentConfig;

import java.util.ArrayList;
import java.util.List;

import nova.search.product.widget.FilterBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopListWeddingTypeNavigatorFilterAgent extends ShopListAgent implements FilterBar.OnItemClickListener {

    /**
     * Keys into the shared-object store: CURRENT_* keys hold the selected DPObject and *_LIST keys
     * hold the DPObject[] options that onClickItem and updateNavs read.
     */
    public static final String CURRENT_REGION = "curRegion";
    public static final String REGION_LIST = "RegionList";

    public static final String CURRENT_CATEGORY = "curCategory";

    public static final String CATEGORY_LIST = "CategoryList";

    public static final String CURRENT_PHOTO_LOC = "curPhotoLoc";
    public static final String PHOTO_LOC_LIST = "PhotoLocList";

    public static final String CURRENT_SORT = "curSort";
    public static final String SORT_LIST = "SortList";

    /**
     * One id is used both to add the bar cell and to remove it, so the two calls in onAgentChanged
     * refer to the same cell.
     */
    private static final String CELL_NAVI_FILTER = "020WeddingNavi";

    public static final DPObject ALL_SHOOTING_REGION = new DPObject("Region").edit()
            .putInt("ID", 0).putString("Name", "全部")
            .putInt("ParentID", 0).generate();

    /**
     * Preselected in the category dialog while no category has been chosen; ID and ParentID are
     * both 0.
     */
    public static final DPObject ALL_CATEGORY = new DPObject("Category").edit()
            .putInt("ID", 0).putString("Name", "全部分类")
            .putInt("ParentID", 0).generate();

    /**
     * Preselected in the sort dialog while mCurSort is null. Its ID is stored as a string, and
     * setCurSelectedItem compares sort IDs with getString.
     */
    public static final DPObject DEFAULT_SORT = new DPObject("Pair").edit().putString("ID", "0")
            .putString("Name", "智能排序").putInt("Type", 3).generate();

    protected FilterBar filterBar;
    /**
     * Local copies of the CURRENT_* shared objects; null means nothing has been chosen for that
     * item yet.
     */
    private DPObject mCurRegion;
    private DPObject mCurCategory;
    private DPObject mCurSort;
    /**
     * Most recent list request. Handlers ignore any reply whose request is not this one, and
     * onDestory aborts it if it is still pending.
     */
    private MApiRequest mRequest;
    private WeddingShopListAgentConfig mWeddingShopListAgentConfig;

    public ShopListWeddingTypeNavigatorFilterAgent(Object host) {
        super(host);
    }

    @Override
    public void onAgentChanged(Bundle savedInstanceState) {
        super.onAgentChanged(savedInstanceState);
        if (getCurrentAgentConfig() instanceof WeddingShopListAgentConfig) {
            // The bar is inflated and registered only once per agent; later calls only refresh its
            // labels.
            if (filterBar == null) {
                View view = res.inflate(
                    getContext(), R.layout.filter_layout, getParentView(), false);
                filterBar = (FilterBar) view.findViewById(R.id.filterBar);
                addFilterItems();
                filterBar.setOnItemClickListener(this);
                this.addCell(CELL_NAVI_FILTER, view);
            }
            updateNavs();
        } else {
            // For any non-wedding config the cell is removed and filterBar is nulled, so switching
            // back inflates a fresh bar.
            removeCell(CELL_NAVI_FILTER);
            filterBar = null;
        }
    }

    /**
     * These tags must match the tags that onClickItem and updateNavs test, and these labels match
     * the fallbacks in updateNavs.
     */
    protected void addFilterItems() {
        filterBar.addItem("region", "全部");
        filterBar.addItem("category", "全部分类");
        filterBar.addItem("rank", "智能排序");
    }

    /**
     * Initialized with the instance, before the constructor body runs, so it is ready when
     * onAgentChanged inflates the layout.
     */
    MyResources res = MyResources.getResource(ShopListWeddingTypeNavigatorFilterAgent.class);

    @Override
    public void onClickItem(Object tag, View view) {
        ListFilterDialog dialog;
        if ("region".equals(tag)) {
            // No dialog opens until the matching option list has been placed in the shared store.
            if (getSharedObject(REGION_LIST) == null)
                return;
            dialog = new ListFilterDialog(getActivity());
            dialog.setTag(tag);
            dialog.setItems((DPObject[]) getSharedObject(REGION_LIST));
            dialog.setSelectedItem(mCurRegion == null ? DEFAULT_SORT : mCurRegion);
            dialog.setOnFilterListener(filterListener);
            dialog.show(view);
        } else if ("category".equals(tag)) {
            if (getSharedObject(CATEGORY_LIST) == null)
                return;
            // Categories use the two-level dialog and pass setHasAll(false), while region and sort
            // use a flat list.
            TwinListFilterDialog twinDialog = new TwinListFilterDialog(getActivity());
            twinDialog.setTag(tag);
            twinDialog.setOnFilterListener(filterListener);
            twinDialog.setHasAll(false);
            twinDialog.setItems((DPObject[]) getSharedObject(CATEGORY_LIST));
            twinDialog.setSelectedItem(mCurCategory == null ? ALL_CATEGORY : mCurCategory);
            twinDialog.show(view);

        }
        else if ("rank".equals(tag)) {
            if (getSharedObject(SORT_LIST) == null)
                return;
            dialog = new ListFilterDialog(getActivity());
            dialog.setTag(tag);
            dialog.setItems((DPObject[]) getSharedObject(SORT_LIST));
            dialog.setSelectedItem(mCurSort == null ? DEFAULT_SORT : mCurSort);
            dialog.setOnFilterListener(filterListener);
            dialog.show(view);
        }
    }

    final FilterDialog.OnFilterListener filterListener = new FilterDialog.OnFilterListener() {
        @Override
        public void onFilter(FilterDialog dlg, Object selectedItem) {
            // Read before setCurSelectedItem stores the new choice, so in the category branch
            // curProductCategoryId still belongs to the previous selection. Both ids stay 0 when
            // nothing is stored.
            DPObject curCategory = (DPObject) getFragment().sharedObject("curCategory");
            int curCategoryId = 0;
            int curProductCategoryId = 0;
            if (curCategory != null) {
                curCategoryId = curCategory.getInt("ID");
                curProductCategoryId = curCategory.getInt("ProductCategoryID");
            }
            if ("region".equals(dlg.getTag())) {
                // A non-DPObject result returns and leaves the dialog open. An unchanged selection
                // closes the dialog and skips the reload.
                if (!(selectedItem instanceof DPObject))
                    return;
                if (!setCurSelectedItem((DPObject) selectedItem, "region")) {
                    dlg.dismiss();
                    return;
                }
                List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                extrasw.add(new BasicNameValuePair("cityid", cityId() + ""));
                ShopListWeddingTypeNavigatorFilterAgent.this.statisticsEvent("shopinfoq",
                    "productsearch_page_area", "", curCategoryId, extrasw);
            }
            if ("category".equals(dlg.getTag())) {
                if (!(selectedItem instanceof DPObject))
                    return;
                if (!setCurSelectedItem((DPObject) selectedItem, "category")) {
                    dlg.dismiss();
                    return;
                }
                DPObject gaObj = (DPObject) selectedItem;
                int selectCategoryId = gaObj.getInt("ID");
                int pid = gaObj.getInt("ParentID");
                String selectCategoryName = gaObj.getString("Name");
                // Category ID 163 is always given this fixed display name.
                if (selectCategoryId == 163) {
                    selectCategoryName = "婚纱摄影";
                }
                // Child category example: ID 5 with ParentID 2 stores the pair (5, 2) in the
                // wedding config. Category 2 is then sent with an empty name, so
                // setCurCategoryToDataSource looks that name up, and the event below logs 2.
                if (pid != 0) {
                    Utils.getWedConfig((ShopListAgentFragment) getFragment())
                        .storeCategoryAndParent(selectCategoryId, pid);
                    selectCategoryId = pid;
                    selectCategoryName = "";
                }
                setCurCategoryToDataSource(selectCategoryId, selectCategoryName);
                ((ShopListAgentFragment) getFragment()).setSharedObject("tagValue", null);
                List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                extrasw.add(new BasicNameValuePair("cityid", cityId() + ""));
                extrasw.add(new BasicNameValuePair("productcategoryid", curProductCategoryId + ""));
                ShopListWeddingTypeNavigatorFilterAgent.this.statisticsEvent("shopinfoq",
                    "productsearch_page_cagegory", "", selectCategoryId, extrasw);
            }
            if ("rank".equals(dlg.getTag())) {
                if (!(selectedItem instanceof DPObject))
                    return;
                if (!setCurSelectedItem((DPObject) selectedItem, "rank")) {
                    dlg.dismiss();
                    return;
                }
                // With product category 1632 the sort event uses a different name and logs 0
                // instead of the category id.
                if (curProductCategoryId == 1632) {
                    List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                    extrasw.add(new BasicNameValuePair("cityid", cityId() + ""));
                    ShopListWeddingTypeNavigatorFilterAgent.this.statisticsEvent("shopinfoq",
                        "productsearch_scrpage_order", "", 0, extrasw);
                } else {
                    List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                    extrasw.add(new BasicNameValuePair("cityid", cityId() + ""));
                    ShopListWeddingTypeNavigatorFilterAgent.this.statisticsEvent("shopinfoq",
                        "productsearch_page_order", "", curCategoryId, extrasw);
                }
            }
            // Labels are refreshed from the new selection, then the dialog closes, then page 1
            // reloads.
            updateNavs();
            dlg.dismiss();
            loadData();
        }
    };

    /**
     * Shows the loading state, resets the shared Page to 1 and builds the request from the wedding
     * config, so the request reflects the selections already stored.
     */
    public void loadData() {
        ((ShopListAgentFragment) getFragment()).changeViewStatus(View.VISIBLE);
        getFragment().setSharedObject("Page", 1);
        mRequest = Utils.getWedConfig((ShopListAgentFragment) getFragment()).createListRequest();
        // An earlier pending request is not aborted here. Replacing mRequest alone makes the
        // handlers ignore its reply.
        mapiService().exec(mRequest, mRequestHandler);
    }

    private RequestHandler mRequestHandler = new RequestHandler() {

        @Override
        public void onRequestFailed(Request req, Response resp) {
            // As with an answer, only the latest request counts: it is cleared, the spinner hides
            // and the user is told.
            if (req == mRequest) {
                mRequest = null;
                ((ShopListAgentFragment) getFragment()).changeViewStatus(View.GONE);
                Toast.makeText(getContext(), "网络加载失败 请重新尝试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFinish(Request req, Response resp) {
            // Identity check: only the reply to the newest request is parsed, and mRequest is
            // cleared so onDestory has nothing to abort.
            if (req == mRequest) {
                mRequest = null;
                DPObject wedObject = (DPObject) resp.result();
                Utils.getWedConfig((ShopListAgentFragment) getFragment()).parseData(wedObject);
                ((ShopListAgentFragment) getFragment()).changeViewStatus(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putBoolean(Const.NAVIGATOR_HOST, true);
                // Refreshes this host's agents, then the content and filter hosts, passing a
                // bundle flagged with NAVIGATOR_HOST.
                dispatchAgentChanged(false);
                dispatchAgentChanged(Const.CONTENT_HOST, bundle);
                dispatchAgentChanged(Const.FILTER_HOST, bundle);
            }
        }
    };

    private void setCurCategoryToDataSource(int categoryId, String categoryName) {
        ShopListAgentFragment mShopListAgentFragment = (ShopListAgentFragment) getFragment();
        // Without a data source the category is not pushed anywhere.
        if (mShopListAgentFragment.getDataSource() != null) {

            // The lookup runs only for an empty name and stops at the first matching ID. If
            // nothing matches, the name stays empty.
            if (TextUtils.isEmpty(categoryName) && mShopListAgentFragment.getDataSource().filterCategories() != null) {
                for (DPObject filterCategory : mShopListAgentFragment.getDataSource().filterCategories()) {
                    int filterCategoryId = filterCategory.getInt("ID");
                    String filterCategoryName = filterCategory.getString("Name");
                    if (filterCategoryId == categoryId) {
                        categoryName = filterCategoryName;
                        break;
                    }
                }
            }
            DPObject curCategoryObj = new DPObject().edit().putInt("ID", categoryId)
                    .putString("Name", categoryName).generate();
            mShopListAgentFragment.getDataSource().setCurCategory(curCategoryObj);
        }
    }

    // Returns whether the selection for the given tag has changed.
    private boolean setCurSelectedItem(DPObject obj, String tag) {
        // Checks run in order: null input first, then a first choice, then a comparison with the
        // current one. An unknown tag falls to the last branch and returns false.
        boolean change = true;
        // A null selection clears only the field; the shared object keeps its old value and the
        // result is still true.
        if (obj == null && tag.equals("region")) {
            mCurRegion = null;
        } else if (obj == null && tag.equals("category")) {
            mCurCategory = null;
        } else if (obj == null && tag.equals("rank")) {
            mCurSort = null;
        } else if (mCurRegion == null && tag.equals("region")) {
            mCurRegion = obj;
            setSharedObject(CURRENT_REGION, mCurRegion);
        } else if (mCurCategory == null && tag.equals("category")) {
            mCurCategory = obj;
            setSharedObject(CURRENT_CATEGORY, mCurCategory);
        } else if (mCurSort == null && tag.equals("rank")) {
            mCurSort = obj;
            setSharedObject(CURRENT_SORT, mCurSort);
        } else if (tag.equals("region")) {
            // Region and sort compare ID strings. Category needs both the int ID and
            // ProductCategoryID to match, so ID 10 with ProductCategoryID 3 versus 4 counts as a
            // change.
            if (obj.getString("ID").equals(mCurRegion.getString("ID"))) {
                change = false;
            } else {
                mCurRegion = obj;
                setSharedObject(CURRENT_REGION, mCurRegion);
            }
        } else if (tag.equals("category")) {
            if (obj.getInt("ID") == mCurCategory.getInt("ID")
                    && (obj.getInt("ProductCategoryID") == mCurCategory.getInt("ProductCategoryID"))) {
                change = false;
            } else {
                mCurCategory = obj;
                setSharedObject(CURRENT_CATEGORY, mCurCategory);
            }
        } else if (tag.equals("rank")) {
            if (obj.getString("ID").equals(mCurSort.getString("ID"))) {
                change = false;
            } else {
                mCurSort = obj;
                setSharedObject(CURRENT_SORT, mCurSort);
            }
        } else
            change = false;
        return change;
    }

    public void updateNavs() {
        // Only non-null shared values overwrite the fields, so a cleared shared object leaves the
        // last local choice in place.
        if (getSharedObject(CURRENT_REGION) != null) {
            mCurRegion = (DPObject) getSharedObject(CURRENT_REGION);
        }
        if (getSharedObject(CURRENT_CATEGORY) != null) {
            mCurCategory = (DPObject) getSharedObject(CURRENT_CATEGORY);
        }
        if (getSharedObject(CURRENT_SORT) != null) {
            mCurSort = (DPObject) getSharedObject(CURRENT_SORT);
        }

        String name = mCurRegion == null ? null : mCurRegion.getString("Name");
        // The region label drops this marker text while the stored region object keeps its full
        // name.
        if (!TextUtils.isEmpty(name) && name.contains("（智能范围）")) {
            name = name.replace("（智能范围）", "");
        }

        // The region item is hidden when its option list is absent or empty. The other two items
        // are always shown.
        if (getSharedObject(REGION_LIST) != null
                && ((DPObject[]) getSharedObject(REGION_LIST)).length != 0) {
            // Requires filterBar to exist, which holds on both call paths: the wedding branch of
            // onAgentChanged and the dialog callback.
            filterBar.changeItemVisible("region", true);
            filterBar.setItem("region", name == null ? "全部" : name);
        } else {
            filterBar.changeItemVisible("region", false);
        }

        filterBar.setItem("category", mCurCategory == null ? "全部分类" : mCurCategory.getString("Name"));
        filterBar.setItem("rank", mCurSort == null ? "智能排序" : mCurSort.getString("Name"));
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // A pending list request is aborted so its handler does not run after the agent is gone.
        if (mRequest != null) {
            mapiService().abort(mRequest, mRequestHandler, true);
            mRequest = null;
        }
    }

}
