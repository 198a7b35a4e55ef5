/*
 * Runs a slide-out filter panel for the wedding shop list, and acts only when the fragment uses
 * WeddingShopListAgentConfig. onAgentChanged either opens the panel, when the bundle asks for it,
 * or finds the shared views, builds the panel once and wires tap-to-close. initCategory turns the
 * shared tag data into arrayCategory rows: dropdown groups, then on/off switches. CategoryAdapter,
 * CategoryWindow, changeFilterButton and composeParameters all read those rows. showFilter and
 * hideFilter shrink and shift the content view, and mFilterStatus blocks overlapping animations.
 * The OK button closes the panel; when the close animation ends, the selections are encoded as
 * "tagValue", a list request is sent, and its response is handed to the content agent.
 */
package nova.search.product;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dianping.adapter.BasicAdapter;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.ClickableFrameLayout;
import com.dianping.base.widget.CustomImageButton;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.search.TabListActivity;
import com.dianping.search.shoplist.agent.ShopListAgent;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;
import com.dianping.search.shoplist.fragment.agentconfig.WeddingShopListAgentConfig;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 婚礼B筛选Agent
 *
 */
public class WeddingShopListFrameFilterAgent extends ShopListAgent implements RequestHandler {
    /**
     * The list content layout that is scaled down and shifted left to reveal the panel; while the
     * panel is open, a tap on it closes the panel.
     */
    private ClickableFrameLayout contentView;
    private CustomImageButton filterButton;
    /**
     * The state moves closed, moving, opened, moving, closed, driven by the translation animators'
     * listeners; while moving, showFilter and hideFilter both do nothing.
     */
    private static final int FILTER_STATUS_CLOSED = 0;
    private static final int FILTER_STATUS_OPENED = 1;
    private static final int FILTER_STATUS_MOVING = -1;
    private int mFilterStatus = FILTER_STATUS_CLOSED;
    /**
     * Rows of the filter list: dropdown groups from TagGroupList first, then switches from
     * FilterTagGroupList; the adapter, the option window, changeFilterButton and composeParameters
     * all read this one list.
     */
    ArrayList<WedCategory> arrayCategory;
    /**
     * Set after the panel cell is inflated and added, so the repeated onAgentChanged calls build
     * it only once.
     */
    private boolean bFirstInit = false;
    /**
     * Screen size in pixels, read during the first panel setup; until then both are 0, which makes
     * the panel margins and slide distances 0.
     */
    private int width = 0;
    private int height = 0;
    private ViewGroup filterView;
    private static final String CELL_FRAME_FILTER = "050FrameFilter";
    private View frameFilter;
    CategoryAdapter cateAdapter;
    CategoryWindow categoryWindow;
    /**
     * Content size before shrinking, saved and restored only on versions before Honeycomb, where
     * layout params are rewritten.
     */
    private int layoutWidth;
    private int layoutHeight;
    private ViewGroup filterList;
    private DPObject sortValue;
    private View titleBar;
    private View selectView;
    private static final String PLANE = "含机票";
    private static final String HOTEL = "含酒店";
    private static final String LOCALSHOP = "本地商户";
    private String selected;
    /**
     * The latest list request, built in onFilterList and aborted in onDestory if still set.
     */
    private MApiRequest mRequest;

