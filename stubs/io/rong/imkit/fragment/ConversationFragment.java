/*
 * Stand-in for the IM kit (the SDK can't be had): the conversation screen's fragment, reduced to
 * its multi-select state. Its user checks a message with checkMessage, and the multi-select
 * actions read getCheckedMessages.
 */
package io.rong.imkit.fragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Message;

public class ConversationFragment extends Fragment {

    private final List<Message> checkedMessages = new ArrayList<>();

    public void checkMessage(Message message) {
        checkedMessages.add(message);
    }

    public List<Message> getCheckedMessages() {
        return new ArrayList<>(checkedMessages);
    }
}
