/*
 * Robolectric tests of the launch screen, which fetches the categories, starts MainActivity with
 * them as the "category" extra and finishes. With the service up, the extra holds 12 rooms, 6
 * styles and 4 colours, and the room and style lists each begin with "全部". With the service
 * stopped, the screen toasts a failure and still opens MainActivity, with an empty room list.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppHost {
    /**
     * Waits until the screen is finishing, which these tests take to mean the fetch is over and
     * MainActivity has been started. peekNextStartedActivity reads the intent without removing it,
     * so it stays queued for startedActivity later.
     */
    private static Intent launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(start::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void opensMainActivityWithTheServedCategories() {
        Category category = (Category) launch().getSerializableExtra("category");
        assertEquals(12, category.GetCategoryRoomData().size());
        assertEquals("全部", category.GetCategoryRoomData().get(0).Name);
        assertEquals(0, category.GetCategoryRoomData().get(0).ID);
        assertEquals("客厅", category.GetCategoryRoomData().get(1).Name);
        // The last room entry is a child whose ParentID is 21.
        assertEquals(21, category.GetCategoryRoomData().get(11).ParentID);
        assertEquals(6, category.GetCategoryStyleData().size());
        assertEquals("全部", category.GetCategoryStyleData().get(0).Name);
        assertEquals("北欧", category.GetCategoryStyleData().get(2).Name);
        assertEquals(4, category.GetCategoryColorData().size());
        assertEquals("白色", category.GetCategoryColorData().get(0).Name);

        MainActivity main = startedActivity(MainActivity.class);
        // The main screen's room adapter holds one entry per room passed in, 12 here.
        assertEquals(12, main.m_RoomAdapter.getCount());
    }

    @Test
    public void withTheServiceDownToastsAndStillOpensMainActivity() {
        // Stopping the service before launch makes the category request fail.
        service.stop();
        Intent it = launch();
        assertEquals("获取分类失败", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        // The extra is still a Category, with an empty room list rather than null.
        assertTrue(((Category) it.getSerializableExtra("category")).GetCategoryRoomData().isEmpty());
    }
}
