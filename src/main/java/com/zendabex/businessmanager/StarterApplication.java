package com.zendabex.businessmanager;

import android.app.Application;

import com.parse.Parse;

public class StarterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The app id and the server address are settings in res/values/strings.xml.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
