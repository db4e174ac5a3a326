/*
 * Drives the three filter checkboxes of MainActivity and the popup list they share, against the
 * photo service that AppHost starts. Each test opens a menu with its checkbox, taps a row through
 * pick, then checks the checkbox's new label and the refetched grid: room rows keep that room's
 * category ids, style rows one style id, and the order menu sorts by view count. A pick made after
 * a pull up or after a failed first load must still fetch a first page.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import yjk.youjuku.Manager.List_PhotoInfo;

public class FilterMenuTest extends AppHost {
    private static ListView menu(MainActivity main) {
        return (ListView) main.m_popupWindow.getContentView().findViewById(R.id.listView);
    }

    private static String row(MainActivity main, int position) {
        return (String) ((Map<?, ?>) menu(main).getItemAtPosition(position)).get("Name");
    }

    // Taps the row, as a user does in the open popup, and waits for the refetched grid.
    private static GridView pick(MainActivity main, int position) {
        // The list lays out its rows on the main looper, so the tap waits until the row at that
        // position exists as a child view.
        idleUntil(() -> menu(main).getChildCount() > position);
        shadowOf(menu(main)).performItemClick(position);
        assertFalse(main.m_popupWindow.isShowing());
        // After a pick the popup must be closed and none of the three checkboxes left checked.
        assertFalse(main.m_cbxRoom.isChecked() || main.m_cbxStyle.isChecked() || main.m_cbxOrder.isChecked());
        idleUntil(() -> gridCount(main) > 0);
        return photoGrid(main);
    }

    @Test
    public void roomMenuListsRoomsAndFiltersTheGrid() {
        MainActivity main = startApp();
        main.m_cbxStyle.performClick();
        main.m_cbxRoom.performClick();
        assertFalse(main.m_cbxStyle.isChecked());
        assertTrue(main.m_popupWindow.isShowing());
        assertEquals("全部", row(main, 0));
        assertEquals("卧室", row(main, 2));

        GridView grid = pick(main, 2);
        assertEquals("卧室", main.m_cbxRoom.getText().toString());
        // The row at position 2 covers these four category ids, and each of the ten returned
        // photos must carry one of them.
        List<Integer> bedrooms = Arrays.asList(2, 21, 22, 211);
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertTrue(bedrooms.contains(((List_PhotoInfo) grid.getAdapter().getItem(i)).CategoryId));
        }

        main.m_cbxRoom.performClick();
        assertTrue(main.m_popupWindow.isShowing());
        main.m_cbxRoom.performClick();
        assertFalse(main.m_popupWindow.isShowing());
    }

    @Test
    public void roomPickedAfterAPullUpStartsFromItsFirstPage() {
        MainActivity main = startApp();
        pullUp(main);
        // Thirty photos means the pull up appended a page; the room pick must drop them and start
        // again from that room's first page, whose first photo is 158828.
        idleUntil(() -> gridCount(main) == 30);

        main.m_cbxRoom.performClick();
        GridView grid = pick(main, 2);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(158828, ((List_PhotoInfo) grid.getAdapter().getItem(0)).Id);
    }

    @Test
    public void orderPickedAfterAFailedFirstLoadFetchesTheList() throws IOException {
        // With the service stopped the first fetch fails with a toast; startService then starts a
        // new service and points the proxy at its port, so the order pick can load twenty photos.
        service.stop();
        MainActivity main = mainWith(new Category());
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        startService();
        main.m_cbxOrder.performClick();
        GridView grid = pick(main, 1);
        assertEquals(20, grid.getAdapter().getCount());
    }

    @Test
    public void styleMenuFiltersTheGrid() {
        MainActivity main = startApp();
        main.m_cbxStyle.performClick();
        assertEquals("北欧", row(main, 2));
        GridView grid = pick(main, 2);
        assertEquals("北欧", main.m_cbxStyle.getText().toString());
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertEquals(102, ((List_PhotoInfo) grid.getAdapter().getItem(i)).StyleId);
        }
    }

    @Test
    public void orderMenuSortsByViews() {
        MainActivity main = startApp();
        main.m_cbxOrder.performClick();
        assertEquals("最新", row(main, 0));
        assertEquals("最热", row(main, 1));
        GridView grid = pick(main, 1);
        assertEquals("最热", main.m_cbxOrder.getText().toString());
        assertEquals(20, grid.getAdapter().getCount());
        // Each photo needs strictly more views than the next, so equal counts in the served data
        // would fail.
        for (int i = 1; i < 20; i++) {
            assertTrue(((List_PhotoInfo) grid.getAdapter().getItem(i - 1)).ViewCount
                    > ((List_PhotoInfo) grid.getAdapter().getItem(i)).ViewCount);
        }
    }
}
