/*
 * Shows a paged grid of wedding products and shops inside the shop-list fragment, but only while
 * the fragment's current agent config is a WeddingShopListAgentConfig; under any other config it
 * tears its cell down. A full-screen load builds a request from the wedding config and sends it
 * through the mapi service. The handler passes the answer to the config's parseData, then rebuilds
 * the city header and the grid from the shared objects List, IsEnd, CoverStyleType, ErrorMsg and
 * PhotoLocList. Paging is driven by the adapter's footer row. Tapping a city tag, or picking a
 * city on another screen, stores curPhotoLoc and starts a new full-screen load.
 */
package nova.search.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.adapter.BasicAdapter;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.loader.MyResources;
import com.dianping.search.shoplist.agent.ShopListAgent;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;
import com.dianping.search.shoplist.fragment.agentconfig.WeddingShopListAgentConfig;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import nova.search.product.widget.GHeadGridView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopListWeddingTypeContentAgent extends ShopListAgent {
    /**
     * Taken from the display metrics when the agent is built. Every size in this class scales from
     * it, so the layout follows the screen width in pixels.
     */
    private final int SCREEN_WIDTH = getResources().getResources().getDisplayMetrics().widthPixels;
    /**
     * The same key is used by addCell and removeCell, so the panel added in setupView is the one
     * removed when the config changes.
     */
    private static final String CELL_SHOP_LIST = "050ShopListWeddingType";
    /**
     * Shared-object keys read back after each answer. When CoverStyleType is absent,
     * updateGridView uses 1, and when IsEnd is absent it uses false.
     */
    public static final String COVER_STYLE_TYPE = "CoverStyleType";
    public static final String IS_END = "IsEnd";
    public static final String SHOP_LIST = "List";
    public static final String ERROR_MSG = "ErrorMsg";
    public static final String EMPTY_MSG = "EmptyMsg";
    int headerHeight = 0;

    /**
     * Rows collected across pages. It is cleared when a result replaces the list and when the
     * config switches away from wedding.
     */
    ArrayList<DPObject> mWeddingShopList = new ArrayList<DPObject>();
    WeddingTypeShopListAdapter mShopListAdapter;
    LinearLayout header;
    GHeadGridView gHeadGridView;
    /**
     * A value of 1 gives the portrait image height in the adapter's setupView. Any other value
     * gives the landscape height.
     */
    int coverStyleType;
    View wedProductListPanel;
    int mPortraitWidth;
    int mPortraitHeight;
    int mLandScapeHeight;
    /**
     * When non-null, the footer row is the error row with retry. When null, the footer is the
     * loading row.
     */
    String errorMsg;

    // when true, the next result replaces the list; when false, it is appended
    boolean mFirstLoading = true;

    int mHorizontalGap;

    boolean isEnd; // current page is end of the list
    /**
     * Only answers to the request in mRequest are handled, so a stale or aborted request never
     * touches the list.
     */
    private RequestHandler mRequestHandler = new RequestHandler() {

        public void onRequestFinish(Request req, Response resp) {
            if (req == mRequest) {
                mIsLoading = false;
                mRequest = null;

                // Parsing comes before updateCityPanel and updateGridView because both read the
                // shared objects named above.
                Utils.getWedConfig((ShopListAgentFragment) getFragment())
                        .parseData((DPObject) resp.result());
                // The first answer after a full-screen load rebuilds the city header and replaces
                // the list. Later page answers only append.
                if(mFirstLoading) {
                    mFirstLoading = false;
                    updateCityPanel();
                    updateGridView(true);
                } else {
                    updateGridView(false);
                }
                ((ShopListAgentFragment) getFragment()).changeViewStatus(View.GONE);
                dispatchAgentChanged(Const.FILTER_HOST, new Bundle());
                // The filter bar reads its names and the region list from the same answer.
                dispatchAgentChanged(Const.NAVIGATOR_HOST, new Bundle());
            }
        }

        public void onRequestFailed(Request req, Response resp) {
            // The loading flag is cleared so a retry or footer can start a new request. The
            // message goes under ERROR_MSG and into errorMsg, and the grid redraws at once, so its
            // footer is the error row.
            mIsLoading = false;
            setSharedObject(ERROR_MSG, "网络加载失败 请重新尝试");
            errorMsg = (String) getSharedObject(ERROR_MSG);
            mShopListAdapter.notifyDataSetChanged();
            Toast.makeText(getContext(), "网络加载失败 请重新尝试", Toast.LENGTH_SHORT).show();
            ((ShopListAgentFragment) getFragment()).changeViewStatus(View.GONE); // 把spinner转圈隐藏掉

        }
    };
    /**
     * Made visible only when both the collected list and the new page are empty.
     */
    TextView emptyView;

    /**
     * The request in flight. The handler matches against it by identity, and onDestory aborts it.
     */
    MApiRequest mRequest;
    /**
     * While true, onAgentChanged does nothing in its wedding branch, and the footer will not raise
     * Page or send another request.
     */
    boolean mIsLoading = false;
    /**
     * True while the city panel header is attached. It shifts click positions by two and pushes
     * the empty view down.
     */
    boolean cityPanelShown = false;
    /**
     * While true, the next onAgentChanged in the wedding branch goes to the network instead of
     * redrawing from shared objects. It is cleared after that load and set again by city choices.
     */
    boolean initLoad = true;

    /**
     * Resources tied to this class, used to inflate layouts and load drawables and colors.
     */
    MyResources res = MyResources.getResource(ShopListWeddingTypeContentAgent.class);

    public ShopListWeddingTypeContentAgent(Object host) {
        super(host);
    }

    /**
     * Outside the wedding config, the header is detached, the grid reference is dropped and the
     * cell is removed, so a later switch back makes setupView inflate a fresh panel. Inside the
     * wedding config, with no request running, the view is ensured, paging state is set, and then
     * either a network load or a redraw from existing shared objects follows.
     */
    @Override
    public void onAgentChanged(Bundle status) {
        super.onAgentChanged(status);
        if (!(getCurrentAgentConfig() instanceof WeddingShopListAgentConfig)) {
            if(gHeadGridView != null) {
                if(header != null) {
                    gHeadGridView.removeHeaderView(header);
                    header = null;
                }
                gHeadGridView = null;
            }
            mWeddingShopList.clear();
            removeCell(CELL_SHOP_LIST);
        } else if(!mIsLoading) {
            setupView();
            // Any FOCUS_RELOAD shared object, whatever its value, forces a network load even after
            // the first one.
            boolean focusReload = getFragment().sharedObject("FOCUS_RELOAD") != null;
            // A change from the navigator or the filter keeps Page and IsEnd and only marks the
            // next update as a replacement. Any other change, including a null status, resets to
            // page 1 and not at end.
            if(status != null && (status.containsKey(Const.NAVIGATOR_HOST)
                    || status.containsKey(Const.FILTER_HOST))) {
                mFirstLoading = true;
            } else {
                resetRequestData();
            }
            // For example, the first call sends loadData(true). A later filter change with no
            // FOCUS_RELOAD sends nothing: mFirstLoading is true, so updateGridView(true) replaces
            // the list from the List shared object already held.
            if(initLoad || focusReload) {
                loadData(true);
                initLoad = false;
            } else {
                if(mFirstLoading) {
                    mFirstLoading = false;
                    updateGridView(true);
                } else {
                    updateGridView(false);
                }
            }
            updateCityPanel();
            // The category ID is logged for every category except ProductCategoryID 1632. That
            // category is logged by updateCityPanel instead, and only when cities exist.
            DPObject curCategory = (DPObject) getFragment().sharedObject("curCategory");
            if (curCategory != null) {
                int curCategoryId = curCategory.getInt("ID");
                int categoryId = curCategory.getInt("ProductCategoryID");
                if (categoryId != 1632) {
                    List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                    extrasw.add(new BasicNameValuePair("cityid", "" + cityId()));
                    statisticsEvent("shopinfoq", "productsearch_page", "", curCategoryId,
                            extrasw);
                }
            }
        }
    }
    /**
     * Sets paging back to the start. Page 1 and IsEnd false make the adapter show a loading footer
     * again.
     */
    private void resetRequestData() {
        getFragment().setSharedObject("Page", 1);
        getFragment().setSharedObject(IS_END, false);
    }

    /**
     * The panel, adapter and click listener are built only while no grid exists. The image sizes
     * below are recomputed on every call.
     */
    private void setupView() {
        if(gHeadGridView == null) {
            wedProductListPanel = res.inflate(getContext(), R.layout.wed_product_shop_list, getParentView(),false);
            gHeadGridView = (GHeadGridView)wedProductListPanel.findViewById(R.id.gallery_gridview);
            emptyView = (TextView) wedProductListPanel.findViewById(R.id.empty_view);
            // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
            // are set to the intrinsic size first.
            final Drawable d = res.getDrawable(R.drawable.empty_page_nothing);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            emptyView.setCompoundDrawablePadding(8);
            emptyView.setCompoundDrawables(d, null, null, null);
            emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyView.setText("暂无产品");

            mShopListAdapter = new WeddingTypeShopListAdapter();

            // An empty placeholder header gives the grid a header from the start. updateCityPanel
            // replaces it when cities arrive.
            header = new LinearLayout(getContext());

            if(gHeadGridView.getHeaderViewCount()>0) {
                gHeadGridView.removeHeaderView(header);
            }
            gHeadGridView.addHeaderView(header, SCREEN_WIDTH);

            gHeadGridView.setAdapter(mShopListAdapter);

            gHeadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the city panel header takes up the first two grid positions
                    if(cityPanelShown) {
                        if(position<2) {
                            return;
                        } else {
                            position = position - 2;
                        }
                    }
                    // After the shift, positions index the adapter directly. A click on the footer
                    // row has the prompt type and does nothing.
                    int type = mShopListAdapter.getItemViewType(position);
                    if (WeddingTypeShopListAdapter.TYPE_PRODUCT_ITEM == type) {
                        DPObject shop = (DPObject) mShopListAdapter.getItem(position);
                        int productId = shop.getInt("ProductID");
                        Uri uri;
                        if(productId > 0) {
                            uri = Uri.parse("dianping://babyproductdetail").buildUpon()
                                .appendQueryParameter("productid", String.valueOf(shop.getInt("ProductID")))
                                .appendQueryParameter("shopid", String.valueOf(shop.getInt("ShopID")))
                                .build();
                        } else {
                            uri = Uri.parse("dianping://shopinfo?shopid="+shop.getInt("ShopID"));
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);

                        // The event name tells whether the city panel was showing when the item
                        // was tapped.
                        if (cityPanelShown) {
                            List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                            extrasw.add(new BasicNameValuePair("cityid",  "" + cityId()));
                            statisticsEvent("shopinfoq", "productsearch_scrpage_product", "", productId, extrasw);
                        } else {
                            List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                            extrasw.add(new BasicNameValuePair("cityid",  "" + cityId()));
                            statisticsEvent("shopinfoq", "productsearch_page_product", "", productId, extrasw);
                        }
                    }
                }
            });

            // Runs once for each grid built, so the panel is registered under CELL_SHOP_LIST a
            // single time.
            addCell(CELL_SHOP_LIST, wedProductListPanel);
        }

        // Worked numbers for a 1080 px screen: width 486, mPortraitHeight 486*210/280 = 364,
        // mLandScapeHeight 486*350/280 = 607.
        mPortraitWidth = SCREEN_WIDTH *45/100 ;
        mPortraitHeight = mPortraitWidth * 210 / 280;
        mLandScapeHeight = mPortraitWidth * 350 / 280;
    }

    /**
     * A full-screen load shows the spinner and restarts at page 1, so its result replaces the list.
     * A paging load keeps the Page value the adapter has already bumped.
     */
    private void loadData(boolean fullScreenLoad) {
        if(fullScreenLoad) {
            mFirstLoading = true;
            ((ShopListAgentFragment) getFragment()).changeViewStatus(View.VISIBLE);
            getFragment().setSharedObject("Page", 1);
        }

        // Set before the request is built, so a footer drawn while this request runs will not
        // start another one.
        mIsLoading = true;
        mRequest = Utils.getWedConfig((ShopListAgentFragment) getFragment()).createListRequest();
        if (mRequest != null) {
            mapiService().exec(mRequest, mRequestHandler);
        }
    }

    /**
     * Shared objects are read with defaults: IsEnd false, CoverStyleType 1, and ErrorMsg possibly
     * null. The list and the empty view change only when a List shared object is present; without
     * one, only those three fields are refreshed.
     */
    @SuppressLint("NewApi")
    private void updateGridView(boolean needClearList){
        isEnd = ((Boolean) getSharedObject(IS_END)) == null ? false : ((Boolean)getSharedObject(IS_END)).booleanValue();
        coverStyleType = ((Integer) getSharedObject(COVER_STYLE_TYPE)) == null ? 1 : ((Integer) getSharedObject(COVER_STYLE_TYPE)).intValue();
        errorMsg = ((String) getSharedObject(ERROR_MSG));

        if(getSharedObject(SHOP_LIST)!=null) {
            if(needClearList) mWeddingShopList.clear();
            DPObject[] shopList = (DPObject[]) getSharedObject(SHOP_LIST);

            // The empty view shows only when nothing is collected and the new page is empty. After
            // a replacement the cleared list counts as empty, so an empty first page shows it.
            if((mWeddingShopList == null || mWeddingShopList.size() == 0) &&
                    (shopList == null || shopList.length == 0)) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // keep the empty view below the city panel
                int panelHeight = 0;
                // Uses the same formula as the panel height in getHeader: 1080 px gives 445 px.
                if(cityPanelShown) panelHeight = SCREEN_WIDTH *445 /1080;
                lp.setMargins(0, panelHeight, 0, 0);
                emptyView.setLayoutParams(lp);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // With needClearList the list now holds just this page. Otherwise the page is added
            // after the earlier rows.
            for(int i = 0; i < shopList.length; i++) {
                mWeddingShopList.add(shopList[i]);
            }
            mShopListAdapter.notifyDataSetChanged();
            // Scrolls back to the top only when the list was replaced and holds more than one row.
            if(needClearList) {
                if(mWeddingShopList.size() > 1) {
                    if(gHeadGridView != null) {
                        gHeadGridView.smoothScrollToPositionFromTop(0, 0);
                    }
                }
            }
        }

    }



    /**
     * Worked numbers for 1080 px. The tag margin and the row gap are 1080*2/10/5 = 43, and the tag
     * width is 1080*8/10/4 = 216. Tag height is 216*95/216 = 95, row height is 95+43 = 138, and
     * panel height is 445. The left padding is 540 - 43/4 = 530.
     */
    private LinearLayout getHeader(DPObject[] cities) {
        int itemMarginLeft = SCREEN_WIDTH * 2 / 10 / 5;
        int lineMarginTop = itemMarginLeft;
        int itemWidth = SCREEN_WIDTH * 8 / 10 / 4;
        int itemHeight = itemWidth * 95 / 216;
        int lineHeight = itemHeight + lineMarginTop;
        int panelHeight = SCREEN_WIDTH *445 /1080;
        int count = 1;
        int sumCount = 1;

        LinearLayout cityPanel = new LinearLayout(getContext());
        cityPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        cityPanel.setBackgroundColor(res.getColor(R.color.gray_light_background));
        cityPanel.setOrientation(LinearLayout.VERTICAL);
        cityPanel.setPadding(SCREEN_WIDTH / 2 - itemMarginLeft/ 4, 0, 0, 0);

        LinearLayout line = new LinearLayout(getContext());
        // count is the slot within the current row, from 1 to 4. A new row starts at slot 1 and is
        // added when slot 4 fills or the last city is reached. With six cities, row one holds
        // cities 1 to 4 and row two holds 5 and 6, added when sumCount is 6.
        for (DPObject photoLoc : cities) {
            if (count == 1) {
                line = getCityLine(lineHeight, lineMarginTop);
            }
            String name = photoLoc.getString("Name");
            int type = photoLoc.getInt("Type");
            TextView cityTag = getCityTag(name, itemHeight, itemWidth, itemMarginLeft);
            // Type 1 replaces the rounded border set in getCityTag with the orange-red one. A null
            // tag is passed through harmlessly, since changeViewBackground returns at once.
            if (type == 1) {
                changeViewBackground(cityTag, R.drawable.background_orange_red_border);
            }

            // A city with an empty name is skipped but still uses a slot, so that row ends up with
            // fewer tags.
            if (cityTag != null) line.addView(cityTag);
            if (count == 4 || sumCount == cities.length) {
                cityPanel.addView(line);
                count = 0;
            }
            count++;
            sumCount++;
        }

        return cityPanel;
    }


    /**
     * The top padding makes the gap between rows, and the row height includes it.
     */
    private LinearLayout getCityLine(int height, int marginTop) {
        LinearLayout result = new LinearLayout(getContext());
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        result.setBackgroundColor(res.getColor(R.color.gray_light_background));
        result.setOrientation(LinearLayout.HORIZONTAL);
        result.setGravity(Gravity.CENTER_VERTICAL);
        result.setPadding(0, marginTop, 0, 0);
        return result;
    }

    /**
     * Returns null for an empty name. Names of four or more characters get two widths plus one
     * margin: for 1080 px, 216*2+43 = 475. The name is also stored as the tag, which the click
     * listener reads.
     */
    private TextView getCityTag(String tagName, int height, int width, int marginLeft) {
        TextView result;
        if (TextUtils.isEmpty(tagName)) {
            result = null;
        } else {
            result = new TextView(getContext());
            result.setText(tagName);
            result.setHeight(height);
            result.setGravity(Gravity.CENTER);
            result.setTag(tagName);
            result.setTextColor(res.getColor(R.color.dark_black));
            result.setTextSize(14);
            changeViewBackground(result, R.drawable.background_round_corner_border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(marginLeft, 0, 0, 0);
            result.setLayoutParams(lp);

            if(tagName.length()>=4) {
                result.setWidth(width * 2 + marginLeft);
            } else {
                result.setWidth(width);
            }

            result.setOnClickListener(new CityTagOnClickListener());
        }

        return result;
    }

    /**
     * On API 16 and later it uses setBackground with this class's resources. Earlier versions use
     * setBackgroundDrawable with the agent's resources.
     */
    @SuppressLint("NewApi")
    private void changeViewBackground(View target, int background){
        if(target == null) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(res.getDrawable(background));
        } else {
            target.setBackgroundDrawable(getResources().getDrawable(background));
        }
    }

    /**
     * The result of the screen opened by a city tag click. A cancelled result, no data or an empty
     * city is ignored, and requestCode is not checked. A chosen city becomes the ID of curPhotoLoc
     * and starts a full-screen load, like a direct tag tap.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Activity.RESULT_OK != resultCode || null == data || TextUtils.isEmpty(data.getStringExtra("city"))) {
            return;
        }

        String currentPhotoLoc = data.getStringExtra("city");
        setSharedObject("curPhotoLoc", new DPObject().edit().putString("ID", currentPhotoLoc).generate());
        mFirstLoading = true;
        initLoad = true;
        loadData(true);

        List<NameValuePair> extrasw = new ArrayList<NameValuePair>(0);
        statisticsEvent("shopinfoq", "productsearch_scrpage_area", currentPhotoLoc, cityId(), extrasw);

    }
    /**
     * No cities removes the header and clears cityPanelShown. Otherwise a freshly built panel
     * replaces the current header on every call.
     */
    private void updateCityPanel(){
        DPObject[] photoLocList = (DPObject[]) getSharedObject("PhotoLocList");
        if(photoLocList==null || photoLocList.length == 0) {
            if(header != null && gHeadGridView != null) {
                gHeadGridView.removeHeaderView(header);
            }
            cityPanelShown = false;
        } else {
            if(gHeadGridView != null) {
                // Removes the placeholder or the earlier panel first, so the grid keeps only one
                // header.
                if(gHeadGridView.getHeaderViewCount()>0) {
                    gHeadGridView.removeHeaderView(header);
                }
                header = getHeader(photoLocList);
                cityPanelShown = true;
                gHeadGridView.addHeaderView(header, SCREEN_WIDTH);
            }
            DPObject curCategory = (DPObject) getFragment().sharedObject("curCategory");
            if (curCategory != null) {
                int categoryId = curCategory.getInt("ProductCategoryID");
                // Only category 1632 logs this event, which mirrors the exclusion in
                // onAgentChanged.
                if (categoryId == 1632) {
                    List<NameValuePair> extrasw = new ArrayList<NameValuePair>();
                    extrasw.add(new BasicNameValuePair("cityid", "" + cityId()));
                    statisticsEvent("shopinfoq", "productsearch_scrpage", "", 0, extrasw);
                }
            }
        }
    }

    /**
     * Aborting the request that is still running, and clearing it, keeps the handler from acting
     * on a torn-down agent.
     */
    @Override
    public void onDestory() {
        super.onDestory();
        if (mRequest != null) {
            mapiService().abort(mRequest, mRequestHandler, true);
            mRequest = null;
        }
    }

    /**
     * Reads the city name that getCityTag stored as the view's tag.
     */
    private class CityTagOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // The one fixed tag opens the babymorecitypage screen for a result, which is handled
            // in onActivityResult. Any other tag becomes the curPhotoLoc ID and starts a
            // full-screen reload at page 1.
            if("更多".equals(tag)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("dianping://babymorecitypage"));
                startActivityForResult(i, 0);
            } else {
                setSharedObject("curPhotoLoc", new DPObject().edit().putString("ID", tag).generate());

                mFirstLoading = true;
                initLoad = true;
                loadData(true);
            }

            // Logged for both branches, with the tag as the label.
            List<NameValuePair> extrasw = new ArrayList<NameValuePair>(0);
            statisticsEvent("shopinfoq", "productsearch_scrpage_area", tag, cityId(), extrasw);
        }
    }

    /**
     * The count is the list size plus one footer row unless isEnd is set. For example, 10 rows not
     * at the end give 11, and position 10 is the prompt row.
     */
    public class WeddingTypeShopListAdapter extends BasicAdapter {

        @Override
        public int getCount() {
            return isEnd ? mWeddingShopList.size() : mWeddingShopList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The footer item is ERROR when errorMsg is set, otherwise LOADING. getView and the
            // click listener compare against these values.
            return position < mWeddingShopList.size() ? mWeddingShopList.get(position) : (ShopListWeddingTypeContentAgent.this.errorMsg == null ? LOADING : ERROR);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        public static final int TYPE_PRODUCT_ITEM = 0;
        public static final int TYPE_PROMPT_ITEM = 1;
        public static final int TYPE_COUNT = 2;
        @Override
        public int getItemViewType(int position) {
            return position < mWeddingShopList.size() ? TYPE_PRODUCT_ITEM : TYPE_PROMPT_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Each product row inflates a new item view and ignores convertView. Prompt rows pass
         * convertView on to the failed and loading view helpers.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final int type = getItemViewType(position);

            switch (type) {
                case TYPE_PRODUCT_ITEM: {
                    ViewHolder viewHolder = new ViewHolder();

                    View view = res.inflate(getContext(), R.layout.wedding_shop_type_item,
                            parent, false);

                    // The item root is a FrameLayout, and its first child gets mHorizontalGap as
                    // its right margin.
                    viewHolder.contentView = ((FrameLayout) view).getChildAt(0);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.contentView
                            .getLayoutParams();
                    params.rightMargin = mHorizontalGap;
                    viewHolder.contentView.setLayoutParams(params);

                    viewHolder.productPic = (NetworkImageView) view.findViewById(R.id.product_pic);
                    viewHolder.productPrice = (TextView) view.findViewById(R.id.product_price);
                    viewHolder.icTuan = (ImageView) view.findViewById(R.id.ic_tuan);
                    viewHolder.icPromo = (ImageView) view.findViewById(R.id.ic_promo);
                    viewHolder.icBook = (ImageView) view.findViewById(R.id.ic_book);
                    viewHolder.productName = (TextView) view.findViewById(R.id.product_name);
                    viewHolder.shopPower = (ImageView) view.findViewById(R.id.shop_power);
                    viewHolder.productReviewCount = (TextView) view.findViewById(R.id.product_review_count);

                    // Visibilities are reset first. setupView then turns badges on from the row's
                    // data, and it may hide the name.
                    viewHolder.productPrice.setVisibility(View.VISIBLE);
                    viewHolder.icTuan.setVisibility(View.GONE);
                    viewHolder.icBook.setVisibility(View.GONE);
                    viewHolder.icPromo.setVisibility(View.GONE);
                    viewHolder.productName.setVisibility(View.VISIBLE);

                    setupView(mWeddingShopList.get(position), viewHolder);

                    return view;
                }
                case TYPE_PROMPT_ITEM: {
                    // Retry clears errorMsg, reloads full-screen from page 1 and redraws, so the
                    // footer turns back into the loading row.
                    if (getItem(position) == ERROR) {
                        if(ShopListWeddingTypeContentAgent.this.errorMsg != null) {
                            return getFailedView(ShopListWeddingTypeContentAgent.this.errorMsg,
                                    new LoadingErrorView.LoadRetry() {
                                        @Override
                                        public void loadRetry(View view) {
                                            ShopListWeddingTypeContentAgent.this.errorMsg = null;
                                            loadData(true);
                                            notifyDataSetChanged();
                                        }
                                    },parent,convertView);
                        }
                    } else {
                        // Drawing the loading footer is what requests the next page. Page is
                        // bumped, and a request sent, only when none is in flight.
                        if (getItem(position) == LOADING) {
                            if (!mIsLoading) {
                                if (getSharedObject("Page") != null) {
                                    int page = ((Integer) getSharedObject("Page")).intValue();
                                    getFragment().setSharedObject("Page", page + 1);
                                }
                                mIsLoading = false;
                                loadData(false);
                            }
                            return getLoadingView(parent, convertView);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Fills one grid cell from a list row. The image width is always mPortraitWidth, and only
         * the height depends on coverStyleType.
         */
        private void setupView(DPObject obj, ViewHolder viewHolder) {
            String dp = obj.getString("DefaultPic");
            if (dp != null) 
            {
                viewHolder.productPic.setImage(dp);
            }
            if(coverStyleType==1) {
                viewHolder.productPic.getLayoutParams().width = mPortraitWidth;
                viewHolder.productPic.getLayoutParams().height = mPortraitHeight;
            } else {
                viewHolder.productPic.getLayoutParams().width = mPortraitWidth;
                viewHolder.productPic.getLayoutParams().height = mLandScapeHeight;
            }

            int showPriceType = obj.getInt("ShowPriceType");
            int price = obj.getInt("Price");



            // A price of 0 with ShowPriceType 1 shows ￥0 in the price color. A price of 0 with any
            // other ShowPriceType shows a fixed no-price text in its own color. A nonzero price
            // shows ￥ and the amount in the layout's color.
            if (price == 0) {
                if (showPriceType == 1) {
                    viewHolder.productPrice.setText("￥" + price);
                    viewHolder.productPrice.setTextColor(res.getColor(R.color.text_price));
                } else {
                    viewHolder.productPrice.setText("暂无价格");
                    viewHolder.productPrice.setTextColor(res.getColor(R.color.text_no_price));
                }
            } else {
                viewHolder.productPrice.setText("￥" + price);
            }
            // Group-deal badge when DealGroupIdList is present, promo badge when PromoID is
            // nonzero, and booking badge when Bookable is nonzero.
            int[] icTuan = obj.getIntArray("DealGroupIdList");
            if (icTuan != null)
                viewHolder.icTuan.setVisibility(View.VISIBLE);

            int icPromo = obj.getInt("PromoID");
            if (icPromo != 0)
                viewHolder.icPromo.setVisibility(View.VISIBLE);

            int icBook = obj.getInt("Bookable");
            if (icBook != 0)
                viewHolder.icBook.setVisibility(View.VISIBLE);

            // Falls back from ProductName to ShopName. With neither, the name is hidden but keeps
            // its space, because INVISIBLE is used rather than GONE.
            String productName = obj.getString("ProductName");
            if (productName != null) {
                viewHolder.productName.setText(productName);
            } else if (obj.getString("ShopName") != null) {
                viewHolder.productName.setText(obj.getString("ShopName"));
            } else {
                viewHolder.productName.setVisibility(View.INVISIBLE);
            }

            int shopPower = obj.getInt("ShopPower");
            viewHolder.shopPower.setImageDrawable(getDrawableByPower(shopPower));
            int reviewCount = obj.getInt("ReviewCount");
            // The review count is followed by a fixed suffix.
            viewHolder.productReviewCount.setText(reviewCount + "条");
        }

        class ViewHolder {
            View contentView;
            NetworkImageView productPic;
            TextView productPrice;
            ImageView icTuan;
            ImageView icPromo;
            ImageView icBook;
            TextView productName;
            ImageView shopPower;
            TextView productReviewCount;
        }

        /**
         * Maps the power values 0, 10, 20, 30, 35, 40, 45 and 50 to star drawables. Any other
         * value returns null, which clears the image.
         */
        private Drawable getDrawableByPower(int power) {
            Drawable drawablePower = null;
            switch (power) {
                case 0:
                    drawablePower = res.getDrawable(R.drawable.star0);
                    break;
                case 10:
                    drawablePower = res.getDrawable(R.drawable.star10);
                    break;
                case 20:
                    drawablePower = res.getDrawable(R.drawable.star20);
                    break;
                case 30:
                    drawablePower = res.getDrawable(R.drawable.star30);
                    break;
                case 35:
                    drawablePower = res.getDrawable(R.drawable.star35);
                    break;
                case 40:
                    drawablePower = res.getDrawable(R.drawable.star40);
                    break;
                case 45:
                    drawablePower = res.getDrawable(R.drawable.star45);
                    break;
                case 50:
                    drawablePower = res.getDrawable(R.drawable.star50);
                    break;
            }
            return drawablePower;
        }
    }
}
