/*
 * Checks the parsing rules of the category and photo managers: a failed category reply leaves all
 * three lists empty, fetching one page twice keeps each photo once, a list reply the manager
 * rejects adds nothing, and a detail lookup for an unknown id gives null.
 */
package yjk.youjuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;

import yjk.youjuku.Manager.DownPhotoListParam;
import yjk.youjuku.Manager.List_PhotoInfo;
import yjk.youjuku.Manager.PhotoManager;
import yjk.youjuku.Manager.PhotoSwitchManager;

public class ParsingRulesTest extends AppHost {
    @Test
    public void categoryDataThatFailsAddsNothing() {
        Category category = new Category();
        CategoryManager manager = new CategoryManager(category);
        assertFalse(manager.ParseCategoryData(""));
        // A well-formed reply with this ReturnCode is refused just as empty text is, and neither
        // call may add rows.
        assertFalse(manager.ParseCategoryData("{\"ReturnCode\":10001,\"CategoryList\":[],\"StyleList\":[],\"ColorList\":[]}"));
        assertTrue(category.GetCategoryRoomData().isEmpty());
        assertTrue(category.GetCategoryStyleData().isEmpty());
        assertTrue(category.GetCategoryColorData().isEmpty());
    }

    @Test
    public void samePageFetchedTwiceKeepsEachIdOnce() {
        PhotoManager manager = new PhotoManager();
        DownPhotoListParam param = new DownPhotoListParam();
        assertTrue(manager.DownPhotoListFromWeb(param));
        assertTrue(manager.DownPhotoListFromWeb(param));
        HashSet<Integer> ids = new HashSet<Integer>();
        for (List_PhotoInfo info : manager.GetPhotoListInfo()) {
            ids.add(info.Id);
        }
        // Twenty photos and twenty distinct ids show the second fetch of the default page merged
        // with the first instead of appending a copy.
        assertEquals(20, manager.GetPhotoListInfo().size());
        assertEquals(20, ids.size());
    }

    @Test
    public void listReplyWithAnotherReturnCodeAddsNothing() {
        PhotoManager manager = new PhotoManager();
        DownPhotoListParam param = new DownPhotoListParam();
        // A page size of zero is expected to bring a reply the manager rejects, so it returns
        // false and the list stays empty.
        param.pagesize = 0;
        assertFalse(manager.DownPhotoListFromWeb(param));
        assertTrue(manager.GetPhotoListInfo().isEmpty());
    }

    @Test
    public void detailForAnUnknownIdIsNull() {
        assertNull(new PhotoSwitchManager().GetDetalPhotoInfoFromPid(1));
    }
}
