/*
 * Serves as the multi-select "forward" action in a conversation screen. It supplies the action's
 * icon; on click it turns the checked messages into a list that can be forwarded and opens
 * ForwardActivity with that list. obtainDrawable stores the Context that onClick later needs for
 * the refusal dialog, so the icon must be obtained before a click is handled. Each checked message
 * is vetted by allowForward. Group notices become plain text, and public-service rich content is
 * split into one RichContentMessage per item, each addressed to the source message's target and
 * conversation type. If any message is refused, a prompt is shown and nothing is forwarded.
 */
package cn.rongcloud.rce.kit.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.widget.PromptDialog;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ForwardClickActions implements IClickActions {

    /**
     * Set only by obtainDrawable; onClick reads it to build the prompt dialog.
     */
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return context.getResources().getDrawable(R.drawable.rce_selector_multi_forward);
    }

    @Override
    public void onClick(Fragment currentFragment) {
        // The cast means this action only works when attached to a ConversationFragment; any other
        // fragment type throws ClassCastException here.
        List<Message> messageList = ((ConversationFragment) currentFragment).getCheckedMessages();
        boolean isLegal = true;
        List<Message> forwardList = new ArrayList<>();
        for (Message message : messageList) {
            // The first refused message stops the loop, and because isLegal is then false the
            // entries collected so far are never used.
            if (!allowForward(message)) {
                isLegal = false;
                break;
            }
            if (message.getContent() instanceof GroupNoticeMessage) {
                // Only the notice's text is kept; Message.obtain gives the new message the
                // original target id and conversation type but none of its other fields.
                TextMessage text = TextMessage.obtain(((GroupNoticeMessage) message.getContent()).getContent());
                Message msg = Message.obtain(message.getTargetId(), message.getConversationType(),
                        text);
                forwardList.add(msg);
            } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
                if (((PublicServiceRichContentMessage) message.getContent()).getMessage() != null) {
                    RichContentItem richContentItem = ((PublicServiceRichContentMessage) message.getContent())
                            .getMessage();
                    if (richContentItem != null) {
                        // A single-item public-service message yields exactly one rich content
                        // message.
                        forwardList.add(getRichContentMessage(richContentItem, message));
                    }
                }
            } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
                PublicServiceMultiRichContentMessage publicServiceMultiRichContentMessage = (PublicServiceMultiRichContentMessage)
                        message.getContent();
                if (publicServiceMultiRichContentMessage != null) {
                    ArrayList<RichContentItem> contentItems = publicServiceMultiRichContentMessage.getMessages();
                    if (contentItems != null) {
                        for (RichContentItem contentItem : contentItems) {
                            if (contentItem != null) {
                                // A multi-item message expands into one forwarded message per
                                // non-null item, so three items add three entries to forwardList.
                                forwardList.add(getRichContentMessage(contentItem, message));
                            }
                        }
                    }
                }
            } else {
                // Every other allowed message is forwarded as the original Message object.
                forwardList.add(message);
            }
        }

        // There are two outcomes without forwarding: a refused message shows the prompt, and an
        // empty list (nothing checked, or rich content with no items) does nothing.
        if (forwardList.size() <= 0 || !isLegal) {
            if (!isLegal) {
                final PromptDialog promptDialog = PromptDialog.newInstance(context,
                        context.getString(R.string.rce_not_support_forward));
                // Both button callbacks are empty, so the dialog only serves as a notice.
                promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                promptDialog.disableCancel();
                promptDialog.show();
            }
        } else {
            Intent intent = new Intent(currentFragment.getActivity(), ForwardActivity.class);
            // forwardList is created as an ArrayList, so the cast holds, and its Message entries
            // travel as Parcelables.
            intent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, (ArrayList<? extends Parcelable>) forwardList);
            // False marks this as the multi-message path rather than a single-message forward.
            intent.putExtra(ForwardConst.SINGLE_FORWARD, false);
            // The activity is started from the hosting activity rather than the fragment, so the
            // result comes back to that activity under request code 53.
            currentFragment.getActivity().startActivityForResult(intent, 53);
        }
    }

    /**
     * Copies one item's title, digest, image URL and link into a new RichContentMessage, addressed
     * like the source message.
     */
    private Message getRichContentMessage(RichContentItem richContentItem, Message message) {
        RichContentMessage richContentMessage = RichContentMessage.obtain(richContentItem.getTitle(), richContentItem.getDigest(), richContentItem.getImageUrl(),
                richContentItem.getUrl());
        return Message.obtain(message.getTargetId(), message.getConversationType(), richContentMessage);
    }

    /**
     * Refuses voice and call-termination content, the two object names listed below, failed or
     * canceled sends, and self-destructing content. File messages are refused only when they lack
     * a file URL. A null message or null content passes.
     */
    private boolean allowForward(Message message) {
        if (message != null) {
            MessageContent content = message.getContent();
            if (content != null) {
                boolean isDestructMsg = message.getContent().isDestruct();
                if (content instanceof VoiceMessage
                        || content instanceof CallSTerminateMessage
                        || message.getObjectName().equals("RC:VSTMsg")
                        || message.getObjectName().equals("RC:MACEMsg")
                        || message.getSentStatus() == Message.SentStatus.FAILED
                        || message.getSentStatus() == Message.SentStatus.CANCELED
                        || isDestructMsg) {
                    return false;
                } else if (content instanceof FileMessage) {
                    if (((FileMessage) content).getFileUrl() == null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
