/*
 * Serializable hotspot on a detail photo: image, title, purchase link, position and price.
 */
package yjk.youjuku.Manager;

import java.io.Serializable;

//商家热点详情数据结构
public class Detail_HotShot implements Serializable{
    public String ImageUrl;
    public String Title;
    public String BuyUrl;
    public int X;
    public int Y;
    public Double Price;
}
