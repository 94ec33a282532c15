package com.valrario.bike.ui.mine.friends.fragment;

import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Name: RankPageCache <br/>
 * Description  已经弃用<br/>
 */
@Deprecated
public class RankPageCache {
    private HashMap<Integer, FriendRankState> pages = new HashMap<Integer, FriendRankState>();

    /*
    if there can not find current content, will return a empty page.
     */
    public FriendRankState getPage(int currPage) {
        if(pages.get(currPage) == null) {
            FriendRankState frs = new FriendRankState();
            pages.put(currPage, frs);
        }

       return pages.get(currPage);
    }

    /*
    this function will return a group of content, the number of items decide by <code>requestNum</code>
    we will access the content from <code>start</code>.
     */
    public ArrayList<FriendBean> getItems(int currPage, int start) {
        // The window is fixed at 10 items; indexes past the end of the list are skipped, so near
        // the end the result is shorter, possibly empty.
        int requestNum = 10;
        ArrayList<FriendBean> result = new ArrayList<>();
        for (int i = start; i < (start + requestNum); i ++) {
            // This throws if currPage was never stored; call getPage first.
            if(pages.get(currPage).friendList == null) {
                break;
            }

            if(i < pages.get(currPage).friendList.size()) {
                result.add(pages.get(currPage).friendList.get(i));
            }
        }

        return result;
    }

    public void putPage(int key,FriendRankState page) {
        // The null check only matters if pages were set to null elsewhere; the field is
        // initialised at construction.
        if(pages == null) {
            pages = new HashMap<Integer, FriendRankState>();
        }
        pages.put(key, page);
    }
}
