/*
 * Checks a meeting-scheduling form and, when every check passes, asks the meeting model to
 * schedule the meeting. The server's ScheduleRepo is then posted to a LiveData the screen
 * observes. A failed check shows a toast and returns before any network call.
 */
package cn.rongcloud.sealmeeting.ui.activity.order;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.net.repo.NetResult;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.sealmeeting.bean.repo.ScheduleRepo;
import cn.rongcloud.sealmeeting.net.model.MeetingModel;
import cn.rongcloud.sealmeetingkit.R;

import java.util.ArrayList;

/**
 * OrderMeeting ViewModel
 */
public class OrderMeetingViewModel extends ViewModel {
    private MeetingModel meetingModel;
    private MutableLiveData<ScheduleRepo> netStateLiveData;
    /**
     * Marker password value. orderMeeting rejects a password equal to it, and getPasswordError
     * exposes it to callers.
     */
    private final String PASS_WORD_ERROR = "error";

    public OrderMeetingViewModel(MeetingModel meetingModel) {
        this.meetingModel = meetingModel;
        netStateLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<ScheduleRepo> getNetStateLiveData() {
        return netStateLiveData;
    }
    public void setNetStateLiveData(ScheduleRepo stateLiveData) {
        this.netStateLiveData.postValue(stateLiveData);
    }

    /**
     * Checks run in a fixed order, and only the first failure is toasted. The start and end
     * strings are tested only for emptiness; the times that are compared and sent come from
     * CacheManager.
     */
    public void orderMeeting(String title, String startTime, String endTime, String meetingCode, String meetingPwd,
                             boolean enableLive, ArrayList<String> receiverIds){

        // Trimming rejects a title made only of spaces.
        if (TextUtils.isEmpty(title.trim())){
            ToastUtil.showToast(R.string.order_meeting_title_null);
            return;
        }
        if (TextUtils.isEmpty(startTime)){
            ToastUtil.showToast(R.string.order_meeting_start_null);
            return;
        }
        if (TextUtils.isEmpty(endTime)){
            ToastUtil.showToast(R.string.order_meeting_sustain_null);
            return;
        }
        // Only a start strictly after the end fails; equal times, such as 1000 and 1000, pass.
        if (CacheManager.getInstance().getMeetingStartTime() > CacheManager.getInstance().getMeetingEndTime()){
            ToastUtil.showToast(R.string.order_meeting_sustain_error);
            return;
        }
        if (meetingPwd.equals(PASS_WORD_ERROR)){
            ToastUtil.showToast(R.string.order_meeting_pwd_format_error);
            return;
        }

        if (receiverIds == null || receiverIds.isEmpty()){
            ToastUtil.showToast(R.string.meeting_joined_number_is_empty);
            return;
        }
        meetingModel.scheduleMeeting(title,CacheManager.getInstance().getMeetingStartTime(),CacheManager.getInstance().getMeetingEndTime(),
                meetingCode,meetingPwd,enableLive).observeForever(new Observer<NetResult<ScheduleRepo>>() {
            @Override
            public void onChanged(NetResult<ScheduleRepo> scheduleRepoNetResult) {
                // Posts whatever data the result holds each time the model's LiveData changes.
                setNetStateLiveData(scheduleRepoNetResult.getData());
            }
        });
    }

    public String getPasswordError(){
        return PASS_WORD_ERROR;
    }
}
