/*
 * Shows a list of photo records in a grid and fills each cell's ImageView through a shared
 * Universal Image Loader set up in the constructor. Each ImageView is tagged with its photo's Id
 * as a string, and every later loader finds the view again by that tag through findViewWithTag. A
 * scroll listener records the visible range, loads it once when the first non-empty layout
 * arrives, and loads it again each time scrolling stops. Other loading paths download bitmaps
 * themselves over HTTP through an AsyncTask or a five-thread pool. They share an LruCache keyed by
 * the Id string and set the image on the grid's thread.
 */
package yjk.youjuku.Manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import yjk.youjuku.R;

@SuppressLint("NewApi")
public class PhotoGridViewAdapter extends ArrayAdapter<List_PhotoInfo> {
	// 第一次打开该listview 不去加载
	private boolean isFirstEnterThisActivity = true;

	/**
	 * Written by onScroll and read when scrolling goes idle, so the idle load uses the last range
	 * reported.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	private GridView mGridView;
	/**
	 * Keys are photo Id strings, not URLs, although the add and get parameters are named imageUrl.
	 */
	private LruCache<String, Bitmap> mLruCache;
	// 储存异步任务的容器
	private HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;

	/**
	 * The same list object passed to super, so indexes used here line up with adapter positions.
	 */
	private ArrayList<List_PhotoInfo> m_allPhotoListInfo;

	// 自定义LRU缓存的大小大小
	private int m_cacheSize;
	private ImageLoader m_AUILLoader = ImageLoader.getInstance();
	private DisplayImageOptions m_options;

