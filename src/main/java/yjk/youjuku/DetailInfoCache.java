/*
 * Application-wide LRU cache of Detail_PhotoInfo by string key. GetDetailInfoCache returns null
 * until init runs, and each init discards the old cache.
 */
package yjk.youjuku;

import android.app.Application;
import android.support.v4.util.LruCache;

import yjk.youjuku.Manager.Detail_PhotoInfo;

public class DetailInfoCache extends Application 
{
	public LruCache<String,Detail_PhotoInfo> m_detailInfoCache = null;
	
	public void init()
	{
		//计算可使用的最大内存
	    final int maxMemory = (int)Runtime.getRuntime().maxMemory();  
	    //取最大内存值的1/8作为缓存容量
	    final int mCacheSize = maxMemory / 8; 
	    
	    m_detailInfoCache = new LruCache<String,Detail_PhotoInfo>(mCacheSize);

	}
	
	public LruCache<String,Detail_PhotoInfo> GetDetailInfoCache()
	{
		return m_detailInfoCache;
	}
}
