/*
 * Minimal BaseActivity subclass that only runs the base setup and reports a null tag.
 */
package com.calsalia.ecloud;

import android.os.Bundle;

public class NotifyManagerActivity extends BaseActivity {

    @Override
    protected String getTAG() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
