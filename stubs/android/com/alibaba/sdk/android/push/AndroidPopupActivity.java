// Stand-in for the push SDK's popup activity: opened from a push notification, it hands the
// notification's title, summary and extras to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("summary")) {
            Map<String, String> extras = (HashMap<String, String>) intent.getSerializableExtra("extras");
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    extras != null ? extras : new HashMap<String, String>());
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extras);
}
