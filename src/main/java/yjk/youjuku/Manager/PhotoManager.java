/*
 * Downloads a photo list as JSON over HTTP, parses it into List_PhotoInfo records and keeps them
 * in one list that grows across calls. DownPhotoListFromWeb builds the URL from its parameter,
 * reads the body into a string and passes it to ParsePhotoListInfo. The parser appends only
 * records whose Id is not already held. GetPhotoListInfo returns that live list, so a caller
 * holding it sees later additions.
 */
package yjk.youjuku.Manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoManager {
	private ArrayList<List_PhotoInfo> m_allPhotoListInfo;

	private final String PHOTOLIST_URL = "http://api.photo-service.example/photos/list/";

	public PhotoManager() {
		m_allPhotoListInfo = new ArrayList<List_PhotoInfo>();
	}

	public Boolean DownPhotoListFromWeb(DownPhotoListParam param) {
		try {
			// If param.ToString() returns "p", the request goes to the list URL followed by
			// "p.html".
			String urlString = PHOTOLIST_URL + param.ToString() + ".html";

			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(3 * 1000);
			connection.setRequestMethod("GET");

			connection.setDoInput(true);
			// Only a 200 reply is read; any other code returns false without touching the list.
			if (connection.getResponseCode() == 200) {

				InputStream stream = connection.getInputStream();
				String jsonString = GetStringFromStream(stream);
				stream.close();
				if (ParsePhotoListInfo(jsonString, m_allPhotoListInfo)) {
					return true;
				} else {
					System.out.println("没有解析成功:" + urlString);
					return false;
				}

			} else {

				System.out.println("没有解析成功:" + urlString);
				return false;
			}

		} catch (Exception ex) {
			// Any exception, from the URL to the parse, becomes false with nothing printed.
			return false;
		}
	}

	public ArrayList<List_PhotoInfo> GetPhotoListInfo() {
		return m_allPhotoListInfo;
	}

	/**
	 * Reads in 1024-byte chunks and decodes the bytes with the platform default charset. A read
	 * error returns an empty string, which the parser rejects.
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
	 * 根据json对象 解析图片列表数据并添加到photoList中（跳过已存在的Id）
	 * 
	 * @param json
	 *            字符串
	 * @param photoList
	 *            要添加到的列表
	 * @return 是否成功
	 */
	private Boolean ParsePhotoListInfo(String json,
			ArrayList<List_PhotoInfo> photoList) {
		// 解析json串，生成对象

		if (json.isEmpty()) {
			return false;
		}

		JSONObject view;
		try {
			view = new JSONObject(json);
			// Any ReturnCode other than 10000 fails the whole response, and nothing is appended.
			if (view.getInt("ReturnCode") != 10000) {
				return false;
			}

			JSONArray jsArray = view.getJSONArray("PhotoList");

			// 解析为json对象，通过json对象的getXx()方法取不同数据类型的值。
			for (int i = 0; i < jsArray.length(); i++) {
				List_PhotoInfo photoinfo = new List_PhotoInfo();
				JSONObject jsonTemp = jsArray.getJSONObject(i);
				photoinfo.Id = jsonTemp.getInt("Id");
				
				// 查重
				Boolean Ischongfu = false;
				// Checks against the whole list, including records added earlier in this same
				// loop. For example, if the list holds Id 5 and the JSON has 5 then 7, only 7 is
				// appended.
				for (int k = 0; k < photoList.size(); k++) {
					if (photoList.get(k).Id == photoinfo.Id) {
						Ischongfu = true;
						break;
					}
				}
				if (Ischongfu)
					continue;
				
				photoinfo.CategoryId = jsonTemp.getInt("CategoryId");
				photoinfo.CategoryName = jsonTemp.getString("CategoryName");
				photoinfo.CollectCount = jsonTemp.getInt("CollectCount");
				photoinfo.ColorId = jsonTemp.getInt("ColorId");
				photoinfo.ColorName = jsonTemp.getString("ColorName");
				photoinfo.CreateTime = jsonTemp.getString("CreateTime");
				photoinfo.ImageHeight = jsonTemp.getInt("ImageHeight");
				photoinfo.ImageWidth = jsonTemp.getInt("ImageWidth");
				photoinfo.ImageUrl = jsonTemp.getString("ImageUrl");
				photoinfo.ImageUrl0x0 = jsonTemp.getString("ImageUrl0x0");
				photoinfo.StyleId = jsonTemp.getInt("StyleId");
				photoinfo.StyleName = jsonTemp.getString("StyleName");
				photoinfo.Title = jsonTemp.getString("Title");
				photoinfo.UserId = jsonTemp.getInt("UserId");
				photoinfo.UserName = jsonTemp.getString("UserName");
				photoinfo.ViewCount = jsonTemp.getInt("ViewCount");

				JSONArray jsArray2 = jsonTemp.getJSONArray("HotShot");

				ArrayList<List_HotShot> hotlist = new ArrayList<List_HotShot>();

				for (int j = 0; j < jsArray2.length(); j++) {
					List_HotShot hotShot = new List_HotShot();
					// Reuses jsonTemp for each hotspot; all of the photo's own fields have already
					// been read by this point.
					jsonTemp = jsArray2.getJSONObject(j);
					hotShot.X = jsonTemp.getInt("X");
					hotShot.Y = jsonTemp.getInt("Y");
					hotShot.Title = jsonTemp.getString("Title");
					hotShot.Price = jsonTemp.getDouble("Price");
					hotShot.ImageUrl = jsonTemp.getString("ImageUrl");
					hotShot.BuyUrl = jsonTemp.getString("BuyUrl");

					hotlist.add(hotShot);

				}
				photoinfo.hotShot = hotlist;

				photoList.add(photoinfo);

			}

		} catch (Exception e) {
			// A missing key or a wrong type fails the call, but records appended before that entry
			// stay in the list.
			return false;
		}
		return true;

	}

}
