/*
 * Lets the user pick a private or group conversation and forwards every message passed in the
 * intent to it. onCreate reads the messages, lists local conversations through ShareAdapter and
 * then fills in each row from a staff or group lookup. A tap sends each message's content to the
 * chosen conversation and counts successes. The page returns RESULT_OK and closes only when all
 * sends have succeeded.
 */
package cn.rongcloud.rce.kit.ui.forward;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.share.ShareAdapter;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发：选择一个会话，把每条消息的内容发送过去，全部成功后返回 RESULT_OK
 */
public class ForwardActivity extends BaseActivity {

    /**
     * Shared with the adapter by reference: items are added here and the adapter is then notified.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    private ShareAdapter adapter;
    private List<Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_forward);
        // forwardTo iterates this list on every tap.
        messages = getIntent().getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
        adapter = new ShareAdapter(conversations, this);
        RecyclerView list = findViewById(R.id.rce_forward_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Works because the adapter holds this same list, so adapter positions index it
                // directly.
                forwardTo(conversations.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Only private and group conversations are requested, so loadTitle treats every
        // non-private one as a group.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> result) {
                conversations.addAll(result);
                // Rows first show whatever title and portrait each Conversation already has;
                // loadTitle then updates them one by one.
                adapter.notifyDataSetChanged();
                for (Conversation conversation : result) {
                    loadTitle(conversation);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // On failure the list stays empty and only a toast is shown.
                Toast.makeText(ForwardActivity.this, R.string.rce_group_network_error, Toast.LENGTH_SHORT).show();
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_forward_title);
        actionBar.setOptionVisible(View.GONE);
    }

    /**
     * Mutates the Conversation in place and redraws its row through refreshItem; only the success
     * path is handled here.
     */
    private void loadTitle(final Conversation conversation) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserTask.getInstance().getStaffInfo(conversation.getTargetId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    conversation.setConversationTitle(staffInfo.getName());
                    conversation.setPortraitUrl(staffInfo.getPortraitUrl());
                    adapter.refreshItem(conversation);
                }
            });
        } else {
            GroupTask.getInstance().getGroupInfo(conversation.getTargetId(), new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                    conversation.setConversationTitle(groupInfo.getName());
                    conversation.setPortraitUrl(groupInfo.getPortraitUrl());
                    adapter.refreshItem(conversation);
                }
            });
        }
    }

    private void forwardTo(Conversation conversation) {
        // A one-element array gives the anonymous callbacks a counter they can change. With three
        // messages it starts at 3, each success lowers it, and the third brings it to 0. With an
        // empty list nothing is sent and the page stays open.
        final int[] left = {messages.size()};
        for (Message message : messages) {
            // Only the content is resent; the push content and push data arguments are null.
            RongIM.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                    message.getContent(), null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                            // Only successes count, so the page closes after the last one whatever
                            // order they arrive in.
                            if (--left[0] == 0) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            // An error only shows a toast: the counter stays above zero and the
                            // page stays open. Another tap starts a new count and sends every
                            // message again.
                            Toast.makeText(ForwardActivity.this, R.string.rce_forward_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
