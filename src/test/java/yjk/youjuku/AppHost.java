package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import photoservice.PhotoService;

/**
 * The host's part for the tests: the photo-service stand-in set as the JVM's HTTP proxy, the app
 * started from its launcher, started activities brought up, the main looper idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected PhotoService service;

    @Before
    public void startService() throws IOException {
        service = new PhotoService(new File("stubs/photo-service/catalogue.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(service.port()));
    }

    @After
    public void stopService() {
        // The proxy setting stays, at a port where nothing answers now.
        service.stop();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Idles the main looper, letting real time pass for the tasks' threads, until done holds. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's drag across the view, from one point to another in ten moves. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Scrolls the grid to its last photo, where a pull up is taken, and drags a finger up there. */
    public static void pullUp(MainActivity main) {
        android.widget.GridView grid = photoGrid(main);
        int last = grid.getCount() - 1;
        grid.setSelection(last);
        idleUntil(() -> grid.getLastVisiblePosition() == last);
        View pull = main.findViewById(R.id.pull_refresh_grid);
        drag(pull, 100, pull.getHeight() - 20, 100, 20);
    }

    /** Brings up the activity that the app started last, as the system would. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", it);
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup().get();
    }

    /** MainActivity as the launcher opens it, its first page of photos shown. */
    public static MainActivity startApp() {
        Robolectric.buildActivity(StartActivity.class).setup();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = startedActivity(MainActivity.class);
        idleUntil(() -> gridCount(main) > 0);
        return main;
    }

    /** The photos that the grid has been told of: a task's list counts once it has finished. */
    public static int gridCount(MainActivity main) {
        return photoGrid(main).getCount();
    }

    public static android.widget.GridView photoGrid(MainActivity main) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid))
                .getRefreshableView();
    }

    /** MainActivity opened with the given categories, as the launcher opens it. */
    public static MainActivity mainWith(Category category) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(MainActivity.class, it).setup().get();
    }
}
