/*
 * Shows a fixed introduction screen from a layout, under an action bar titled with the
 * introduction string.
 */
package com.fenrara.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.utils.CommonMethod;

/** 介绍页面
 */
public class MarryIntroducedActivity extends BaseActivity{
	private ActionBar actionBar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        actionBar = CommonMethod.getActionBar(MarryIntroducedActivity.this);
		actionBar.setTitle(R.string.fenrara_introduced);
		actionBar.show();
		
		initView();
    }

	/**
	 * Only inflates the layout; this screen has no views to bind and no click handlers.
	 */
	private void initView() {
		setContentView(R.layout.fenrara_introduced);
	}

}
