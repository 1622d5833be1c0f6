/*
 * Shows the service agreement: the action bar takes its title from R.string.service_agreement, and
 * the screen displays the service_agreement layout with no further logic.
 */
package com.fenrara.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.utils.CommonMethod;

public class ServiceAgreementActivity extends BaseActivity {

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = CommonMethod.getActionBar(this);
        actionBar.setTitle(R.string.service_agreement);
        actionBar.show();
        initView();
    }

    private void initView() {
        setContentView(R.layout.service_agreement);
    }
}
