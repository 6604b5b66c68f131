/*
 * Holds the main screen's data as LiveData and fills it from the meeting and version models. Each
 * request method subscribes to a model call's LiveData result and posts the unwrapped data into
 * this class's own LiveData, so the screen observes the getters and then triggers a request.
 * History is fetched one page at a time using from and size. resetList turns a page into a list
 * grouped by formatted time, with a title row before each group's detail rows.
 */
package cn.rongcloud.sealmeeting.ui.activity.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import cn.rongcloud.common.net.repo.NetResult;
import cn.rongcloud.common.util.TimeUtil;
import cn.rongcloud.sealmeeting.bean.repo.AppVersionRepo;
import cn.rongcloud.sealmeeting.bean.repo.ConfigurationRepo;
import cn.rongcloud.sealmeeting.bean.repo.MeetingHistoryCountRepo;
import cn.rongcloud.sealmeeting.bean.repo.MeetingHistoryRepo;
import cn.rongcloud.sealmeeting.bean.repo.MeetingInfoRepo;
import cn.rongcloud.sealmeeting.net.model.MeetingModel;
import cn.rongcloud.sealmeeting.net.model.VersionModel;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * main ViewModel
 */
public class MainViewModel extends ViewModel {
    private MeetingModel meetingModel;
    private MutableLiveData<MeetingInfoRepo> meetingInfoLiveData;
    private VersionModel versionModel;
    private MutableLiveData<AppVersionRepo> versionRepoMutableLiveData;
    private MutableLiveData<List<MeetingHistoryRepo>> mainHistoryLiveData;
    /**
     * Offset of the next history page. It starts at 0 and within this class changes only through
     * setFrom, so the caller must advance it between pages.
     */
    private int from = 0;
    /**
     * Page length sent with every history request; it stays 10 because no setter exists.
     */
    private int size = 10;
    private MutableLiveData<ConfigurationRepo> mainConfigurationLiveData;

    /**
     * History and configuration LiveData are created here. The meeting-info and version LiveData
     * are instead created lazily by their getters or setters.
     */
    public MainViewModel(MeetingModel meetingModel,VersionModel versionModel) {
        this.meetingModel = meetingModel;
        this.versionModel = versionModel;
        mainHistoryLiveData = new MutableLiveData<>();
        mainConfigurationLiveData = new MutableLiveData<>();
    }
    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public int getSize() {
        return size;
    }


    /**
     * Requests one page at the current from and size. Each result replaces the history LiveData
     * value rather than appending to it, so collecting several pages is left to the observer.
     */
    public void getHistory() {
        meetingModel.getHistory(from,size).observeForever(new Observer<NetResult<MeetingHistoryCountRepo>>() {
            @Override
            public void onChanged(NetResult<MeetingHistoryCountRepo> meetingHistoryCountRepoNetResult) {
                // Unwraps twice: the NetResult holds a count wrapper whose own data is the page's
                // list.
                List<MeetingHistoryRepo> data = meetingHistoryCountRepoNetResult.getData().getData();
                setMainHistoryLiveData(data);
            }
        });
    }
    public void getConfiguration(){
        meetingModel.getConfiguration().observeForever(new Observer<NetResult<ConfigurationRepo>>() {
            @Override
            public void onChanged(NetResult<ConfigurationRepo> configurationRepoNetResult) {
                setMainConfigurationLiveData(configurationRepoNetResult.getData());
            }
        });
    }


    public void requestMeetingInfo(String meetingId){
        meetingModel.meetingInfo(meetingId).observeForever(new Observer<NetResult<MeetingInfoRepo>>() {
            @Override
            public void onChanged(NetResult<MeetingInfoRepo> meetingInfoRepoNetResult) {
                setMeetingInfoLiveData(meetingInfoRepoNetResult.getData());
            }
        });
    }

