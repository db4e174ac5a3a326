/*
 * ImageSwitcher subclass with a single-context constructor; its onDraw only calls the parent's
 * drawing.
 */
package yjk.youjuku;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageSwitcher;

public class TagImageSwitch extends ImageSwitcher{

    public TagImageSwitch(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
