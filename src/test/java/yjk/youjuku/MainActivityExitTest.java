/*
 * Checks the back key in MainActivity: a first press only shows a toast, a second press in a row
 * finishes every opened activity, here two instances, not just the one that got the key, and other
 * keys return false so the system handles them.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityExitTest extends AppHost {
    /**
     * A full press is a down event then an up event, both sent through dispatchKeyEvent as the
     * window would.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void secondBackInARowFinishesEveryRegisteredActivity() {
        MainActivity first = mainWith(new Category());
        MainActivity second = mainWith(new Category());

        pressBack(second);
        assertEquals("再按一次返回键退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        pressBack(second);
        assertTrue(second.isFinishing());
        assertTrue(first.isFinishing());
    }

    @Test
    public void otherKeysAreLeftToTheSystem() {
        MainActivity main = mainWith(new Category());
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
