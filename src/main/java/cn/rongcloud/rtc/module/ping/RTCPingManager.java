/*
 * Keeps one or more RTC rooms alive by sending a heartbeat for every room ID in a shared map, from
 * a Timer thread, and brings local room state back in line with the server's user list. The
 * constructor seeds the map with the main room, sizes the failure limits from the offline kick
 * time, and only then starts the timer, since the period is read when the task is scheduled. The
 * heartbeat helper chosen in startPing reads and updates per-room failure data through the
 * protected accessors, and can drop a room, force a reconnect or rejoin the main room. diffUsers,
 * which must run on the engine thread, turns a fresh user list into leave, join, publish,
 * unpublish and mute callbacks on the room's listener.
 */
package cn.rongcloud.rtc.module.ping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.engine.tools.IRoomIdChangeListener;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreRTCCallback;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.RTCUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class RTCPingManager implements IRoomIdChangeListener {
    private static final String TAG = "RTCPingManager";
    /**
     * Not final: calculateMaxFailureNumber may lower it to 5 s, and startPing reads it once when
     * it schedules the task, so a change after that has no effect until startPing runs again.
     */
    private int PING_PERIOD = 10 * 1000;
    private final static int MIN_FAILURE_NUMBER = 1;
    protected int maxFailureNumber = MIN_FAILURE_NUMBER;
    protected int maxForceConnectNumber = MIN_FAILURE_NUMBER;
    private static final int TIME_5_SECOND = 5 * 1000;
    protected static final String mImHeartbeatCallMethodName = "SetRTCHeartbeatListenerEx";
    /**
     * 主房间ID
     */
    protected String mMainRoomId;
    protected boolean mEnableAutoReconnect;
    /**
     * Stored in milliseconds after calculateMaxFailureNumber, even though the constructor argument
     * is in seconds.
     */
    protected int mOfflineKickTime = -1; // 离线时被踢的时间 单位毫秒（-1时为60000毫秒）
    /**
     * Passed unchanged to SignalManager.joinRoom when the main room is rejoined.
     */
    private final int timeout;

    private Timer pingTimer;
    /**
     * Its key set is exactly the list of rooms pinged on each tick, so adding or removing a key
     * starts or stops heartbeats for that room. It is read on the Timer thread while other threads
     * change it, which is why a concurrent map is used.
     */
    private Map<String, HeartbeatInfo> mRoomIdConcurrentHashMap = new ConcurrentHashMap<>();
    private Context mContext;

    IHeartBeatProcess mHeartBeatProcess;

    private StringBuffer stringBuffer_PING = new StringBuffer();
    /**
     * Rebuilt on every tick from the map's keys and only touched on the Timer thread.
     */
    private String[] roomIdArray = null;
    private int roomIdArrayCount = 0;

    public RTCPingManager(String roomId, Context context, boolean enableAutoReconnect, int offlineKickTime, int ecTimeout) {
        FinLog.d(TAG, "RTCPingManager :  roomId : " + roomId + " , enableAutoReconnect :" + enableAutoReconnect + " , offlineKickTime :" + offlineKickTime);
        mMainRoomId = roomId;
        mContext = context;
        mEnableAutoReconnect = enableAutoReconnect;
        mRoomIdConcurrentHashMap.clear();
        // The main room starts with no error and no failures, so the first tick already pings it.
        mRoomIdConcurrentHashMap.put(mMainRoomId, new HeartbeatInfo(0, 0));

        timeout = ecTimeout;

        // Must come before startPing, because it may change PING_PERIOD, which the schedule call
        // reads.
        calculateMaxFailureNumber(offlineKickTime);

        startPing();
    }

    /**
     * Calls RongCoreClient.forceReconnect through reflection, with a callback that ignores every
     * result. Any reflection failure is printed and swallowed, so callers get no signal either
     * way.
     */
    protected void forceConnect() {
        Class clazz = RongCoreClient.getInstance().getClass();
        try {
            Method forceReconnect = clazz.getDeclaredMethod("forceReconnect", IRongCoreCallback.ConnectCallback.class);
            if (forceReconnect != null) {
                forceReconnect.setAccessible(true);
                forceReconnect.invoke(RongCoreClient.getInstance(), new IRongCoreCallback.ConnectCallback() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {

                    }

                    @Override
                    public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code) {

                    }
                });
                // Logged only when invoke returns without throwing.
                Logging.d(TAG, "forceReconnect");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the kick time in seconds into failure limits, counting one failure per 5 s. -1 means
     * the default of 60 s, with fixed limits 11 and 9.
     */
    private void calculateMaxFailureNumber(int offlineKickTime) {
        if (offlineKickTime == -1) {
            maxFailureNumber = 11;
            maxForceConnectNumber = 9;
            mOfflineKickTime = 60 * 1000;
        } else {
            //Ping 头包发送周期
            if (offlineKickTime < 60) {
                // Each instance keeps its own period, so a later room keeps the 10 s default.
                PING_PERIOD = 5 * 1000;
            }
            //失败次数按 5 秒一次计算
            maxFailureNumber = Math.max((offlineKickTime / (TIME_5_SECOND / 1000)) - 1, MIN_FAILURE_NUMBER);
            // Example: 30 s gives 30/5 - 1 = 5 failures and 30/5 - 3 = 3 before a forced
            // reconnect, plus a 5 s period because 30 is below 60. For 10 s the second value would
            // be -1, so the MIN_FAILURE_NUMBER floor raises it to 1. For 120 s it gives 23 and 21,
            // and the period stays at 10 s.
            maxForceConnectNumber = Math.max((offlineKickTime / (TIME_5_SECOND / 1000)) - 3, MIN_FAILURE_NUMBER);
            mOfflineKickTime = offlineKickTime * 1000;
        }
    }

    /**
     * Any running timer is cancelled first, so calling this again never leaves two heartbeat loops
     * running.
     */
    private void startPing() {
        if (pingTimer == null) {
            pingTimer = new Timer();
        } else {
            pingTimer.cancel();
            pingTimer = new Timer();
        }
        Class clazz = IMLibRTCClient.getInstance().getClass();
        Method method = null;
        try {
            // Only checks whether the IM client declares SetRTCHeartbeatListenerEx(Object); the
            // result decides which heartbeat helper is used.
            method = clazz.getDeclaredMethod("SetRTCHeartbeatListenerEx", Object.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method == null) {
            mHeartBeatProcess = new CounterHeartBeat(this);
        } else {
            mHeartBeatProcess = new TimerHeartBeat(this);
        }
        // The first tick runs at once (delay 0), then once every PING_PERIOD milliseconds.
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Takes a snapshot of the keys, so rooms added or removed during this tick only
                // count from the next one.
                roomIdArray = mRoomIdConcurrentHashMap.keySet().toArray(new String[mRoomIdConcurrentHashMap.keySet().size()]);
                roomIdArrayCount = roomIdArray.length;

                if (roomIdArray == null || roomIdArrayCount == 0) {
                    FinLog.e(TAG, "Room number is empty.");
                    return;
                }

                // Builds a bracketed list such as "[room1, room2]", with no separator after the
                // last ID.
                stringBuffer_PING.setLength(0);
                stringBuffer_PING.append("[");
                for (int index = 0; index < roomIdArrayCount; index++) {
                    stringBuffer_PING.append(roomIdArray[index]);
                    if (index != roomIdArrayCount - 1) {
                        stringBuffer_PING.append(", ");
                    }
                }
                stringBuffer_PING.append(']');

                // One call carries every tracked room, so a single heartbeat covers the main room
                // and any others in the map.
                IMLibRTCClient.getInstance().SendRTCHeartbeat(roomIdArray, 30);
            }
        }, 0, PING_PERIOD);
    }

    /**
     * Gives up on a room other than the main one: the failure is reported, and message 2078 is
     * posted to the engine with the room ID and its last ping error code.
     */
    protected void otherRoomConnectedError(String roomId, int pingErrorCode) {
        FinLog.v(TAG, "sendRTCPing.otherRoomConnectedError : " + roomId);
        ReportUtil.libError(ReportUtil.TAG.PINGFAILED4TIMESLEAVEOTHERROOM, "roomId", roomId);
        RTCEngineImpl.getInstance().sendMessage(2078, roomId, pingErrorCode);
        //在房间列表中清掉该房间
        if (mRoomIdConcurrentHashMap != null) {
            // Removing the key means the next tick no longer sends a heartbeat for this room.
            mRoomIdConcurrentHashMap.remove(roomId);
        }
    }

    /**
     * Rejoins the main room through SignalManager, passing the join timeout given to the
     * constructor.
     */
    public void reJoinRoom(RCRTCRoomType roomType, Map<String, String> roomData, RCRTCJoinType joinType) {
        ReportUtil.libTask(ReportUtil.TAG.REJOINROOM, "roomId|uid|roomType|joinType", mMainRoomId, RongCoreClient.getInstance().getCurrentUserId(), roomType.getRoomType(), joinType);

        SignalManager.getInstance().joinRoom(mMainRoomId, roomType, true, roomData, joinType, timeout, new IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Map<String, Object>>() {
            @Override
            public void onSuccess(List<RTCUser> users, Map<String, Object> extraInfo) {
                ReportUtil.libRes(ReportUtil.TAG.REJOINROOM, "roomId|code", mMainRoomId, 0);

                // On success the server's user list and extra data go to the engine as message
                // 8102.
                RTCEngineImpl.getInstance().sendMessage(8102, users, extraInfo);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                // A failed rejoin becomes a RECONNECT_ERROR on the engine and is then reported
                // with the core error's code and message.
                RTCEngineImpl.getInstance().engineError(RTCErrorCode.RECONNECT_ERROR);
                ReportUtil.libError(ReportUtil.TAG.REJOINROOM, 2, "roomId|code|desc", mMainRoomId, e.getValue(), e.getMessage());
            }
        });
    }

    /**
     * Returns true only when there is an active network and it is connected. With no active
     * network the result is false.
     */
    protected boolean isNetWorkAvailable() {
        boolean available = false;
        ConnectivityManager manger = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manger.getActiveNetworkInfo();
        if (info != null) {
            available = info.isConnected();
        }

        return available;
    }

    /**
     * 停止PING
     */
    public void stopPing() {
        // pingTimer is set to null so that a later startPing creates a new Timer. The room map is
        // not cleared, so a restart resumes with the same rooms and counters.
        if (pingTimer != null) {
            try {
                pingTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pingTimer = null;
        }

        if (mHeartBeatProcess != null) {
            mHeartBeatProcess.release();
        }
    }

    /**
     * Compares the room's current remote users with the server list and fires callbacks in this
     * order: leaves, joins, then published resources for users who are new to the room. Example:
     * old [A, B], new [B, C] with local user L: A leaves, C joins, and B's streams are compared in
     * differStream.
     */
    public void diffUsers(RCRoomImpl room, List<RTCUser> users) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();

        List<RCRTCRemoteUser> oldUsers = room.getRemoteUsers();

        String localId = room.getLocalUser().getUserId();

        int newUserCount = RongRTCUtils.isEmpty(users) ? 0 : users.size();
        // Both strings keep a trailing comma, for example "[A,B,]", and are used only for the
        // status report.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (RCRTCRemoteUser user : oldUsers) {
            sb.append(user.getUserId()).append(",");
        }
        sb.append("]");
        String oldUsersStr = sb.toString();
        sb.setLength(0);
        sb.append("[");
        if (users != null) {
            for (RTCUser user : users) {
                sb.append(user.getUid()).append(",");
            }
        }
        sb.append("]");
        String newUsersStr = sb.toString();
        ReportUtil.libStatus(ReportUtil.TAG.DIFFDATA, "roomId|currentUserId|oldUsers|newUsers", room.getRoomId(), RongCoreClient.getInstance().getCurrentUserId(), oldUsersStr, newUsersStr);

        // A null or empty list means every known remote user has left, so there is nothing to add
        // or compare.
        if (newUserCount == 0) {
            onUserLeft(room, oldUsers);
            return;
        }

        // Shared flag: the first loop uses it to mean "not in the new list", and the second loop
        // to mean "not in the old list".
        boolean isNewUser = true;
        List<RCRTCRemoteUser> leftUsers = new ArrayList<>();
        for (RCRTCRemoteUser oldUser : oldUsers) {
            isNewUser = true;
            for (RTCUser newUser : users) {
                if (newUser.getUid().equals(oldUser.getUserId())) {
                    isNewUser = false;
                    break;
                }
            }
            if (isNewUser) {
                leftUsers.add(oldUser);
            }
        }
        List<RCRTCRemoteUser> joins = new ArrayList<>();
        for (RTCUser user : users) {
            isNewUser = true;
            // The server list may include the local user, who must never be turned into a remote
            // user.
            if (TextUtils.equals(user.getUid(), localId)) {//排除本地用户
                continue;
            }
            for (RCRTCRemoteUser oldUser : oldUsers) {
                if (user.getUid().equals(oldUser.getUserId())) {
                    isNewUser = false;
                    break;
                }
            }
            if (isNewUser) {
                // A user with no data is still parsed, but with a null uri.
                String uri = user.getData() == null ? null : (String) user.getData().get("uris");
                joins.add(RCRemoteUserImpl.parseRemoteUsers(user.getUid(), uri));
            }
        }

        // Users with no data are skipped here. The rest are either new to the room and queued for
        // a publish event, or already known, in which case their streams are compared.
        ArrayList<RCRTCRemoteUser> userAdd = new ArrayList<>();
        for (RTCUser newUser : users) {
            String newUserId = newUser.getUid();
            if (newUser.getData() == null) {
                continue;
            }
            RCRemoteUserImpl user = RCRemoteUserImpl.parseRemoteUsers(newUser.getUid(), (String) newUser.getData().get("uris"));

            // Looked up in the room itself, not in oldUsers, before onRemoteUserJoin adds anyone
            // below.
            RCRemoteUserImpl oldUser = (RCRemoteUserImpl) room.getRemoteUser(newUser.getUid());
            if (oldUser == null) {
                if (TextUtils.equals(newUserId, localId)) {
                    continue;
                }
                userAdd.add(user);
            } else {
                differStream(oldUser, user.getStreams(), oldUser.getStreams(), room.getEventsListener());
            }
        }

        // Leaves are applied first, so a user who leaves and one who joins under a different ID
        // never exist side by side in the room.
        onUserLeft(room, leftUsers);
        onRemoteUserJoin(room, joins);
        onAddNewUser(room, userAdd);
    }

    /**
     * Adds each user to the room before the listener hears of them, so a listener that queries the
     * room in onUserJoined finds the user.
     */
    private void onRemoteUserJoin(RCRoomImpl room, List<RCRTCRemoteUser> userJoins) {
        if (RongRTCUtils.isEmpty(userJoins)) {
            return;
        }
        for (RCRTCRemoteUser user : userJoins) {
            room.addRemoteUser(user);
            if (room.getEventsListener() != null) {
                room.getEventsListener().onUserJoined(user);
            }
        }
    }

    /**
     * Adds each user to the room and reports all of their streams as published in one call.
     */
    private void onAddNewUser(RCRoomImpl room, ArrayList<RCRTCRemoteUser> usersAdd) {
        if (RongRTCUtils.isEmpty(usersAdd)) {
            return;
        }
        for (RCRTCRemoteUser user : usersAdd) {
            room.addRemoteUser(user);
            if (room.getEventsListener() != null) {
                room.getEventsListener().onRemoteUserPublishResource(user, user.getStreams());
            }
        }
    }

    /**
     * Removes each user from the room and reports it before notifying the listener.
     */
    private void onUserLeft(RCRoomImpl room, List<RCRTCRemoteUser> oldUsers) {
        if (RongRTCUtils.isEmpty(oldUsers)) {
            return;
        }
        for (RCRTCRemoteUser user : oldUsers) {
            room.removeRemoteUser(user.getUserId());
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", user.getUserId());
            if (room.getEventsListener() != null) {
                room.getEventsListener().onUserLeft(user);
            }
        }
    }

    /**
     * Brings a known user's streams in line with the server's, matching streams by tag plus media
     * type. Example: old {cam VIDEO, mic AUDIO}, new {mic AUDIO muted, screen VIDEO}: a mute event
     * for mic, then cam is unpublished, then screen is published.
     */
    private void differStream(RCRemoteUserImpl remoteUser, List<RCRTCInputStream> newStreams, List<RCRTCInputStream> oldStreams, IRCRTCRoomEventsListener listener) {
        int nSize = RongRTCUtils.isEmpty(newStreams) ? 0 : newStreams.size();
        int oSize = RongRTCUtils.isEmpty(oldStreams) ? 0 : oldStreams.size();

        // No new streams: the listener gets all old streams as unpublished before the list is
        // cleared, so it still sees them.
        if (RongRTCUtils.isEmpty(newStreams)) {
            if (listener != null) {
                listener.onRemoteUserUnpublishResource(remoteUser, oldStreams);
            }
            remoteUser.clearStream();
        } else if (RongRTCUtils.isEmpty(oldStreams)) {
            for (RCRTCInputStream stream : newStreams) {
                remoteUser.addStream(stream);
            }
            if (listener != null) {
                listener.onRemoteUserPublishResource(remoteUser, newStreams);
            }
        } else {
            List<RCRTCInputStream> streamPublish = new ArrayList<>();
            // Old streams that no new stream matches are unpublished.
            List<RCRTCInputStream> streamUnpublish = new ArrayList<>(oldStreams);
            for (RCRTCInputStream newStream : newStreams) {
                RCInputStreamImpl findStream = null;
                for (RCRTCInputStream oldStream : oldStreams) {
                    if (TextUtils.equals(oldStream.getTag(), newStream.getTag()) && oldStream.getMediaType() == newStream.getMediaType()) {
                        findStream = (RCInputStreamImpl) oldStream;
                        break;
                    }
                }
                if (findStream == null) {
                    remoteUser.addStream(newStream);
                    streamPublish.add(newStream);
                    continue;
                }
                // A match is kept, so it leaves the unpublish list. What is left after the loop is
                // the old streams with no match.
                streamUnpublish.remove(findStream);

                // A state change is reported as a mute, where muted means any state other than
                // NORMAL. Media types other than audio and video only get their state updated.
                if (newStream.getResourceState() != findStream.getResourceState()) {
                    findStream.setResourceState(newStream.getResourceState());
                    if (listener != null) {
                        if (findStream.getMediaType().equals(RCRTCMediaType.AUDIO)) {
                            listener.onRemoteUserMuteAudio(remoteUser, findStream, !findStream.getResourceState().equals(RCRTCResourceState.NORMAL));
                        } else if (findStream.getMediaType().equals(RCRTCMediaType.VIDEO)) {
                            listener.onRemoteUserMuteVideo(remoteUser, findStream, !findStream.getResourceState().equals(RCRTCResourceState.NORMAL));
                        }
                    }
                }

                // A URI change updates the stream without any callback.
                if (!TextUtils.equals(newStream.getUri(), findStream.getUri())) {
                    findStream.setUri(newStream.getUri());
                }
            }
            if (!RongRTCUtils.isEmpty(streamUnpublish)) {
                // The stream list is rebuilt without the unmatched old streams, which keeps
                // streams added in the loop above.
                List<RCRTCInputStream> streamKept = new ArrayList<>(remoteUser.getStreams());
                streamKept.removeAll(streamUnpublish);
                remoteUser.clearStream();
                for (RCRTCInputStream stream : streamKept) {
                    remoteUser.addStream(stream);
                }
                if (listener != null) {
                    listener.onRemoteUserUnpublishResource(remoteUser, streamUnpublish);
                }
            }
            //这个提示放到最后处理
            if (!RongRTCUtils.isEmpty(streamPublish)) {
                if (listener != null) {
                    listener.onRemoteUserPublishResource(remoteUser, streamPublish);
                }
            }
        }
    }

    /**
     * Replaces the set of tracked rooms with the given IDs. Rooms kept from before keep their
     * error code and failure count, new ones start at zero, and rooms not listed stop being
     * pinged.
     */
    @Override
    public void onNotify(String[] roomId) {
        // A null or empty array is ignored, so this call can never leave the map with no rooms.
        if (mRoomIdConcurrentHashMap == null || roomId == null || roomId.length <= 0) {
            return;
        }
        // backup
        Map<String, HeartbeatInfo> backupMap = new HashMap<>(mRoomIdConcurrentHashMap.size());
        // The copy is needed because the map is cleared before it is refilled, and kept rooms take
        // their old counters from this copy.
        for (Map.Entry<String, HeartbeatInfo> entry : mRoomIdConcurrentHashMap.entrySet()) {
            backupMap.put(entry.getKey(), entry.getValue());
        }
        // clear
        mRoomIdConcurrentHashMap.clear();
        // reset
        for (String r : roomId) {
            HeartbeatInfo info = null;
            if (backupMap.containsKey(r)) {
                info = backupMap.get(r);
            }
            mRoomIdConcurrentHashMap.put(r, info != null ? info : new HeartbeatInfo(0, 0));
        }

        backupMap.clear();
    }

    /**
     * Per-room heartbeat state: the last error code and the number of failures counted so far.
     */
    private class HeartbeatInfo {
        private int pingErrorCode = 0;
        private int pingFailedCount = 0;

        public HeartbeatInfo(int errCode, int count) {
            pingErrorCode = errCode;
            pingFailedCount = count;
        }

        public int getPingErrorCode() {
            return pingErrorCode;
        }

        public int getPingFailedCount() {
            return pingFailedCount;
        }

        public void setPingErrorCode(int pingErrorCode) {
            this.pingErrorCode = pingErrorCode;
        }

        public void setPingFailedCount(int pingFailedCount) {
            this.pingFailedCount = pingFailedCount;
        }
    }

    /**
     * Rooms that are not tracked report 0.
     */
    protected int getPINGErrorCode(String roomId) {
        HeartbeatInfo info = mRoomIdConcurrentHashMap.get(roomId);
        return info != null ? info.getPingErrorCode() : 0;
    }

    /**
     * Like getPINGErrorCode, this returns 0 for a room that is not tracked.
     */
    protected int getPingFailedCount(String roomId) {
        HeartbeatInfo info = mRoomIdConcurrentHashMap.get(roomId);
        return info != null ? info.getPingFailedCount() : 0;
    }

    /**
     * Despite its name, delta is stored as the error code, and the failure count only ever grows
     * by one. Example: a tracked room at 2 failures goes to 3.
     */
    protected void updateHeartbeatInfo(String roomId, int delta) {
        HeartbeatInfo info = mRoomIdConcurrentHashMap.get(roomId);
        if (info != null) {
            info.setPingErrorCode(delta);
            info.setPingFailedCount(info.getPingFailedCount() + 1);

        } else {
            // An untracked room is added with a count of 0, not 1, and from the next tick on it is
            // also pinged.
            mRoomIdConcurrentHashMap.put(roomId, new HeartbeatInfo(delta, 0));
        }
    }

    /**
     * Resets the room to no error and no failures. If the room was not tracked it is added, which
     * also starts pinging it.
     */
    public void clearHearbeatInfo(String roomId) {
        mRoomIdConcurrentHashMap.put(roomId, new HeartbeatInfo(0, 0));
    }
}
