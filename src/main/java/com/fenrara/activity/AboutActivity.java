/*
 * Shows the app version and four rows that open the team page, the service terms and the
 * introduction as web pages, and the help guide. Clicks on all four rows arrive in one onClick
 * that switches on the view id.
 */
package com.fenrara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.fenrara.BaseActivity;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.UmengConstant;
import com.fenrara.entity.AppInfo;
import com.fenrara.utils.CommonMethod;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ActionBar actionBar;
	private TextView txt_version_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = CommonMethod.getActionBar(this);
		actionBar.setTitle(R.string.about);
		actionBar.show();
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_about);
		txt_version_name = (TextView) findViewById(R.id.txt_version_name);
		findViewById(R.id.rl_team_presentation).setOnClickListener(this);
		findViewById(R.id.rl_service_agreement).setOnClickListener(this);
		findViewById(R.id.rl_fenrara_introduced).setOnClickListener(this);
		findViewById(R.id.rl_fenrara_guide).setOnClickListener(this);
		// Prefixes the version name with V, so a version name of 1.2 is shown as V1.2.
		txt_version_name.setText("V"+AppInfo.getInstace().getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_team_presentation:
			// Only the team row logs an analytics event before it navigates.
			MobclickAgent.onEvent(this, UmengConstant.Setting_About_Team_explain);
			startActivity(new Intent(this, TeamPresentationActivity.class));
			break;
		case R.id.rl_service_agreement:
			// WebPageActivity receives the address and the title under the extra_url and
			// extra_title keys; both web rows build this same pair of extras.
			Intent intent = new Intent(this,WebPageActivity.class);
			intent.putExtra("extra_url", FenraRaUrl.SERVICE_CLAUSE_URL);
			intent.putExtra("extra_title", "求婚服务条款");
			startActivity(intent);
			break;
		case R.id.rl_fenrara_introduced:
			Intent introduceIntent = new Intent(this,WebPageActivity.class);
			introduceIntent.putExtra("extra_url", FenraRaUrl.FENRARA_INTRODUCE);
			introduceIntent.putExtra("extra_title", "求婚介绍");
			startActivity(introduceIntent);
			break;
		case R.id.rl_fenrara_guide:
			startActivity(new Intent(this, HelpGuideActivity.class));
			break;
		case R.id.tv_left:
			finish();
			break;
		default:
			break;
		}
	}
}
