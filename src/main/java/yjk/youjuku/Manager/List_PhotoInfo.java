/*
 * Serializable summary of one photo in a list. It holds ids and names for user, category, style
 * and color, two image URLs, image size, counters, creation time and its hotspot entries.
 */
package yjk.youjuku.Manager;

import java.io.Serializable;
import java.util.ArrayList;

//商家精较列表数据结构
public class List_PhotoInfo implements Serializable {
    public int Id;
    public String Title;
    public int UserId;
    public String UserName;
    public int CategoryId;
    public String CategoryName;
    public int StyleId;
    public String StyleName;
    public int ColorId;
    public String ColorName;
    public String ImageUrl;
    public String ImageUrl0x0;
    public int ImageWidth;
    public int ImageHeight;
    public int ViewCount;
    public int CollectCount;
    public String CreateTime;
    public ArrayList<List_HotShot> hotShot;

}
