/*
 * Checks the photo grid of MainActivity: the first page is twenty photos newest first with
 * thumbnails of the served proportions, a failed fetch shows a toast and a pull down retries it, a
 * pull down refetches while a pull up appends the next page, and a tapped cell opens the photo
 * viewer at its position with the whole list.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import yjk.youjuku.Manager.List_PhotoInfo;

public class PhotoGridTest extends AppHost {
    @Test
    public void showsTheFirstTwentyPhotosNewestFirst() {
        MainActivity main = mainWith(new Category());
        GridView grid = photoGrid(main);
        PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid);
        // Before the first list arrives the grid's empty view is a TextView showing the refreshing
        // text.
        assertEquals("正在刷新...", ((TextView) pull.getRefreshableView().getEmptyView()).getText().toString());

        idleUntil(() -> gridCount(main) > 0);
        assertEquals(20, grid.getAdapter().getCount());
        List_PhotoInfo first = (List_PhotoInfo) grid.getAdapter().getItem(0);
        assertEquals(158830, first.Id);
        for (int i = 1; i < 20; i++) {
            String previous = ((List_PhotoInfo) grid.getAdapter().getItem(i - 1)).CreateTime;
            // CreateTime values are compared as strings, so newest first holds only while they
            // share one sortable format; each must be strictly greater than the next.
            assertTrue(previous.compareTo(((List_PhotoInfo) grid.getAdapter().getItem(i)).CreateTime) > 0);
        }
        // The first cell shows the served thumbnail, of the photo's proportions, not the square stub.
        ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.photo_item);
        // Cross-multiplying compares aspect ratios without division: a 600 by 400 photo and a 300
        // by 200 drawable give 300*400 == 200*600, which a square drawable would fail unless the
        // photo were square.
        idleUntil(() -> cell.getDrawable().getIntrinsicWidth() * first.ImageHeight
                == cell.getDrawable().getIntrinsicHeight() * first.ImageWidth);
    }

    @Test
    public void withTheServiceDownToastsTheFailureAndAPullDownRetries() throws IOException {
        service.stop();
        MainActivity main = mainWith(new Category());
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("获取列表失败", ShadowToast.getTextOfLatestToast());

        // Each pull down stops its refresh, whether the fetch fails or makes the first list.
        PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid);
        // A drag from near the top to near the bottom is a pull down; the second toast marks the
        // failed retry, by which time the refresh must have stopped.
        drag(pull, 100, 20, 100, pull.getHeight() - 20);
        idleUntil(() -> ShadowToast.shownToastCount() > 1);
        assertFalse(pull.isRefreshing());
        // The restarted service on a new proxy port lets the second pull down load the first page.
        startService();
        drag(pull, 100, 20, 100, pull.getHeight() - 20);
        idleUntil(() -> gridCount(main) > 0);
        assertEquals(20, gridCount(main));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void pullDownRefetchesAndPullUpAppendsTheNextPage() {
        MainActivity main = startApp();
        PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid);
        GridView grid = photoGrid(main);

        drag(pull, 100, 20, 100, pull.getHeight() - 20);
        assertTrue(pull.isRefreshing());
        idleUntil(() -> !pull.isRefreshing());
        // Still twenty after the refetch, so the new page replaced the old list rather than being
        // added to it.
        assertEquals(20, grid.getAdapter().getCount());

        pullUp(main);
        assertTrue(pull.isRefreshing());
        idleUntil(() -> !pull.isRefreshing());
        assertEquals(30, grid.getAdapter().getCount());
        // The appended page runs from 158810 at position 20 to 158801 at position 29, ten photos
        // after the first twenty.
        assertEquals(158810, ((List_PhotoInfo) grid.getAdapter().getItem(20)).Id);
        assertEquals(158801, ((List_PhotoInfo) grid.getAdapter().getItem(29)).Id);
    }

    @Test
    public void tappingACellOpensThePhotoViewerThere() {
        MainActivity main = startApp();
        GridView grid = photoGrid(main);
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));

        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoVIew.class.getName(), it.getComponent().getClassName());
        // curid carries the tapped position, 3, and photoList holds the grid's twenty photos in
        // grid order.
        assertEquals(3, it.getSerializableExtra("curid"));
        ArrayList<?> photos = (ArrayList<?>) it.getSerializableExtra("photoList");
        assertEquals(20, photos.size());
        assertEquals(((List_PhotoInfo) grid.getAdapter().getItem(3)).Id, ((List_PhotoInfo) photos.get(3)).Id);
    }
}
