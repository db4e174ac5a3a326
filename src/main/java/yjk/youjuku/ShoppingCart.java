/*
 * Screen listing the purchasable items of one photo. Init takes the Detail_PhotoInfo passed under
 * "shoppinginfo", fills the header text views and starts DownloadPhotoTask. That task downloads
 * each hotspot image in the background and adds one map per item to m_dataSource. onPostExecute
 * then attaches ShoppingAdapter to the grid. Tapping a grid cell opens CommodityDetail with that
 * item's purchase URL, and clicks and screen visits are logged to Umeng analytics.
 */
package yjk.youjuku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yjk.youjuku.Manager.Detail_HotShot;
import yjk.youjuku.Manager.Detail_PhotoInfo;

public class ShoppingCart extends Activity implements AdapterView.OnItemClickListener{
    private Detail_PhotoInfo m_info;
    private GridView m_gridView;
    /**
     * One map per hotspot, with keys img (a Bitmap, null if the download failed), title, price (a
     * formatted string) and url.
     */
    private ArrayList<HashMap<String,Object>> m_dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        Init();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void Init(){
        // The launching intent must carry extras holding a Detail_PhotoInfo under "shoppinginfo";
        // with no extras this line throws.
        m_info = (Detail_PhotoInfo)this.getIntent().getExtras().getSerializable("shoppinginfo");

        TextView name = (TextView)findViewById(R.id.shoppingname);
        name.setText(m_info.Title);
        TextView summary = (TextView)findViewById(R.id.summary);
        summary.setText(m_info.PhotoSummary);
        TextView collectcount = (TextView)findViewById(R.id.collectcount);
        collectcount.setText(Integer.toString(m_info.CollectCount));
        TextView type = (TextView)findViewById(R.id.txttype);
        type.setText(m_info.FirstCategoryName);
        TextView style = (TextView)findViewById(R.id.txtstyle);
        style.setText(m_info.StyleName);
        TextView tag = (TextView)findViewById(R.id.txttag);
        tag.setText("");
        m_gridView = (GridView)findViewById(R.id.shopingview);
        // Must exist before the task started at the end of Init, which appends to it.
        m_dataSource = new ArrayList<HashMap<String, Object>>();

        findViewById(R.id.shoppingret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the analytics event below is still logged.
                ShoppingCart.this.finish();

                HashMap<String,String> per = new HashMap<String, String>();
                per.put("type", "shoppingret");
                MobclickAgent.onEvent(ShoppingCart.this,"returnclick",per);
            }
        });

        // Loading runs off the main thread because each image download blocks on the network.
        new DownloadPhotoTask().execute();
    }

    /**
     * Runs from onPostExecute on the main thread after m_dataSource is fully filled, so the
     * adapter never sees the list while it is still growing.
     */
    private void MakeGridViewData() throws MalformedURLException {
        ShoppingAdapter ad = new ShoppingAdapter();
        m_gridView.setAdapter(ad);
        m_gridView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shopping_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item's URL is taken from the ViewHolder that getView stored as this cell's tag, not
        // looked up by position.
        ViewHolder vd = (ViewHolder)view.getTag();
        Intent it = new Intent(this,CommodityDetail.class);
        Bundle bundle = new Bundle();
        // The purchase URL goes to CommodityDetail under key "url".
        bundle.putSerializable("url",vd.m_url);
        it.putExtras(bundle);
        startActivity(it);

        HashMap<String,String> per = new HashMap<String, String>();
        per.put ("url",vd.m_url);
        MobclickAgent.onEvent(ShoppingCart.this,"shoppingcartgoodsclick",per);
    }

    class ViewHolder{
        public ImageView m_img;
        public TextView m_title;
        public TextView m_price;
        public String m_url;
    }

    class ShoppingAdapter extends BaseAdapter{
        public ShoppingAdapter(){

        }

        @Override
        public int getCount() {
            return m_dataSource == null ? 0 : m_dataSource.size();
        }

        @Override
        public Object getItem(int i) {
            return m_dataSource.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Child views are inflated and looked up only for new cells; recycled cells reuse the
            // ViewHolder stored as their tag.
            if (view == null){
                view = LayoutInflater.from(ShoppingCart.this).inflate(R.layout.shoppingitem,null);
                viewHolder = new ViewHolder();

                viewHolder.m_img = (ImageView)view.findViewById(R.id.goodspic);
                viewHolder.m_title = (TextView)view.findViewById(R.id.goodstitle);
                viewHolder.m_price = (TextView)view.findViewById(R.id.goodsprice);

                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }

            // Values are cast back from Object using the keys set in doInBackground.
            Bitmap bm = (Bitmap)m_dataSource.get(i).get("img");
            viewHolder.m_img.setImageBitmap(bm);
            viewHolder.m_title.setText((String)m_dataSource.get(i).get("title"));
            viewHolder.m_price.setText((String)m_dataSource.get(i).get("price"));
            // Kept on the holder so onItemClick can read the URL from the tapped view.
            viewHolder.m_url = (String)m_dataSource.get(i).get("url");

            return view;
        }
    }

    class DownloadPhotoTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {
            // Downloads run one after another, so loading time grows with the number of hotspots;
            // each connection attempt is limited to six seconds.
            List<Detail_HotShot> dht = m_info.HotShot;
            for (int i =0 ; i< dht.size() ; i ++) {
                HashMap<String, Object> dataMap = new HashMap<String, Object>();

                Bitmap drb = GetHttpBitmap(dht.get(i).ImageUrl);

                dataMap.put("img", drb);
                dataMap.put("title",dht.get(i).Title);
                // Price is a Double, so for example 12.5 becomes "¥12.5".
                dataMap.put("price", "¥" + dht.get(i).Price.toString());
                dataMap.put("url",dht.get(i).BuyUrl);

                m_dataSource.add(dataMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Runs on the main thread, where attaching the adapter to the grid is allowed.
                MakeGridViewData();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens a connection with a 6000 ms connect timeout and caching off, then decodes the
         * response body into a Bitmap. It returns null if any step throws or the data cannot be
         * decoded, and that cell then shows no image.
         */
        public Bitmap GetHttpBitmap(String url) {

            URL myFileURL;
            Bitmap bitmap=null;
            try{
                myFileURL = new URL(url);

                HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                InputStream is = conn.getInputStream();
                bitmap=BitmapFactory.decodeStream(is);
                is.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}
