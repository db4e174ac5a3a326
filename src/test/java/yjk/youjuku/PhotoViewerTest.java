/*
 * Checks PhotoVIew, opened from a grid cell with the photo list and the tapped position. Each page
 * stores its detail in the application's DetailInfoCache and shows the big image; a tap on a page
 * toggles the action bar and the hot-shot tags, placed at hot spots scaled to the page, and a tag
 * opens its item page. The shortcut shows only for photos with hot-shots, and the menu downloads,
 * shares or, when the detail failed, does nothing.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yjk.youjuku.Manager.Detail_HotShot;
import yjk.youjuku.Manager.Detail_PhotoInfo;
import yjk.youjuku.Manager.List_PhotoInfo;

public class PhotoViewerTest extends AppHost {
    // Newest first, the photos at positions 1 and 2 have hot-shots, those at 0 and 3 none.
    static PhotoVIew openViewer(int position) {
        MainActivity main = startApp();
        GridView grid = photoGrid(main);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        PhotoVIew viewer = startedActivity(PhotoVIew.class);
        // The viewer counts as ready once the detail for the position is cached, its page is laid
        // out and that page's loading view is gone.
        idleUntil(() -> detail(viewer, position) != null && page(viewer, position) != null
                && page(viewer, position).findViewById(R.id.loading).getVisibility() == View.GONE);
        return viewer;
    }

    static Detail_PhotoInfo detail(PhotoVIew viewer, int position) {
        List_PhotoInfo photo = (List_PhotoInfo) ((ArrayList<?>) viewer.getIntent().getSerializableExtra("photoList")).get(position);
        // Details are looked up under the photo's ImageUrl with every character outside letters,
        // digits and underscore removed; null means nothing is stored for it yet.
        return ((DetailInfoCache) viewer.getApplication()).GetDetailInfoCache().get(photo.ImageUrl.replaceAll("[^\\w]", ""));
    }

    static View page(PhotoVIew viewer, int position) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps only a few pages as children, and their child order need not match
            // positions, so a page is found by the Integer position tagged on its image; null
            // means it is not laid out.
            if (Integer.valueOf(position).equals(pager.getChildAt(i).findViewById(R.id.image).getTag())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static List<ImageView> tags(PhotoVIew viewer) {
        ViewGroup layout = (ViewGroup) viewer.findViewById(R.id.imageSwitcherlayout);
        List<ImageView> tags = new ArrayList<ImageView>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Tag views are told apart from the layout's other children by carrying a String tag.
            if (layout.getChildAt(i).getTag() instanceof String) {
                tags.add((ImageView) layout.getChildAt(i));
            }
        }
        return tags;
    }

    @Test
    public void pagesShowTheBigImageAndTheShortcutFollowsHotShots() {
        PhotoVIew viewer = openViewer(2);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        Detail_PhotoInfo info = detail(viewer, 2);
        assertEquals(158828, info.Id);
        ImageView image = (ImageView) page(viewer, 2).findViewById(R.id.image);
        // Cross-multiplied sizes show the page holds the big image at the photo's own proportions,
        // whatever its scale.
        assertEquals(info.ImageWidth * image.getDrawable().getIntrinsicHeight(),
                info.ImageHeight * image.getDrawable().getIntrinsicWidth());
        // The neighbours' details are awaited so the swipe to position 3 finds its detail already
        // cached.
        idleUntil(() -> detail(viewer, 1) != null && detail(viewer, 3) != null);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.shopingcut).getVisibility());
        page(viewer, 2).performClick();
        assertTrue(tags(viewer).get(0).isShown());

        // A finger's swipe to the next page, whose photo has no hot-shots.
        drag(pager, pager.getWidth() - 10, 200, pager.getWidth() * 0.28f - 10, 200);
        // The drag covers about 72% of the pager's width, for example from 470 to about 124 on a
        // 480 wide pager, enough to settle one page on.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0, detail(viewer, 3).HotShot.size());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.shopingcut).getVisibility());
        assertFalse(tags(viewer).get(0).isShown());
    }

    @Test
    public void tapTogglesTheBarAndTheTagsAtTheScaledHotSpots() {
        PhotoVIew viewer = openViewer(1);
        View page = page(viewer, 1);
        Detail_PhotoInfo info = detail(viewer, 1);
        // The action bar starts hidden, and each tap on the page flips it together with the tags.
        assertFalse(viewer.getActionBar().isShowing());

        page.performClick();
        assertTrue(viewer.getActionBar().isShowing());
        List<ImageView> tags = tags(viewer);
        assertEquals(2, tags.size());
        for (int i = 0; i < tags.size(); i++) {
            Detail_HotShot shot = info.HotShot.get(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tags.get(i).getLayoutParams();
            // Margins are the hot spot times page size over image size, truncated: X 300 on a 1200
            // wide image in a 480 wide page gives 300 * 0.4 = 120.
            assertEquals((int) (shot.X * ((float) page.getWidth() / info.ImageWidth)), lp.leftMargin);
            assertEquals((int) (shot.Y * ((float) page.getHeight() / info.ImageHeight)), lp.topMargin);
            assertEquals(View.VISIBLE, tags.get(i).getVisibility());
        }

        page.performClick();
        assertFalse(viewer.getActionBar().isShowing());
        assertEquals(View.INVISIBLE, tags.get(0).getVisibility());
        assertEquals(View.INVISIBLE, tags.get(1).getVisibility());
    }

    @Test
    public void aPageWhoseDetailFailsShowsTheErrorImageAndOpensNoGoodsOrDownload() {
        MainActivity main = startApp();
        // Stopping the service after the grid has loaded lets the viewer open while its detail
        // fetch fails.
        service.stop();
        GridView grid = photoGrid(main);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        PhotoVIew viewer = startedActivity(PhotoVIew.class);
        idleUntil(() -> page(viewer, 1) != null && page(viewer, 1).findViewById(R.id.loading).getVisibility() == View.GONE);
        assertNull(detail(viewer, 1));
        ImageView image = (ImageView) page(viewer, 1).findViewById(R.id.image);
        // The failed page shows ic_error, and with no detail the goods and download items must
        // start no activity and show no toast.
        assertEquals(R.drawable.ic_error, shadowOf(image.getDrawable()).getCreatedFromResId());

        page(viewer, 1).performClick();
        shadowOf(viewer).clickMenuItem(R.id.photoinfo);
        shadowOf(viewer).clickMenuItem(R.id.photodownload);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingATagOpensItsItem() {
        PhotoVIew viewer = openViewer(1);
        page(viewer, 1).performClick();
        tags(viewer).get(1).performClick();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommodityDetail.class.getName(), it.getComponent().getClassName());
        // The started item page gets the tapped tag's BuyUrl as its "url" extra; tags follow the
        // order of the HotShot list.
        assertEquals(detail(viewer, 1).HotShot.get(1).BuyUrl, it.getSerializableExtra("url"));
    }

    @Test
    public void downloadSavesTheBigImageAndAsksForAMediaScan() {
        PhotoVIew viewer = openViewer(1);
        shadowOf(viewer).clickMenuItem(R.id.photodownload);
        assertEquals("下载图片中...", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

        // The folder is under external storage when it is mounted and under the cache directory
        // otherwise, the same choice the saved file is looked for by.
        File dir = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : viewer.getCacheDir(), "优居库");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named with the prefix, fourteen digits and a jpg suffix, and not
        // empty.
        assertTrue(saved[0].getName().matches("yojuku_\\d{14}\\.jpg"));
        assertTrue(saved[0].length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Two broadcasts follow the save: a scan of the file first, then a scan of the folder,
        // whose action is given by its string.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(0).getData());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_DIR", broadcasts.get(1).getAction());
        assertEquals(Uri.fromFile(dir), broadcasts.get(1).getData());
    }

    @Test
    public void shareOpensThePanelWithTheSetText() {
        PhotoVIew viewer = openViewer(0);
        shadowOf(viewer).clickMenuItem(R.id.photoshare);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The SEND intent inside the chooser carries the set wording followed by the share address
        // of the photo at position 0.
        assertEquals("优居库，在这里发现家具之美，http://share.m.example/pic/158893.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void returnViewsFinishTheViewer() {
        PhotoVIew viewer = openViewer(0);
        viewer.findViewById(R.id.retunView).performClick();
        assertTrue(viewer.isFinishing());
        // A second viewer is built from the same intent to try the other return view, since the
        // first is already finishing.
        PhotoVIew again = org.robolectric.Robolectric.buildActivity(PhotoVIew.class, viewer.getIntent()).setup().get();
        again.findViewById(R.id.photoret).performClick();
        assertTrue(again.isFinishing());
    }
}
