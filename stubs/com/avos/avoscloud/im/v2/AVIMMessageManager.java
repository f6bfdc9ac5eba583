// Stand-in for the IM SDK and its cloud service, which no registry serves and which can't be
// reached here: an in-process replacement of only the members this project calls.
package com.avos.avoscloud.im.v2;

import java.util.HashMap;
import java.util.Map;

/**
 * One handler a message class; registering another for the same class replaces it.
 */
public class AVIMMessageManager {
    private static final Map<Class<?>, AVIMTypedMessageHandler<?>> handlers = new HashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMTypedMessage> clazz,
            AVIMTypedMessageHandler<?> handler) {
        handlers.put(clazz, handler);
    }

    /** Hands a pushed message to each handler whose class it is of. */
    @SuppressWarnings("unchecked")
    static void deliver(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        Map<Class<?>, AVIMTypedMessageHandler<?>> current;
        synchronized (AVIMMessageManager.class) {
            current = new HashMap<>(handlers);
        }
        for (Map.Entry<Class<?>, AVIMTypedMessageHandler<?>> entry : current.entrySet()) {
            if (entry.getKey().isInstance(message)) {
                ((AVIMTypedMessageHandler<AVIMTypedMessage>) entry.getValue())
                        .onMessage((AVIMTypedMessage) message, conversation, client);
            }
        }
    }
}
