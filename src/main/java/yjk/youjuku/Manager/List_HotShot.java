/*
 * Serializable hotspot entry within a photo list item: title, purchase link, image, position,
 * price.
 */
package yjk.youjuku.Manager;

import java.io.Serializable;

//商家热点列表数据结构
public class List_HotShot implements Serializable{
    public String Title;
    public String BuyUrl;
    public String ImageUrl;
    public int X;
    public int Y;
    public double Price;
}
