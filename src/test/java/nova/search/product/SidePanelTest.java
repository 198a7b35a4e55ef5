/*
 * Tests the side filter panel that the filter button opens. The tests check how the panel shrinks
 * and slides the content, the option window of each dropdown row, the switch rows, and the OK
 * button. OK stores the combined filter string under tagValue, reloads page 1 and changes the
 * button's icon. The helpers reach the panel's rows through its list view and the option window
 * through the application's latest popup window.
 */
package nova.search.product;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.ClickableFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SidePanelTest extends ScreenTest {

    void openPanel() {
        // The button's listener sends the wedFilter change to the filter host, and idle lets the
        // opening animation finish.
        activity.getFilterButton().performClick();
        idle();
    }

    View panelRow(int position) {
        ListView rows = (ListView) activity.findViewById(R.id.list_category);
        // Builds the row fresh from the adapter, so it shows the current state even when it is off
        // screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    int filterIcon() {
        return shadowOf(activity.getFilterButton().getDrawable()).getCreatedFromResId();
    }

    /** Opens the option window of a dropdown row. */
    CategoryWindow openOptions(int row) {
        ((ListView) activity.findViewById(R.id.list_category)).performItemClick(null, row, row);
        // The option window is taken to be the latest popup window that the application has shown.
        return (CategoryWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    void pickOption(int row, int option) {
        ListView options = (ListView) openOptions(row).getContentView().findViewById(R.id.listview_secondary);
        options.performItemClick(null, option, option);
    }

    /**
     * Uses the child on screen, so the panel must be open and laid out.
     */
    void toggleSwitch(int row) {
        ((ListView) activity.findViewById(R.id.list_category)).getChildAt(row).findViewById(R.id.cb_switch).performClick();
    }

    void tapOk() {
        activity.findViewById(R.id.okButton).performClick();
        idle();
    }

    String tagValue() {
        DPObject tagValue = (DPObject) shared("tagValue");
        // Null means no filter has been stored yet.
        return tagValue == null ? null : tagValue.getString("parameters");
    }

    @Test
    public void filterButtonShowsOnlyWithTagsAndItsIconTellsWhetherAFilterIsSet() {
        // The starting category has tag groups, so the button shows with the plain icon until a
        // filter is set.
        assertEquals(View.VISIBLE, activity.getFilterButton().getVisibility());
        assertEquals(R.drawable.list_icon_filter, filterIcon());

        // A category without tag groups hides the button.
        pick("category", "婚戒首饰");
        assertEquals(View.GONE, activity.getFilterButton().getVisibility());
    }

    @Test
    public void buttonOpensPanelAndTapOnShrunkenContentClosesIt() {
        openPanel();
        ClickableFrameLayout content = fragment.getClickableFrameLayout();
        // The content shrinks to 80% and slides left by 70% of the screen width, and the title bar
        // is hidden while the panel is open.
        assertEquals(0.8f, content.getScaleX(), 0.01f);
        assertEquals(-0.7f * activity.getResources().getDisplayMetrics().widthPixels, content.getTranslationX(), 1);
        assertEquals(View.INVISIBLE, activity.getTitleBar().getVisibility());
        assertTrue(events().contains("productsearch_page_select"));
        TextView chosen = (TextView) panelRow(0).findViewById(R.id.category_item_selected_name);
        assertEquals("价格", ((TextView) panelRow(0).findViewById(R.id.category_item_name)).getText().toString());
        // A dropdown with nothing chosen shows its first option in gray.
        assertEquals("不限", chosen.getText().toString());
        assertEquals(activity.getResources().getColor(android.R.color.darker_gray, null), chosen.getCurrentTextColor());
        assertEquals("本地商户", ((TextView) panelRow(1).findViewById(R.id.category_item_name)).getText().toString());

        // A tap, made of a down and an up event, on the shrunken content closes the panel and
        // brings the scale back to 1.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        assertEquals(1f, content.getScaleX(), 0.01f);
        assertEquals(View.VISIBLE, activity.getTitleBar().getVisibility());
    }

    @Test
    public void dropdownRowOpensOptionWindowAndPickShowsOnTheRow() {
        openPanel();
        CategoryWindow window = openOptions(0);
        assertTrue(window.isShowing());
        ListView options = (ListView) window.getContentView().findViewById(R.id.listview_secondary);
        // The price row has three options, and the first is marked as chosen.
        assertEquals(3, options.getAdapter().getCount());
        assertEquals(View.VISIBLE, options.getAdapter().getView(0, null, options)
                .findViewById(R.id.imageview_secondary_selected).getVisibility());

        // A pick closes the window and shows on the row in orange.
        options.performItemClick(null, 1, 1);
        assertFalse(window.isShowing());
        TextView chosen = (TextView) panelRow(0).findViewById(R.id.category_item_selected_name);
        assertEquals("5000以下", chosen.getText().toString());
        assertEquals(0xFFFC663D, chosen.getCurrentTextColor());

        // the back button and the back key close the window and change nothing
        openOptions(0).getContentView().findViewById(R.id.button_secondary_back).performClick();
        assertFalse(window.isShowing());
        openOptions(0).getContentView().findViewById(R.id.button_secondary_back)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(window.isShowing());
        assertEquals("5000以下", ((TextView) panelRow(0).findViewById(R.id.category_item_selected_name)).getText().toString());
    }

    @Test
    public void switchRowTurnsItsTagOnAndOff() {
        openPanel();
        toggleSwitch(1);
        assertTrue(((ToggleButton) panelRow(1).findViewById(R.id.cb_switch)).isChecked());
        toggleSwitch(1);
        assertFalse(((ToggleButton) panelRow(1).findViewById(R.id.cb_switch)).isChecked());
    }

    @Test
    public void okClosesThenStoresTagValueReloadsAndGridShowsFilteredList() {
        openPanel();
        pickOption(0, 1);
        toggleSwitch(1);
        tapOk();

        // Each dropdown adds ID:option followed by ";", then one more ";", then the switches as
        // ID:state: here "6:5000以下;", ";" and "localshop:1".
        assertEquals("6:5000以下;;localshop:1", tagValue());
        // A new filter restarts paging at page 1, and all five products returned carry both the
        // tag and the switch.
        assertEquals(1, shared("Page"));
        assertEquals(1f, fragment.getClickableFrameLayout().getScaleX(), 0.01f);
        assertEquals(5, products().size());
        for (DPObject product : products()) {
            assertTrue(java.util.Arrays.asList(product.getStringArray("Tags")).contains("5000以下"));
            assertTrue(java.util.Arrays.asList(product.getStringArray("Switches")).contains("localshop"));
        }
        // The icon changes to the selected image once a filter differs from the defaults.
        assertEquals(R.drawable.list_icon_filter_select, filterIcon());

        // opened again, the panel shows the choices as the answer marks them
        openPanel();
        assertEquals("5000以下", ((TextView) panelRow(0).findViewById(R.id.category_item_selected_name)).getText().toString());
        assertTrue(((ToggleButton) panelRow(1).findViewById(R.id.cb_switch)).isChecked());
    }

    @Test
    public void panelRules() {
        // OK does nothing while the panel is closed, or still opening
        tapOk();
        assertNull(tagValue());
        // OK tapped before idle comes while the panel is still opening, so it is ignored; the
        // panel still finishes opening, and tapOk then closes it.
        activity.getFilterButton().performClick();
        activity.findViewById(R.id.okButton).performClick();
        idle();
        assertNull(tagValue());
        assertEquals(0.8f, fragment.getClickableFrameLayout().getScaleX(), 0.01f);
        tapOk();

        // every dropdown gives ID:option; then every switch ;ID:state
        pick("category", "婚纱摄影", "旅拍婚纱照");
        openPanel();
        tapOk();
        // Every row is at its default, so the string is still stored but the icon stays plain.
        assertEquals("5:全部风格;6:不限;;plane:0;hotel:0;localshop:0", tagValue());
        assertEquals(R.drawable.list_icon_filter, filterIcon());

        // a switch alone counts as a filter, and so does a dropdown off its first option
        openPanel();
        // Row 3 is switched on alone, which counts as a filter.
        toggleSwitch(3);
        tapOk();
        assertEquals(R.drawable.list_icon_filter_select, filterIcon());
        openPanel();
        // The switch is turned back off, so in the next string only the dropdown's third option
        // differs from the defaults.
        toggleSwitch(3);
        pickOption(0, 2);
        tapOk();
        assertEquals("5:欧式;6:不限;;plane:0;hotel:0;localshop:0", tagValue());
        assertEquals(R.drawable.list_icon_filter_select, filterIcon());
    }
}
