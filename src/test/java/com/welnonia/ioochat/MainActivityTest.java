/*
 * Checks that launching MainActivity boots the whole app: the Application class, the start page
 * and the LeanIM and WeixinPay plugins.
 */
package com.welnonia.ioochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galdaza.plugins.weixin.WeixinPay;

import me.solraren.cordova.leanpush.LeanApplication;
import me.solraren.cordova.leanpush.LeanIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheStartPageWithThePluginsOfConfigXml() throws Exception {
        MainActivity activity = CordovaHarness.start();

        assertTrue(activity.getApplication() instanceof LeanApplication);
        // getContext returns the application context, which for an app's process is the
        // Application object itself.
        assertSame(activity.getApplication(), LeanApplication.getContext());
        WebView webView = (WebView) CordovaHarness.appView(activity).getView();
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        // Each plugin is looked up by the feature name it is registered under and must have the
        // expected class.
        assertTrue(CordovaHarness.plugin(activity, "LeanIM") instanceof LeanIM);
        assertTrue(CordovaHarness.plugin(activity, "WeixinPay") instanceof WeixinPay);
    }
}
