/*
 * Fetches group details from the app server and mirrors each result into the IM Kit's group cache.
 * When a group has no portrait URL, the work handler draws a coloured 96×96 PNG with the group's
 * first character, saves it and pushes it to the Kit instead. After the IM connects,
 * onConnectSuccess runs this fetch-then-generate path for every group conversation.
 */
package cn.rongcloud.rce.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

/**
 * 群组信息；没有头像的群生成一个头像；取到的群信息交给 IM Kit 缓存
 */
public class GroupTask extends ITask {

    /**
     * Request path template; group id g1 becomes /group/g1.
     */
    private static final String GROUP_INFO = "/group/%s";

    private GroupTask() {
    }

    private static class SingleTonHolder {
        private static final GroupTask sIns = new GroupTask();
    }

    public static GroupTask getInstance() {
        return SingleTonHolder.sIns;
    }

    public void getGroupInfo(String groupId, final SimpleResultCallback<GroupInfo> callback) {
        taskDispatcher.getHttpClientHelper().get(String.format(GROUP_INFO, groupId), new HttpClientHelper.Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                String portraitUrl = groupInfo.getPortraitUrl();
                // An empty or null portrait is sent as an empty Uri, since Uri.parse would fail on
                // null. The Kit update is issued before the caller's callback runs.
                refreshKitCache(groupInfo, Uri.parse(TextUtils.isEmpty(portraitUrl) ? "" : portraitUrl));
                callback.onSuccess(groupInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * 生成群头像：按群 id 取色，中间为群名首字，保存为 PNG 后返回其 Uri
     */
    public void generateAndRefreshGroupPortrait(final GroupInfo groupInfo, final SimpleResultCallback<Uri> callback) {
        // Drawing and the file write run on the work handler, and the callback is invoked from
        // there.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                // The hue comes from the group id, so a group keeps its colour across runs; a
                // hashCode of 725 gives hue 5. Saturation 0.5 and value 0.8 are fixed.
                float[] hsv = {Math.abs(groupInfo.getId().hashCode()) % 360, 0.5f, 0.8f};
                bitmap.eraseColor(Color.HSVToColor(hsv));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(48);
                paint.setTextAlign(Paint.Align.CENTER);
                // Only the first char of the name is drawn; an empty or null name gives a plain
                // coloured square.
                String initial = TextUtils.isEmpty(groupInfo.getName()) ? "" : groupInfo.getName().substring(0, 1);
                // The paint is centre-aligned, so x 48 is the middle of the 96-pixel bitmap; y 64
                // is the text baseline.
                new Canvas(bitmap).drawText(initial, 48, 64, paint);
                // One file per group id, so regenerating overwrites the earlier portrait.
                File file = new File(context.getCacheDir(), "group_portrait_" + groupInfo.getId() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Uri portrait = Uri.fromFile(file);
                    // The Kit gets a file Uri for the saved PNG before the caller is notified.
                    refreshKitCache(groupInfo, portrait);
                    callback.onSuccess(portrait);
                } catch (IOException e) {
                    // A write failure is reported as RceErrorCode.UNKNOWN, and the Kit cache is
                    // not changed.
                    callback.onFail(RceErrorCode.UNKNOWN);
                }
            }
        });
    }

    private static void refreshKitCache(GroupInfo groupInfo, Uri portrait) {
        RongIM.getInstance().refreshGroupInfoCache(new Group(groupInfo.getId(), groupInfo.getName(), portrait));
    }

    /**
     * IM 连接成功后获取群会话的群信息，填充 Kit 缓存
     */
    @Override
    protected void onConnectSuccess(String userId) {
        // Only group conversations are requested; a listing error is ignored and no group info is
        // fetched.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation conversation : conversations) {
                    getGroupInfo(conversation.getTargetId(), new SimpleResultCallback<GroupInfo>() {
                        @Override
                        public void onSuccessOnUiThread(GroupInfo groupInfo) {
                            // getGroupInfo has already pushed this group with an empty portrait;
                            // the generated one then replaces it in the Kit cache.
                            if (TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
                                generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
                                    // Nothing to do here, because generateAndRefreshGroupPortrait
                                    // has already refreshed the Kit cache.
                                    @Override
                                    public void onSuccessOnUiThread(Uri uri) {
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        }, Conversation.ConversationType.GROUP);
    }
}