    public WeddingShopListFrameFilterAgent(Object host) {
        super(host);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getCurrentAgentConfig() instanceof WeddingShopListAgentConfig)) {
            return;
        }
    }

    @Override
    public void onAgentChanged(Bundle bundle) {
        super.onAgentChanged(bundle);
        // With any other config, the agent does no work here.
        if (!(getCurrentAgentConfig() instanceof WeddingShopListAgentConfig)) {
            return;
        }
        // A bundle with wedFilter true opens the panel; any other bundle, including null, runs the
        // setup path below.
        if (bundle != null && bundle.containsKey("wedFilter") && bundle.getBoolean("wedFilter")) {
            showTabTitle(false);//filter hide tab title
            // Expects the shared object curCategory to be a DPObject holding ProductCategoryID
            // before an open request arrives.
            int productCategoryId = ((DPObject) getFragment().sharedObject("curCategory")).getInt("ProductCategoryID");
            // Category 1632 logs event productsearch_scrpage_select with value 0; every other
            // category logs productsearch_page_select with its id as the value; both attach the
            // city id.
            if (productCategoryId == 1632) {
                List<NameValuePair> paraList = new ArrayList<NameValuePair>();
                paraList.add(new BasicNameValuePair("cityid", cityId() + ""));
                statisticsEvent("shopinfoq", "productsearch_scrpage_select", "", 0, paraList);
            } else {
                List<NameValuePair> paraList = new ArrayList<NameValuePair>();
                paraList.add(new BasicNameValuePair("cityid", cityId() + ""));
                statisticsEvent("shopinfoq", "productsearch_page_select", "", productCategoryId, paraList);
            }
            // Rows are rebuilt from the current shared data before opening, so the panel shows the
            // latest groups and selections.
            initCategory();
            showFilter();
        } else {
            // Each view comes from the wedding config and is kept once a lookup returns non-null.
            if (filterButton == null) {
                filterButton = Utils.getWedConfig((ShopListAgentFragment) getFragment()).getFilterButton();
            }

            if (contentView == null) {
                contentView = Utils.getWedConfig((ShopListAgentFragment) getFragment()).getClickableFrameLayout();
            }
            if (titleBar == null) {
                titleBar = Utils.getWedConfig((ShopListAgentFragment) getFragment()).getTitleBar();
            }

            if (contentView != null) {
                // isClickable lets the content layout take taps only while the panel is fully
                // open, and onClick then closes it.
                contentView.setClickListener(new ClickableFrameLayout.ClickListener() {
                    public boolean isClickable() {
                        return mFilterStatus == FILTER_STATUS_OPENED;
                    }
                });
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFilterStatus == FILTER_STATUS_OPENED) {
                            hideFilter();
                        }
                    }
                });
            }

            // One-time panel build, done only once filterButton is known. Here arrayCategory is
            // still null, so changeFilterButton falls to its else branch and sets the plain icon.
            if (null != filterButton && !bFirstInit) {
                frameFilter = res.inflate(getContext(), R.layout.wedding_shop_list_filter, getParentView(), false);
                changeFilterButton();

                // For example, a 1080 x 1920 screen gives a panel margin of 270 left and 134 top,
                // and a content slide of -756.
                width = res.getResources().getDisplayMetrics().widthPixels;
                height = res.getResources().getDisplayMetrics().heightPixels;

                Button okButton = (Button) frameFilter.findViewById(R.id.okButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes the panel; the filtered request is sent from onFilterList once
                        // the close animation ends.
                        onFilterList(null);
                    }
                });
                filterButton.setVisibility(View.VISIBLE);
                addCell(CELL_FRAME_FILTER, frameFilter);
                bFirstInit = true;
            }
            // The left margin of a quarter of the screen width places the panel beside the
            // shrunken content; it is set once, and only when the view already has params.
            if (filterView == null) {
                filterView = (ViewGroup) Utils.getWedConfig((ShopListAgentFragment) getFragment()).getFilterView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterView.getLayoutParams();
                if (params != null) {
                    params.setMargins((int) (width * 0.25), (int) (height * 0.07), 0, 0);
                }
            }
            // initCategory reads filterButton and, when it first creates the adapter, frameFilter,
            // so it relies on the setup above having filled them.
            initCategory();
            ((TabListActivity) getActivity()).needTitleBarShadow = false;
        }

    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusBarHeight() {
        // Returns 0 when the platform has no status_bar_height dimension.
        int result = 0;
        int resourceId = res.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    void initCategory() {
        // Each TagGroupList entry gives a group ID, a Name and a TagList of options whose Type 1
        // marks the chosen one. Each FilterTagGroupList entry gives a string ID, a Name and an
        // on/off Type.
        DPObject[] cateList = (DPObject[]) getFragment().sharedObject("TagGroupList");
        DPObject[] preSelectList = (DPObject[]) getFragment().sharedObject("FilterTagGroupList");

        // When both arrays are empty or missing, the button is hidden and the method returns
        // before clearing, so the old rows stay.
        if ((cateList == null || cateList.length == 0) && (preSelectList == null || preSelectList.length == 0)) {
            filterButton.setVisibility(View.GONE);
            return;
        }
        if (arrayCategory == null) {
            arrayCategory = new ArrayList<WedCategory>();
        } else {
            // The same list object is reused and refilled, so a repeat call replaces the rows
            // rather than appending duplicates.
            arrayCategory.clear();
        }
        // The adapter and its item click listener are created once, with the first data that
        // arrives.
        if (cateAdapter == null) {
            ListView listCategory = (ListView) frameFilter.findViewById(R.id.list_category);
            cateAdapter = new CategoryAdapter();
            listCategory.setAdapter(cateAdapter);
            listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only dropdown rows open the option window; switch rows are toggled inside
                    // the row itself.
                    if (arrayCategory.get(position).categoryType != 1) {
                        if (categoryWindow == null) {
                            View viewCategory = res.inflate(getContext(),
                                    R.layout.category_filter, getParentView(), false);
                            categoryWindow = new CategoryWindow(viewCategory, res, getContext());
                            categoryWindow.setOnCategoryWindowListener(new CategoryWindow.OnCategoryWindowListener() {
                                @Override
                                public void onCategoryClick(View view, WedCategory category, int position) {
                                    // Options are single choice: every option is reset to 0 and
                                    // the tapped one set to 1, and the refresh shows its name on
                                    // the row.
                                    for (WedSecondartCate secondCate : category.cateSecondary) {
                                        secondCate.type = 0;
                                    }
                                    category.cateSecondary.get(position).type = 1;
                                    cateAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // The y offset is minus the visible height: with a visible frame top of 75
                        // and bottom of 1920, it is -1845, which lifts the window anchored below
                        // the decor view up over the visible area.
                        Rect rect = new Rect();
                        getFragment().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        categoryWindow.setCategory(arrayCategory.get(position));
                        categoryWindow.showAsDropDown(getFragment().getActivity().getWindow().getDecorView(), 0, rect.top - rect.bottom);
                    }
                }
            });
        }
        if (cateList != null) {
            for (int i = 0; i < cateList.length; i++) {
                WedCategory category = new WedCategory();
                category.cateName = cateList[i].getString("Name");
                category.ID = cateList[i].getInt("ID");
                DPObject[] cateSecondaryList = cateList[i].getArray("TagList");
                // A group whose TagList is null gets no options.
                for (int j = 0; cateSecondaryList != null && j < cateSecondaryList.length; j++) {
                    WedSecondartCate secondCate = new WedSecondartCate();
                    secondCate.cateName = cateSecondaryList[j].getString("Name");
                    secondCate.type = cateSecondaryList[j].getInt("Type");
                    category.cateSecondary.add(secondCate);
                }
                arrayCategory.add(category);
            }
            // Shows the button again if an earlier call with no data hid it.
            if (filterButton.getVisibility() == View.GONE || filterButton.getVisibility() == View.INVISIBLE) {
                filterButton.setVisibility(View.VISIBLE);
            }
            cateAdapter.notifyDataSetChanged();
        }
        if (preSelectList != null) {
            for (int i = 0; preSelectList != null && i < preSelectList.length; i++) {
                DPObject preSelectObject = preSelectList[i];
                WedCategory category = new WedCategory();
                category.strID = preSelectList[i].getString("ID");
                category.cateName = preSelectObject.getString("Name");
                // Switch rows use categoryType 1, and type holds their state, with 1 meaning on.
                category.categoryType = 1;
                category.type = preSelectObject.getInt("Type");
                arrayCategory.add(category);
            }
            cateAdapter.notifyDataSetChanged();
        }
        // The icon is refreshed after every rebuild that has data.
        changeFilterButton();
    }

    /**
     * The highlighted icon is used when any dropdown group's first option has type 0, or any
     * switch is on. For example, options [A 0, B 1] highlight the icon, while [A 1, B 0] leave it
     * plain.
     */
    void changeFilterButton() {
        if (arrayCategory != null || filterButton == null) {
            boolean isSelected = false;
            for (int i = 0; i < arrayCategory.size(); i++) {
                WedCategory category = arrayCategory.get(i);
                if (category.categoryType == 0 && category.cateSecondary.get(0).type == 0) {
                    isSelected = true;
                    break;
                }
                if (category.categoryType == 1 && category.type == 1) {
                    isSelected = true;
                    break;
                }
            }
            if (isSelected && filterButton != null) {
                filterButton.setImageDrawable(res.getDrawable(R.drawable.list_icon_filter_select));
            } else {
                filterButton.setImageDrawable(res.getDrawable(R.drawable.list_icon_filter));
            }
        } else {
            filterButton.setImageDrawable(res.getDrawable(R.drawable.list_icon_filter));
        }
    }

    /**
     * Returns the scaleX animator, or null when the panel is already open or moving. Scale runs
     * from 1 to 0.8 and translation from 0 to -0.7 of the width, all over 200 ms, and only the
     * translation animator updates mFilterStatus.
     */
    public ObjectAnimator showFilter() {
        ObjectAnimator anim = null;
        if (mFilterStatus == FILTER_STATUS_MOVING || mFilterStatus == FILTER_STATUS_OPENED) {
            return anim;
        }
        //contentView缩小
        anim = ObjectAnimator.ofFloat(contentView, "scaleX", 1, 0.8f).setDuration(200);
        anim.start();
        ObjectAnimator.ofFloat(contentView, "scaleY", 1, 0.8f).setDuration(200).start();
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(contentView, "translationX", 0, -width * 0.7f).setDuration(200);
        translationAnim.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                getActivity().removeTitleBarShadow();
                mFilterStatus = FILTER_STATUS_MOVING;
            }

            public void onAnimationRepeat(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                mFilterStatus = FILTER_STATUS_OPENED;
                showTabTitle(false);//隐藏tab标题
                // Before Honeycomb, the end state is also written into layout params: the size is
                // saved and then set to 80%. For 1080 x 1800 content at 3x density, the margins
                // are -693 and 120 and the size is 864 x 1440.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    layoutWidth = contentView.getWidth();
                    layoutHeight = contentView.getHeight();
                    int tmpTranslationX = (int) (-width * 0.6 - Utils.dip2px(getContext(), 15));
                    int tmpTranslationY = (int) (contentView.getHeight() * 0.1f -
                            Utils.dip2px(getContext(), 20));
                    int scaledWidth = (int) (layoutWidth * 0.8);
                    int scaledHeight = (int) (layoutHeight * 0.8);
                    contentView.clearAnimation();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    params.setMargins(tmpTranslationX, tmpTranslationY, 0, 0);
                    params.width = scaledWidth;
                    params.height = scaledHeight;
                    contentView.setLayoutParams(params);
                }
            }

            public void onAnimationCancel(Animator animation) {

            }
        });
        translationAnim.start();
        contentView.requestFocus();
        contentView.requestFocusFromTouch();
        return anim;
    }

    /**
     * 显示/隐藏tab标题
     */
    public void showTabTitle(boolean status) {
        // Acts only inside TabListActivity, and uses titleBar, which is set only on the setup
        // path.
        if (getActivity() != null && getActivity() instanceof TabListActivity) {
            if (status) {
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs only when the panel is opened, and returns the scaleX animator or null. From Honeycomb
     * on, it reverses showFilter. Before Honeycomb the layout is already shrunk, so it scales from
     * 1 to 1.25 (1 / 0.8) and shifts right by 0.7 of the width before the params are restored.
     */
    public ObjectAnimator hideFilter() {
        ObjectAnimator anim = null;
        if (mFilterStatus != FILTER_STATUS_MOVING && mFilterStatus != FILTER_STATUS_CLOSED) {
            float contentTranslationX;
            float contentEndTranslationX;
            float startScaleX;
            float endScaleX;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                contentTranslationX = 0;
                contentEndTranslationX = width * 0.7f;
                startScaleX = 1f;
                endScaleX = 1.25f;
            } else {
                contentTranslationX = -width * 0.7f;
                contentEndTranslationX = 0;
                startScaleX = 0.8f;
                endScaleX = 1f;
            }
            anim = ObjectAnimator.ofFloat(contentView, "scaleX", startScaleX, endScaleX).setDuration(200);
            anim.start();
            ObjectAnimator.ofFloat(contentView, "scaleY", startScaleX, endScaleX).setDuration(200).start();
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(contentView, "translationX", contentTranslationX, contentEndTranslationX).setDuration(200);
            translationAnim.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                    mFilterStatus = FILTER_STATUS_MOVING;
                }

                public void onAnimationRepeat(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    // After closing, the shadow and tab title return. Before Honeycomb, the saved
                    // size is restored with fixed margins of -15 dp and -20 dp.
                    getActivity().addTitleBarShadow();
                    mFilterStatus = FILTER_STATUS_CLOSED;
                    showTabTitle(true);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        int tmpTranslationX = -Utils.dip2px(getContext(), 15);
                        int tmpTranslationY = -Utils.dip2px(getContext(), 20);
                        contentView.clearAnimation();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        params.setMargins(tmpTranslationX, tmpTranslationY, 0, 0);
                        params.width = layoutWidth;
                        params.height = layoutHeight;
                        contentView.setLayoutParams(params);
                    }
                }

                public void onAnimationCancel(Animator animation) {

                }
            });
            translationAnim.start();
        }
        return anim;
    }

    /**
     * 拼接parameters
     */
    private DPObject composeParameters() {
        // Each dropdown group adds "ID:" plus the first option with type 1 and ";", or only "ID:"
        // when none is chosen. Each switch adds ";strID:type". Group 5 with option X and switch s
        // on gives "5:X;;s:1".
        StringBuilder paraBuild = new StringBuilder();

        for (int i = 0; i < arrayCategory.size(); i++) {
            if (arrayCategory.get(i).categoryType == 0) {
                paraBuild.append(arrayCategory.get(i).ID).append(":");
                for (int j = 0; j < arrayCategory.get(i).cateSecondary.size(); j++) {
                    if (arrayCategory.get(i).cateSecondary.get(j).type == 1) {
                        paraBuild.append(arrayCategory.get(i).cateSecondary.get(j).cateName).append(";");
                        break;
                    }
                }
            } else {
                paraBuild.append(";").append(arrayCategory.get(i).strID)
                        .append(":").append(arrayCategory.get(i).type);
            }
        }
        // The string travels as the "parameters" field of the DPObject stored under tagValue.
        return new DPObject().edit()
                .putString("parameters", paraBuild.toString()).generate();
    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        // The wedding config parses the result, then a bundle with FILTER_HOST true tells the
        // content agent to refresh.
        Utils.getWedConfig((ShopListAgentFragment) getFragment()).parseData(
                (DPObject) response.result());
        Bundle bundle = new Bundle();
        bundle.putBoolean(Const.FILTER_HOST, true);
        dispatchAgentChanged(Const.CONTENT_HOST, bundle);
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        // The list is left as it was; the user is told the filtered list did not load.
        Toast.makeText(getContext(), "网络加载失败 请重新尝试", Toast.LENGTH_SHORT).show();
    }

    private void sendRequest() {
        // Needs mRequest to be set, which onFilterList does just before calling this; this agent
        // receives the callbacks.
        mapiService().exec(mRequest, this);
    }

    @Override
    public void onDestory() {
        // A pending request is aborted on teardown and the reference dropped.
        if (mRequest != null) {
            mapiService().abort(mRequest, this, true);
            mRequest = null;
        }
    }

    public void onFilterList(DPObject dpObject) {
        // The request is sent only if hideFilter started an animation; when the panel is not open,
        // nothing happens. The listener sits on the 200 ms scaleX animator.
        ObjectAnimator anim = hideFilter();
        if (anim != null) {
            anim.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationRepeat(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    ((ShopListAgentFragment) getFragment()).setSharedObject("tagValue", composeParameters());
                    // Resets paging so that filtered results start at page 1.
                    getFragment().setSharedObject("Page", 1);
                    mRequest = Utils.getWedConfig((ShopListAgentFragment) getFragment()).createListRequest();
                    // The icon now reflects the selection just applied.
                    changeFilterButton();
                    sendRequest();
                }

                public void onAnimationCancel(Animator animation) {

                }
            });
        }
    }


    class CategoryAdapter extends BasicAdapter {
        @Override
        public int getViewTypeCount() {
            boolean hasSubType = false;
            // 有开关项时为两种
            Iterator<WedCategory> iterator = arrayCategory.iterator();
            while (iterator.hasNext()) {
                WedCategory subItem = iterator.next();
                // Any switch row makes the count 2, since getItemViewType gives it type 1.
                if (subItem.categoryType == 1) {
                    hasSubType = true;
                }
            }
            return hasSubType ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            WedCategory category = (WedCategory) getItem(position);
            return category.categoryType;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return arrayCategory == null ? 0 : arrayCategory.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayCategory == null ? null : arrayCategory.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new row and does not reuse convertView, so every refresh rebuilds
         * the rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = this.getItemViewType(position);
            switch (viewType) {
                case 0:
                    convertView = res.inflate(getContext(),
                            R.layout.category_item, parent, false);
                    TextView cateName = (TextView) convertView.findViewById(R.id.category_item_name);
                    TextView selectedName = (TextView) convertView.findViewById(R.id.category_item_selected_name);
                    cateName.setText(arrayCategory.get(position).cateName);
                    int i = 0;
                    for ( ; i < arrayCategory.get(position).cateSecondary.size(); i++) {
                        if (arrayCategory.get(position).cateSecondary.get(i).type == 1) {
                            selectedName.setText(arrayCategory.get(position).cateSecondary.get(i).cateName);
                            break;
                        }
                    }
                    // Gray is used only when the loop stops at index 0, meaning the first option
                    // is chosen or there are none; any other outcome uses orange.
                    if (i == 0) {
                        selectedName.setTextColor(res.getColor(android.R.color.darker_gray));
                    } else {
                        selectedName.setTextColor(Color.rgb(252, 102, 61));
                    }
                    break;
                case 1:
                    convertView = res.inflate(getContext(),
                            R.layout.category_item_checkbox, parent, false);
                    TextView cateNameTextView = (TextView) convertView.findViewById(R.id.category_item_name);
                    cateNameTextView.setText(arrayCategory.get(position).cateName);
                    ToggleButton cbSwitch = (ToggleButton) convertView.findViewById(R.id.cb_switch);
                    // The listener is attached before setChecked, so the setChecked call below
                    // also fires it, writing back the value it was set from.
                    cbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                arrayCategory.get(position).type = 1;
                            } else {
                                arrayCategory.get(position).type = 0;
                            }
                        }
                    });
                    if (arrayCategory.get(position).type == 1) {
                        cbSwitch.setChecked(true);
                    } else {
                        cbSwitch.setChecked(false);
                    }
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            TextView cateName;
            TextView selectedName;
        }
    }

    /**
     * A filter row: dropdown rows (categoryType 0) use ID and cateSecondary, and switch rows
     * (categoryType 1) use strID and type.
     */
    public class WedCategory {
        String cateName;
        ArrayList<WedSecondartCate> cateSecondary = new ArrayList<WedSecondartCate>();
        int ID;
        int type = 0;
        int categoryType = 0;// 0：下拉框 1：开关
        String strID;
    }

    /**
     * One dropdown option; type 1 marks the chosen option in its group.
     */
    class WedSecondartCate {
        String cateName;
        int type;
    }
}
