/*
 * Shows the module's activity_main layout; super.onCreate runs first so the activity is set up
 * before setContentView is called.
 */
package com.calsalia.modulecircle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

@SuppressWarnings("WeakerAccess")
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
