/*
 * One category entry, Serializable so that Category's lists can be put into a Bundle.
 */
package yjk.youjuku;

import java.io.Serializable;

class CategoryInfo implements Serializable 
{
	public int ID;
	public int level;
	public int ParentID;
	public String Name;
}
