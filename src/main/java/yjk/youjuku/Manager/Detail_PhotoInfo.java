/*
 * Serializable detail record for one photo. It holds category ids and names at three levels, plus
 * style, color, title, summary, image URLs and size. It also holds timestamps kept as strings,
 * view and collect counters, and the photo's hotspots.
 */
package yjk.youjuku.Manager;

import java.io.Serializable;
import java.util.ArrayList;

//商家精较详情数据结构
public class Detail_PhotoInfo implements Serializable {
    public int Id;
    public int UserId;
    public String UserName;
    public int FirstCategoryId;
    public String FirstCategoryName;
    public int SecondCategoryId;
    public String SecondCategoryName;
    public int ThirdCategoryId;
    public String ThirdCategoryName;
    public int StyleId;
    public String StyleName;
    public int ColorId;
    public String ColorName;
    public String Title;
    public String PhotoSummary;
    public String ImageUrl;
    public int ImageWidth;
    public int ImageHeight;
    public String CreateTime;
    public String UpdateTime;
    public int ViewCount;
    public int CollectCount;
    /**
     * Each entry is one Detail_HotShot; ShoppingCart builds one grid cell per entry of this list.
     */
    public ArrayList<Detail_HotShot> HotShot;
    public String ImageUrl300x300;
}
