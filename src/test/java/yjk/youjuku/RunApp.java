/*
 * Runs the whole app instead of checking it: builds the launcher, brings up each activity the app
 * starts in turn until none starts within five seconds, then prints the last activity's class and
 * the visible texts of its window. For MainActivity it also prints the grid count and the rows of
 * the three filter menus, and the latest toast if one was shown.
 */
package yjk.youjuku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The start, not one of the tests: `mvn -q test -Dtest=RunApp` runs the launcher against the
 * photo-service stand-in, brings up each activity that the app starts and prints the screen.
 */
public class RunApp extends AppHost {
    @Test
    public void run() throws Exception {
        Activity front = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next;
        // Each started intent is built into an activity from its component's class name, so the
        // loop follows launcher then MainActivity, and front ends as the last one brought up.
        while ((next = waitForStart()) != null) {
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        StringBuilder words = new StringBuilder();
        collectWords(front.getWindow().getDecorView(), words);
        System.out.println("==== 优居库 ====");
        System.out.println("screen: " + front.getClass().getSimpleName());
        System.out.println("words:" + words);
        if (front instanceof MainActivity) {
            MainActivity main = (MainActivity) front;
            System.out.println("photos in the grid: " + gridCount(main));
            String[] menus = { "room menu", "style menu", "order menu" };
            SimpleAdapter[] adapters = { main.m_RoomAdapter, main.m_StyleAdapter, main.m_OrderAdapter };
            for (int i = 0; i < menus.length; i++) {
                StringBuilder rows = new StringBuilder();
                for (int r = 0; r < adapters[i].getCount(); r++) {
                    // Each menu row is a map whose "Name" entry is the text the row shows.
                    rows.append(' ').append(((Map<?, ?>) adapters[i].getItem(r)).get("Name"));
                }
                System.out.println(menus[i] + ":" + rows);
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // Idles for up to five seconds, until the app starts an activity or settles.
    private static Intent waitForStart() {
        long until = System.currentTimeMillis() + 5000;
        try {
            // The deadline makes the condition true after five seconds, so idleUntil returns
            // normally; the catch covers only idleUntil's own twenty-second limit.
            idleUntil(() -> System.currentTimeMillis() > until
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            return null;
        }
        // Taking the intent off the queue makes the next call wait for a newer start; null means
        // the app settled without starting one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void collectWords(View view, StringBuilder words) {
        // Invisible or gone views are skipped with all their children, so only texts on screen are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
