/*
 * Full-screen photo viewer that pages through a photo list passed in the launching intent, fetches
 * each photo's detail record in the background and shows the large image through a shared
 * ImageLoader. Each page the ViewPager instantiates starts a GetDetailPhotoInfo task that reads or
 * fills an application-wide detail cache keyed by the list item's image URL with all non-word
 * characters stripped. The page-tap, menu, shortcut and download handlers look up that same key,
 * so they act only once the current page's detail is cached. Tapping a page toggles the overlay
 * action bar together with hot-spot tags built from the detail's HotShot entries, and a page
 * change hides and forgets those tags. The download action saves the detail image as a JPEG and
 * asks the media scanner to index it, and many actions also log analytics events.
 */
package yjk.youjuku;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import yjk.youjuku.Manager.Detail_HotShot;
import yjk.youjuku.Manager.Detail_PhotoInfo;
import yjk.youjuku.Manager.List_PhotoInfo;
import yjk.youjuku.Manager.PhotoSwitchManager;

/**
 * 用于显示大图
 * shopping
 */
public class PhotoVIew extends Activity implements ViewSwitcher.ViewFactory,View.OnTouchListener {
    /**
     * Static, so it is shared by every instance of this activity; each background fetch that
     * misses the cache overwrites it with its result, including null when the fetch fails.
     */
    private static Detail_PhotoInfo m_curdetailinfo = null;          //当前显示的detail——photoinfo
    private RelativeLayout m_imgswLayout;								//用来刷新大图的imageView的容器布局
    /**
     * Read from the 'photoList' intent extra; its indices are the ViewPager positions and its size
     * is the page count.
     */
    private ArrayList<List_PhotoInfo> m_photoListInfo;							//传进来的查看的photoList_info
    private PhotoSwitchManager m_switchManager;							//用来获取当前photo详细热点等信息
    private DisplayImageOptions m_options	;							//AUIL图片加载控制
    private ImageLoader m_AUILloader;									//AUIL加载器
    private ViewPager m_viewpager;
    /**
     * Span that onTouch computes past the current page; e.g. with 8 photos, moving to index 6
     * gives 6 + 3 = 9, clamped to 7.
     */
    private int m_PreLoadCount = 3;								        //预加载数量
    /**
     * Updated by onPageSelected and onTouch; the menu and shopping handlers read
     * m_viewpager.getCurrentItem() instead.
     */
    private int m_currentPosition;												//当前显示的位置
    /**
     * The tags live in m_imgswLayout, not inside a page; a non-empty list makes ShowInfoTag only
     * toggle visibility instead of building the tags again.
     */
    private ArrayList<ImageView>   m_curTagImageList;					//当前包含的产品信息标签图片集合
    private int m_lastPosition=0;												//上一个图片

    private ActionBar m_topactionBar;
    /**
     * Starts false because onCreate hides the action bar; each page tap flips it together with the
     * bar and the tags.
     */
    private boolean  m_isShowBar;												//当前title是否显示
    /**
     * The Application object itself, cast in InitData; it holds the detail map shared by the fetch
     * tasks and the click handlers.
     */
    private DetailInfoCache m_detailcache = null;

    private ImageView shortcut = null;
    private ImageView m_imgReturn;
    private  ImageView m_imgShortcut;
    private  ImageView m_imgShopping;
    /**
     * X of the last ACTION_DOWN, compared with the ACTION_UP X in onTouch to tell the swipe
     * direction.
     */
    private float downX;


