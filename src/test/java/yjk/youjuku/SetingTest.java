/*
 * Robolectric tests of the settings screen, reached from the main screen's imgBtnSet button. Its
 * list shows the version in row 0, starts a send chooser for feedback from row 1, and deletes the
 * cached image files from row 2, toasting while it works and again when done. The setret button
 * closes the screen.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetingTest extends AppHost {
    /**
     * Walks the folder depth first and returns every plain file under it, but not the folders
     * themselves. listFiles gives null for a missing path or a non-folder, so such a path yields
     * an empty list rather than an exception.
     */
    private static List<File> cachedFiles(File dir) {
        List<File> files = new ArrayList<File>();
        File[] entries = dir.listFiles();
        for (int i = 0; entries != null && i < entries.length; i++) {
            files.addAll(entries[i].isDirectory() ? cachedFiles(entries[i]) : Arrays.asList(entries[i]));
        }
        return files;
    }

    @Test
    public void listsVersionSendsFeedbackAndClearsTheImageCache() throws Exception {
        MainActivity main = mainWith(new Category());
        main.findViewById(R.id.imgBtnSet).performClick();
        Seting seting = startedActivity(Seting.class);
        ListView list = (ListView) seting.findViewById(R.id.setlist);
        assertEquals("当前版本:1.0", list.getItemAtPosition(0));

        shadowOf(list).performItemClick(1);
        // getNextStartedActivity removes the intent from the queue as it reads it. The chooser
        // wraps the real ACTION_SEND intent in EXTRA_INTENT, which is why the next check unwraps
        // it.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The image files that the grid's thumbnails left in the cache, in a folder of their own.
        File cacheDir = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
        idleUntil(() -> cachedFiles(cacheDir).size() > 1);
        // The list is taken before the click. Read afterwards it would be empty, and the loop
        // below would pass without checking anything.
        List<File> cached = cachedFiles(cacheDir);
        shadowOf(list).performItemClick(2);
        for (File file : cached) {
            assertFalse(file.exists());
        }
        // showedToast finds a toast anywhere in the history, while getTextOfLatestToast sees only
        // the last one. Together they require the progress toast and then the completion toast.
        assertTrue(ShadowToast.showedToast("正在清除图片缓存..."));
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setretFinishesTheScreen() {
        // Built directly with no intent; setup runs the create, start and resume steps.
        Seting seting = Robolectric.buildActivity(Seting.class).setup().get();
        seting.findViewById(R.id.setret).performClick();
        assertTrue(seting.isFinishing());
    }
}
