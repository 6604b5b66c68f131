/*
 * Supplies EventBus with a prebuilt table of subscriber methods, so that registering one of the
 * listed activities, fragments or the application class does not require EventBus to scan that
 * class by reflection for annotated handlers. A static initializer builds one SimpleSubscriberInfo
 * per subscriber class and stores it through putIndex in a map keyed by that class.
 * getSubscriberInfo is the lookup EventBus performs for a class at register time. The map is
 * filled once when this class loads and is only read afterward. For the table to be consulted, an
 * instance must be handed to the EventBus builder (addIndex) before the bus that posts these
 * events is built.
 */
package cn.rongcloud.sealmeeting.eventbus;

import cn.rongcloud.common.net.event.NetEvent;
import cn.rongcloud.rce.lib.event.Event;
import cn.rongcloud.sealmeetinglib.event.LibEvent;
import cn.rongcloud.sealmeetinglib.event.RTCEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Each entry pairs a method name, given as a string, with the exact parameter type of that method.
 * EventBus resolves the pair against the subscriber class with getDeclaredMethod when it reads the
 * info. Renaming a handler or changing its parameter type without updating the matching entry
 * therefore fails when that class registers, not at compile time.
 */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
  /**
   * Keyed by the concrete subscriber class. A second putIndex for the same class would replace the
   * first; each class here appears exactly once.
   */
  private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

  static {
    // Written only inside this static initializer, which the JVM completes before any caller can
    // reach getSubscriberInfo. After that the map is only read.
    SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

    // The boolean is the library's check-superclass flag, and it is true in every entry.
    // Three-argument SubscriberMethodInfo entries get the default priority 0 and are not sticky.
    // ThreadMode.MAIN makes EventBus invoke the handler on the Android main thread, queuing it
    // there when the event is posted from another thread.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.MeetingApp.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventMainThread", NetEvent.NetErrorCodeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMainThread", NetEvent.LibNetErrorCodeEvent.class, ThreadMode.MAIN),
    }));

    // Unqualified Event is the imported library class, while the app's own events are spelled out
    // as cn.rongcloud.sealmeeting.base.Event to avoid the name clash. The five-argument form sets
    // priority and sticky. This connection-status handler runs at priority 100, ahead of
    // CallMeetingActivity's default-priority handler for the same event when both are registered,
    // and it is not sticky.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.main.MainActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onImConnectionOffLineEvent", Event.IMConnectionStatusChangeEvent.class, ThreadMode.MAIN, 100, false),
        new SubscriberMethodInfo("onEventOrderSuccess", cn.rongcloud.sealmeeting.base.Event.OrderSuccessEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventUserPortraitChangeEvent", cn.rongcloud.sealmeeting.base.Event.ThumbUriEvent.class, ThreadMode.MAIN),
    }));

    // Several event types here (EndMeetingEvent, RequestDeviceControlNtfyEvent, ThumbUriEvent) are
    // also listed for other screens. Every registered instance gets its own call, so one post can
    // reach several screens at once.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.setting.SettingActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventRoom", cn.rongcloud.sealmeeting.base.Event.EndMeetingEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onReceiveHostChangeMicAndCamera", cn.rongcloud.sealmeeting.base.Event.SendJoinMeetingMicAndCameraStatusEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onReceiveHostChangeMeetingLockStatus", cn.rongcloud.sealmeeting.base.Event.SendJoinMeetingLockStatusEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onReceiveMeetingHostChangeToSelf", cn.rongcloud.sealmeeting.base.Event.MeetingHostChangeToSelfEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventUserPortraitChangeEvent", cn.rongcloud.sealmeeting.base.Event.ThumbUriEvent.class, ThreadMode.MAIN),
    }));

    // ThreadMode.BACKGROUND runs onEventViewPagerStateChange on an EventBus background thread when
    // the event is posted from the main thread, and on the posting thread otherwise, so that
    // handler never runs queued on the main thread. SendUserToTargetFragmentEvent is sticky at
    // priority 900: a fragment registering after the post still receives the last such event, and
    // MeetingScreenFragment's handler for it (priority 1000) runs first.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.fragment.MeetingListFragment.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventViewPagerStateChange", cn.rongcloud.sealmeeting.base.Event.MeetingViewPagerStateChangeEvent.class, ThreadMode.BACKGROUND),
        new SubscriberMethodInfo("onEventViewPagerCurrentPageChange", cn.rongcloud.sealmeeting.base.Event.MeetingViewPagerCurrentPageEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onOrientationChangeEvent", cn.rongcloud.sealmeeting.base.Event.OrientationChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSendUserToTarget", cn.rongcloud.sealmeeting.base.Event.SendUserToTargetFragmentEvent.class, ThreadMode.MAIN, 900, true),
        new SubscriberMethodInfo("onEventIdentityChange", cn.rongcloud.sealmeeting.base.Event.MeetingIdentityChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingMemberMessage", cn.rongcloud.sealmeeting.base.Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventVideoSendToListFragment", cn.rongcloud.sealmeeting.base.Event.VideoSendToListFragmentEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetUserTop", cn.rongcloud.sealmeeting.base.Event.MeetingSetTopEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRoomMemberChange", cn.rongcloud.sealmeeting.base.Event.RoomMemberChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRoomResourceChange", cn.rongcloud.sealmeeting.base.Event.RoomResourceChangeEvent.class, ThreadMode.MAIN),
    }));

    // StartMeetingActivity and DetailActivity list the same three handler names and event types. A
    // password or result-code event posted while both are registered therefore reaches both.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.start.StartMeetingActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventJoinMeetingNeedPassword", cn.rongcloud.sealmeeting.base.Event.JoinMeetingNeedPasswordEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventJoinMeetingPasswordError", cn.rongcloud.sealmeeting.base.Event.JoinMeetingPasswordErrorEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRequestError", cn.rongcloud.sealmeeting.base.Event.ResultCodeSendEvent.class, ThreadMode.MAIN),
    }));

    // initData and onEventSetData are sticky at priority 0. On register, EventBus immediately
    // hands each of them the most recent MemberListUserInfoEvent or UserInfoChangeEvent posted
    // with postSticky, if one exists, so data posted before the activity registered still arrives.
    // The RTC remote-user entries are a subset of CallMeetingActivity's.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.manager.MemberManagerActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onReceiveRecordStatusChangeEvent", cn.rongcloud.sealmeeting.base.Event.OnReceiveMeetingRecordStatusChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingRecordMostTime", cn.rongcloud.sealmeeting.base.Event.MeetingRecordMostTimeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("initData", cn.rongcloud.sealmeeting.base.Event.MemberListUserInfoEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onEventRoomResourceChangeEvent", cn.rongcloud.sealmeeting.base.Event.RoomResourceChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSendMembers", cn.rongcloud.sealmeeting.base.Event.SendAllMemberNumEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingMemberMessage", cn.rongcloud.sealmeeting.base.Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetData", cn.rongcloud.sealmeeting.base.Event.UserInfoChangeEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onEventRoom", cn.rongcloud.sealmeeting.base.Event.EndMeetingEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEvent", LibEvent.MemberOperationEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventResponse", LibEvent.DeviceControlResultNtfyEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserPublishResource", RTCEvent.RemoteUserPublishResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserJoinRoom", RTCEvent.RemoteUserJoinRoomEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserMuteVideo", RTCEvent.RemoteUserMuteVideoEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserMuteAudio", RTCEvent.RemoteUserMuteAudioEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserLeaveRoom", RTCEvent.RemoteUserLeaveRoomEvent.class, ThreadMode.MAIN),
    }));

    // Besides the orientation and end-meeting events shared with other screens, WhiteActivity
    // reacts to meeting resources, device-control requests and the library's ShareResourceRefused
    // event, all on the main thread.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.white.WhiteActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onOrientationChangeEvent", cn.rongcloud.sealmeeting.base.Event.OrientationChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingResource", LibEvent.MeetingResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onShareResourceRefusedEvent", LibEvent.ShareResourceRefused.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventQuitWhiteRoom", cn.rongcloud.sealmeeting.base.Event.WhiteBroadRoomEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRoom", cn.rongcloud.sealmeeting.base.Event.EndMeetingEvent.class, ThreadMode.MAIN),
    }));

    // Identical to the StartMeetingActivity block. Renaming a handler in one of these two
    // activities requires changing only that activity's own entry.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.detail.DetailActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventJoinMeetingNeedPassword", cn.rongcloud.sealmeeting.base.Event.JoinMeetingNeedPasswordEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventJoinMeetingPasswordError", cn.rongcloud.sealmeeting.base.Event.JoinMeetingPasswordErrorEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRequestError", cn.rongcloud.sealmeeting.base.Event.ResultCodeSendEvent.class, ThreadMode.MAIN),
    }));

    // InfoSetActivity takes only result-code errors. ResultCodeSendEvent thus has three
    // subscribers in this table: StartMeetingActivity, DetailActivity and this one.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.info.InfoSetActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventRequestError", cn.rongcloud.sealmeeting.base.Event.ResultCodeSendEvent.class, ThreadMode.MAIN),
    }));

    // onEventReceiveRCRTCRoom is sticky, so this activity receives a SendRCRTCRoomEvent posted
    // with postSticky even if it registers afterward, and again on each later registration while
    // that sticky event remains. onEventOperationChanged has priority 100, so it sees each
    // MemberOperationEvent before MemberManagerActivity's onEvent at priority 0 when both are
    // registered.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.activity.call.CallMeetingActivity.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onImConnectionOffLineEvent", Event.IMConnectionStatusChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onNetworkAbleEvent", NetEvent.NetworkAbleEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onOffLineEvent", LibEvent.OnOffLineEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventViewPagerLocate", cn.rongcloud.sealmeeting.base.Event.MeetingViewPagerLocatePageEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventClickVideoItem", cn.rongcloud.sealmeeting.base.Event.ControlNavigationEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onSetOrientationEvent", cn.rongcloud.sealmeeting.base.Event.CallMeetingJumpOtherEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onReceiveMessage", cn.rongcloud.sealmeeting.base.Event.OnReceiverMessageEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventReceiveRCRTCRoom", cn.rongcloud.sealmeeting.base.Event.SendRCRTCRoomEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onEventVideoSendTarget", cn.rongcloud.sealmeeting.base.Event.DoubleClickVideoEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetFragment", cn.rongcloud.sealmeeting.base.Event.SetFragmentEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingReOrder", cn.rongcloud.sealmeeting.base.Event.MeetingReOrderMemberAndOperatorEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingPingMessage", LibEvent.MeetingPingMessageEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingMemberMessage", cn.rongcloud.sealmeeting.base.Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventNetStateChange", RTCEvent.NetStateChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingResource", LibEvent.MeetingResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetUserTop", cn.rongcloud.sealmeeting.base.Event.MeetingSetTopEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventOperationChanged", LibEvent.MemberOperationEvent.class, ThreadMode.MAIN, 100, false),
        new SubscriberMethodInfo("onReceiveRecordStatusChangeEvent", cn.rongcloud.sealmeeting.base.Event.OnReceiveMeetingRecordStatusChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingRecordStatusChange", cn.rongcloud.sealmeeting.base.Event.MeetingRecordStatusChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetSelfDevice", LibEvent.RequestDeviceControlNtfyEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventResponse", LibEvent.DeviceControlResultNtfyEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventOperatorDevice", cn.rongcloud.sealmeeting.base.Event.OperatorDeviceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSelfControlMic", LibEvent.SelfControlMic.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSelfControlCamera", LibEvent.SelfControlCamera.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventChangeResolution", cn.rongcloud.sealmeeting.base.Event.ChangeResolutionEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRoomAudioChange", RTCEvent.RoomAudioChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserPublishResource", RTCEvent.RemoteUserPublishResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserUnPublishResource", RTCEvent.RemoteUserUnPublishResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserJoinRoom", RTCEvent.RemoteUserJoinRoomEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserMuteVideo", RTCEvent.RemoteUserMuteVideoEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserMuteAudio", RTCEvent.RemoteUserMuteAudioEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSelfOffLine", RTCEvent.SelfOffLineEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRemoteUserLeaveRoom", RTCEvent.RemoteUserLeaveRoomEvent.class, ThreadMode.MAIN),
    }));

    // MeetingScreenFragment uses the opposite thread modes from MeetingListFragment: its
    // state-change handler runs on MAIN and its current-page handler on BACKGROUND. Its
    // DoubleClickVideoEvent handler (priority 100) runs before CallMeetingActivity's
    // default-priority one. SendUserToScreenFragmentEvent (200) and SendUserToTargetFragmentEvent
    // (1000) are sticky, so a recreated fragment receives the last posted one on register.
    putIndex(new SimpleSubscriberInfo(cn.rongcloud.sealmeeting.ui.fragment.MeetingScreenFragment.class,
        true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEventViewPagerStateChange", cn.rongcloud.sealmeeting.base.Event.MeetingViewPagerStateChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventViewPagerCurrentPageChange", cn.rongcloud.sealmeeting.base.Event.MeetingViewPagerCurrentPageEvent.class, ThreadMode.BACKGROUND),
        new SubscriberMethodInfo("onEventUserQuitSendVideoToThis", cn.rongcloud.sealmeeting.base.Event.UserQuitSendVideoToScreenEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventVideoSendTarget", cn.rongcloud.sealmeeting.base.Event.DoubleClickVideoEvent.class, ThreadMode.MAIN, 100, false),
        new SubscriberMethodInfo("onEventIdentityChange", cn.rongcloud.sealmeeting.base.Event.MeetingIdentityChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSetUserTop", cn.rongcloud.sealmeeting.base.Event.MeetingSetTopEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingMemberMessage", cn.rongcloud.sealmeeting.base.Event.OnReceiveMeetingMemberEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventScreenResource", cn.rongcloud.sealmeeting.base.Event.SendScreenShareResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventSendUserToScreen", cn.rongcloud.sealmeeting.base.Event.SendUserToScreenFragmentEvent.class, ThreadMode.MAIN, 200, true),
        new SubscriberMethodInfo("onEventSendUserToTarget", cn.rongcloud.sealmeeting.base.Event.SendUserToTargetFragmentEvent.class, ThreadMode.MAIN, 1000, true),
        new SubscriberMethodInfo("onEventRoomMemberChange", cn.rongcloud.sealmeeting.base.Event.RoomMemberChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventRoomResourceChange", cn.rongcloud.sealmeeting.base.Event.RoomResourceChangeEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventMeetingResource", LibEvent.MeetingResourceEvent.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEventReJoinHereWhite", cn.rongcloud.sealmeeting.base.Event.NotifyScreenJoinHereWhiteEvent.class, ThreadMode.MAIN),
    }));

  }

  /**
   * Uses the class that the info itself describes as the key, which is the same class EventBus
   * later passes to getSubscriberInfo. Lookups therefore match exact classes only, not subclasses.
   */
  private static void putIndex(SubscriberInfo info) {
    // Silently overwrites any earlier entry for the same class, so a duplicated block would leave
    // only its last version in effect.
    SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
  }

  @Override
  public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
    // EventBus calls this with the subscriber's runtime class and, as it walks up the hierarchy,
    // with superclasses that are not framework classes. For a class with no entry, EventBus falls
    // back to reflective scanning of that class.
    SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
    if (info != null) {
      return info;
    } else {
      // Null is the expected answer for an unindexed class, not an error. It is what triggers the
      // reflective fallback described above.
      return null;
    }
  }
}
