/*
 * Stand-in for the IM kit's conversation screen (the SDK can't be had): answers the kit's intent
 * rong://<package>/conversation/<type>?targetId=..&title=.. and shows the conversation's title and
 * the text of its messages in the IM stand-in's history of the current user, oldest first.
 */
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        String targetId = uri.getQueryParameter("targetId");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(uri.getQueryParameter("title"));
        title.setTextSize(20);
        list.addView(title);
        String me = RongIMClient.getInstance().getCurrentUserId();
        for (Message message : RongIMClient.getHistory(me)) {
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                TextView text = new TextView(this);
                text.setText(message.getContent() instanceof TextMessage
                        ? ((TextMessage) message.getContent()).getContent() : "[" + message.getObjectName() + "]");
                list.addView(text);
            }
        }
        setContentView(list);
    }
}
