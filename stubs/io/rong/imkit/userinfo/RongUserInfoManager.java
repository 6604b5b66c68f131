/*
 * Stand-in for the IM kit (the SDK can't be had): the kit's cache of users and groups. It keeps
 * the groups that the app hands the kit (RongIM.refreshGroupInfoCache) and answers from them. The
 * app hands it no users here, so a user is never cached and callers fall back to the app's tasks.
 */
package io.rong.imkit.userinfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private final Map<String, Group> groups = new ConcurrentHashMap<>();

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
        return groups.get(groupId);
    }

    public void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
    }
}
