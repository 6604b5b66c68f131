/*
 * Lets the user forward content that another app shared through an ACTION_SEND intent (an image, a
 * GIF, or a web link found in shared text) to one of their private or group conversations. On
 * creation it shows a loading dialog and makes sure configuration and the IM connection are ready,
 * syncing config first when MainActivity has not been created. It then reads the host activity's
 * intent into shared fields: shareType, the image Uri, or the link and its preview data.
 * Conversations are fetched, their titles and portraits filled from the Kit cache or from
 * user/group tasks, then filtered and handed to the adapter. Tapping an item opens a confirm
 * dialog that calls sendShareMessage, which finishes the host activity once a send succeeds.
 */
package cn.rongcloud.rce.kit.share;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.application.MultiDexApp;
import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.common.manager.GlideLoadInfo;
import cn.rongcloud.common.manager.GlideManager;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.share.linktask.Callback;
import cn.rongcloud.rce.kit.share.linktask.LinkPreviewTask;
import cn.rongcloud.rce.kit.share.model.Link;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.util.FileUtils;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.widget.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享列表
 */
public class ShareListFragment extends Fragment {

    /**
     * Reassigned to the very list object returned by getConversationList, which the later filter
     * prunes in place and passes to adapter.refresh, so click positions index this filtered list.
     */
    private List<Conversation> conversationList =new ArrayList<>();
    private static final String TAG = ShareListFragment.class.getSimpleName();
    /**
     * Both GIF constants are compared with equals, so only these two exact spellings count as GIF;
     * any other MIME type, such as "image/png", takes the still-image path.
     */
    public static final String GIF_TYPE = "image/gif";
    public static final String GIF_TYPE_UPPER_CASE = "image/GIF";
    private ShareAdapter adapter;
    private LinearLayout noResultLayout;

    private Uri imgUrl;
    /**
     * First web URL matched in the shared text; stays null when the text contains none.
     */
    private String link;
    /**
     * This field and the next three stay null until LinkPreviewTask succeeds, and they are then
     * read by shareLink and by the RichContentMessage.
     */
    private String linkUrl;
    private String linkTitle;
    private String linkImage;
    private String description;

    /**
     * 分享类型
     */
    private int shareType;
    /**
     * Set only by initListener, which runs only when the IM client was not yet connected, so it
     * stays null in the already-connected path.
     */
    private IMTask.ConnectStateObserver connectStateObserver;
    /**
     * Shown while the shared content is read and again after a send is confirmed; dismissed by
     * initData's paths and by every send callback.
     */
    private LoadingDialog loadingDialog;