    /**
     * Share service created in InitData with fixed share text and opened by the share menu item.
     */
    private UMSocialService mController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, otherwise
        // requestFeature throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);							// action bar 覆盖在内容之上
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);									// 启用 action bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // InitData fills m_photoListInfo, m_currentPosition and m_detailcache before InitAUIL
        // builds the pager adapter that reads them, and InitControl sets the tag container before
        // any page tap can reach ShowInfoTag.
        InitData();
        InitControl();
        InitAUIL(getApplicationContext());

        m_topactionBar = this.getActionBar();
        if(m_topactionBar==null){
            System.out.println("没有获取到actionbar");
        }
        m_topactionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        m_topactionBar.setCustomView(R.layout.viewtitlebar);
        m_topactionBar.setDisplayUseLogoEnabled(false);
        m_topactionBar.setDisplayHomeAsUpEnabled(false);
        m_topactionBar.setDisplayShowHomeEnabled(false);
        m_topactionBar.setDisplayShowCustomEnabled(true);
        m_topactionBar.setDisplayShowTitleEnabled(false);

        // The bar starts hidden to match m_isShowBar being false; page taps then show and hide it.
        m_topactionBar.hide();

        // The title bar's return view and the photoret button both finish the activity and differ
        // only in the 'type' value they log.
        findViewById(R.id.retunView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> per = new HashMap<String, String>();
                per.put("type", "retunView");
                MobclickAgent.onEvent(PhotoVIew.this, "returnclick", per);
                PhotoVIew.this.finish();
            }
        });
        findViewById(R.id.photoret).setOnClickListener(new OnPhotoViewButtonClick());
        // The shortcut's visibility is set later from whether the current page's detail has hot
        // spots.
        m_imgShortcut = (ImageView) findViewById(R.id.shopingcut);
        m_imgShortcut.setOnClickListener(new OnPhotoViewButtonClick());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with the onPause call below so the analytics agent sees when the screen comes to
        // the front and leaves it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*初始化数据*/
    public void InitData(){
        // Requires the launching intent to carry an Integer 'curid' (the start index) and an
        // ArrayList 'photoList'; a missing extras bundle fails here.
        m_currentPosition = (Integer)getIntent().getExtras().getSerializable("curid");
        m_photoListInfo      = (ArrayList<List_PhotoInfo>)getIntent().getExtras().getSerializable("photoList");
        m_switchManager      = new PhotoSwitchManager();
        m_curTagImageList     = new ArrayList<>();
        // Works only if the app's Application class is a DetailInfoCache; otherwise this cast
        // throws ClassCastException.
        m_detailcache        = (DetailInfoCache)this.getApplication();
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The share text is fixed and does not change with the photo being viewed.
        mController.setShareContent("优居库，在这里发现家具之美，http://share.m.example/pic/158893.html");
    }

    /**
     *  构造imageLoader加载器并初始化
     */
    private void  InitAUIL(Context context){
        // The pager is set up here, after the loader, because its pages' tasks call m_AUILloader
        // and m_options when they finish.
        m_AUILloader = ImageLoader.getInstance();
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // LIFO order loads the most recently requested image first, so the page just reached goes
        // ahead of older requests; disk cache file names are MD5 hashes of the URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .build();
        // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB
        // rather than 4 MB; resetViewBeforeLoading clears the view before the new image arrives.
        m_options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        m_AUILloader.init(config);

        m_viewpager = (ViewPager) findViewById(R.id.viewpager);
        m_viewpager.setAdapter(new PhotoViewPagerAdapter(this));

        // The listener is added only after this jump, so the starting page does not reach
        // onPageSelected; its shortcut is set by that page's own task.
        m_viewpager.setCurrentItem(m_currentPosition);
        m_viewpager.addOnPageChangeListener(m_pageChangeListener);

    }

    private ViewPager.OnPageChangeListener m_pageChangeListener =new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The tags belong to the previous page, so they are hidden and dropped before the new
            // page can build its own.
            ClearTagImageList();
            System.out.println("OnageSelected:"+Integer.toString(position));
            m_currentPosition= position;
            // 已缓存的详情决定购物按钮是否显示，未缓存时由该页的任务设置
            Detail_PhotoInfo inf = m_detailcache.GetDetailInfoCache().get(m_photoListInfo.get(position).ImageUrl.replaceAll("[^\\w]", ""));
            // The key strips every non-word character, e.g. 'a/b-1.jpg' becomes 'ab1jpg', the same
            // rule used wherever the cache is read or written; if the detail is not cached yet,
            // the shortcut keeps its old state.
            if(inf != null){
                m_imgShortcut.setVisibility(inf.HotShot.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            System.out.println("onPageScrollStateChanged："+Integer.toString(state));
        }
    };

    /* 初始化控件相关 */
    public  void InitControl(){
        // Container that ShowInfoTag adds the tag views to.
        m_imgswLayout = (RelativeLayout) findViewById(R.id.imageSwitcherlayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_view, menu);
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
        }else if(id ==  android.R.id.home){
            return true;
        }else if(id == R.id.photoinfo){
            // Opens the shopping cart like the shortcut button, then falls through to the
            // superclass result.
            goBuyGoods("photoinfo");
        }else if(id == R.id.retunView){
            return true;
        }else if(id == R.id.photodownload){

            // Needs the detail that GetDetailPhotoInfo caches for the current page, under a key
            // built the same way as in that task. Until it is cached there is nothing to download.
            String key = m_photoListInfo.get(m_viewpager.getCurrentItem()).ImageUrl.replaceAll("[^\\w]", "");
            Detail_PhotoInfo inf = m_detailcache.GetDetailInfoCache().get(key);
            if(inf == null){
                return true;
            }
            DownOnePhoto  doner = new DownOnePhoto();
            // Downloads the ImageUrl of the fetched detail, not that of the list item used for the
            // key.
            doner.execute(inf.ImageUrl);

            HashMap<String, String> per = new HashMap<String, String>();
            per.put("photoid", Integer.toString(inf.Id));
            MobclickAgent.onEvent(this, "downphotoclick", per);

        }else if(id == R.id.photoshare){
            // Opens the share panel with the fixed text set in InitData.
            mController.openShare(this, false);	// 打开分享面板
            MobclickAgent.onEvent(this, "shareclick");
        }

        // photoinfo, photodownload (once cached) and photoshare all end here with the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }


    /*
      *dip转为 pix
    */
    public static int dip2px(Context context, float dpValue){
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5
        // px and becomes 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /*
       * pix转为 dip
       */
    public static int px2dip(Context context, float pxValue){
        // Same rounding in reverse: 25 px at density 1.5 is about 16.67 dp, which becomes 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /* 清空当前标签列表 */
    public void ClearTagImageList(){
        // Only hides the tag views and empties the list; the views stay inside m_imgswLayout.
        for(int i=0;i<m_curTagImageList.size();i++){
            m_curTagImageList.get(i).setVisibility(View.INVISIBLE);
        }
        m_curTagImageList.clear();
    }

    /**
     * 显示当前位图的热点信息
     * photoinfo:当前位图的对应详细信息
     *  showFlag:显示标签标记
     *  curView:    当前view
     * */
    public void ShowInfoTag(Boolean showFlag,Detail_PhotoInfo photoinfo,View curView){

        if(photoinfo==null)                                 //当 前图片详细信息为空时:直接返回不执行
        {
            return;
        }
        List<Detail_HotShot> hots = photoinfo.HotShot;
        if(hots==null || hots.size()==0) {					//当 热点购物信息为空时:直接return
            return;
        }

        if(m_curTagImageList.size()>0){                      // 若为翻页不清除标签,则设置标签visiable
            for(int i=0;i<m_curTagImageList.size();i++){
                m_curTagImageList.get(i).setVisibility(showFlag?View.VISIBLE:View.INVISIBLE);
            }
            return;
        }

        // Tags are added to m_imgswLayout but positioned from the tapped page's size: each hot
        // spot's X and Y are in the original image's pixels and are scaled by view size over
        // ImageWidth and ImageHeight.
        ImageView imv = (ImageView)curView.findViewById(R.id.image);		//取得需要生成标签的view以及坐在宽高属性
        Drawable drbk = imv.getBackground();
        for(int i=0;i<hots.size();i++){						 //重新生成标签
            Detail_HotShot ht = hots.get(i);
            ImageView iv = new ImageView(imv.getContext());
            // The buy URL rides on the view's tag so that OnTagClick can read it back.
            iv.setTag(ht.BuyUrl);
            iv.setOnClickListener(new OnTagClick());
            iv.setImageDrawable(getResources().getDrawable(R.drawable.infotag));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float drawableWidth = drbk.getIntrinsicWidth();
            float drawableHeight = drbk.getIntrinsicHeight();

            float pcImageW = curView.getWidth();
            float pcImageH = curView.getHeight();

            float sx = pcImageW/photoinfo.ImageWidth;
            float sy = pcImageH/photoinfo.ImageHeight;

            // E.g. an image 1000 wide shown in a page 500 px wide gives sx 0.5, so a hot spot at X
            // 300 gets a left margin of 150.
            lp.leftMargin = (int)(ht.X *sx);
            lp.topMargin = (int)(ht.Y *sy);
            iv.setLayoutParams(lp);
            m_imgswLayout.addView(iv);

            m_curTagImageList.add(iv);
            // New tags take the current show flag, so tags built while the bar is being hidden
            // start invisible.
            iv.setVisibility(showFlag?(View.VISIBLE):(View.INVISIBLE));
        }
    }

    /**
     * 用于标签点击的类
     **/
    final class OnTagClick implements View.OnClickListener {
        /**
         * Opens CommodityDetail with the tapped tag's buy URL as the 'url' extra and logs that
         * URL.
         */
        public void onClick(View paramView) {

            Intent it = new Intent(PhotoVIew.this, CommodityDetail.class) ;
            Bundle bundle = new Bundle();
            bundle.putSerializable("url", paramView.getTag().toString());
            it.putExtras(bundle);
            PhotoVIew.this.startActivity(it);

            HashMap<String, String> per = new HashMap<String, String>();
            per.put("url", paramView.getTag().toString());
            MobclickAgent.onEvent(PhotoVIew.this, "phototagclick", per);


        }
    }

    /**
     * Builds one page per list item on demand; each new page starts its own detail fetch, so a
     * page rebuilt later fetches again but hits the cache if the earlier fetch succeeded.
     */
    class PhotoViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        public PhotoViewPagerAdapter(Context context){
            inflater  = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return  m_photoListInfo.size();
        }

        @Override
        public View instantiateItem(ViewGroup view, int position){
            // Inflated without attaching, then added at index 0 of the pager container.
            View imageLayout = inflater.inflate(R.layout.detailphotoview,view,false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            view.addView(imageLayout,0);
            System.out.println("instantiateItem执行，pos:"+position);

            RunGetDetalPhotoInfoParam rp = new RunGetDetalPhotoInfoParam();
            rp.isPreload = false;
            rp.pv = imageView;
            rp.sp = spinner;
            System.out.println("需要显示的位置是:"+Integer.toString(m_currentPosition)+" instantiateItem的位置是："+ Integer.toString(position));
            rp.Position = position;
            // Stores the position on the image view so the click handler below can rebuild this
            // page's cache key.
            imageView.setTag(position);
            RunGetDetailPhotoInfoTask(rp);
            MobclickAgent.onEvent(PhotoVIew.this, "slidephoto");

            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(PhotoVIew.this, "detailphotoclick");
                    int pos =  (Integer)v.findViewById(R.id.image).getTag();
                    String key = m_photoListInfo.get(pos).ImageUrl.replaceAll("[^\\w]", "");
                    Detail_PhotoInfo inf = m_detailcache.GetDetailInfoCache().get(key);

                    // Each tap flips the bar and the tags together; the tags are built on the
                    // first show and only toggled after that until the page changes.
                    if(m_isShowBar){
                        m_topactionBar.hide();
                        m_isShowBar= false;
                        // inf is null while the fetch is unfinished or after it failed, and
                        // ShowInfoTag then does nothing.
                        ShowInfoTag(false, inf, v);
                    }else{
                        m_topactionBar.show();
                        m_isShowBar = true;
                        ShowInfoTag(true, inf, v);
                    }


                }
            });

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object){
            // Removes the page view from the pager container.
            view.removeView((View)object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object){
            // A page's key object is its own root view, the one returned by instantiateItem.
            return view==object;
        }

    }

    /**
     * Bundles what a GetDetailPhotoInfo task needs: the page index, the view to load into, its
     * spinner, and whether to load without displaying.
     */
    public class RunGetDetalPhotoInfoParam{
        public int          Position;								//需要显示的view的index位置
        public ImageView    pv;									//图片view The Image to load into
        public ProgressBar  sp;									//加载菊花
        public Boolean      isPreload=false;
    }

    public void RunGetDetailPhotoInfoTask(RunGetDetalPhotoInfoParam rdpa){
        // A new task instance is made on each call, since an AsyncTask can be executed only once.
        new GetDetailPhotoInfo().execute(rdpa);
    }

    /* 重新设置当前页的背景图片 */
    private void  setImageBackground(int selectItems) {

    }

    @Override
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = 0;
        lp.leftMargin = 0;
        i.setLayoutParams(lp);

        return i;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {            // 用来重新获取XY的值， 两个必有的方法用来获取XY的值
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float lastX = event.getX();
                float lastY = event.getY();
                if (lastX > downX) {				//右划
                    // Moving back is refused at index 0 with a toast; otherwise the tags are
                    // cleared and the position is decremented.
                    if (m_currentPosition > 0) {
                        ClearTagImageList();
                        m_currentPosition--;
                        // E.g. from index 5 the position becomes 4 and pcount 1; from index 2 it
                        // becomes 1 and pcount is clamped to 0.
                        int pcount = m_currentPosition - m_PreLoadCount;            // 获取当前左划最小处于第几个元素
                        if(pcount<=0) pcount = 0;
                        for(int p = m_currentPosition;p>pcount;p--) {
                            if(p!=m_currentPosition){
                            }
                        }
                    }
                    else{
                        Toast.makeText(getApplication(), "已经是第一张", Toast.LENGTH_SHORT).show();
                    }
                }
                if(lastX<downX){					//左滑
                    ClearTagImageList();
                    // Unlike the right swipe, the tags are cleared before the bound check, so they
                    // vanish even at the last photo.
                    if(m_currentPosition<m_photoListInfo.size()-1){
                        m_currentPosition++;
                        int pcount = m_currentPosition + m_PreLoadCount;            // 获取当前左划最大处于第几个元素
                        if(pcount>m_photoListInfo.size()-1) pcount = m_photoListInfo.size()-1;
                        for(int p = m_currentPosition;p<pcount;p++) {
                            if(p!=m_currentPosition){
                            }
                        }
                    }else{
                        Toast.makeText(getApplication(), "到了最后一张", Toast.LENGTH_SHORT).show();
                    }
                }
                if(lastX == downX){
                }
                break;
        }
        return true;
    }
    class OnPhotoViewButtonClick implements  View.OnClickListener{

        @Override
        public void onClick(View view) {

            // The shortcut opens the cart, while photoret logs a return event and finishes.
            if(view.getId() == R.id.shopingcut) {

                goBuyGoods("shopingcut");
                return ;
            }else
            if(view.getId() == R.id.photoret) {
                HashMap<String, String> per = new HashMap<String, String>();
                per.put("type", "photoret");
                MobclickAgent.onEvent(PhotoVIew.this, "returnclick", per);
                PhotoVIew.this.finish();
                return;
            }
        }
    }
    /**
     * Sends the current item's cached detail to ShoppingCart as 'shoppinginfo' and logs typename
     * to tell the menu item from the shortcut.
     */
    private void goBuyGoods(String typename){

        int pos = m_viewpager.getCurrentItem();
        // Same precondition: the cart screen opens only once the current item's detail is cached.
        String key = m_photoListInfo.get(pos).ImageUrl.replaceAll("[^\\w]", "");
        Detail_PhotoInfo inf = m_detailcache.GetDetailInfoCache().get(key);
        if(inf == null){
            return;
        }
        Intent it = new Intent(this, ShoppingCart.class);
        Bundle ble = new Bundle();
        ble.putSerializable("shoppinginfo", inf);
        it.putExtras(ble);
        startActivity(it);

        HashMap<String, String> per = new HashMap<String, String>();
        per.put("type", typename);
        per.put("photoid", Integer.toString(inf.Id));
        MobclickAgent.onEvent(this, "shoppingcartclick", per);

    }
    /**
     * Runs the detail lookup off the UI thread and the image display on it; its fields carry
     * values from doInBackground to onPostExecute.
     */
    class GetDetailPhotoInfo extends AsyncTask<RunGetDetalPhotoInfoParam,Void,Void> {
        private ImageView m_pv;
        private ProgressBar m_sp;
        private Integer  index;
        private Boolean  m_isPreload = false;
        private Detail_PhotoInfo m_dinfo;
        private String	 m_photourl = "";

        @Override
        protected Void doInBackground(RunGetDetalPhotoInfoParam... params) {
            index = params[0].Position;
            m_pv  = params[0].pv;
            m_isPreload = params[0].isPreload;
            m_sp  = params[0].sp;
            System.out.println("开始获取:"+index+"的图片信息");
            System.out.println("预加载状态:"+m_isPreload);
            // Same key rule as every other lookup, so all handlers find what this task stores.
            String smalUrl = m_photoListInfo.get(index).ImageUrl.replaceAll("[^\\w]","");
            if(getDetailInfoFromMemCache(smalUrl)==null) {
                System.out.println("缓存中没有，重新获取:"+smalUrl);
                // Fetches by the list item's Id; a null result is left uncached so a later page
                // instance retries.
                m_dinfo   = m_switchManager.GetDetalPhotoInfoFromPid(m_photoListInfo.get(index).Id);
                m_curdetailinfo = m_dinfo;
                if(m_dinfo != null){                            // 获取失败时不缓存，下次再取
                    m_detailcache.GetDetailInfoCache().put(smalUrl,m_dinfo);
                }
            }else {
                System.out.println("缓存中发现，不用获取："+smalUrl);
                m_dinfo = getDetailInfoFromMemCache(smalUrl);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if(m_dinfo == null){                                //详情获取失败:显示失败图，停止加载菊花
                m_pv.setImageResource(R.drawable.ic_error);
                m_sp.setVisibility(View.GONE);
                return;
            }
            if(m_isPreload == false){							//不是预加载状态
                System.out.println("用于显示URl:" +m_dinfo.ImageUrl+"下标信息:"+Integer.toString(index));
                // The spinner is shown when loading starts and hidden on both success and failure.
                m_AUILloader.displayImage(m_dinfo.ImageUrl, m_pv, m_options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        m_sp.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                        m_sp.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        m_sp.setVisibility(View.GONE);
                    }
                });
            }else{
                System.out.println("用于预先加的:"+m_dinfo.ImageUrl+"下标信息:"+Integer.toString(index));
                // The preload path only fills the loader's caches; the returned bitmap is not kept
                // and the view is left untouched.
                m_AUILloader.loadImageSync(m_dinfo.ImageUrl, m_options);
            }

            // ViewPager also builds adjacent pages, so only the shown page's task sets the shortcut.
            if(m_imgShortcut!=null && index == m_viewpager.getCurrentItem()){
                // No hot spots means nothing to buy, so the shortcut is hidden.
                if(m_dinfo.HotShot.size() <=0){
                    m_imgShortcut.setVisibility(View.INVISIBLE);
                }else{
                    m_imgShortcut.setVisibility(View.VISIBLE);
                }
            }
        }

        public Detail_PhotoInfo getDetailInfoFromMemCache(String key) {
            // Reads the shared application cache and returns null when the key is absent.
            return     m_detailcache.GetDetailInfoCache().get(key);
        }

        private void SetCurImg(String detailPhotoInfoUrl, int isPreload) {
        }
    }

    /**
     * Downloads one image URL off the UI thread, saves it and reports the outcome with a toast;
     * m_saved becomes true only after saveFile returns without an exception.
     */
    class DownOnePhoto  extends AsyncTask<String,Void,Void>{
        public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
        private boolean m_saved = false;                                //图片已保存
        private void saveFile(Bitmap bm) throws IOException {
            // Names the file by local time to the second, so two saves within the same second get
            // the same name and the later write replaces the earlier file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String systemTime =dateFormat.format(new Date());
            String  dirPath = getStorageDirectory();
            File dirFile=new File(dirPath);
            // mkdir creates only the last directory level; its parent is the external storage root
            // or the cache directory.
            if(!dirFile.exists()){
                dirFile.mkdir();
            }
            File file=new File(dirPath+"/yojuku_"+systemTime+".jpg");
            file.createNewFile();
            FileOutputStream fos=new FileOutputStream(file);
            try {
                // Quality 100 keeps as much detail as JPEG allows, and the stream is closed even
                // if compress or flush throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 把位图输出到指定的文件中
                fos.flush();
            } finally {
                fos.close();
            }
            // Scanning starts only after the stream is closed, so the scanner is handed the
            // finished file.
            scanFileAsync(PhotoVIew.this, file.getPath());
            scanDirAsync(PhotoVIew.this, dirPath);
        }

        @Override
        protected void onPreExecute() {

            Toast.makeText(PhotoVIew.this.getApplicationContext(),"下载图片中...",Toast.LENGTH_SHORT).show();

        }

        /**
         * 配置SD卡上下载目录
         */
        private String getStorageDirectory(){
            String mSdRootPath=Environment.getExternalStorageDirectory().getPath();
            String mDataRootPath = PhotoVIew.this.getCacheDir().getPath();
            String dirName="/优居库";

            // Uses external storage when it is mounted and falls back to the app's cache directory
            // otherwise.
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath+ dirName : mDataRootPath+ dirName;
        }


        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];

            HttpURLConnection connection = null;
            Bitmap bitmap = null;
            try {
                URL mImageUrl = new URL(url);
                connection = (HttpURLConnection)mImageUrl.openConnection();
                // The 3000 ms limit applies to connecting; no read timeout is set here.
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                // decodeStream returns null for data it cannot decode, and any exception is
                // printed and also leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects in every case, after decoding has consumed the stream.
                if (connection != null)
                    connection.disconnect();
            }
            // 下载或解码失败时没有可保存的位图
            if (bitmap != null) {
                try {
                    saveFile(bitmap);
                    m_saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Picks the message from m_saved, which stays false after a download, decode or save
            // failure.
            Toast.makeText(PhotoVIew.this.getApplicationContext(),m_saved ? "下载完成" : "下载失败",Toast.LENGTH_SHORT).show();
        }

        public void scanFileAsync(Context ctx, String filePath) {
            // Asks the media scanner to index the single saved file.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(filePath)));
            ctx.sendBroadcast(scanIntent);
        }

        public void scanDirAsync(Context ctx, String dir) {
            // Broadcasts the same request for the whole download directory.
            Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
            scanIntent.setData(Uri.fromFile(new File(dir)));
            ctx.sendBroadcast(scanIntent);
        }

    }

}
