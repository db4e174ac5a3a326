/*
 * Settings screen showing a three-row list: the app version, a feedback entry and a cache-clearing
 * entry. onCreate loads the layout, then Init fills the list and wires its clicks, and a return
 * button finishes the activity. Clicks, returns and the screen's resume and pause are reported to
 * Umeng analytics. Clearing removes the image loader's cache directory together with its direct
 * children and their files.
 */
package yjk.youjuku;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.HashMap;

public class Seting extends Activity {
    private ListView m_setList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);

        // Init must run after setContentView, because it looks up the list view in the inflated
        // layout.
        Init();

        findViewById(R.id.setret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> per = new HashMap<String, String>();
                per.put("type","setret");
                // The type "setret" tells this screen's returns apart, since other screens log the
                // same "returnclick" event id with their own type.
                MobclickAgent.onEvent(Seting.this,"returnclick",per);
                Seting.this.finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Pairs with the onPause call below so the analytics agent can track sessions on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_seting, menu);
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

    /**
     * Reads versionName from this package's info. If the lookup fails, info stays null, reading
     * versionName throws, and the outer catch returns an empty string.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void Init(){
        m_setList = (ListView)findViewById(R.id.setlist);
        // Row order matters: the click handler below maps positions 0, 1 and 2 to these three
        // entries.
        String [] setitems = new String[]{"当前版本:"+getVersion(),"意见反馈","清除缓存"};
        m_setList.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, setitems));
        m_setList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 only displays the version, so clicking it does nothing.
                if (i == 0) {

                } else if (i == 1) {
                    FeedbackAgent agent = new FeedbackAgent(Seting.this);
                    agent.startFeedbackActivity();

                    MobclickAgent.onEvent(Seting.this,"feedbackclick");
                } else if (i == 2) {
                    Toast.makeText(getApplicationContext(), "正在清除图片缓存...", Toast.LENGTH_SHORT).show();
                    // Resolves the same cache directory the image loader uses, so its cached
                    // images are what gets removed.
                    File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
                    // a directory can only be deleted once it is empty
                    File[] cachedFiles = cacheDir.listFiles();
                    // listFiles returns null when the directory is missing or unreadable, and then
                    // only the final delete of the root is attempted.
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            // 图片加载器把缓存文件放在子目录中（uil-images）
                            File[] subFiles = cachedFile.listFiles();
                            if (subFiles != null) {
                                for (File subFile : subFiles) {
                                    subFile.delete();
                                }
                            }
                            // For a directory this succeeds only if every file inside was removed
                            // above; anything nested deeper keeps it in place.
                            cachedFile.delete();
                        }
                    }
                    // The results of the deletes are not checked, so the completion toast shows
                    // whether or not everything was removed.
                    cacheDir.delete();
                    Toast.makeText(getApplicationContext(), "清除完成", Toast.LENGTH_SHORT).show();

                    HashMap<String,String> per = new HashMap<String, String>();
                    per.put("item", "clearcache");
                    MobclickAgent.onEvent(Seting.this,"setitemclick",per);
                }
            }
        });
    }
}
