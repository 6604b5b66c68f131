/*
 * Tests the forward action of a conversation's multi-select mode. Messages are checked in a
 * ConversationFragment hosted by a bare FragmentActivity, the action is clicked, and the test
 * looks at the ForwardActivity intent it starts or at the alert it shows instead. Checked messages
 * are converted on the way: a group notice becomes text, public-service rich content becomes plain
 * rich content, and a multi-item article splits into one message per item. The last test runs
 * ForwardActivity with a logged-in user and checks that picking a conversation sends every message
 * in order and returns RESULT_OK.
 */
package cn.rongcloud.rce.kit.ui.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.AppTestSupport;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

@RunWith(RobolectricTestRunner.class)
public class ForwardClickActionsTest {

    private FragmentActivity conversationScreen;
    private ConversationFragment fragment;
    /**
     * A single action per test instance is enough, because JUnit creates a new test object for
     * each test method.
     */
    private final ForwardClickActions action = new ForwardClickActions();

    private void openConversation() {
        conversationScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ConversationFragment();
        // commitNow attaches the fragment at once, so it can take checked messages straight away.
        conversationScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The action must also supply its icon for this activity.
        assertNotNull(action.obtainDrawable(conversationScreen));
    }

    private static Message message(MessageContent content, Message.SentStatus status) {
        // Every test message belongs to the private conversation with u2, and the notice
        // conversion keeps that target.
        Message message = Message.obtain("u2", Conversation.ConversationType.PRIVATE, content);
        message.setSentStatus(status);
        return message;
    }

    private static RichContentItem item(String title) {
        return new RichContentItem(title, title + " digest", "http://img/" + title, "http://page/" + title);
    }

    @Test
    public void convertsTheCheckedMessagesAndOpensTheForwardScreen() {
        openConversation();
        fragment.checkMessage(message(TextMessage.obtain("hello"), Message.SentStatus.SENT));
        fragment.checkMessage(message(new GroupNoticeMessage("meeting at 3"), Message.SentStatus.RECEIVED));
        fragment.checkMessage(message(new PublicServiceRichContentMessage(item("one")), Message.SentStatus.RECEIVED));
        fragment.checkMessage(message(new PublicServiceMultiRichContentMessage(
                new ArrayList<>(Arrays.asList(item("two"), item("three")))), Message.SentStatus.RECEIVED));
        action.onClick(fragment);

        ShadowActivity.IntentForResult started = shadowOf(conversationScreen).getNextStartedActivityForResult();
        assertEquals(53, started.requestCode);
        assertEquals(ForwardActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the test proves that a multi-select
        // forward is marked as not single.
        assertFalse(started.intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD, true));
        List<Message> list = started.intent.getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
        // Four checked messages give five, because the two-item article becomes two messages at
        // indexes 3 and 4.
        assertEquals(5, list.size());
        assertEquals("hello", ((TextMessage) list.get(0).getContent()).getContent());
        // The group notice arrives as a TextMessage with the same text and the same target.
        assertEquals("meeting at 3", ((TextMessage) list.get(1).getContent()).getContent());
        assertEquals("u2", list.get(1).getTargetId());
        RichContentMessage rich = (RichContentMessage) list.get(2).getContent();
        assertEquals("one", rich.getTitle());
        assertEquals("one digest", rich.getContent());
        assertEquals("http://img/one", rich.getImgUrl());
        assertEquals("http://page/one", rich.getUrl());
        assertEquals("three", ((RichContentMessage) list.get(4).getContent()).getTitle());
    }

    @Test
    public void refusesWhatCannotBeForwarded() {
        // Self-destructing content is refused whatever its type, so a plain text message is marked
        // as destruct.
        MessageContent destruct = TextMessage.obtain("gone soon");
        destruct.setDestruct(true);
        List<Message> refused = Arrays.asList(
                message(VoiceMessage.obtain(3), Message.SentStatus.SENT),
                message(TextMessage.obtain("failed"), Message.SentStatus.FAILED),
                message(TextMessage.obtain("canceled"), Message.SentStatus.CANCELED),
                message(FileMessage.obtain("a.pdf", null), Message.SentStatus.SENT),
                message(destruct, Message.SentStatus.SENT));
        for (Message message : refused) {
            // Each case gets a fresh screen and a cleared alert record, so the latest alert
            // belongs to this round.
            ShadowAlertDialog.reset();
            openConversation();
            // Each refused message is checked together with one forwardable text, showing that one
            // bad message blocks the whole batch.
            fragment.checkMessage(message(TextMessage.obtain("fine"), Message.SentStatus.SENT));
            fragment.checkMessage(message);
            action.onClick(fragment);
            // Nothing is started, and the alert shows the not-supported message.
            assertNull(shadowOf(conversationScreen).getNextStartedActivityForResult());
            assertEquals(conversationScreen.getString(R.string.rce_not_support_forward),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void theForwardScreenSendsToThePickedConversation() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        AppTestSupport.await(CacheTask.getInstance()::isSyncDataEffective);
        ArrayList<Message> messages = new ArrayList<>(Arrays.asList(
                message(TextMessage.obtain("first"), Message.SentStatus.SENT),
                message(RichContentMessage.obtain("title", "digest", "http://img", "http://page"), Message.SentStatus.SENT)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, messages);
        Activity screen = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rce_forward_rv);
        // The history size before forwarding, so that only the two new messages are checked.
        int before = RongIMClient.getHistory("u2").size();
        // The condition both finds the u2 conversation row and clicks it, so the click happens
        // once, as soon as the row is laid out.
        AppTestSupport.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("Bob".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.rce_share_title)).getText())) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<Message> history = RongIMClient.getHistory("u2");
        // Both messages are stored in the order they were passed in.
        assertEquals(before + 2, history.size());
        assertEquals("first", ((TextMessage) history.get(before).getContent()).getContent());
        assertEquals("title", ((RichContentMessage) history.get(before + 1).getContent()).getTitle());
    }
}
