/*
 * Tests the two-column product grid. It covers the first load and its spinner, paging through the
 * loading row, failure and retry through the error row, and product taps. It also covers the city
 * panel header shown for categories with photo locations, and how a row draws its price, name,
 * icons and star image. Rows are built from the grid's adapter at positions after the header rows,
 * and each header row takes one position per column.
 */
package nova.search.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.search.TabListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductGridTest extends ScreenTest {

    /** The row that the grid draws for this product. */
    View row(DPObject product) {
        // With two columns each header takes two positions, so with the city panel shown the first
        // product sits at position 2.
        int position = grid().getHeaderViewCount() * 2 + products().indexOf(product);
        return grid().getAdapter().getView(position, null, grid());
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The grid's last row on screen: the loading or error row at the list's end. */
    TextView lastRow() {
        // The last child on screen is the row at the list's end: the loading row, or the error row
        // after a failure.
        return (TextView) grid().getChildAt(grid().getChildCount() - 1);
    }

    ViewGroup cityPanel() {
        // The grid's first child is the holder of the header row, and its only child is the city
        // panel itself.
        return (ViewGroup) ((ViewGroup) grid().getChildAt(0)).getChildAt(0);
    }

    @Test
    public void firstEntryLoadsFullScreenAndShowsProductsTwoToARow() {
        // created() is not yet started, so the spinner stays up until idle lets the first answer
        // arrive.
        ActivityController<TabListActivity> entry = created();
        assertEquals(View.VISIBLE, spinner(entry.get()).getVisibility());
        idle();
        assertEquals(View.GONE, spinner(entry.get()).getVisibility());

        assertEquals(2, grid().getNumColumns());
        assertEquals(10, products().size());
        View row = row(products().get(0));
        assertEquals("￥4999", text(row, R.id.product_price));
        assertEquals("韩式唯美婚纱照", text(row, R.id.product_name));
        assertEquals("326条", text(row, R.id.product_review_count));
        assertEquals("pic/101.jpg", row.findViewById(R.id.product_pic).getContentDescription());
        for (int id : new int[] {R.id.ic_tuan, R.id.ic_promo, R.id.ic_book}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        // The star image follows the product's ShopPower; this product maps to the top star image.
        assertEquals(R.drawable.star50, shadowOf(((ImageView) row.findViewById(R.id.shop_power)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadingRowAsksForTheNextPageUntilTheLast() {
        // Each pass scrolls to the last position, where the loading row asks for the next page,
        // then lets that page arrive.
        for (int page = 0; page < 3; page++) {
            grid().setSelection(grid().getCount() - 1);
            idle();
        }
        assertEquals(22, products().size());
        // The grid count equals the product count, so no loading row is left once the last page is
        // in.
        assertEquals(22, grid().getCount());
        assertEquals(3, shared("Page"));
    }

    @Test
    public void failedLoadToastsAndErrorRowLoadsAgain() throws Exception {
        // the network is off from the start
        controller = created();
        activity = controller.get();
        fragment = fragment(activity);
        fragment.mapiService().networkAvailable = false;
        controller.start().resume().visible();
        idle();
        assertEquals("网络加载失败 请重新尝试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner(activity).getVisibility());
        assertEquals("网络加载失败 请重新尝试", lastRow().getText().toString());
        // A failed first load leaves Page at 1.
        assertEquals(1, shared("Page"));

        fragment.mapiService().networkAvailable = true;
        lastRow().performClick();
        idle();
        assertEquals(10, products().size());
        // the loading row drawn while page 1 loads again does not move the next page on
        assertEquals(1, shared("Page"));

        // a failed page load shows the error row in place of the loading row
        fragment.mapiService().networkAvailable = false;
        // Scrolling to the end with the network off makes the page 2 request fail.
        grid().setSelection(grid().getCount() - 1);
        idle();
        assertEquals("网络加载失败 请重新尝试", lastRow().getText().toString());
        assertEquals(10, products().size());
        // tapping it loads page 1 again in place of the list, so page 2 follows it with no row twice
        fragment.mapiService().networkAvailable = true;
        lastRow().performClick();
        idle();
        // Product 111 is the first product of page 2 at index 10, which shows that page 1 replaced
        // the list and page 2 was added without repeating a row.
        assertEquals(111, products().get(10).getInt("ProductID"));

        // a catalog that lacks the opening category: the answer carries an error message
        JSONObject catalog = new JSONObject(new String(getClass().getResourceAsStream("/wedding-catalog.json").readAllBytes(),
                StandardCharsets.UTF_8));
        catalog.getJSONArray("CategoryList").remove(0);
        File file = File.createTempFile("catalog", ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(catalog.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("catalog", file.getPath());
        // start() runs the set-up again, so a new screen loads with the altered catalog.
        start();
        assertEquals("没有找到该分类", lastRow().getText().toString());

        // Clearing the property before the tap lets the retry load the full catalog.
        System.clearProperty("catalog");
        lastRow().performClick();
        idle();
        assertEquals(10, products().size());
    }

    @Test
    public void productTapOpensDetailOrShopPageAndLogs() {
        // With no header row, position 0 is the first product, and tapping it opens its detail
        // page with product and shop IDs and logs an event.
        grid().performItemClick(null, 0, 0);
        assertEquals("dianping://babyproductdetail?productid=101&shopid=11",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(events().contains("productsearch_page_product"));

        pick("rank", "价格最低");
        // Finds the first product whose ProductID is 0; tapping a row like this opens the shop
        // page instead of a detail page.
        int position = 0;
        while (products().get(position).getInt("ProductID") != 0) {
            position++;
        }
        grid().performItemClick(null, position, 0);
        assertEquals("dianping://shopinfo?shopid=17", shadowOf(activity).getNextStartedActivity().getData().toString());

        // with the city panel shown, the panel's positions open nothing and the products follow them
        pick("category", "婚纱摄影", "旅拍婚纱照");
        // Positions 0 and 1 belong to the city panel header, so tapping position 1 starts nothing.
        grid().performItemClick(null, 1, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        grid().performItemClick(null, 2, 0);
        assertEquals(String.valueOf(products().get(0).getInt("ProductID")),
                shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("productid"));
        assertTrue(events().contains("productsearch_scrpage_product"));
    }

    @Test
    public void cityPanelSelectsCitiesAndTheMorePickerOnes() {
        pick("category", "婚纱摄影", "旅拍婚纱照");
        // The panel lays out its cities in two rows, four in the first and three in the second.
        assertEquals(4, ((ViewGroup) cityPanel().getChildAt(0)).getChildCount());
        assertEquals(3, ((ViewGroup) cityPanel().getChildAt(1)).getChildCount());

        cityPanel().findViewWithTag("三亚").performClick();
        idle();
        assertEquals("三亚", ((DPObject) shared("curPhotoLoc")).getString("ID"));
        // Picking a city shares it as the photo location, reloads to two products and marks the
        // city with the orange border image.
        assertEquals(2, products().size());
        assertEquals(R.drawable.background_orange_red_border,
                shadowOf(cityPanel().findViewWithTag("三亚").getBackground()).getCreatedFromResId());
        // a later full reload replaces the city's list
        pick("rank", "价格最低");
        assertEquals(2, products().size());

        cityPanel().findViewWithTag("更多").performClick();
        // The more-cities tag starts a picker for a result, and the returned city extra becomes
        // the photo location.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("dianping://babymorecitypage", picker.getData().toString());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city", "巴厘岛"));
        idle();
        assertEquals(110, products().get(0).getInt("ProductID"));
        assertEquals(1, products().size());

        // a cancelled picker changes nothing
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("巴厘岛", ((DPObject) shared("curPhotoLoc")).getString("ID"));

        // without photo locations the panel goes
        pick("category", "婚纱礼服", "婚纱租赁");
        // A category without photo locations removes the header entirely.
        assertEquals(0, grid().getHeaderViewCount());
    }

    @Test
    public void rowRules() {
        // This product has none of the three icon flags, so every icon is gone.
        View plain = row(products().get(1));
        for (int id : new int[] {R.id.ic_tuan, R.id.ic_promo, R.id.ic_book}) {
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }

        pick("rank", "价格最低");
        // The powers are sorted so binarySearch maps each ShopPower to its index; for example 35
        // gives index 4 and the star35 image, while a power not listed gives a negative index and
        // fails the test.
        int[] powers = {0, 10, 20, 30, 35, 40, 45, 50};
        int[] stars = {R.drawable.star0, R.drawable.star10, R.drawable.star20, R.drawable.star30,
                R.drawable.star35, R.drawable.star40, R.drawable.star45, R.drawable.star50};
        for (DPObject product : products()) {
            View row = row(product);
            int star = shadowOf(((ImageView) row.findViewById(R.id.shop_power)).getDrawable()).getCreatedFromResId();
            assertEquals(stars[java.util.Arrays.binarySearch(powers, product.getInt("ShopPower"))], star);
            String price = text(row, R.id.product_price);
            String name = text(row, R.id.product_name);
            // Products 104 and 303 show their own prices, 108 shows the no-price text, a ProductID
            // of 0 shows the shop name, and 205 hides its name.
            switch (product.getInt("ProductID")) {
                case 104: assertEquals("￥0", price); break;
                case 108: assertEquals("暂无价格", price); break;
                case 303: assertEquals("￥1299", price); break;
                case 0: assertEquals("时光婚纱摄影工作室", name); break;
                case 205: assertEquals(View.INVISIBLE, row.findViewById(R.id.product_name).getVisibility()); break;
                default: assertEquals(product.getString("ProductName"), name);
            }
        }

        // nothing matches: the empty view tells so
        pick("category", "婚纱礼服", "礼服定制");
        // This category with this region matches no product, so the empty view shows instead of
        // the grid.
        pick("region", "徐汇区");
        TextView empty = (TextView) activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无产品", empty.getText().toString());

        // a photo location without a name gets no tag
        DPObject unnamed = new DPObject().edit().putString("Name", "").generate();
        DPObject named = new DPObject().edit().putString("Name", "三亚").generate();
        // Sending a change to the content host makes it redraw the panel from this list, and the
        // unnamed entry gets no tag.
        fragment.setSharedObject("PhotoLocList", new DPObject[] {unnamed, named});
        fragment.dispatchAgentChanged(Const.CONTENT_HOST, new Bundle());
        idle();
        assertEquals(1, ((ViewGroup) cityPanel().getChildAt(0)).getChildCount());
    }
}
