// Stand-in for the IM SDK and its cloud service, which no registry serves and which can't be
// reached here: an in-process replacement of only the members this project calls.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client a client id. Only an open client gets the messages that other members send.
 */
public class AVIMClient {
    private static final Map<String, AVIMClient> clients = new HashMap<>();

    final String clientId;
    volatile boolean opened;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    /** Callbacks and pushed messages come on the main thread. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void open(final AVIMClientCallback callback) {
        final AVIMException e = clientId == null || clientId.isEmpty() ? new AVIMException("no client id") : null;
        opened = e == null;
        post(() -> callback.done(this, e));
    }

    /** The conversation is of the members and this client, under a new id. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
            final AVIMConversationCreatedCallback callback) {
        List<String> all = new ArrayList<>(members);
        if (!all.contains(clientId)) {
            all.add(clientId);
        }
        final AVIMConversation conversation = AVIMConversation.create(this, all);
        post(() -> callback.done(conversation, null));
    }

    public AVIMConversation getConversation(String conversationId) {
        return new AVIMConversation(this, conversationId);
    }
}
