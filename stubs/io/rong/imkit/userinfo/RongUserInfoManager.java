/*
 * Stand-in for the IM kit (the SDK can't be had): the kit's cache of users and groups. The kit's
 * screens that fill it are not in this project, so nothing is cached and callers fall back to the
 * app's own tasks.
 */
package io.rong.imkit.userinfo;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private static class SingleTonHolder {
        static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    }

    public static RongUserInfoManager getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        return null;
    }

    public Group getGroupInfo(String groupId) {
        return null;
    }
}
