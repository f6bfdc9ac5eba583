/*
 * Connects a LeanCloud instant-messaging client to JavaScript as a Cordova plugin. execute
 * dispatches named actions, which run on Cordova's thread pool and answer through their
 * CallbackContext. Incoming messages arrive through a registered handler and are pushed to a
 * JavaScript function by loading a javascript: URL in the web view. All state lives in static
 * fields shared by every call: the web view, the JS callback name, the opened client and the
 * current conversation. A client must be opened before querying or creating conversations, and a
 * conversation must be queried or created before text can be sent.
 */
package me.solraren.cordova.leanpush;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avospush.notification.NotificationCompat;
import com.welnonia.ioochat.MainActivity;
import com.welnonia.ioochat.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class LeanIM extends CordovaPlugin {
    public static final String ACTION_INIT = "init";
    public static final String ACTION_OPENWITHCLIENTID = "openWithClientId";
    public static final String ACTION_ONMESSAGERECEIVED = "onMessageReceived";
    public static final String ACTION_QUERYMESSAGESWITHLIMIT = "queryMessagesWithLimit";
    public static final String ACTION_CREATECONVERSATIONWITHNAME = "createConversationWithName";
    public static final String ACTION_SENDMESSAGETEXT = "sendMessageText";

    /**
     * Set in initialize; send uses it to run JavaScript, so pushes are dropped until the plugin
     * has been initialized.
     */
    private static CordovaWebView mWebView;
    /**
     * Name of the JavaScript function that receives pushed messages; it is set by the
     * onMessageReceived action and is null until then.
     */
    private static String callback;
    /**
     * Created by openWithClientId; the query and create actions call methods on it, so they need a
     * client opened first.
     */
    private static AVIMClient imClient = null;
    /**
     * The conversation that sendMessageText sends to; it is replaced by each query call and by
     * each successful create call.
     */
    private static AVIMConversation imConversation = null;

    /**
     * Maps a conversation id to the notification id used for it, so a later message in the same
     * conversation replaces the earlier notification instead of adding another; entries are never
     * removed.
     */
    private static HashMap<String,  Integer> notifyMap = new HashMap<String, Integer>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mWebView = webView;

        // 监听消息
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new CustomMessageHandler());
    }

    /**
     * Each action reads its arguments by position, and a missing or non-string argument throws
     * JSONException before any work starts. Returns true once the action is dispatched, although
     * most results arrive later through the callback; unknown actions return false, so Cordova
     * reports them as invalid.
     */
    @Override
    public boolean execute(final String action, JSONArray args, final  CallbackContext callbackContext) throws JSONException {

        if (action.equals(ACTION_INIT)) {
            init(callbackContext);
        } else if (action.equals(ACTION_OPENWITHCLIENTID)) {
            final String clientid = args.getString(0);
            openWithClientId(clientid, callbackContext);
        } else if (action.equals(ACTION_ONMESSAGERECEIVED)) {
            final String cb = args.getString(0);
            onMessageReceived(cb, callbackContext);
        } else if (action.equals(ACTION_QUERYMESSAGESWITHLIMIT)) {
            final String conversationId = args.getString(0);
            queryMessagesWithLimit(conversationId, callbackContext);
        } else if (action.equals(ACTION_CREATECONVERSATIONWITHNAME)) {
            final String name = args.getString(0);
            final String clientId = args.getString(1);
            createConversationWithName(name, clientId, callbackContext);
        } else if (action.equals(ACTION_SENDMESSAGETEXT)) {
            final String msg = args.getString(0);
            sendMessageText(msg, callbackContext);
        } else {
            return false;
        }
        return true;
    }

    private void init(final CallbackContext callbackContext) {
        callbackContext.success();
    }

    private void openWithClientId(final String clientid, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The client is stored before open completes, so later actions see it even if
                // opening fails.
                imClient = AVIMClient.getInstance(clientid);
                imClient.open(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (e == null) {
                            callbackContext.success();
                        } else {
                            callbackContext.error("failed to open im");
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a call of the form javascript:callback('payload') from the stored function name,
     * which is inserted as given, and the escaped payload.
     */
    private static void send(String json) {
        // escape for embedding in a single-quoted JS string literal inside a javascript: URL
        String escaped = escapeForJsUrlString(json);
        mWebView.loadUrl("javascript:"+callback+"('" + escaped + "');");
    }

    private static String escapeForJsUrlString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '+'
                    || c == '<' || c == '>' || c == '&') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Public entry for pushing a JSON string to JavaScript; it does nothing until both the web
     * view and the callback name are known.
     */
    public static void sendJsonString(String json) {
        if(mWebView!=null&&callback!=null) {
            send(json);
        }
    }

    /**
     * Only records the function name; later messages from CustomMessageHandler go to whichever
     * name was set last.
     */
    static private void onMessageReceived(final String cb, final CallbackContext callbackContext) {
        callback = cb;
        callbackContext.success();
    }

    public void queryMessagesWithLimit(final String conversationid, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Needs imClient from openWithClientId; before that it is still null here.
                final AVIMConversation conv = imClient.getConversation(conversationid);
                // The queried conversation becomes the target of sendMessageText even before the
                // query returns, and even if the query fails.
                imConversation = conv;

                int limit = 10;

                // Fetches at most ten messages.
                conv.queryMessages(limit, new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> messages, AVIMException e) {
                        if (e == null) {
                            JSONArray jsonArray = new JSONArray();
                            for (AVIMMessage message: messages ) {
                                // Only text messages are returned, so the array can be shorter
                                // than the limit: ten fetched messages that include three non-text
                                // ones give seven entries.
                                if (message instanceof AVIMTextMessage) {
                                    AVIMTextMessage textmsg = (AVIMTextMessage)message;
                                    // Uses the same four fields that CustomMessageHandler pushes,
                                    // so JavaScript can treat queried and live messages alike.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("conversationId", textmsg.getConversationId());
                                    jsonObject.put("mediaType", "text");
                                    jsonObject.put("text", textmsg.getText());
                                    jsonObject.put("fromPeerId", textmsg.getFrom());
                                    jsonArray.put(jsonObject);
                                }
                            }
                            callbackContext.success(jsonArray);
                        } else {
                            callbackContext.error(e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    public void createConversationWithName(final String name, final String clientid, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Both arguments must be non-empty; otherwise the call fails without contacting
                // the server.
                if (name != null && name.length() > 0 && clientid != null && clientid.length() > 0) {
                    // The new conversation lists the single given client id as its member and has
                    // no attributes.
                    imClient.createConversation(Arrays.asList(clientid), name, null, new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(AVIMConversation conv, AVIMException e) {
                            if (e == null) {
                                // A created conversation becomes the send target, as in
                                // queryMessagesWithLimit.
                                imConversation = conv;
                                callbackContext.success(conv.getConversationId());
                            } else {
                                callbackContext.error(e.getLocalizedMessage());
                            }
                        }
                    });
                } else {
                    callbackContext.error("create conversation failed");
                }
            }
        });
    }

    public void sendMessageText(final  String text, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Empty text and a missing current conversation both end in the same generic
                // error.
                if (text != null && text.length() > 0) {
                    if (imConversation != null) {
                        AVIMTextMessage msg = new AVIMTextMessage();
                        msg.setText(text);

                        imConversation.sendMessage(msg, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if (e == null) {
                                    callbackContext.success();
                                } else {
                                    callbackContext.error(e.getLocalizedMessage());
                                }
                            }
                        });
                    } else {
                        callbackContext.error("send message failed");
                    }
                } else {
                    callbackContext.error("send message failed");
                }
            }
        });
    }

    /**
     * Notifies only when isBackground reports the app in the background. Every notification uses
     * the same fixed title, and a non-text message would get a fixed generic text.
     */
    private static void sendNotification(AVIMTypedMessage message) {
        if (isBackground(LeanApplication.getContext())) {
            String notificationContent = "您有新的消息";
            if (message instanceof AVIMTextMessage) {
                notificationContent = ((AVIMTextMessage)message).getText();
            }

            showNotification(LeanApplication.getContext(), message.getConversationId(), "\u54ce\u5494", notificationContent, null);
        }
    }
    /**
     * Finds this app's process by package name and returns true only when its importance is
     * exactly IMPORTANCE_BACKGROUND; any other importance, or no matching process, gives false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    public static void showNotification(Context context, String id, String title, String content, String sound) {
        Intent intent = new Intent(context, MainActivity.class);
        // The request code is the current time truncated to int, so calls made in different
        // milliseconds create separate PendingIntents that open MainActivity.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, 0);

        // A random id is drawn on every call but is only kept the first time a conversation id is
        // seen. For example, two messages in conversation c1 both notify with the id stored for
        // c1, so the second replaces the first.
        int notificationId = new Random().nextInt();
        if (notifyMap.containsKey(id)) {
            notificationId = notifyMap.get(id);
        } else {
            notifyMap.put(id, notificationId);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon_notify)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                        .setContentText(content);
        // 获取NotificationManager实例
        NotificationManager manager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // 自定义声音
        if (sound != null && sound.trim().length() > 0) {
            // A non-blank sound name is turned into an android.resource URI, which replaces the
            // default sound set on the builder.
            notification.sound = Uri.parse("android.resource://" + sound);
        }
        manager.notify(notificationId, notification);
    }

    /**
     * Registered in initialize for all typed messages, but only text messages are handled. Each
     * one is pushed to JavaScript as JSON and then shown as a notification if the app is in the
     * background; other message types are ignored.
     */
    public static class CustomMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            if (message instanceof AVIMTextMessage) {
                AVIMTextMessage textmsg = (AVIMTextMessage)message;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("conversationId", textmsg.getConversationId());
                jsonObject.put("mediaType", "text");
                jsonObject.put("text", textmsg.getText());
                jsonObject.put("fromPeerId", textmsg.getFrom());
                sendJsonString(jsonObject.toJSONString());

                sendNotification(message);
            }
        }
    }
}
