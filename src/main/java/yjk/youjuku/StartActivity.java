package yjk.youjuku;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Launcher. Fetches the categories off the main thread, then opens MainActivity with them under
 * the "category" extra.
 */
public class StartActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new GetCategoryTask().execute();
	}

	// 获取分类信息
	class GetCategoryTask extends AsyncTask<Void, Void, Boolean>
	{
		private Category m_category = new Category();// 分类信息

		@Override
		protected Boolean doInBackground(Void... params)
		{
			CategoryManager manager = new CategoryManager(m_category);
			return manager.ParseCategoryData(manager.GetCategoryFromWeb());
		}

		@Override
		protected void onPostExecute(Boolean ret)
		{
			// The order menu and the photo list need no categories, so MainActivity opens anyway.
			if (!ret)
			{
				Toast.makeText(getApplication(), "获取分类失败", Toast.LENGTH_SHORT).show();
			}
			Intent it = new Intent(StartActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("category", m_category);
			it.putExtras(bundle);
			startActivity(it);
			finish();
		}
	}
}
