package com.welnonia.ioochat;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher activity: a Cordova web view on the start page that config.xml names.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
