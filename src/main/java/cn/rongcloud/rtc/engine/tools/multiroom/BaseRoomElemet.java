/*
 * Keeps a registry of the rooms a client is in, keyed by room id, with the main room taken from
 * the constructor and every other entry treated as an other room. The map is a LinkedHashMap, so
 * iteration follows insertion order with the main room first, and getRoomByUserId relies on that
 * order to search the newest rooms first. put and remove send the listener the full current key
 * set after each call; otherRoomRelease and release change the map without notifying. The stream,
 * user and session queries skip any room whose own id equals the main room id.
 */
package cn.rongcloud.rtc.engine.tools.multiroom;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCBaseRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.center.RCOtherRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.engine.tools.IRoomIdChangeListener;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class BaseRoomElemet extends AbstractMultipleRoom {
    /**
     * Created only by the public constructor, so it stays null if the private constructor is used;
     * the null checks in the query methods cover that case.
     */
    private Map<String, RCRTCBaseRoom> concurrentHashMap;
    private IRoomIdChangeListener mListener;
    // 主房间id
    private String mMainRoomId = "";
    public static final String TAG = "BaseRoomElemet";

    private BaseRoomElemet() {
    }

    /**
     * baseRoom must be non-null because its id is read at once. The main room is stored before the
     * listener is assigned and notifyChange is not called, so creation sends no notification.
     */
    public BaseRoomElemet(RCRTCBaseRoom baseRoom, IRoomIdChangeListener listener) {
        concurrentHashMap = new LinkedHashMap<String, RCRTCBaseRoom>();
        mMainRoomId = baseRoom.getRoomId();
        FinLog.d(TAG, "MainRoomId : " + mMainRoomId);
        concurrentHashMap.put(mMainRoomId, baseRoom);
        mListener = listener;
    }

    /**
     * An empty id or a null room is ignored silently. Putting an existing id replaces the room but
     * keeps its original place in the iteration order. The notification includes every key, the
     * main room id too.
     */
    public void put(String roomid, RCRTCBaseRoom baseRoom) {
        if (!TextUtils.isEmpty(roomid) && baseRoom != null) {
            concurrentHashMap.put(roomid, baseRoom);
            FinLog.d("UUKKJJEEE", "put :" + roomid + " thread :" + Thread.currentThread().getName());
            notifyChange();
        }
    }

    /**
     * The listener is notified even when no room was stored under the id, and the main room can be
     * removed here as well.
     */
    public RCRTCBaseRoom remove(String roomid) {
        if (TextUtils.isEmpty(roomid)) {
            return null;
        }
        FinLog.d(TAG, "remove :" + roomid);
        RCRTCBaseRoom room = concurrentHashMap.remove(roomid);
        notifyChange();

        return room;
    }

    public boolean containsKey(String roomid) {
        return concurrentHashMap.containsKey(roomid);
    }

    /**
     * 判断是否加入了该房间
     *
     * @param otherRoomId 房间ID
     */
    public boolean hasJoinedOtherRoom(String otherRoomId) {
        // The main room is in the map but does not count as an other room, so its id gives false.
        if (TextUtils.equals(mMainRoomId, otherRoomId)) {
            FinLog.d(TAG, "hasJoinedOtherRoom->false->otherRoomId :" + otherRoomId);
            return false;
        }

        if (containsKey(otherRoomId)) {
            FinLog.d(TAG, "hasJoinedOtherRoom->true->otherRoomId :" + otherRoomId);
            return true;
        } else {
            FinLog.d(TAG, "hasJoinedOtherRoom->false->otherRoomId :" + otherRoomId);
            return false;
        }
    }

    public RCRTCBaseRoom get(String roomid) {
        if (TextUtils.isEmpty(roomid)) {
            FinLog.e(TAG, "otherRoomRelease.get.RoomId is empty.");
            return null;
        }
        FinLog.d(TAG, "getRoom :" + roomid + " , size :" + concurrentHashMap.size());
        return concurrentHashMap.get(roomid);
    }

    public void otherRoomRelease(String roomid) {
        if (TextUtils.isEmpty(roomid)) {
            FinLog.e(TAG, "otherRoomRelease.otherRoomId is empty.");
            return;
        }
        // The entry is removed before its type is checked, so a room that is not an
        // RCOtherRoomImpl, such as the main room, leaves the map without release() being called,
        // and no listener is notified.
        RCRTCBaseRoom room = concurrentHashMap.remove(roomid);
        if (room == null || !(room instanceof RCOtherRoomImpl)) {
            FinLog.e(TAG, "otherRoomRelease.It's not other room.");
            return;
        }
        ((RCOtherRoomImpl) room).release();
    }

    /**
     * Only collects the ids of the non-main rooms; nothing is removed or left here, so the caller
     * must act on the returned list.
     */
    public List<String> leaveAllOtherRoom() {
        List<String> list = new ArrayList<String>(concurrentHashMap.values().size());
        Set<String> keys = concurrentHashMap.keySet();
        for (String key : keys) {
            if (!TextUtils.equals(key, mMainRoomId)) {
                list.add(key);
            }
        }
        FinLog.d(TAG, "leaveAllOtherRoom :" + list.size());
        return list;
    }

    public List<RCRTCInputStream> getOtherRoomInputStreams() {
        List<RCRTCInputStream> inputStreams = new ArrayList<RCRTCInputStream>();
        if (concurrentHashMap != null && concurrentHashMap.size() != 0) {
            Iterator<RCRTCBaseRoom> iterator = concurrentHashMap.values().iterator();
            while (iterator.hasNext()) {
                RCRTCBaseRoom baseRoom = iterator.next();
                // Compares the room's own id rather than the map key, so a room put under a
                // different key is judged by getRoomId().
                if (!TextUtils.equals(baseRoom.getRoomId(), mMainRoomId)) {
                    Iterator<RCRTCRemoteUser> iterator1 = baseRoom.getRemoteUsers().iterator();
                    while (iterator1.hasNext()) {
                        RCRTCRemoteUser user = iterator1.next();
                        inputStreams.addAll(user.getStreams());
                    }
                }
            }
        }
        return inputStreams;
    }

    /**
     * 获取订阅的流
     */
    public List<RCRTCInputStream> getOtherRoomSubscribedStreams() {
        List<RCRTCInputStream> inputStreams = new ArrayList<RCRTCInputStream>();
        if (concurrentHashMap != null && concurrentHashMap.size() != 0) {
            Iterator<RCRTCBaseRoom> iterator = concurrentHashMap.values().iterator();
            while (iterator.hasNext()) {
                RCRTCBaseRoom baseRoom = iterator.next();
                if (!TextUtils.equals(baseRoom.getRoomId(), mMainRoomId)) {
                    Iterator<RCRTCRemoteUser> iterator1 = baseRoom.getRemoteUsers().iterator();
                    while (iterator1.hasNext()) {
                        RCRTCRemoteUser user = iterator1.next();
                        List<RCRTCInputStream> streams = user.getStreams();
                        Iterator<RCRTCInputStream> streamIterator = streams.iterator();
                        while (streamIterator.hasNext()) {
                            // Every stream is assumed to be an RCInputStreamImpl; any other
                            // implementation makes this cast throw ClassCastException.
                            RCInputStreamImpl stream = (RCInputStreamImpl) streamIterator.next();
                            if (stream.getSubscribeState() == RCRTCSubscribeState.SUBSCRIBED) {
                                inputStreams.add(stream);
                            }
                        }
                    }
                }
            }
        }
        return inputStreams;
    }

    /**
     * 通过用户 ID获取房间
     *
     * @param userId 用户ID
     */
    public RCRTCBaseRoom getRoomByUserId(String userId) {
        // An empty main room id also gives null, even if other rooms hold the user.
        if (TextUtils.isEmpty(mMainRoomId) || TextUtils.isEmpty(userId)) {
            FinLog.e(TAG, "getRoomByUserId. userid is empty.");
            return null;
        }
        FinLog.d(TAG, "getRoomByUserId . userId :" + userId);
        // The main room is checked first through getRemoteUser, so a user present in both the main
        // room and an other room always maps to the main room.
        RCRTCBaseRoom mainRoom = get(mMainRoomId);
        if (mainRoom != null && mainRoom.getRemoteUser(userId) != null) {
            FinLog.d(TAG, "getRoomByUserId . mainRoom :" + mainRoom.getRoomId() + " , userid :" + userId);
            return mainRoom;
        } else {
            // 从最后加入的房间开始倒序查找
            ArrayList<Map.Entry<String, RCRTCBaseRoom>> list = new ArrayList<Map.Entry<String, RCRTCBaseRoom>>(concurrentHashMap.entrySet());
            // Starting the iterator at size() places it after the last entry, so previous() walks
            // from newest to oldest. With insertion order main, A, B, room B is checked, then A,
            // and main is skipped by the id check below; null is returned if no remote user
            // matches.
            ListIterator<Map.Entry<String, RCRTCBaseRoom>> listIterator = list.listIterator(concurrentHashMap.size());
            while (listIterator.hasPrevious()) {
                Map.Entry<String, RCRTCBaseRoom> entry = listIterator.previous();
                RCRTCBaseRoom room = concurrentHashMap.get(entry.getKey());
                String key = room.getRoomId();
                FinLog.d(TAG, "getRoomByUserId . key :" + key);
                if (TextUtils.equals(mMainRoomId, key)) {
                    continue;
                }
                Iterator<RCRTCRemoteUser> iterator = room.getRemoteUsers().iterator();
                while (iterator.hasNext()) {
                    RCRTCRemoteUser remoteUser = iterator.next();
                    if (TextUtils.equals(remoteUser.getUserId(), userId)) {
                        FinLog.d(TAG, "getRoomByUserId . otherRoomId :" + key + " , mMainRoomId : " + mMainRoomId);
                        return room;
                    }
                }
            }
        }
        return null;
    }

    public String getMainRoomId() {
        return mMainRoomId;
    }

    public String getRoomSessionId(String roomId) {
        // An empty string, not null, is returned when no room has this id or the map is empty.
        String sessionId = "";
        if (concurrentHashMap != null && concurrentHashMap.size() > 0) {
            // Scans the values by each room's own id instead of a map lookup by key, so the first
            // match in insertion order wins.
            Iterator<RCRTCBaseRoom> iterator = concurrentHashMap.values().iterator();
            while (iterator.hasNext()) {
                RCRTCBaseRoom next = iterator.next();
                if (TextUtils.equals(next.getRoomId(), roomId)) {
                    sessionId = next.getSessionId();
                    break;
                }
            }
        }
        FinLog.d(TAG, "getRoomSessionId->roomid :" + roomId + " , SessionId :" + sessionId + " thread :" + Thread.currentThread().getName());
        return sessionId;
    }

    private void notifyChange() {
        if (mListener != null) {
            // The listener gets a new array of the keys in insertion order, main room first unless
            // it was removed.
            mListener.onNotify(concurrentHashMap.keySet().toArray(new String[concurrentHashMap.keySet().size()]));
        }
    }

    public boolean isMainRoomUser(String userId) {
        // Unlike getRoomByUserId this walks the main room's remote user list directly and gives
        // false for an empty user list or a missing main room.
        RCRTCBaseRoom mainRoom = concurrentHashMap.get(mMainRoomId);
        if (mainRoom != null && mainRoom.getRemoteUsers().size() > 0) {
            Iterator<RCRTCRemoteUser> iterator = mainRoom.getRemoteUsers().iterator();
            while (iterator.hasNext()) {
                RCRTCRemoteUser user = iterator.next();
                if (TextUtils.equals(user.getUserId(), userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void release() {
        // The parent is released first, then the map is cleared without notifying, and the
        // listener is dropped, so later put or remove calls notify nobody.
        super.release();
        if (concurrentHashMap != null) {
            concurrentHashMap.clear();
        }
        if (null != mListener) {
            mListener = null;
        }
    }

}
