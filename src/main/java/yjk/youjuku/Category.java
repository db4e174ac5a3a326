/*
 * Holds the room, style and colour lists that CategoryManager.ParseCategoryData fills and
 * MainActivity reads from an Intent extra. The getters return the live lists, so callers add to
 * them in place, and being Serializable lets the object travel in a Bundle.
 */
package yjk.youjuku;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable
{
	private ArrayList<CategoryInfo> m_listRoom;//房间类型
	private ArrayList<CategoryInfo> m_listStyle;//风格类型
	private ArrayList<CategoryInfo> m_listColor;//颜色类型
	
	public Category()
	{
		m_listRoom = new ArrayList<CategoryInfo>();
		m_listStyle= new ArrayList<CategoryInfo>();
		m_listColor= new ArrayList<CategoryInfo>();
	}
	
	public ArrayList<CategoryInfo> GetCategoryRoomData()
	{
		return m_listRoom;
	}
	
	public ArrayList<CategoryInfo> GetCategoryStyleData()
	{
		return m_listStyle;
	}
	
	public ArrayList<CategoryInfo> GetCategoryColorData()
	{
		return m_listColor;
	}
}
