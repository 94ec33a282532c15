/*
 * Collects distinct user ids and joins them into the comma-separated userIds string sent to the
 * profile endpoint named in HttpConstant. Callers add ids with addUserId, then call buildUids
 * before sending. The list itself is marked IgnoreField, while userIds carries the joined value.
 */
package com.valrario.bike.transport.http.model.request.mine.info;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.annotation.IgnoreField;
import com.valrario.bike.transport.http.model.request.base.ARequest;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoReques extends ARequest {

    private String userIds = "";
    @IgnoreField private List<String> mUIds = new ArrayList<String>();

    public void addUserId(String uid) {
        // Skips an id already in the list, so each id appears once in the joined string.
        if (!mUIds.contains(uid)) {
            mUIds.add(uid);
        }
    }

    public List<String> getUIds() {
        return mUIds;
    }

    /**
     * Appends to the current userIds without clearing it; with ids a and b and the empty initial
     * value, the result is "a,b".
     */
    public void buildUids() {
        int size = mUIds.size();
        for (int i = 0; i < size; i++) {
            String uid = mUIds.get(i);
            if (i > 0) {
                userIds += ",";
            }
            userIds += uid;
        }
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    @Override
	public String getUrl() {
		return HttpConstant.User.USER_V2_PROFILE;
	}
}
