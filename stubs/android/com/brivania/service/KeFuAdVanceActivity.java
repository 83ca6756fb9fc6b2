/*
 * Stand-in for the customer-service SDK's service screen: lists the extras it was started with,
 * one "key=value" line each, sorted by key.
 */
package com.brivania.service;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

public class KeFuAdVanceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new TreeSet<String>(extras.keySet())) {
                text.append(key).append('=').append(extras.get(key)).append('\n');
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text.toString());
        setContentView(textView);
    }
}
