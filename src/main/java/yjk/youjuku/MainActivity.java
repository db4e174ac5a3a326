/*
 * Main screen, showing a pull-to-refresh photo grid filtered by room, style and sort order.
 * Category data arrives as an Intent extra and is turned into SimpleAdapters. Each filter check
 * box swaps its adapter into one shared popup list, and picking a row writes that row's Id into
 * the shared DownPhotoListParam, clears the grid and fetches again from page 1. Every fetch runs
 * in a new GetPhotoListTask, which calls PhotoManager off the UI thread and then creates or
 * refreshes the grid adapter. m_exitflag backs the press-back-twice exit, and any other
 * interaction or a resume resets it.
 */
package yjk.youjuku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yjk.youjuku.Manager.ActivityManager;
import yjk.youjuku.Manager.DownPhotoListParam;
import yjk.youjuku.Manager.List_PhotoInfo;
import yjk.youjuku.Manager.PhotoGridViewAdapter;
import yjk.youjuku.Manager.PhotoManager;

public class MainActivity extends Activity
{
	private ListView m_listView;

	public CheckBox m_cbxRoom;// 房间类型选择框
	public CheckBox m_cbxStyle;// 风格类型选择框
	public CheckBox m_cbxOrder;// 排序类型选择框

	private PullToRefreshGridView m_PullRefreshGridView;
	private GridView m_GridView;// 大图
	private PhotoGridViewAdapter m_GridViewAdapter;// 显示界面的适配器
	/**
	 * Filter and page state shared by every fetch. The menu listener and the pull-up handler
	 * change it in place before they start a task.
	 */
	private DownPhotoListParam m_CurPhotoListParam;// 图片参数

	public PopupWindow m_popupWindow;// 弹出的菜单列表窗口
	public SimpleAdapter m_RoomAdapter;// 分类房间的适配器，可填充List
	public SimpleAdapter m_StyleAdapter;// 分类风格的适配器，可填充List
	public SimpleAdapter m_ColorAdapter;// 分类颜色的适配器，可填充List
	public SimpleAdapter m_OrderAdapter;// 分类排序的适配器，可填充List

	private PhotoManager m_photoManager;// 图片管理器
	/**
	 * Set by the first back press. The second press exits only if nothing in between has reset
	 * this flag.
	 */
	private boolean m_exitflag = false;// 是否有再一次退出应用的标志
	
	private int mFirstVisibleItem;
    private int mVisibleItemCount;

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Coming back to the screen restarts the two-press exit count.
		m_exitflag = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered so that ActivityManager.exit() can close this activity along with the rest.
		ActivityManager.getInstance().addActivity(this);
        
		Init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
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

