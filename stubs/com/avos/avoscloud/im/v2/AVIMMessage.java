// Stand-in for the IM SDK and its cloud service, which no registry serves and which can't be
// reached here: an in-process replacement of only the members this project calls.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    /** Set by the service when the message is sent. */
    String conversationId;
    String from;

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }
}
