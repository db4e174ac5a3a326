/*
 * Downloads one photo's detail JSON by its Id and fills a Detail_PhotoInfo with it.
 * GetDetalPhotoInfoFromPid builds the URL, reads the body through GetStringFromStream and hands it
 * to ParseDetailPhotoInfo. It returns the filled object only when every step succeeds. The class
 * holds no state between calls.
 */
package yjk.youjuku.Manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoSwitchManager {

	// 详情图片url
	private final String DETAIL_PHOTO_URL = "http://api.photo-service.example/photos/detail/";

	public PhotoSwitchManager() {

	}

	/**
	 * Reads the body the same way as the list manager does. A read error yields an empty string,
	 * and the JSONObject constructor then rejects it, so the parse fails.
	 */
	private static String GetStringFromStream(InputStream ins) {
		String jsonString = "";
		ByteArrayOutputStream _sBuffer = new ByteArrayOutputStream();
		byte data[] = new byte[1024];
		int count = -1;
		try {
			while ((count = ins.read(data)) != -1)
				_sBuffer.write(data, 0, count);
			jsonString = new String(_sBuffer.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;

	}

	/**
	 * 根据json对象 解析图片数据并赋值给photoinfo
	 * 
	 * @param json
	 *            字符串
	 * @param photoinfo
	 *            要赋值
	 * @return 是否成功
	 */
	private boolean ParseDetailPhotoInfo(String json, Detail_PhotoInfo photoinfo) {
		// 解析json串，生成对象
		JSONObject view;
		try {
			// Any ReturnCode other than 10000 returns false before a single field is assigned.
			view = new JSONObject(json);
			if (view.getInt("ReturnCode") != 10000) {
				return false;
			}
			// Every key below is required; one missing key or a wrong type throws, and the call
			// returns false. Fields assigned before that point stay set on the object.
			JSONObject detailPhoto = view.getJSONObject("PhotoInfo");

			photoinfo.Id = detailPhoto.getInt("Id");
			photoinfo.UserId = detailPhoto.getInt("UserId");
			photoinfo.UserName = detailPhoto.getString("UserName");
			photoinfo.Title = detailPhoto.getString("Title");
			photoinfo.PhotoSummary = detailPhoto.getString("PhotoSummary");
			photoinfo.CollectCount = detailPhoto.getInt("CollectCount");
			photoinfo.ViewCount = detailPhoto.getInt("ViewCount");
			photoinfo.CreateTime = detailPhoto.getString("CreateTime");
			photoinfo.UpdateTime = detailPhoto.getString("UpdateTime");
			photoinfo.ImageUrl = detailPhoto.getString("ImageUrl");
			photoinfo.ImageUrl300x300 = detailPhoto.getString("ImageUrl300x300");
			photoinfo.FirstCategoryId = detailPhoto.getInt("FirstCategoryId");
			photoinfo.FirstCategoryName = detailPhoto
					.getString("FirstCategoryName");
			photoinfo.SecondCategoryId = detailPhoto.getInt("SecondCategoryId");
			photoinfo.SecondCategoryName = detailPhoto
					.getString("SecondCategoryName");
			photoinfo.ThirdCategoryId = detailPhoto.getInt("ThirdCategoryId");
			photoinfo.ThirdCategoryName = detailPhoto
					.getString("ThirdCategoryName");
			photoinfo.StyleId = detailPhoto.getInt("StyleId");
			photoinfo.StyleName = detailPhoto.getString("StyleName");
			photoinfo.ColorId = detailPhoto.getInt("ColorId");
			photoinfo.ColorName = detailPhoto.getString("ColorName");
			photoinfo.ImageWidth = detailPhoto.getInt("ImageWidth");
			photoinfo.ImageHeight = detailPhoto.getInt("ImageHeight");

			// 解析HotShot
			ArrayList<Detail_HotShot> HotShot = new ArrayList<Detail_HotShot>();
			JSONArray ja = detailPhoto.getJSONArray("HotShot");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jshot = ja.getJSONObject(i);
				Detail_HotShot hotShot = new Detail_HotShot();
				hotShot.X = jshot.getInt("X");
				hotShot.Y = jshot.getInt("Y");
				hotShot.Title = jshot.getString("Title");
				hotShot.Price = jshot.getDouble("Price");
				hotShot.ImageUrl = jshot.getString("ImageUrl");
				hotShot.BuyUrl = jshot.getString("BuyUrl");
				HotShot.add(hotShot);
			}
			// The hotspot list is attached only after every entry has parsed, so a failure inside
			// the loop leaves HotShot unassigned.
			photoinfo.HotShot = HotShot;

		} catch (Exception e) {
			return false;
		}
		return true;

	}

	/**
	 * 根据图片Id从网站下载json并解析成图片详情信息
	 * 
	 * @return 图片详情
	 */
	public Detail_PhotoInfo GetDetalPhotoInfoFromPid(int photoid) {
		// A non-200 reply, a failed read or parse, or an exception in the connection steps all
		// return null, so no unfilled object is taken for a detail.
		Detail_PhotoInfo detailinfo = new Detail_PhotoInfo();

		try {
			// For example, photoid 42 requests the detail URL followed by "42.html".
			String urlString = DETAIL_PHOTO_URL + Integer.toString(photoid)
					+ ".html";

			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(3 * 1000);
			connection.setRequestMethod("GET");

			connection.setDoInput(true);
			// Only a 200 reply is read and parsed.
			if (connection.getResponseCode() == 200) {
				InputStream stream = connection.getInputStream();
				String json = GetStringFromStream(stream);
				stream.close();
				if (!ParseDetailPhotoInfo(json, detailinfo)) {
					detailinfo = null;
				}
			} else {
				detailinfo = null;
			}

		} catch (Exception e) {
			detailinfo = null;
		}
		return detailinfo;
	}

}
