// Stand-in for the IM SDK and its cloud service, which no registry serves and which can't be
// reached here: an in-process replacement of only the members this project calls.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A client's handle on a conversation. The service's side, each conversation's members and
 * messages by id, is kept in the static maps.
 */
public class AVIMConversation {
    private static final Map<String, List<String>> members = new HashMap<>();
    private static final Map<String, List<AVIMMessage>> messages = new HashMap<>();

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    static synchronized AVIMConversation create(AVIMClient client, List<String> memberIds) {
        String id = UUID.randomUUID().toString();
        members.put(id, memberIds);
        messages.put(id, new ArrayList<AVIMMessage>());
        return new AVIMConversation(client, id);
    }

    public String getConversationId() {
        return conversationId;
    }

    private AVIMException notFound() {
        return new AVIMException("conversation not found: " + conversationId);
    }

    /** Stores the message and pushes it to every other member whose client is open. */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        final List<AVIMClient> receivers = new ArrayList<>();
        AVIMException e = null;
        synchronized (AVIMConversation.class) {
            List<AVIMMessage> stored = messages.get(conversationId);
            if (stored == null) {
                e = notFound();
            } else {
                message.conversationId = conversationId;
                message.from = client.clientId;
                stored.add(message);
                for (String member : members.get(conversationId)) {
                    AVIMClient other = AVIMClient.getInstance(member);
                    if (other != client && other.opened) {
                        receivers.add(other);
                    }
                }
            }
        }
        final AVIMException error = e;
        AVIMClient.post(() -> {
            callback.done(error);
            for (AVIMClient receiver : receivers) {
                AVIMMessageManager.deliver(message, new AVIMConversation(receiver, conversationId), receiver);
            }
        });
    }

    /** The newest limit messages, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        List<AVIMMessage> found = null;
        AVIMException e = null;
        synchronized (AVIMConversation.class) {
            List<AVIMMessage> stored = messages.get(conversationId);
            if (stored == null) {
                e = notFound();
            } else {
                found = new ArrayList<>(stored.subList(Math.max(0, stored.size() - limit), stored.size()));
            }
        }
        final List<AVIMMessage> result = found;
        final AVIMException error = e;
        AVIMClient.post(() -> callback.done(result, error));
    }
}
