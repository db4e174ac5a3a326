/*
 * Checks the item page activity opened with a "url" extra: its WebView loads that address with
 * JavaScript enabled, its client keeps http links inside the same view and declines other schemes,
 * and the return view finishes the activity.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommodityDetailTest extends AppHost {
    @Test
    public void loadsTheItemPageAndFollowsLinksInPlace() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", "http://item.shop.example/item/5001.html");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CommodityDetail.class).putExtras(bundle);
        CommodityDetail detail = Robolectric.buildActivity(CommodityDetail.class, it).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        assertEquals("http://item.shop.example/item/5001.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The client is taken from the shadow and called directly, so no page is fetched; a true
        // return together with the new last loaded address means the view loaded the link itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://item.shop.example/item/5002.html"));
        assertEquals("http://item.shop.example/item/5002.html", shadowOf(web).getLastLoadedUrl());
        // A non-http scheme gets false and the last loaded address stays at the previous page, so
        // nothing was loaded for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "taobao://item.shop.example/item/5002"));
        assertEquals("http://item.shop.example/item/5002.html", shadowOf(web).getLastLoadedUrl());

        detail.findViewById(R.id.commodityret).performClick();
        assertTrue(detail.isFinishing());
    }
}
