/*
 * Fetches the category JSON over HTTP and parses it into the Category given to the constructor.
 * GetCategoryFromWeb returns the body as text, or an empty string on a non-200 reply or any
 * exception. ParseCategoryData takes that string, appends entries to the shared Category lists and
 * reports success as a boolean. The two calls are independent, so the caller has to chain them.
 */
package yjk.youjuku;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CategoryManager 
{
	/**
	 * Shared with the caller, and parsing appends to its lists rather than replacing them.
	 */
	private Category m_category = null;//分类信息的数据集合
	
	public CategoryManager(Category cat)
	{
		m_category = cat;
	}
	
	//获取网络数据
	public String GetCategoryFromWeb()
	{
		String szCate = "";
		URL url = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		try
		{
			url = new URL("http://api.photo-host.example/photos/category.html");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(3000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			// Any status other than 200 leaves szCate empty, which ParseCategoryData treats as
			// failure.
			if (urlConnection.getResponseCode() == 200)
			{
				inputStream = urlConnection.getInputStream();
				szCate = GetStringFromStream(inputStream);
			}

		} catch (Exception e)
		{
			System.out.println(e.toString());
		} finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}

		return szCate;
	}
	
	//构造网络数据的字符串
	private static String GetStringFromStream(InputStream inputStream)
	{
		String jsonString = "";
		ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try
		{
			// Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte body takes
			// reads of 1024, 1024 and 452 bytes.
			while ((len = inputStream.read(data)) != -1)
			{
				outPutStream.write(data, 0, len);
			}

			// Decodes with the platform default charset. If reading throws, the empty string is
			// returned rather than partial text.
			jsonString = new String(outPutStream.toByteArray());
		}

		 catch (Exception e)
		 {
			 e.printStackTrace();
		 } 
	
		return jsonString;
	}
	

	//解析分类信息
	public boolean ParseCategoryData(String szCate)
	{
		 JSONObject jsonObject = null;
	     JSONArray jaCatRooms = null;
	     JSONArray jaCatStyle = null;
	     JSONArray jaCatColor = null;
	     
		 try 
		 {
			 // An empty string from a failed fetch skips parsing and returns false.
			 if(szCate.length() > 0)
			 {
				 jsonObject = new JSONObject(szCate);
				 // A missing key or a wrong type throws JSONException, which is caught below, and
				 // the method returns false.
				 int iRet = jsonObject.getInt("ReturnCode");
				 if(iRet == 10000)//返回值为10000代表成功
				 {
					 //房间类型列表
					 jaCatRooms = jsonObject.getJSONArray("CategoryList");
					 //风格类型列表
					 jaCatStyle = jsonObject.getJSONArray("StyleList");
					 //颜色类型列表
					 jaCatColor = jsonObject.getJSONArray("ColorList");
					 
					 // The room and style lists each start with a synthetic ID 0 entry ahead of
					 // the server's entries. With three rooms returned, the room list gets four
					 // entries and the server's first room sits at index 1.
					 CategoryInfo info = new CategoryInfo();
					 info.ParentID = 0;
					 info.ID = 0;
					 info.Name = "全部";//房间类型加上“全部”成员
					 info.level = 0;
					 m_category.GetCategoryRoomData().add(info);
					 // Entries are appended, so parsing twice into the same Category duplicates
					 // them.
					 for(int i = 0; i < jaCatRooms.length(); i++)
					 {
						 JSONObject jatemp = jaCatRooms.getJSONObject(i);
						 info = new CategoryInfo();
						 info.ID = jatemp.getInt("Id");
						 info.level = jatemp.getInt("CategoryLevel");
						 info.ParentID = jatemp.getInt("ParentId");
						 info.Name    = jatemp.getString("Name");
						 m_category.GetCategoryRoomData().add(info);
					 }
					 
					 info = new CategoryInfo();
					 info.ParentID = 0;
					 info.ID = 0;
					 info.Name = "全部";//风格类型加上”全部“成员
					 info.level = 0;
					 m_category.GetCategoryStyleData().add(info);
					 for(int i = 0; i < jaCatStyle.length(); i++)
					 {
						 JSONObject jatemp = jaCatStyle.getJSONObject(i);
						 info = new CategoryInfo();
						 info.ID = jatemp.getInt("Id");
						 info.level = jatemp.getInt("CategoryLevel");
						 info.ParentID = jatemp.getInt("ParentId");
						 info.Name    = jatemp.getString("Name");
						 m_category.GetCategoryStyleData().add(info);						 
					 }
					 
					 // Unlike room and style, colour gets no leading ID 0 entry.
					 for(int i = 0; i < jaCatColor.length(); i++)
					 {
						 JSONObject jatemp = jaCatColor.getJSONObject(i);
						 info = new CategoryInfo();
						 info.ID = jatemp.getInt("Id");
						 info.level = jatemp.getInt("CategoryLevel");
						 info.ParentID = jatemp.getInt("ParentId");
						 info.Name    = jatemp.getString("Name");
						 m_category.GetCategoryColorData().add(info);						 
					 }
					
					return true;
				 }
			 }
		}
		catch (JSONException e)
		{
			// Entries appended before the failing element stay in the lists even though false is
			// returned.
			e.printStackTrace();
		}
		
		 return false;
	}
}
