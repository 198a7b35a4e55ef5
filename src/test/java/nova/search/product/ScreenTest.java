package nova.search.product;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.dialogfilter.FilterDialog;
import com.dianping.search.TabListActivity;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nova.search.product.widget.FilterBar;
import nova.search.product.widget.GHeadGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the host's list activity with the wedding agents on the stand-in server's catalog, and
 * drives the screen as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    ActivityController<TabListActivity> controller;
    TabListActivity activity;
    ShopListAgentFragment fragment;

    @Before
    public void start() {
        controller = created().start().resume().visible();
        activity = controller.get();
        fragment = fragment(activity);
        idle();
    }

    @After
    public void restoreCatalog() {
        System.clearProperty("catalog");
    }

    /** A list activity that has sent its first request, with no answer yet. */
    ActivityController<TabListActivity> created() {
        return Robolectric.buildActivity(TabListActivity.class).create();
    }

    ShopListAgentFragment fragment(TabListActivity activity) {
        return (ShopListAgentFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** The host's full-screen loading view. */
    View spinner(TabListActivity activity) {
        return fragment(activity).getClickableFrameLayout().getChildAt(1);
    }

    /** Lets pending answers arrive, animations end and the screen lay out. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    Object shared(String key) {
        return fragment.sharedObject(key);
    }

    FilterBar bar() {
        return (FilterBar) activity.findViewById(R.id.filterBar);
    }

    String barText(String tag) {
        return ((TextView) bar().findViewWithTag(tag)).getText().toString();
    }

    GHeadGridView grid() {
        return (GHeadGridView) activity.findViewById(R.id.gallery_gridview);
    }

    /** The products the grid holds, after its header positions. */
    List<DPObject> products() {
        List<DPObject> products = new ArrayList<DPObject>();
        for (int i = 0; i < grid().getCount(); i++) {
            if (grid().getItemAtPosition(i) instanceof DPObject) {
                products.add((DPObject) grid().getItemAtPosition(i));
            }
        }
        return products;
    }

    List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("statistics")) {
            events.add(item.msg.split(" ")[1]);
        }
        return events;
    }

    /** The list of the latest filter dialog: the left one of a two-list dialog, or its right one. */
    ListView dialogList(int index) {
        FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(index));
    }

    /** Taps the bar item, then the named entries in turn in the dialog's lists, and lets the answer arrive. */
    void pick(String tag, String... names) {
        bar().findViewWithTag(tag).performClick();
        for (int n = 0; n < names.length; n++) {
            ListView list = dialogList(n);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (names[n].equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        idle();
    }
}
