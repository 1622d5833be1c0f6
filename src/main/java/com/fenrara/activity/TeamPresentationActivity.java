/*
 * Shows a static team presentation screen. It sets the action bar title from a string resource and
 * inflates the fenrara_introduced layout, with no other behaviour.
 */
package com.fenrara.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.fenrara.BaseActivity;
import com.fenrara.R;
import com.fenrara.utils.CommonMethod;

public class TeamPresentationActivity extends BaseActivity{

	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = CommonMethod.getActionBar(this);
		actionBar.setTitle(R.string.team_presentation);
	    actionBar.show();
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.fenrara_introduced);
		
	}
	
}
