/*
 * Tests the wedding list config against the fragment and shared objects that ScreenTest prepares.
 * One test sets each filter choice as a shared object and reads it back from the request URL's
 * query. One feeds a built answer to parseData and checks which fields reach the shared objects
 * and the data source. One picks a category on screen and checks where the grid places its header,
 * first product and city tags.
 */
package nova.search.product;

import android.net.Uri;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.search.shoplist.fragment.agentconfig.WeddingShopListAgentConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WeddingConfigTest extends ScreenTest {

    /**
     * Region, sort and photo location choices all carry their ID as a string, so this one helper
     * builds all three.
     */
    DPObject withId(String id) {
        return new DPObject().edit().putString("ID", id).generate();
    }

    @Test
    public void requestCarriesEverySharedChoice() {
        WeddingShopListAgentConfig config = Utils.getWedConfig(fragment);
        fragment.setSharedObject("Page", 2);
        fragment.setSharedObject("curCategory", new DPObject().edit().putInt("ID", 1632).putInt("ParentID", 163).generate());
        // The request names 163 as parentcategoryid only while curCategory's ID equals the stored
        // child 1632, as the closing check with 164 shows.
        config.storeCategoryAndParent(1632, 163);
        fragment.setSharedObject("curRegion", withId("4"));
        fragment.setSharedObject("curSort", withId("1"));
        fragment.setSharedObject("curPhotoLoc", withId("三亚"));
        fragment.setSharedObject("tagValue", new DPObject().edit().putString("parameters", "5:韩式;").generate());

        // Parsing the URL gives each parameter back decoded, so the Chinese values compare as
        // written.
        Uri request = Uri.parse(config.createListRequest().url());
        assertEquals("1", request.getQueryParameter("cityid"));
        assertEquals("2", request.getQueryParameter("page"));
        assertEquals("1632", request.getQueryParameter("categoryid"));
        assertEquals("163", request.getQueryParameter("parentcategoryid"));
        assertEquals("4", request.getQueryParameter("regionid"));
        assertEquals("1", request.getQueryParameter("sortid"));
        assertEquals("三亚", request.getQueryParameter("photoloc"));
        assertEquals("5:韩式;", request.getQueryParameter("parameters"));

        // a category other than the stored child goes alone
        fragment.setSharedObject("curCategory", new DPObject().edit().putInt("ID", 164).generate());
        assertNull(Uri.parse(config.createListRequest().url()).getQueryParameter("parentcategoryid"));
    }

    @Test
    public void answerLeavesItsFieldsInTheSharedObjects() {
        DPObject[] categories = {new DPObject().edit().putInt("ID", 163).generate()};
        DPObject[] list = {new DPObject().edit().putInt("ProductID", 1).generate()};
        Utils.getWedConfig(fragment).parseData(new DPObject().edit().putString("ErrorMsg", "错误")
                .putArray("List", list).putBoolean("IsEnd", true).putInt("CoverStyleType", 2)
                .putArray("CategoryList", categories).generate());

        // assertSame requires the answer's arrays to be kept as the very same objects, not as
        // copies.
        assertSame(list, shared("List"));
        assertEquals(true, shared("IsEnd"));
        assertEquals(2, shared("CoverStyleType"));
        assertEquals("错误", shared("ErrorMsg"));
        assertSame(categories, shared("CategoryList"));
        assertSame(categories, fragment.getDataSource().filterCategories());
        // A field that the answer lacks leaves its shared object null.
        assertNull(shared("RegionList"));

        // a good answer clears the earlier error
        Utils.getWedConfig(fragment).parseData(new DPObject());
        assertNull(shared("ErrorMsg"));
    }

    @Test
    public void gridHeaderTakesTheFirstRowsPositionsAndItsTagsLandOnScreen() {
        pick("category", "婚纱摄影", "旅拍婚纱照");
        assertEquals(1, grid().getHeaderViewCount());
        // Positions 0 and 1 both read null, so the single header takes two positions and the first
        // product comes at 2.
        assertNull(grid().getItemAtPosition(0));
        assertNull(grid().getItemAtPosition(1));
        assertEquals(105, ((DPObject) grid().getItemAtPosition(2)).getInt("ProductID"));

        int[] location = new int[2];
        for (String city : new String[] {"三亚", "青岛"}) {
            View tag = grid().findViewWithTag(city);
            tag.getLocationOnScreen(location);
            // Each city tag's left edge must be at least 0 and its right edge within the grid's
            // width.
            assertTrue(location[0] >= 0 && location[0] + tag.getWidth() <= grid().getWidth());
        }
    }
}
