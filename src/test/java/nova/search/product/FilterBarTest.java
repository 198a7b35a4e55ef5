/*
 * Tests the filter bar over the wedding list. The tests check its first labels and what a region,
 * category or sort pick does: the bar text, the shared choice, the logged event and the reloaded
 * products. They also check the rules for taps made before the lists arrive, repeated picks and
 * failed reloads. Each test begins from ScreenTest's set-up, so the screen has already loaded,
 * while created() gives a second activity that is still waiting for its first answer.
 */
package nova.search.product;

import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.dialogfilter.FilterDialog;

import nova.search.product.widget.FilterBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FilterBarTest extends ScreenTest {

    @Test
    public void barShowsCurrentPicksAndRegionItemOnlyOnceRegionsArrived() {
        // This activity has sent its request but received no lists, so its region item is still
        // hidden; bar() belongs to the loaded screen.
        FilterBar waiting = (FilterBar) created().get().findViewById(R.id.filterBar);
        assertEquals(View.GONE, waiting.findViewWithTag("region").getVisibility());

        assertEquals(View.VISIBLE, bar().findViewWithTag("region").getVisibility());
        assertEquals("全部", barText("region"));
        assertEquals("全部分类", barText("category"));
        assertEquals("智能排序", barText("rank"));
    }

    @Test
    public void regionPickRenamesItemSharesItLogsAndReloads() {
        // The dialog entry carries a bracketed suffix that the bar drops when it shows the pick.
        pick("region", "长宁区（智能范围）");

        assertEquals("长宁区", barText("region"));
        assertEquals("4", ((DPObject) shared("curRegion")).getString("ID"));
        assertTrue(events().contains("productsearch_page_area"));
        // All four reloaded products carry the picked region's ID, which shows the reload used the
        // new choice.
        assertEquals(4, products().size());
        for (DPObject product : products()) {
            assertEquals("4", product.getString("RegionID"));
        }
    }

    @Test
    public void categoryPickIsSharedHandedToDataSourceClearsTagsAndReloads() {
        // A side-panel filter is set first, so the test can check that a category pick clears it.
        fragment.setSharedObject("tagValue", new DPObject().edit().putString("parameters", "6:5000以下;").generate());

        // Two names: the parent is tapped in the dialog's left list, then the child in its right
        // list.
        pick("category", "婚纱摄影", "韩式婚纱照");

        assertEquals(1631, ((DPObject) shared("curCategory")).getInt("ID"));
        assertEquals("韩式婚纱照", barText("category"));
        // the data source gets the parent, under the parent's name
        assertEquals("婚纱摄影", activity.getTitle().toString());
        assertNull(shared("tagValue"));
        assertTrue(events().contains("productsearch_page_cagegory"));
        assertEquals(4, products().size());
        for (DPObject product : products()) {
            assertEquals(1631, product.getInt("CategoryID"));
        }
    }

    @Test
    public void sortPickIsSharedLogsAndReloadsInThatOrder() {
        pick("rank", "价格最高");

        assertEquals("2", ((DPObject) shared("curSort")).getString("ID"));
        assertEquals("价格最高", barText("rank"));
        assertTrue(events().contains("productsearch_page_order"));
        // The first product has the highest price, and the loop checks that prices never rise down
        // the list.
        assertEquals(25800, products().get(0).getInt("Price"));
        for (int i = 1; i < products().size(); i++) {
            assertTrue(products().get(i - 1).getInt("Price") >= products().get(i).getInt("Price"));
        }
    }

    @Test
    public void pickRules() {
        // a tap before the lists have arrived opens nothing
        ((FilterBar) created().get().findViewById(R.id.filterBar)).findViewWithTag("rank").performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // the dialog marks the current pick
        bar().findViewWithTag("region").performClick();
        // The current region is the first entry, so position 0 is checked.
        assertEquals(0, dialogList(0).getCheckedItemPosition());

        // the item already chosen only closes the dialog: no event, no reload
        pick("rank", "价格最低");
        // The list object is kept so that assertSame can prove no reload replaced it.
        Object list = shared("List");
        int events = events().size();
        pick("rank", "价格最低");
        assertFalse(((FilterDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(events, events().size());
        assertSame(list, shared("List"));

        // a parent without children is picked from the left list; its own name is kept
        pick("category", "婚戒首饰");
        assertEquals("婚戒首饰", activity.getTitle().toString());

        // the order event follows the category picked before it
        pick("category", "婚纱摄影", "旅拍婚纱照");
        pick("rank", "评价最多");
        // With a category chosen, the event takes the scrpage form and not the page form.
        assertTrue(events().contains("productsearch_scrpage_order"));

        // a failed reload hides the spinner and says so
        fragment.mapiService().networkAvailable = false;
        pick("rank", "价格最高");
        assertEquals(View.GONE, spinner(activity).getVisibility());
        assertEquals("网络加载失败 请重新尝试", ShadowToast.getTextOfLatestToast());
    }
}
