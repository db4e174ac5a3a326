/*
 * Robolectric tests of the goods screen for photo 1 of the photo viewer, opened from its
 * shopingcut button or its photoinfo menu item. The header must show the photo's detail fields,
 * and the grid must fill with one cell per hot-shot item, giving the title, a ¥-prefixed price and
 * a loaded bitmap. Clicking a cell must start CommodityDetail with that item's BuyUrl as "url",
 * and shoppingret must close the screen.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import yjk.youjuku.Manager.Detail_PhotoInfo;

public class ShoppingCartTest extends AppHost {
    /**
     * Throws ClassCastException if the id finds a view that is not a TextView, and
     * NullPointerException if it finds nothing.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void shortcutListsThePhotosGoodsAndACellOpensTheItem() {
        PhotoVIew viewer = PhotoViewerTest.openViewer(1);
        Detail_PhotoInfo info = PhotoViewerTest.detail(viewer, 1);
        viewer.findViewById(R.id.shopingcut).performClick();
        ShoppingCart cart = startedActivity(ShoppingCart.class);
        View screen = cart.getWindow().getDecorView();
        assertEquals(info.Title, text(screen, R.id.shoppingname));
        assertEquals(info.PhotoSummary, text(screen, R.id.summary));
        assertEquals(Integer.toString(info.CollectCount), text(screen, R.id.collectcount));
        // Type and style are fixed strings for photo 1 rather than values read from info.
        assertEquals("客厅", text(screen, R.id.txttype));
        assertEquals("美式", text(screen, R.id.txtstyle));

        GridView goods = (GridView) cart.findViewById(R.id.shopingview);
        // Grid cells exist only once the adapter has data and the grid has been laid out, so the
        // test idles until exactly two are present, which is photo 1's number of goods.
        idleUntil(() -> goods.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View cell = goods.getChildAt(i);
            assertEquals(info.HotShot.get(i).Title, text(cell, R.id.goodstitle));
            assertEquals("¥" + info.HotShot.get(i).Price, text(cell, R.id.goodsprice));
            // The cast requires the goods image to hold a BitmapDrawable; a null drawable fails
            // with NullPointerException before the null check runs.
            assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.goodspic)).getDrawable()).getBitmap());
        }
        // Clicks position 1 with id 1, the second cell, so the intent must carry HotShot.get(1)'s
        // BuyUrl.
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommodityDetail.class.getName(), it.getComponent().getClassName());
        assertEquals(info.HotShot.get(1).BuyUrl, it.getSerializableExtra("url"));

        cart.findViewById(R.id.shoppingret).performClick();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void photoinfoMenuItemOpensTheCurrentPhotosGoods() {
        PhotoVIew viewer = PhotoViewerTest.openViewer(1);
        // clickMenuItem dispatches the item to the activity's options-menu handling, as a real
        // menu tap would.
        shadowOf(viewer).clickMenuItem(R.id.photoinfo);
        ShoppingCart cart = startedActivity(ShoppingCart.class);
        assertEquals(PhotoViewerTest.detail(viewer, 1).Title, text(cart.getWindow().getDecorView(), R.id.shoppingname));
    }
}
