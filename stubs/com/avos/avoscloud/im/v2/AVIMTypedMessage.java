// Stand-in for the IM SDK and its cloud service, which no registry serves and which can't be
// reached here: an in-process replacement of only the members this project calls.
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {
}
