/*
 * Query parameters for downloading a page of photos. Defaults are category, style and color 0,
 * page size 20, page 1 and sort 0.
 */
package yjk.youjuku.Manager;

//图片列表下载参数
public class DownPhotoListParam {
    public int categoryid;
    public int styleid;
    public int colorid;
    public int pagesize;
    public int pagenum;
    public int sort;
    public int selectIndex;

    public DownPhotoListParam(){
        SetDefaultValue();
    }

    private void SetDefaultValue()
    {
        this.categoryid = 0;
        this.styleid = 0;
        this.colorid = 0;
        this.pagesize = 20;
        this.pagenum = 1;
        this.sort = 0;
    }

    /**
     * Joins six fields with dashes, so the defaults give "0-0-0-20-1-0"; selectIndex is not part
     * of the result.
     */
    public String ToString(){
        return this.categoryid + "-" + this.styleid + "-" + this.colorid + "-" + this.pagesize + "-" + this.pagenum+ "-" + this.sort;
    }
}
