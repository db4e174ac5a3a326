/*
 * Shows an item's web page in a WebView with JavaScript enabled, taking the address from the "url"
 * extra. Navigations stay inside the same WebView unless the URL contains a custom scheme prefix.
 * The return button logs an analytics event and closes the screen.
 */
package yjk.youjuku;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CommodityDetail extends Activity 
{
	private WebView m_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);

		//获取上个界面传入的url
		String szUrl = getIntent().getExtras().getSerializable("url").toString();
		GetCommodityDetailFromUrl(szUrl);
		
		findViewById(R.id.commodityret).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				HashMap pre = new HashMap();		
				pre.put("type","commodityret");		
				MobclickAgent.onEvent(CommodityDetail.this, "returnclick",pre);
				
				finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_commodity_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean GetCommodityDetailFromUrl(String Url)
	{
		WebView webview = (WebView) findViewById(R.id.webView);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webview.setWebViewClient(new WebViewClient()
		{
			 @Override  
	         public boolean shouldOverrideUrlLoading(WebView view, String url)   
	         {  
				 // Other URLs are loaded into this WebView and return true. URLs containing the
				 // scheme return false, which leaves them to the WebView's default handling.
				 if(!url.contains("taobao://"))
				 {
					 view.loadUrl(url);
					 return  true;
				 }
	              return  false;
	         }
		   });
		webview.loadUrl(Url);

		// Always returns true; nothing here checks whether the page loaded.
		return true;
		
	}
}