	// 退出应用程序
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The first press only warns and arms the flag. Because super is not called, this
			// press does not close the activity.
			if(m_exitflag == false)
			{
				Toast.makeText(this, "再按一次返回键退出!", Toast.LENGTH_SHORT).show();
				m_exitflag = true;
				return false;
			}
			else
			{
				// A second press in a row closes every activity registered with ActivityManager.
				ActivityManager.getInstance().exit();
				return true;
			}
		}
		
		// Every other key goes to super, so the system still handles volume and the like.
		return super.onKeyDown(keyCode, event);
	}

	// 加载数据
	public void Init()
	{
		// Order matters. InitData builds m_listView and the popup used by InitControl's listeners,
		// and it initialises DetailInfoCache. InitPhotoGridView creates m_photoManager and
		// m_CurPhotoListParam before the first fetch.
		InitData();
		InitControl();
		InitPhotoGridView();
	}

	// 加载图片显示
	private void InitPhotoGridView()
	{
		m_PullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		m_PullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					// 下拉刷新显示图片列表
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) 
					{
						// pagenum is left unchanged, so after two pull-ups this reloads page 3
						// rather than page 1.
						GetCurCategoryPhotoList();
						
						MobclickAgent.onEvent(MainActivity.this, "refreshphotolist");
						m_exitflag = false;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) 
					{
						// Moves to the next page; starting from page 1, the first pull-up requests
						// page 2.
						m_CurPhotoListParam.pagenum = m_CurPhotoListParam.pagenum + 1;
						GetCurCategoryPhotoList();
						System.out.println("下拉刷新");
						
						HashMap pre = new HashMap();		
						pre.put("pagnum",Integer.toString(m_CurPhotoListParam.pagenum));		
						MobclickAgent.onEvent(MainActivity.this, "getnextcurphotolistpage",pre);
						m_exitflag = false;
					}
				});
		
		m_GridView = m_PullRefreshGridView.getRefreshableView();// 获取显示窗口

		// Shown whenever the grid is empty, including after a failed first fetch.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("正在刷新...");
		m_PullRefreshGridView.setEmptyView(tv);

		m_photoManager = new PhotoManager();// 初始化图片管理器
		m_CurPhotoListParam = new DownPhotoListParam();// 初始化显示图片列表参数
		// Needs m_photoManager and m_CurPhotoListParam from the two lines above, because the task
		// reads both.
		GetCurCategoryPhotoList();// 获取显示图片列表
		
		m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				
			    // The viewer receives the tapped position and the full current list as
			    // Serializable extras.
			    Intent it = new Intent(MainActivity.this, PhotoVIew.class);  
				Bundle bundle=new Bundle();  
				bundle.putSerializable("curid",position);
				ArrayList<List_PhotoInfo> photos = m_photoManager.GetPhotoListInfo();
				bundle.putSerializable("photoList",photos);
				it.putExtras(bundle);
				startActivity(it);
				
				HashMap pre = new HashMap();
				pre.put("photoid",Integer.toString(photos.get(position).Id));			
				MobclickAgent.onEvent(MainActivity.this, "smailphotoclick",pre);
				m_exitflag = false;
			}
			
		});
	}

	// 加载界面分类数据
	public void InitData()
	{
		Category category;

		Intent it = getIntent();
		// A missing extra leaves category null, and the next line then throws.
		category = (Category) it.getExtras().getSerializable("category");// 获取分类信息

		ArrayList<CategoryInfo> roomInfo = category.GetCategoryRoomData();// 获取分类房间数据
		ArrayList<CategoryInfo> styleInfo = category.GetCategoryStyleData();// 获取风格列表数据
		ArrayList<CategoryInfo> colorInfo = category.GetCategoryColorData();// 获取颜色列表数据
		// 获取排序列表数据
		ArrayList<CategoryInfo> orderInfo = new ArrayList<CategoryInfo>();
		// The order entries are built here rather than received. Their IDs 0 and 1 become
		// DownPhotoListParam.sort when picked.
		CategoryInfo info = new CategoryInfo();
		info.ID = 0;
		info.Name = "最新";
		orderInfo.add(info);
		info = new CategoryInfo();
		info.ID = 1;
		info.Name = "最热";
		orderInfo.add(info);

		// Each adapter maps the "Name" key of GetMenuData's rows to the row text. The "Id" key
		// stays in the row map for the item listener.
		m_RoomAdapter = new SimpleAdapter(this,
				GetMenuData(roomInfo), R.layout.yjkmenulist_item,
				new String[] { "Name" },
				new int[] { R.id.accountLongClickTextView });

		m_StyleAdapter = new SimpleAdapter(this,
				GetMenuData(styleInfo), R.layout.yjkmenulist_item,
				new String[] { "Name" },
				new int[] { R.id.accountLongClickTextView });

		m_ColorAdapter = new SimpleAdapter(this,
				GetMenuData(colorInfo), R.layout.yjkmenulist_item,
				new String[] { "Name" },
				new int[] { R.id.accountLongClickTextView });

		m_OrderAdapter = new SimpleAdapter(this,
				GetMenuData(orderInfo), R.layout.yjkmenulist_item,
				new String[] { "Name" },
				new int[] { R.id.accountLongClickTextView });

		View v = getLayoutInflater().inflate(R.layout.yjkmenulist, null);
		m_listView = (ListView) v.findViewById(R.id.listView);
		m_listView.setFocusable(false);
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_listView.setCacheColorHint(0);
		m_listView.setSelected(true);
		m_listView.setFocusableInTouchMode(true);
		m_listView.setMinimumHeight(200);
		// Row 1 is the default, so the room and style menus pass over the synthetic ID 0 entry at
		// row 0.
		m_listView.setSelection(1);
		m_listView.setOnItemClickListener(m_listItemListener);

		m_popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		m_popupWindow.setOutsideTouchable(true);
		m_popupWindow.update();

		m_popupWindow.setTouchable(true);
		// The background drawable, together with outside touch enabled above, lets a touch outside
		// the popup dismiss it.
		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			// 设置菜单弹出框的消下拉框
			@Override
			public void onDismiss()
			{
				// Any dismissal, whether by an outside touch or after a pick, unchecks all three
				// boxes, so the next tap on a box reopens its menu.
				m_cbxRoom.setChecked(false);
				m_cbxStyle.setChecked(false);
				m_cbxOrder.setChecked(false);
			}
		});
		
		((DetailInfoCache)this.getApplication()).init();
	}

	// 请求显示图片列表
	private void GetCurCategoryPhotoList() 
	{
		// A new task is made per request, because an AsyncTask instance can run only once; if
		// requests overlap, several tasks can be in flight.
		new GetPhotoListTask().execute(m_CurPhotoListParam);
	}

	// 加载按键数据
	public void InitControl()
	{
		// 获取菜单选择框句柄
		m_cbxRoom = (CheckBox) findViewById(R.id.cbxRoom);
		m_cbxStyle = (CheckBox) findViewById(R.id.cbxStyle);
		m_cbxOrder = (CheckBox) findViewById(R.id.cbxOrder);

		m_cbxRoom.setSelected(false);
		m_cbxStyle.setSelected(false);
		m_cbxOrder.setSelected(false);

		// 设置选择框回调函数
		m_cbxRoom.setOnClickListener(m_cbxlistener);
		m_cbxStyle.setOnClickListener(m_cbxlistener);
		m_cbxOrder.setOnClickListener(m_cbxlistener);

		// 设置按键
		ImageButton imgset;
		imgset = (ImageButton) findViewById(R.id.imgBtnSet);
		imgset.setOnClickListener(new View.OnClickListener()
		{
			// 点击进入设置界面
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(MainActivity.this, "setclick");
				startActivity(new Intent(MainActivity.this, Seting.class));

			}
		});
	}

	// 构建指定成员的数据
	public HashMap<String, Object> MakeCurrentMenuData(CategoryInfo info)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Id is boxed to Integer here, and the item listener unboxes it when a row is picked.
		map.put("Id", info.ID);
		map.put("Name", info.Name);
		return map;
	}

	// 获取菜单数据
	public List<HashMap<String, Object>> GetMenuData(ArrayList<CategoryInfo> infos)
	{
		List<HashMap<String, Object>> menuData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < infos.size(); i++)
		{
			menuData.add(MakeCurrentMenuData(infos.get(i)));
		}
		return menuData;
	}

	// 加载当前的菜单
	public void ShowCurMenu(CheckBox cbx)
	{
		// Any other box leaves the list's current adapter in place.
		if (cbx == m_cbxRoom)
		{
			m_listView.setAdapter(m_RoomAdapter);
		}

		else if (cbx == m_cbxStyle)
		{
			m_listView.setAdapter(m_StyleAdapter);
		}

		else if (cbx == m_cbxOrder)
		{
			m_listView.setAdapter(m_OrderAdapter);
		}

		// Anchored under the room box, 3 px down, whichever box was tapped.
		m_popupWindow.showAsDropDown(findViewById(R.id.cbxRoom), 0, 3);
	}

	// 选项按键点击执行回调函数
	private View.OnClickListener m_cbxlistener = new View.OnClickListener()
	{
		// 这里简述一下使用View接收，因为可能有三个变量要接收，按下的按键对应的按键对象
		@Override
		public void onClick(View view)
		{
			// The check box has already toggled by the time onClick runs, so isChecked() gives the
			// new state.
			CheckBox ck = (CheckBox) view;
			String report= "";
			// Only the tapped box may stay checked, because the item listener uses the checked box
			// to decide which filter to change.
			if (ck != m_cbxRoom)
			{
				m_cbxRoom.setChecked(false);
			}

			if (ck != m_cbxStyle)
			{
				m_cbxStyle.setChecked(false);
			}

			if (ck != m_cbxOrder)
			{
				m_cbxOrder.setChecked(false);
			}

			// Checked means the menu has just been opened. Unchecked means the user tapped the
			// open box again to close it.
			if (ck.isChecked())
			{
				// Selects row 1 until an item has been picked from this box, and the picked row after
				// that, once the tag holds its position.
				int selectindex = 1;
				if(ck.getTag() != null)
				{
					selectindex = (Integer) ck.getTag();
				}
				ShowCurMenu(ck);
				m_listView.clearFocus();

				m_listView.setSelection(selectindex);
			}
			else
			{
				if (m_popupWindow != null)
				{
					m_popupWindow.dismiss();
				}
			}

			// report stays empty only if the view is none of the three boxes.
			if(ck == m_cbxRoom)
			{
				report = "房间";
			}
			else if(ck == m_cbxStyle)
			{
				report = "风格";
			}
			else if(ck == m_cbxOrder)
			{
				report = "排序";
			}
			
			HashMap pre = new HashMap();		
			pre.put("categorytype",report);		
			MobclickAgent.onEvent(MainActivity.this, "categoryclick",pre);
		}
	};

	// 菜单列表点击执行回调函数
	private AdapterView.OnItemClickListener m_listItemListener = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// Rows are the HashMaps built by MakeCurrentMenuData, so "Name" holds a String and
			// "Id" holds an Integer.
			HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
			String str = (String) map.get("Name");
			int Id = (Integer) map.get("Id");// 获取点击项的成员Id标识号
			// An empty name changes no filter, but the grid is still cleared and fetched again
			// below.
			if (!str.isEmpty())
			{
				// The checked box tells which menu is open. For example, row 0 of the room menu is
				// the synthetic ID 0 entry, so picking it sets categoryid to 0.
				if (m_cbxRoom.isChecked())
				{
					m_cbxRoom.setText(str);
					m_cbxRoom.setTag(position);
					m_cbxRoom.setChecked(false);
					m_CurPhotoListParam.categoryid = Id;
				} 
				else if (m_cbxStyle.isChecked())
				{
					m_cbxStyle.setText(str);
					m_cbxStyle.setTag(position);
					m_cbxStyle.setChecked(false);
					m_CurPhotoListParam.styleid = Id;
				} 
				else if (m_cbxOrder.isChecked())
				{
					m_cbxOrder.setText(str);
					m_cbxOrder.setTag(position);
					m_cbxOrder.setChecked(false);
					m_CurPhotoListParam.sort = Id;
				}
			}

			view.setTag(position);
			// Dismissing fires onDismiss, which unchecks all the boxes, including any the branch
			// above left checked.
			m_popupWindow.dismiss();

			// The grid is emptied and the new filter starts from its first page. With no adapter yet
			// (the first load failed), the grid is empty already.
			if (m_GridViewAdapter != null)
			{
				m_GridViewAdapter.clear();
			}
			m_CurPhotoListParam.pagenum = 1;
			GetCurCategoryPhotoList();

			HashMap pre = new HashMap();		
			pre.put("selectedname",str);		
			MobclickAgent.onEvent(MainActivity.this, "categoryslected",pre);
			
			m_exitflag = false;
		}
	};

	// 用于加载图片列表信息
	class GetPhotoListTask extends AsyncTask<DownPhotoListParam, Void, Void> 
	{
		/**
		 * Holds the manager's list after a successful request. It stays null on failure, and
		 * onPostExecute checks for that.
		 */
		private ArrayList<List_PhotoInfo> infos = null; // 拍摄图片的列表信息
		private Boolean ret = false;// 获取列表成功

		@Override
		protected Void doInBackground(DownPhotoListParam... params) // 后台异步获取图片的列表
		{
			System.out.println("正在获取相应分类数据");

			// Runs on a background thread, and the boolean result decides whether the parsed list
			// is read.
			ret = m_photoManager.DownPhotoListFromWeb(params[0]);// 网络请求
			if (ret == false)
			{
				System.out.println("获取列表信息失败，请退出后重试");
			}

			else
			{
				infos = m_photoManager.GetPhotoListInfo();// 解析json数据
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v)// 通过判断Adapter来确定不同的请求
		{
			// Every branch ends the refresh animation, so the pull gesture is released.
			if (infos == null)// 当数据返回为空
			{
				Toast.makeText(MainActivity.this.getApplication(), "获取列表失败", Toast.LENGTH_SHORT).show();
				m_PullRefreshGridView.onRefreshComplete();// 停止刷新动画
			}

			else if (m_GridViewAdapter == null) // 首次进入界面
			{
				// The first successful fetch creates the adapter over the returned list and
				// attaches it to the grid.
				m_GridViewAdapter = new PhotoGridViewAdapter(MainActivity.this,0, infos, m_GridView);
				m_GridView.setAdapter(m_GridViewAdapter);
				m_PullRefreshGridView.onRefreshComplete();// 停止刷新动画
			}

			else if (m_GridViewAdapter != null)// 在Adapter存在的情况下表示是下来刷新数据
			{
				// Later fetches pass no new list; the existing adapter is only told that its data
				// changed.
				m_GridViewAdapter.notifyDataSetChanged();
				m_PullRefreshGridView.onRefreshComplete();// 停止刷新动画
			}

		}
	}

	
}