	private ImageView tmpe = null;
	// 创建一个线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Replaces any scroll listener already on the grid and initialises the loader, so the grid's
	 * images are driven from here from the start.
	 */
	public PhotoGridViewAdapter(Context context, int textViewResourceId,
			ArrayList<List_PhotoInfo> objects, GridView theGridView) {
		super(context, textViewResourceId, objects);
		m_allPhotoListInfo = objects;
		mGridView = theGridView;

		mGridView.setOnScrollListener(new ScrollListenerImpl());
		mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
		// 获取应用程序最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// Capacity is in bytes because sizeOf counts bytes; for example, a 256 MB heap limit gives
		// a 64 MB cache.
		m_cacheSize =  maxMemory/ 4;
		// 设置图片缓存大小为程序最大可用内存的1/4，以字节为单位
		mLruCache = new LruCache<String, Bitmap>(m_cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 500x500 ARGB_8888 bitmap counts as 1,000,000 bytes toward the limit.
				return bitmap.getByteCount();
			}
		};
		InitAUIL(context);
	}
	private void InitAUIL(Context context) {
		// LIFO order serves the newest display requests first, so cells that just scrolled into
		// view load before ones requested earlier.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				
				.discCacheFileCount(60) // 缓存的文件数量
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// The same default drawable stands in while loading, for an empty URI and on failure.
		m_options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.defaultimg).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		// Both caches are cleared on every construction, so images cached by an earlier adapter
		// are fetched again.
		m_AUILLoader.init(config);
		m_AUILLoader.clearDiskCache();
		m_AUILLoader.clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		List_PhotoInfo photoinfo = getItem(position);
		View view;
		// A recycled convertView keeps its old tag until the line below overwrites it.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.photogrdview_item, null);
		} else {
			view = convertView;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.photo_item);

		// Retagging a recycled view with the new Id makes pending lookups for the old Id miss, so
		// a late result can't land in the wrong cell.
		imageView.setTag(Integer.toString(photoinfo.Id));

		m_AUILLoader.displayImage(photoinfo.ImageUrl, imageView, m_options);

		System.out.println(photoinfo.ImageUrl + " ID是:" + imageView.getId()
				+ "Postion:" + position);

		return view;

	}

	/**
	 * Takes the cached bitmap for the Id, or falls back to the default drawable on a cache miss.
	 */
	private void setImageForImageView(String imageID, ImageView imageView) {
		Bitmap bitmap = getBitmapFromLruCache(imageID);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.defaultimg);
		}
	}

	/**
	 * 添加到LruCache中的Bitmap
	 * 
	 * @param imageUrl
	 *            ,缓存的键
	 * @param bitmap
	 *            ,要把这个bitmap添加到Cache中
	 */
	public void addBitmapToLruCache(String imageUrl, Bitmap bitmap) {
		// The put happens only when the key is absent, so the first bitmap stored for an Id stays.
		if (getBitmapFromLruCache(imageUrl) == null) {
			mLruCache.put(imageUrl, bitmap);
		}
	}

	public Bitmap getBitmapFromLruCache(String imgUrl) {
		return mLruCache.get(imgUrl);
	}

	/**
	 * 利用线程池 加载当前itmeindex 图片
	 * 
	 * @param itemindex
	 */
	public void loadBitMapsInThreadPool(int itemindex) {
		// The index is captured and the list is read on the pool thread, so it must still hold
		// that index when the task runs.
		final int index = itemindex;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final String imageID = Integer
						.toString(m_allPhotoListInfo.get(index).Id);
				Bitmap bitmap = getBitmapFromLruCache(imageID);

				if (bitmap == null) {
					System.out.println("线程池开始下载图片 "
							+ Thread.currentThread().getId());
					bitmap = downloadBitmap(m_allPhotoListInfo.get(index).ImageUrl);
					System.out.println("下载完成 "
							+ Thread.currentThread().getId());
					// 将image放进LruCache
					if (bitmap != null) {
						addBitmapToLruCache(imageID, bitmap);
					}
				}

				// 给gridView对应加载的图片 赋值，视图只能在主线程修改
				final Bitmap loaded = bitmap;
				// Views may only change on the grid's thread. The tag lookup happens when the post
				// runs, so if the cell now shows another Id, nothing is set.
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						ImageView imageView = (ImageView) mGridView
								.findViewWithTag(imageID);
						if (imageView != null && loaded != null) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 加载itemindex对应的Bitmap对象。如果LruCache中没有该图片，就开启异步任务去下载图片。
	 * 
	 * @param itemindex
	 *            要加载的图片的下标
	 */
	public void loadBitMapsInThread(int itemindex) {
		// 开启异步任务加载 LruCache 中没有 的 图片
		// The Id string is the cache key and tag, whatever the parameter names say.
		String imageID = Integer.toString(m_allPhotoListInfo.get(itemindex).Id);

		// On a hit the image is set at once; on a miss a task downloads it and sets it in
		// onPostExecute.
		Bitmap bitmap = getBitmapFromLruCache(imageID);
		if (bitmap == null) {
			DownloadBitmapAsyncTask downloadBitmapAsyncTask = new DownloadBitmapAsyncTask();
			// Kept in the set so cancelAllTasks can reach it; onPostExecute removes it again.
			mDownloadBitmapAsyncTaskHashSet.add(downloadBitmapAsyncTask);
			downloadBitmapAsyncTask
					.execute(m_allPhotoListInfo.get(itemindex));
		} else {
			// 给gridView对应加载的图片 赋值
			ImageView imageView = (ImageView) mGridView
					.findViewWithTag(imageID);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

	}

	/**
	 * 
	 * 对所有屏幕中可见的ImageView调用AUIL去加载图片，出现异常时停止加载。
	 * 
	 * @param firstVisibleItem
	 *            第一个可见的ImageView的下标
	 * @param visibleItemCount
	 */
	public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		// Covers indexes first through first+count-1; for example, 6 and 9 load items 6 to 14. Any
		// exception ends the loop there, and later items are not requested.
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				// ImageView的tag是图片Id的字符串
				ImageView imageView = (ImageView) mGridView
						.findViewWithTag(Integer.toString(m_allPhotoListInfo
								.get(i).Id));
				// Called without m_options, so the loader's default display options apply here
				// instead of the default drawable.
				m_AUILLoader.displayImage(m_allPhotoListInfo.get(i).ImageUrl,
						imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消所有正在下载或等待下载的任务。
	 */
	public void cancelAllTasks() {
		if (mDownloadBitmapAsyncTaskHashSet != null) {
			for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
				// false lets a running download finish. A cancelled task gets onCancelled instead
				// of onPostExecute, so it never removes itself and the set is emptied here.
				task.cancel(false);
			}
			mDownloadBitmapAsyncTaskHashSet.clear();
		}
	}

	/**
	 * 下载Bitmap对象的异步任务
	 */
	class DownloadBitmapAsyncTask extends
			AsyncTask<List_PhotoInfo, Void, Bitmap> {

		// 存放正在被下载的图片的信息
		private List_PhotoInfo m_photoListInfo;

		@Override
		protected Bitmap doInBackground(List_PhotoInfo... params) {

			// Stored for onPostExecute, which needs the Id to find the view.
			m_photoListInfo =params[0];
			System.out
					.println("开始下载图片 " + Thread.currentThread().getId());
			Bitmap bitmap = downloadBitmap(m_photoListInfo.ImageUrl);
			System.out.println("下载完成 " + Thread.currentThread().getId());
			
			// 将image放进LruCache
			if (bitmap != null) {
				// Cached inside doInBackground, so a bitmap downloaded by a task cancelled mid-run
				// still reaches the cache.
				addBitmapToLruCache(Integer.toString(m_photoListInfo.Id), bitmap);
			}
			return bitmap;
		}

		/*
		 * 在任务执行完毕之后，根据任务的执行结果对相应的ImageView进行赋值
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ImageView imageView = (ImageView) mGridView
					.findViewWithTag(Integer.toString(m_photoListInfo.Id));
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			mDownloadBitmapAsyncTaskHashSet.remove(this);
		}

	}

	/**
	 * 建立HTTP请求，并获取Bitmap对象。
	 * 
	 * @param imageUrl
	 *            图片的URL地址
	 * @return 解析后的Bitmap对象
	 */
	private Bitmap downloadBitmap(String imageUrl) {
		// Returns null on any exception or if the body can't be decoded. The connect timeout is
		// three seconds, and the response code is not checked.
		Bitmap bitmap = null;
		HttpURLConnection httpURLConnection = null;

		try {
			URL url = new URL(imageUrl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(3 * 1000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);

			bitmap = BitmapFactory.decodeStream(httpURLConnection
					.getInputStream());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}

		return bitmap;
	}

	/**
	 * 清空适配器中的图片信息数据
	 */
	public void ClearAdapterData() {
		// Empties the shared list, which is also the adapter's list, so positions read after this
		// find no items.
		m_allPhotoListInfo.clear();

	}

	private class ScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;

			// 页面刚刚进入时，直接加载当前页面上所有图片
			if (isFirstEnterThisActivity && visibleItemCount > 0) {
				// Runs only once, on the first call with visible items, because the flag below is
				// cleared right after.
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnterThisActivity = false;
				System.out.println("第一页已经加载");
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 在滑动结束之后去加载正在显示的item的Bitmap
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Idle is the only state that triggers loading, so no requests are made while a
				// fling is under way.
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			}
		}
	}
}