    /**
     * Wires the recycler view to an adapter over conversationList, starts loading, and routes item
     * taps by shareType. Loading needs a synced config, so it either waits for the sync or starts
     * right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_conversation_list_extension, container, false);
        noResultLayout = view.findViewById(R.id.rc_conversation_list_empty_layout);
        loadingDialog = LoadingDialog.create(getActivity());
        // Shown before any data is read; dismissal happens in initData after the image copy or
        // when the link preview reports back.
        loadingDialog.show();
        RecyclerView rv = view.findViewById(R.id.rce_share_rv);
        adapter = new ShareAdapter(conversationList, getActivity());
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);
        rv.setItemAnimator(new DefaultItemAnimator());
        // When MainActivity has not been created in this process, config is synced and the
        // portrait helper is set up before loading. If the sync fails, neither initIM nor initData
        // runs, and the list stays empty.
        if (!MainActivity.isCreate) {
            TaskManager.getInstance().syncConfigIfNeed(new TaskManager.SyncConfigCallback() {
                @Override
                public void onFailSyncConfig(RceErrorCode errorCode) {
                    RongLog.e(TAG, "Retrieving feature configurations fails.");
                }

                @Override
                public void onSuccessSyncConfig() {
                    RongLog.e(TAG, "onSuccessSyncConfig: ");
                    // 头像工具初始化
                    PortraitUtils.init(getContext());
                    initIM();
                    initData();
                }
            });
        } else {
            initIM();
            initData();
        }

        //点击事件
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // These are separate ifs, but shareType holds a single value, so at most one
                // branch runs. With shareType still 0 (nothing read), a tap does nothing.
                if (ShareType.IMG.getShareType() == shareType) {
                    shareImg(position, ShareType.IMG);
                }
                if (ShareType.GIF.getShareType() == shareType) {
                    shareImg(position, ShareType.GIF);
                }
                if (ShareType.LINK.getShareType() == shareType) {
                    shareLink(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

        });


        return view;
    }

    /**
     * Loads conversations directly when already connected. Otherwise it initialises TaskManager
     * with the app server config, and on success logs in from cache, loads the list, and registers
     * the connection observer.
     */
    private void initIM() {
        RongLog.e("share", "initIM");
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            initIMConversationListView();
            RongLog.e("share", "CONNECTED");
        } else {
            EABConfig config = new EABConfig.Builder()
                    .setAppServer(MultiDexApp.getAppServer())
                    .build();
            TaskManager.init(
                    getActivity(),
                    config,
                    null,
                    true,
                    new TaskManager.SyncConfigCallback() {
                        @Override
                        public void onFailSyncConfig(RceErrorCode errorCode) {
                            RongLog.e(TAG, "get config failure cause of " + errorCode);
                            RongLog.e("share", "onFailSyncConfig");
                        }

                        @Override
                        public void onSuccessSyncConfig() {
                            AuthTask.getInstance().loginWithCache();
                            initIMConversationListView();
                            // The observer reloads the list whenever the connection later reaches
                            // CONNECTED, covering a login that completes after this first load.
                            initListener();
                            RongLog.e("share", "onSuccessSyncConfig");
                        }
                    });
        }
    }

    /**
     * Only ACTION_SEND with non-null extras is handled. The image branch runs first and the text
     * branch second, so when both extras are present, LINK overwrites the image shareType.
     */
    private void initData() {
        //fragment中获取activity
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            ContentResolver contentResolver = getActivity().getContentResolver();
            //分享
            if (Intent.ACTION_SEND.equals(action) && bundle != null) {
                //分享图片/GIF
                if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                    // The shared content is decoded as a bitmap and copied to local storage. GIFs
                    // are copied as a file instead, and the decoded bitmap is used only for the
                    // still-image path.
                    imgUrl = bundle.getParcelable(Intent.EXTRA_STREAM);
                    String type = contentResolver.getType(imgUrl);
                    try (InputStream imageStream = contentResolver.openInputStream(imgUrl)) {
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, new BitmapFactory.Options());
                        if (!GIF_TYPE.equals(type) && !GIF_TYPE_UPPER_CASE.equals(type)) {
                            imgUrl = Uri.parse("file://" + FileUtils.saveBitmapToLocal(getContext(), selectedImage, imgUrl.toString()));
                            shareType = ShareType.IMG.getShareType();
                        } else {
                            imgUrl = Uri.parse("file://" + FileUtils.saveGifCopyToDisk(getContext(), imgUrl.toString()));
                            shareType = ShareType.GIF.getShareType();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed whether or not the copy succeeded.
                    loadingDialog.dismiss();
                }
                //分享链接
                if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                    shareType = ShareType.LINK.getShareType();
                    String shareMessage = (String) bundle.get(Intent.EXTRA_TEXT);
                    Pattern pattern = Patterns.WEB_URL;
                    Matcher matcher = pattern.matcher(shareMessage);
                    // Only the first match is kept. For shared text such as a sentence followed by
                    // a URL, link holds just the URL part.
                    if (matcher.find()) {
                        link = matcher.group(0);
                    }
                    // Preview results fill the link fields used by the confirm dialog. On failure
                    // or a malformed URL they stay null, but the dialog is still dismissed so the
                    // list can be used.
                    new LinkPreviewTask(getActivity(), link, new Callback() {
                        @Override
                        public void onSuccess(Link linkResult) {
                            linkImage = linkResult.getImage();
                            description = linkResult.getDescription();
                            linkTitle = linkResult.getTitle();
                            linkUrl = linkResult.getUrl();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailed() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onMalformedUrl() {
                            loadingDialog.dismiss();
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 分享图片 gif
     */
    private void shareImg(final int position, final ShareType type) {
        // A non-cancelable dialog previews imgUrl. Confirm sends to the tapped conversation and
        // re-shows the loading dialog until a send callback dismisses it; cancel just closes the
        // dialog.
        final Dialog shareImgDialog = new Dialog(requireActivity());
        shareImgDialog.setContentView(R.layout.rce_share_img_dialog);
        shareImgDialog.setCancelable(false);
        ImageView imageView = shareImgDialog.findViewById(R.id.share_image);
        imageView.setImageURI(imgUrl);
        Button confirm = shareImgDialog.findViewById(R.id.share_ok);
        Button cancel = shareImgDialog.findViewById(R.id.share_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved when confirm is pressed, against the current
                // conversationList.
                Conversation conversation = conversationList.get(position);
                sendShareMessage(type, conversation.getConversationType(), conversation.getTargetId());
                shareImgDialog.dismiss();
                loadingDialog.show();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImgDialog.dismiss();
            }
        });
        shareImgDialog.show();
    }

    /**
     * 分享链接
     */
    private void shareLink(final int position) {
        // The preview shows linkTitle as the content, linkUrl as the source, and linkImage through
        // Glide, with the title view hidden. The message itself sends link rather than linkUrl.
        final Dialog shareLinkDialog = new Dialog(requireActivity());
        shareLinkDialog.setContentView(R.layout.rce_share_link_dialog);
        shareLinkDialog.setCancelable(false);
        TextView title = shareLinkDialog.findViewById(R.id.share_title);
        LinearLayout fromLayout = shareLinkDialog.findViewById(R.id.share_from_layout);
        TextView content = shareLinkDialog.findViewById(R.id.share_content);
        content.setText(linkTitle);
        TextView from = shareLinkDialog.findViewById(R.id.share_from);
        fromLayout.setVisibility(View.VISIBLE);
        from.setText(linkUrl);
        ImageView imageView = shareLinkDialog.findViewById(R.id.share_link_image);
        GlideManager.getInstance().loadImgBase(new GlideLoadInfo(linkImage), imageView,0,0,null);
        title.setVisibility(View.GONE);
        Button confirm = shareLinkDialog.findViewById(R.id.share_ok);
        Button cancel = shareLinkDialog.findViewById(R.id.share_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Conversation conversation = conversationList.get(position);
                sendShareMessage(ShareType.LINK, conversation.getConversationType(), conversation.getTargetId());
                shareLinkDialog.dismiss();
                loadingDialog.show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLinkDialog.dismiss();
            }
        });
        shareLinkDialog.show();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Every transition to CONNECTED triggers a fresh load, so the list can be fetched more
        // than once in the fragment's life.
        connectStateObserver = new IMTask.ConnectStateObserver() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
                if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    initIMConversationListView();
                }
            }
        };
        IMTask.getInstance().addConnectStateObserver(connectStateObserver);
    }

    /**
     * 初始化会话数据，加载会话列表
     */
    private void initIMConversationListView() {
        // Fetches only PRIVATE and GROUP conversations, fills each one's title and portrait, and
        // then, off the UI thread, waits up to one second for all of them. The final pass runs
        // back on the UI thread: it drops untitled and marker conversations and refreshes the
        // adapter.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                // On an empty or null result, the empty layout is shown and the adapter keeps
                // whatever it had.
                if (conversations == null || conversations.size() == 0) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    return;
                }
                noResultLayout.setVisibility(View.GONE);
                // conversationList now aliases conversations, so the removals done later in the
                // UI-thread pass also shrink conversationList.
                conversationList = conversations;
                // One count per conversation. getConversationInfo and getConversationInfoByKit
                // call done exactly once on every path, which lets the count reach zero.
                final CountDownLatch conversationsCount = new CountDownLatch(conversations.size());
                for (final Conversation conversation : conversations) {
                    getConversationInfoByKit(conversation, new OnRefreshListener() {
                        @Override
                        public void done(Conversation conversation) {
                            // Items are updated one by one as their info arrives, before the
                            // filtered refresh below.
                            adapter.refreshItem(conversation);
                            conversationsCount.countDown();
                        }
                    });
                }

                // 会话信息在 UI 线程回调，所以在其他线程等待；过滤后的列表才交给 adapter
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //最多等待 1 秒，等 conversationsCount 全部数据获取完成后进行下一步操作
                            conversationsCount.await(1, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Removal and adapter.refresh run on the UI thread, where the done
                        // callbacks also touch these conversation objects and the views live.
                        TaskManager.getInstance().getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Iterator<Conversation> iterator = conversations.iterator();
                                while (iterator.hasNext()) {
                                    Conversation conversation = iterator.next();
                                    // Drops conversations with an empty title, and those whose
                                    // object name equals this marker string.
                                    if (TextUtils.isEmpty(conversation.getConversationTitle()) || "RCE:GrpRcvNtfy".equals(conversation.getObjectName())) {
                                        iterator.remove();
                                    }
                                }
                                adapter.refresh(conversations);
                            }
                        });
                    }
                }, TAG).start();

            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                RongLog.e(TAG, "getConversationList was failed with error code:" + e);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * 获取会话详情
     */
    private void getConversationInfo(final Conversation conversation, final OnRefreshListener listener) {
        // PRIVATE conversations take the staff name and portrait. All others take group info,
        // generating a group portrait when none is set. Success and failure both end in
        // listener.done, so a failed lookup leaves the title unchanged without stalling the count.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserTask.getInstance().getStaffInfo(conversation.getTargetId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    conversation.setConversationTitle(staffInfo.getName());
                    conversation.setPortraitUrl(staffInfo.getPortraitUrl());
                    listener.done(conversation);

                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    listener.done(conversation);

                }
            });
        } else {
            GroupTask.getInstance().getGroupInfo(conversation.getTargetId(), new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                    // A missing portrait URL leads to generating one. On success, the returned Uri
                    // is stored as a string (String.valueOf turns a null Uri into "null") together
                    // with the group name.
                    if (groupInfo == null || TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
                        GroupTask.getInstance().generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
                            @Override
                            public void onSuccessOnUiThread(Uri result) {
                                conversation.setPortraitUrl(String.valueOf(result));
                                conversation.setConversationTitle(groupInfo.getName());
                                listener.done(conversation);
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                listener.done(conversation);
                            }
                        });
                    } else {
                        conversation.setConversationTitle(groupInfo.getName());
                        conversation.setPortraitUrl(groupInfo.getPortraitUrl());
                        listener.done(conversation);
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    listener.done(conversation);
                }
            });
        }
    }

    /**
     * 从Kit缓存中获取会话信息
     */
    private void getConversationInfoByKit(final Conversation conversation, final OnRefreshListener listener) {
        // Uses the Kit's cached user or group info only when both its portrait URI and name are
        // non-empty. A cache hit calls done synchronously inside the caller's loop; anything else
        // falls back to getConversationInfo.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (userInfo != null && userInfo.getPortraitUri() != null && !TextUtils.isEmpty(userInfo.getPortraitUri().toString()) && !TextUtils.isEmpty(userInfo.getName())) {
                conversation.setConversationTitle(userInfo.getName());
                conversation.setPortraitUrl(String.valueOf(userInfo.getPortraitUri()));
                listener.done(conversation);
            } else {
                getConversationInfo(conversation, listener);
            }
        } else {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null && group.getPortraitUri() != null && !TextUtils.isEmpty(group.getPortraitUri().toString()) && !TextUtils.isEmpty(group.getName())) {
                conversation.setConversationTitle(group.getName());
                conversation.setPortraitUrl(String.valueOf(group.getPortraitUri()));
                listener.done(conversation);
            } else {
                getConversationInfo(conversation, listener);
            }
        }
    }

    /**
     * 发送 文本消息
     */
    private void sendRemindMessage(Conversation.ConversationType conversationType, String targetId, String message) {
        RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(message), null, null, null);
    }

    /**
     * 发送指定消息
     *
     * @param shareType 消息类型
     * @param type      会话类型
     * @param targetId  目标id
     */
    private void sendShareMessage(ShareType shareType, Conversation.ConversationType type, String targetId) {
        // Chooses the message by shareType. Every send ends with a toast and dismisses the loading
        // dialog, and a success also finishes the host activity when it is still attached.
        RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // For the GIF size-limit error, the GIF data size is logged and the too-large
                // toast shown; every other error gets the generic share-error toast.
                if (errorCode == RongIMClient.ErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED) {
                    long size = ((GIFMessage) message.getContent()).getGifDataSize();
                    RongLog.e(TAG, "Gif图片过大，当前大小:" + size);
                    Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();

            }

            @Override
            public void onSuccess(Message message) {
                Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();

            }

            @Override
            public void onProgress(Message message, int i) {
            }
        };
        IRongCallback.ISendMediaMessageCallback sendImageCallback = new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onProgress(Message message, int progress) {
            }

            @Override
            public void onSuccess(Message message) {
                Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (errorCode == RongIMClient.ErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED) {
                    long size = ((GIFMessage) message.getContent()).getGifDataSize();
                    RongLog.e(TAG, "Gif图片过大，当前大小:" + size);
                    Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCanceled(Message message) {

            }
        };


        if (ShareType.IMG.getShareType() == shareType.getShareType()) {
            // The same local file Uri is passed as both image Uris.
            final ImageMessage imageMessage = ImageMessage.obtain(imgUrl, imgUrl, true);
            RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, type, imageMessage), null, null, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onSuccess(Message message) {
                    Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    // This callback serves image messages, so the cast is guarded by instanceof;
                    // the GIF callback above casts without a check.
                    if (errorCode == RongIMClient.ErrorCode.RC_GIF_MSG_SIZE_LIMIT_EXCEED && message.getContent() instanceof GIFMessage) {
                        long size = ((GIFMessage) message.getContent()).getGifDataSize();
                        RongLog.e(TAG, "Gif图片过大，当前大小:" + size);
                        Toast.makeText(getActivity(), R.string.rce_share_gif_to_large, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onProgress(Message message, int i) {

                }

                @Override
                public void onCanceled(Message message) {

                }
            });

        }
        // GIF sends use sendImageCallback, whose size-limit branch reads the GIF data size from
        // the message content.
        if (ShareType.GIF.getShareType() == shareType.getShareType()) {
            GIFMessage gifMessage = GIFMessage.obtain(imgUrl);
            Message message = Message.obtain(targetId, type, gifMessage);
            RongIM.getInstance().sendMediaMessage(message, null, null, sendImageCallback);
        }
        if (ShareType.LINK.getShareType() == shareType.getShareType()) {
            // A null or empty title or description is sent as ""; the URL sent is the matched
            // link, not linkUrl from the preview.
            RichContentMessage richContentMessage = RichContentMessage.obtain(TextUtils.isEmpty(linkTitle) ? "" : linkTitle, TextUtils.isEmpty(description) ? "" : description, linkImage, link);
            RongIM.getInstance().sendMessage(type, targetId, richContentMessage, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                    Toast.makeText(getActivity(), R.string.rce_share_success, Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    loadingDialog.dismiss();

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(getActivity(), R.string.rce_share_error, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });

        }

    }

    /**
     * Unregisters the connection observer so it no longer reloads the list for this fragment after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        IMTask.getInstance().removeConnectStateObserver(connectStateObserver);
    }

    /**
     * 会话列表刷新监听
     */
    interface OnRefreshListener {
        /**
         * Called once per conversation after its title and portrait have been resolved, or after
         * the lookup has failed.
         */
        void done(Conversation conversation);
    }

    /**
     * Codes 1 to 3 are compared with the int shareType field, where the default 0 means nothing
     * shareable was read.
     */
    private enum ShareType {
        /**
         * 图片
         */
        IMG(1),
        /**
         * 链接
         */
        LINK(2),
        /**
         * gif
         */
        GIF(3);

        private int shareType;

        ShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