    public void checkVersion() {
        versionModel.checkVersion().observeForever(new Observer<NetResult<AppVersionRepo>>() {
            @Override
            public void onChanged(NetResult<AppVersionRepo> appVersionRepoNetResult) {
                setAppVersionLiveData(appVersionRepoNetResult.getData());
            }
        });
    }
    /**
     * Creates the LiveData on first use. Whichever of this getter or the setter runs first makes
     * the single instance that both then share.
     */
    public MutableLiveData<AppVersionRepo> getAppVersionLiveData() {
        if (versionRepoMutableLiveData == null) {
            versionRepoMutableLiveData = new MutableLiveData<>();
        }
        return versionRepoMutableLiveData;
    }
    public void setAppVersionLiveData(AppVersionRepo appVersionLiveData) {
        if (versionRepoMutableLiveData == null) {
            versionRepoMutableLiveData = new MutableLiveData<>();
        }
        // postValue lets the result arrive from any thread. Several posts made before the main
        // thread runs keep only the last value.
        versionRepoMutableLiveData.postValue(appVersionLiveData);
    }


    public MutableLiveData<List<MeetingHistoryRepo>> getMainHistoryLiveData() {
        return mainHistoryLiveData;
    }

    public void setMainHistoryLiveData(List<MeetingHistoryRepo> historyLiveData) {
        this.mainHistoryLiveData.postValue(historyLiveData);
    }
    public MutableLiveData<ConfigurationRepo> getConfigurationLiveData() {
        return mainConfigurationLiveData;
    }

    public void setMainConfigurationLiveData(ConfigurationRepo configurationLiveData) {
        this.mainConfigurationLiveData.postValue(configurationLiveData);
    }
    public MutableLiveData<MeetingInfoRepo> getMeetingInfoLiveData() {
        if (meetingInfoLiveData == null) {
            meetingInfoLiveData = new MutableLiveData<>();
        }
        return meetingInfoLiveData;
    }
    public void setMeetingInfoLiveData(MeetingInfoRepo meetingInfoRepo) {
        if (meetingInfoLiveData == null) {
            meetingInfoLiveData = new MutableLiveData<>();
        }
        meetingInfoLiveData.postValue(meetingInfoRepo);
    }

    /**
     * Groups entries by getFormatTime and emits one title row per group, then that group's entries
     * as detail rows in their input order. The title's start time is parsed from the group key.
     * For keys b, a, b on entries 1, 2, 3, the output is title(b), 1, 3, title(a), 2.
     */
    public List<MeetingHistoryRepo> resetList(List<MeetingHistoryRepo> meetingHistoryRepos){
        // Negating compareTo sorts keys in descending string order, so a key that compares greater
        // comes first.
        TreeMap<String,List<MeetingHistoryRepo>> treeMap = new TreeMap<String,List<MeetingHistoryRepo>>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return -o1.compareTo(o2);
            }
        });
        for (MeetingHistoryRepo meetingHistoryRepo:meetingHistoryRepos) {
            String formatTime = meetingHistoryRepo.getFormatTime();
            List<MeetingHistoryRepo> meetingHistoryRepoList;
            if(treeMap.containsKey(formatTime)){
                meetingHistoryRepoList = treeMap.get(formatTime);
                if (meetingHistoryRepoList == null){
                    meetingHistoryRepoList = new LinkedList<>();
                }
            }else {
                meetingHistoryRepoList = new LinkedList<>();
            }
            meetingHistoryRepoList.add(meetingHistoryRepo);
            // Putting the list back matters only when it was newly created; for an existing key it
            // re-stores the same list.
            treeMap.put(formatTime,meetingHistoryRepoList);
        }
        List<MeetingHistoryRepo> meetingHistoryList = new LinkedList<>();
        Set<String> keySet = treeMap.keySet();
        for (String key : keySet){
            // Title rows are new objects that carry only a start time and the title item type.
            MeetingHistoryRepo title = new MeetingHistoryRepo();
            title.setStartDt(TimeUtil.getTimeStringToMillis(key, "yyyy年MM月dd日"));
            title.setItemType(MeetingHistoryRepo.ItemType.ITEM_TITLE.getItemType());
            meetingHistoryList.add(title);
            List<MeetingHistoryRepo> meetingHistoryRepoList = treeMap.get(key);
            if (meetingHistoryRepoList != null && !meetingHistoryRepoList.isEmpty()){
                for (MeetingHistoryRepo repo: meetingHistoryRepoList){
                    // Each input entry's item type is overwritten in place, so the passed-in
                    // objects themselves are changed.
                    repo.setItemType(MeetingHistoryRepo.ItemType.ITEM_DETAIL.getItemType());
                    meetingHistoryList.add(repo);
                }
            }
        }
        return meetingHistoryList;
    }
}
