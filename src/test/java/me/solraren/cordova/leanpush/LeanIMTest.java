package me.solraren.cordova.leanpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.welnonia.ioochat.CordovaHarness;
import com.welnonia.ioochat.MainActivity;
import com.welnonia.ioochat.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeanIMTest {
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private MainActivity activity;
    private LeanIM im;

    @Before
    public void setUp() throws Exception {
        activity = CordovaHarness.start();
        im = (LeanIM) CordovaHarness.plugin(activity, "LeanIM");
        Field conversation = LeanIM.class.getDeclaredField("imConversation");
        conversation.setAccessible(true);
        conversation.set(null, null);
    }

    private PluginResult exec(String action, Object... args) throws Exception {
        return CordovaHarness.exec(im, action, args);
    }

    /** Alice's app opens and starts a conversation with bob; answers its id. */
    private String aliceTalksToBob() throws Exception {
        assertEquals(OK, exec("openWithClientId", "alice").getStatus());
        PluginResult created = exec("createConversationWithName", "chat", "bob");
        assertEquals(OK, created.getStatus());
        return created.getStrMessage();
    }

    /** Bob's own device sends a text into the conversation. */
    private void bobSends(String conversationId, String text) {
        AVIMClient bob = AVIMClient.getInstance("bob");
        bob.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        bob.getConversation(conversationId).sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray query(String conversationId) throws Exception {
        PluginResult result = exec("queryMessagesWithLimit", conversationId);
        assertEquals(OK, result.getStatus());
        return new JSONArray(result.getMessage());
    }

    private static JSONObject at(JSONArray messages, int i) throws Exception {
        return new JSONObject(messages.get(i).toString());
    }

    @Test
    public void initAnswersOk() throws Exception {
        assertEquals(OK, exec("init").getStatus());
    }

    @Test
    public void openWithClientIdOpensTheClientOrFails() throws Exception {
        assertEquals(OK, exec("openWithClientId", "alice").getStatus());
        PluginResult failed = exec("openWithClientId", "");
        assertEquals(ERROR, failed.getStatus());
        assertEquals("failed to open im", failed.getStrMessage());
    }

    @Test
    public void createConversationWithNameAnswersItsIdOrFails() throws Exception {
        String id = aliceTalksToBob();
        assertTrue(id.length() > 0);
        assertEquals(0, query(id).length());
        PluginResult failed = exec("createConversationWithName", "", "bob");
        assertEquals(ERROR, failed.getStatus());
        assertEquals("create conversation failed", failed.getStrMessage());
    }

    @Test
    public void sendMessageTextSendsToTheCurrentConversation() throws Exception {
        assertEquals(OK, exec("openWithClientId", "alice").getStatus());
        assertEquals("send message failed", exec("sendMessageText", "hello").getStrMessage());
        String id = aliceTalksToBob();
        assertEquals("send message failed", exec("sendMessageText", "").getStrMessage());
        assertEquals(OK, exec("sendMessageText", "hello").getStatus());

        JSONObject sent = at(query(id), 0);
        assertEquals("hello", sent.getString("text"));
        assertEquals("alice", sent.getString("fromPeerId"));
    }

    @Test
    public void queryMessagesWithLimitAnswersTheTenNewestAndTargetsTheConversation() throws Exception {
        String first = aliceTalksToBob();
        for (int i = 0; i < 12; i++) {
            bobSends(first, "m" + i);
        }
        aliceTalksToBob();

        JSONArray messages = query(first);
        assertEquals(10, messages.length());
        JSONObject oldest = at(messages, 0);
        assertEquals(first, oldest.getString("conversationId"));
        assertEquals("text", oldest.getString("mediaType"));
        assertEquals("m2", oldest.getString("text"));
        assertEquals("bob", oldest.getString("fromPeerId"));
        assertEquals("m11", at(messages, 9).getString("text"));

        assertEquals(OK, exec("sendMessageText", "to first").getStatus());
        assertEquals("to first", at(query(first), 9).getString("text"));
        assertEquals(ERROR, exec("queryMessagesWithLimit", "no such id").getStatus());
    }

    @Test
    public void onMessageReceivedHandsIncomingTextToTheJsFunction() throws Exception {
        String id = aliceTalksToBob();
        assertEquals(OK, exec("onMessageReceived", "onIm").getStatus());
        bobSends(id, "it's caf\u00e9");

        String url = shadowOf((WebView) CordovaHarness.appView(activity).getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:onIm('{") && url.endsWith("}');"));
        assertTrue(url, url.contains("\\u0022text\\u0022:\\u0022it\\u0027s caf\\u00e9\\u0022"));
        assertTrue(url, url.contains("\\u0022fromPeerId\\u0022:\\u0022bob\\u0022"));
        assertTrue(url, url.contains("\\u0022conversationId\\u0022:\\u0022" + id + "\\u0022"));
    }

    private void setImportance(int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void incomingMessageInTheBackgroundNotifiesOncePerConversation() throws Exception {
        String first = aliceTalksToBob();
        String second = aliceTalksToBob();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        bobSends(first, "seen");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        bobSends(first, "one");
        bobSends(first, "two");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("\u54ce\u5494", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("two", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_notify, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        bobSends(second, "three");
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
