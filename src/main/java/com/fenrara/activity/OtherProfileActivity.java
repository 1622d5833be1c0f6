/*
 * Shows another user's profile. It reads a marshalled OtherProfileObj from the launching intent,
 * fills the header from it, then sends two Volley requests: one for the profile and one for the
 * photo list. Their replies come back through onSuccess and onFailure, which tell them apart by
 * URL. The profile reply sets userInfo, and until it arrives the avatar, strip and action-button
 * clicks and the share menu do nothing. The action button's label and behaviour depend on the From
 * source and on the locally stored RequestEntity rows of type "5"; when three or more exist, the
 * user must pick one to delete before a new invite goes out.
 */
package com.fenrara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.adapter.NewTalkAdapter;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entity.From;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.FollowEntity;
import com.fenrara.entityno.MyTalkImageSeek;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.RequestEntity;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.entityno.TalkImageUrlEntity;
import com.fenrara.entityno.UserInfo;
import com.fenrara.fragment.ReplaceFriendDialogFragment;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.FriendLogic;
import com.fenrara.logic.MyAttentionLogic;
import com.fenrara.logic.ProfileLogic;
import com.fenrara.logic.RequestLogic;
import com.fenrara.logic.TalkLogic;
import com.fenrara.logic.WechatLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.L;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.ProfessionUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.HListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 他人个人资料
 * 
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class OtherProfileActivity extends BaseActivity implements
		OnClickListener, ResponseListener, ErrorListener {
	// Intent key for the byte array produced by ParcelableUtils from an OtherProfileObj; onCreate
	// throws when it is missing.
	public static final String TAG_OTHERPROFILE_OBJ = "otherprofile_obj";
	private String user_id;
	private String avatar;
	private String user_name;
	// Page number sent with the photo list request; nothing here changes it, so only the first
	// page is fetched.
	private int page = 1;
	private ImageView iv_avatar, iv_gender;
	private LinearLayout ll_attention, ll_start, ll_new_talk_list;
	private HListView horizonListView;
	private NewTalkAdapter newTalkAdapter;
	private TextView tv_user_id, tv_nickname, tv_region, tv_attention,
			tv_age, tv_profession, tv_height, tv_hometown, tv_birthday,
			tv_start, tv_statement;
	// RequestEntity rows with type "5", loaded at the end of onCreate; its size chooses between a
	// direct invite and the replace dialog, and handleDeleteFridendDB removes the chosen row from
	// it.
	private List<RequestEntity> doingList;
	private ProfessionUtils professionUtils;

	// Local follow cache; a successful cancel-attention reply deletes the viewed user_id from it.
	private DbHelper<FollowEntity> dbHelper = new DbHelper<FollowEntity>(
			FenraRaApplication.getBaseHelper(), FollowEntity.class);

	// Assigned only by a successful profile reply and null until then, which is why the click
	// handlers and share() check it first.
	private UserInfo userInfo;
	private MyTalkImageSeek talkSeek;
	private RegionDBLogic regionDBLogic;
	private FriendLogic friendLogic;
	private OtherProfileObj mOtherProfileObj;
	// Static, so it is shared across instances and replaced each time initData runs.
	public static QQAuth mQQAuth;
	private RequestLogic requestLogic;
	private SsoHandler mSsoHandler;
	// Menu item id created in onCreateOptionsMenu and matched in onOptionsItemSelected.
	public static final int SHARE = 0;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private QQShare mQQShare = null;
	private Tencent tencent;
	// Sent as req_type in the QQ share bundle.
	private int shareType = 1;
	// Row picked in the replace dialog, kept in a field so handleDeleteFridendDB can remove it
	// from doingList and from the database once the delete reply succeeds.
	private RequestEntity willGiveupEntity;
	// Passed to WechatLogic when sharing; messages it receives are not acted on in this class.
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActionBar actionBar = CommonMethod.getActionBar(this);
		actionBar.show();
		actionBar.setTitle(R.string.otherprofile);
		setContentView(R.layout.activity_other_profile);
		// Without network the screen closes at once, before initData, so none of the logic objects
		// or views are set up.
		if (!CommonMethod.isNet(this)) {
			T.s(R.string.common_net_error);
			finish();
		} else {
			initData();

			// The caller must always supply this extra, carrying at least a user_id; a missing
			// extra throws and ends the activity with an exception.
			byte[] byteArray = getIntent().getByteArrayExtra(TAG_OTHERPROFILE_OBJ);

			if (byteArray == null) {
				throw new NullPointerException("必须传该对象，至少有个user_id");
			}
			mOtherProfileObj = ParcelableUtils.unmarshall(OtherProfileObj.CREATOR, byteArray);
			user_id = mOtherProfileObj.getUser_id();
			avatar = mOtherProfileObj.getAvatar();
			user_name = mOtherProfileObj.getUsername();
			// Must run before the label and header code below, which writes into the views it
			// looks up.
			initView();

			// The ongoing check and the BeAbandoned source take precedence over the other sources,
			// e.g. a NewRequest source whose user is already in progress gets the chat label
			// rather than the handle label.
			if (FriendLogic.isDoing(user_id)
					|| mOtherProfileObj.getFrom() == From.BeAbandoned) {
				tv_start.setText("沟通");
			} else {
				if (From.NewRequest == mOtherProfileObj.getFrom()) {
					tv_start.setText("去处理");
				} else if (From.MyRequest == mOtherProfileObj.getFrom()) {
					tv_start.setText("待处理");
				} else if (From.Abandoned == mOtherProfileObj.getFrom()) {
					tv_start.setText("挽回");
				} else {
					tv_start.setText("求沟通");
				}
			}

			// The default head drawable is shown first so the view is not empty while the remote
			// avatar loads.
			iv_avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_head_bg));
			if (!TextUtils.isEmpty(avatar)) {
				RequestManager.getInstance().loadImage(avatar, iv_avatar, this);
			}
			if (!TextUtils.isEmpty(user_name)) {
				tv_nickname.setText(user_name);
			}
			// Only when opened from the FenraRa source are the passed fields shown straight away;
			// every other source waits for the profile request to fill the head area.
			if (From.FenraRa == mOtherProfileObj.getFrom()) {
				setHeadFromFenraRa(mOtherProfileObj);
			}
			// Both requests are queued together, and their replies may arrive in either order;
			// onSuccess handles each by URL.
			getProfileData();
			getTalkData();
			// Queried synchronously on the main thread after the requests are queued.
			this.doingList = (new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(),RequestEntity.class)).queryForEq("type","5");
		}

	}

	// Fills the header from the passed object. Gender "1" picks the male icon, and any other
	// non-empty value the female one. A city code that is empty or "0" shows the unknown text. A
	// null statement shows blank, while an empty one shows the prompt text.
	private void setHeadFromFenraRa(OtherProfileObj opo) {
		if (!TextUtils.isEmpty(opo.getAvatar())) {
			RequestManager.getInstance().loadImage(opo.getAvatar(),iv_avatar, this);
		}
		if (!TextUtils.isEmpty(opo.getUsername())) {
			tv_nickname.setText(opo.getUsername());
		}
		if (!TextUtils.isEmpty(opo.getGender())) {
			iv_gender.setVisibility(View.VISIBLE);
			int genderIcon;
			if ("1".equals(opo.getGender())) {
				genderIcon = R.drawable.profile_gender_male;
			} else {
				genderIcon = R.drawable.profile_gender_female;
			}
			iv_gender.setImageResource(genderIcon);
		}
		if (TextUtils.isEmpty(opo.getCity_code())
				|| "0".equals(opo.getCity_code())) {
			tv_region.setText("未知");
		} else {
			tv_region.setText(regionDBLogic.getNameByCode(opo.getCity_code()));
		}
		if (opo.getStatement() != null) {
			if (!"".equals(opo.getStatement())) {
				tv_statement.setText(opo.getStatement());
			} else {
				tv_statement.setText("Ta还未填写个性宣言哦");
			}
		} else {
			tv_statement.setText("");
		}
		if (!TextUtils.isEmpty(opo.getUser_id())) {
			tv_user_id.setText(opo.getUser_id());
		} else {
			tv_user_id.setText("");
		}
		if (!TextUtils.isEmpty(opo.getAge())) {
			tv_age.setText(opo.getAge() + "岁");
		} else {
			tv_age.setText("");
		}
		if (!TextUtils.isEmpty(opo.getHeight())) {
			tv_height.setText(opo.getHeight() + "cm");
		} else {
			tv_height.setText("");
		}
		if (!TextUtils.isEmpty(opo.getBirthday())) {
			tv_birthday.setText(opo.getBirthday());
		} else {
			tv_birthday.setText("");
		}
		// Hometown codes of four characters or fewer are never looked up, e.g. "3201" shows the
		// not-filled text; "320100" is resolved through regionDBLogic and falls back to the same
		// text when no name is found.
		if (!TextUtils.isEmpty(opo.getHometown())&&opo.getHometown().length()>4) {
			String hometown=regionDBLogic.getNameByCode(opo.getHometown());
			if(!TextUtils.isEmpty(hometown)){
				tv_hometown.setText(hometown);
			}else{
				tv_hometown.setText("未填写");
			}
		} else {
			tv_hometown.setText("未填写");
		}
		// A free-text job wins over the profession code; the code is only resolved through
		// ProfessionUtils when the job is empty.
		if (!TextUtils.isEmpty(opo.getJob())) {
			tv_profession.setText(opo.getJob());
		} else if (!TextUtils.isEmpty(opo.getProfession())) {
			String profession=professionUtils.getNameByCode(opo.getProfession());
			if(!TextUtils.isEmpty(profession)){
				tv_profession.setText(profession);
			}else{
				tv_profession.setText("未填写");
			}
		} else {
			tv_profession.setText("未填写");
		}
	}

	// Must run before initView and the header methods, because setHeadFromFenraRa and setHeadData
	// use regionDBLogic and professionUtils, and onSuccess uses newTalkAdapter.
	private void initData() {
		this.regionDBLogic = new RegionDBLogic(this);
		this.requestLogic = new RequestLogic(this);
		this.friendLogic = new FriendLogic(this);
		newTalkAdapter = new NewTalkAdapter(this);
		
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", OtherProfileActivity.this);
		tencent=Tencent.createInstance("YOUR_QQ_APP_ID", OtherProfileActivity.this);
		// Built from mQQAuth's token, so the QQAuth instance must be created first.
		mQQShare = new QQShare(this,mQQAuth.getQQToken());
		professionUtils=new ProfessionUtils(this);
	}

	private void initView() {
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		iv_gender.setVisibility(View.VISIBLE);
		// Preset from the signed-in user's gender, where "0" selects the male icon; the header
		// methods later overwrite it from the viewed user's gender, where "1" selects male.
		if ("0".equals(FenraRaApplication.getUserInfo().getGender())) {
			iv_gender.setImageResource(R.drawable.profile_gender_male);
		} else {
			iv_gender.setImageResource(R.drawable.profile_gender_female);
		}
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_statement = (TextView) findViewById(R.id.tv_statement);

		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		iv_avatar.setOnClickListener(this);
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_start = (LinearLayout) findViewById(R.id.ll_start);
		tv_start = (TextView) findViewById(R.id.tv_start);
		ll_attention.setOnClickListener(this);
		ll_start.setOnClickListener(this);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		// The photo strip container; the photo list reply shows or hides it, and its click opens
		// MyPhotosActivity.
		ll_new_talk_list = (LinearLayout) findViewById(R.id.ll_new_talk_list);
		horizonListView = (HListView) findViewById(R.id.horizonListView);
		ll_new_talk_list.setOnClickListener(this);
	}

	/**
	 * 获取他人个人资料
	 */
	private void getProfileData() {
		// Sends nothing without network or with an empty user_id, so userInfo then stays null.
		// Exceptions thrown while building the request are printed and swallowed; the reply
		// arrives through onSuccess or onFailure with FenraRaUrl.PROFILE.
		try {
			if (!CommonMethod.isNet(this)) {
				T.s(getResources().getString(
						R.string.common_net_error));
			} else if (!TextUtils.isEmpty(user_id)) {
				RequestManager.getInstance().addRequest(
						ProfileLogic.getUserPfofile(this, user_id,
								OtherProfileActivity.this,
								OtherProfileActivity.this), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置头像区内容
	 * 
	 * @param ui
	 */
	private void setHeadData(UserInfo ui) {
		// The reply's avatar is loaded only when none was passed in, so a passed avatar is not
		// loaded a second time.
		if (!TextUtils.isEmpty(ui.getAvatar()) && TextUtils.isEmpty(avatar)) {
			RequestManager.getInstance().loadImage(ui.getAvatar(), iv_avatar,
					this);
		}
		// A non-empty name from the reply replaces the passed nickname; otherwise the passed one
		// stays.
		if (!TextUtils.isEmpty(ui.getUsername())) {
			tv_nickname.setText(ui.getUsername());
		}
		if (!TextUtils.isEmpty(ui.getGender())) {
			iv_gender.setVisibility(View.VISIBLE);
			if ("1".equals(ui.getGender())) {
				iv_gender.setImageResource(R.drawable.profile_gender_male);
			} else {
				iv_gender.setImageResource(R.drawable.profile_gender_female);
			}
		}
		if (!TextUtils.isEmpty(ui.getAge())) {
			tv_age.setText(ui.getAge() + "岁");
		}
		if (TextUtils.isEmpty(ui.getCity_code())
				|| "0".equals(ui.getCity_code())) {
			tv_region.setText("未知");
		} else {
			tv_region.setText(regionDBLogic.getNameByCode(ui.getCity_code()));
		}
		if (ui.getStatement() != null) {
			if (!"".equals(ui.getStatement())) {
				tv_statement.setText(ui.getStatement());
			} else {
				tv_statement.setText("Ta还未填写个性宣言哦");
			}
		} else {
			tv_statement.setText("");
		}
		if (!TextUtils.isEmpty(ui.getUser_id())) {
			tv_user_id.setText(ui.getUser_id());
		} else {
			tv_user_id.setText("");
		}
		if (!TextUtils.isEmpty(ui.getAge())) {
			tv_age.setText(ui.getAge() + "岁");
		} else {
			tv_age.setText("");
		}
		if (!TextUtils.isEmpty(ui.getHeight())) {
			tv_height.setText(ui.getHeight() + "cm");
		} else {
			tv_height.setText("");
		}
		if (!TextUtils.isEmpty(ui.getBirthday())) {
			tv_birthday.setText(ui.getBirthday());
		} else {
			tv_birthday.setText("");
		}
		if (!TextUtils.isEmpty(ui.getHometown())&&ui.getHometown().length()>4) {
			String hometown=regionDBLogic.getNameByCode(ui.getHometown());
			if(!TextUtils.isEmpty(hometown)){
				tv_hometown.setText(hometown);
			}else{
				tv_hometown.setText("未填写");
			}
		} else {
			tv_hometown.setText("未填写");
		}
		if (!TextUtils.isEmpty(ui.getJob())) {
			tv_profession.setText(ui.getJob());
		} else if (!TextUtils.isEmpty(ui.getProfession())) {
			String profession=professionUtils.getNameByCode(ui.getProfession());
			if(!TextUtils.isEmpty(profession)){
				tv_profession.setText(profession);
			}else{
				tv_profession.setText("未填写");
			}
		} else {
			tv_profession.setText("未填写");
		}

	}

	/**
	 * 设置是否关注
	 * 
	 * @param isFollowed
	 */
	private void setFollowed(boolean isFollowed) {
		// Only updates the button label; the follow state itself lives in userInfo.
		if (!isFollowed) {
			tv_attention.setText("关注");
		} else {
			tv_attention.setText("取消关注");
		}
	}

	/**
	 * 获取所发说说信息
	 */
	private void getTalkData() {
		// Silently does nothing without network; the reply is handled in onSuccess under
		// FenraRaUrl.MY_PHOTO_LIST.
		if (CommonMethod.isNet(this)) {
			try {
				RequestManager.getInstance().addRequest(
						TalkLogic.getMyPhotoList(this, user_id, page,
								OtherProfileActivity.this,
								OtherProfileActivity.this), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加关注
	 */
	private void addAttention() {// 加关注

		// On success, both userInfo and the label switch to followed; the failure callback leaves
		// the screen as it is.
		if (CommonMethod.isNet(this)) {
			friendLogic.attentionFriend(user_id, new OnListener<String>() {

				@Override
				public void OnSuccess(String t) {
					dismissLoading();
					// userInfo is non-null here because onClick calls addAttention only after
					// checking it.
					userInfo.setFollowed(true);
					setFollowed(true);

				}

				@Override
				public void OnFailure(Object err) {

				}
			});
		} else {
			T.s(R.string.common_net_error);
		}

	}

	/**
	 * 取消关注
	 */
	private void cancelAttention() {// 取消关注

		// The reply comes back through onSuccess under CANCEL_ATTENTION, which dismisses the
		// loading indicator; failures go through onFailure or onErrorResponse, which dismiss it
		// too.
		if (CommonMethod.isNet(this)) {

			try {
				showLoading();
				RequestManager.getInstance().addRequest(
						MyAttentionLogic.cancelAttention(
								OtherProfileActivity.this, user_id,
								OtherProfileActivity.this,
								OtherProfileActivity.this), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			T.s(R.string.common_net_error);
		}
	}

	// Sends a chat invite through RequestLogic. On success the reply is parsed as ResultStatus and
	// a toast appears only for status 1; other statuses just close the loading indicator. A
	// failure is shown only when err is a String.
	private void invite() {
		showLoading("请求中...");
		requestLogic.inviteFriend(user_id, new OnListener<String>() {
			@Override
			public void OnSuccess(String result) {
				dismissLoading();
				ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
				if (resultStatus.getStatus() == 1) {
					T.s("请求成功");
				}
			}

			@Override
			public void OnFailure(Object err) {
				dismissLoading();
				if (null != err && String.class.isInstance(err)) {
					T.s((String) err);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:// 头像
			if (!CommonMethod.isNet(this)) {
				T.s(R.string.common_net_error);
			} else if (null != userInfo) {
				// Opens the large-picture viewer with the avatar at position 0: the small list
				// holds the avatar as is, and the big list holds it with every "small" (or,
				// failing that, "middle") replaced by "big", e.g. ".../small/a.jpg" becomes
				// ".../big/a.jpg". With neither word present, the big list stays empty.
				Intent intent = new Intent(this, TalkBigPicActivity.class);
				TalkImageUrlEntity imageUrlEntity = new TalkImageUrlEntity();
				ArrayList<String> smalll_list = new ArrayList<String>();
				ArrayList<String> big_list = new ArrayList<String>();
				String avatar = userInfo.getAvatar();
				if (!TextUtils.isEmpty(avatar)) {
					smalll_list.add(userInfo.getAvatar());
					if(avatar.contains("small")){
						String bigAvatar = avatar.replace("small", "big");
						big_list.add(bigAvatar);
					}else if(avatar.contains("middle")){
						String bigAvatar = avatar.replace("middle", "big");
						big_list.add(bigAvatar);
					}

				}
				imageUrlEntity.pic_big = big_list;
				imageUrlEntity.pic_small = smalll_list;
				intent.putExtra("talk_image_url_entity", imageUrlEntity);
				intent.putExtra("current_position", 0);
				startActivity(intent);
			}
			break;
		case R.id.ll_new_talk_list:// 新的说说
			// The photo reply can show the strip before the profile reply has set userInfo.
			if (null == userInfo) {
				break;
			}
			Intent intent = new Intent(this, MyPhotosActivity.class);
			intent.putExtra("user_id", userInfo.getUser_id());
			intent.putExtra("title", userInfo.getUsername());
			startActivity(intent);
			break;
		case R.id.ll_attention:// 关注
			if (!CommonMethod.isNet(this)) {
				T.s(R.string.common_net_error);
			} else {
				// Following is allowed only when the viewed user's gender differs from the
				// signed-in user's; a null userInfo also falls through to the opposite-sex notice.
				if (null != userInfo && !userInfo.getGender().equals(FenraRaApplication.getUserInfo().getGender())) {
					if (null != userInfo && !userInfo.isFollowed()) {
						MobclickAgent.onEvent(this,"Other_Profile_Attention_Button");
						addAttention();
					} else {
						// Of the two listeners passed to the confirm dialog, the first does
						// nothing and the second logs the event and starts the cancellation.
						DialogUtils.showOkOrCancelDialog(this, "提示", "确定取消关注吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(OtherProfileActivity.this,"Other_Profile_Cancel_Attention_Button");
								cancelAttention();
							}
						});
					}
				}else{
					T.s("抱歉，求婚目前只支持异性之间沟通");
				}

			}
			break;
		case R.id.ll_start:// 求沟通

			if (!CommonMethod.isNet(this)) {
				T.s(R.string.common_net_error);
			} else if (null != userInfo) {
				// Continues only when modifyInfoDialog returns true.
				if (DialogUtils.modifyInfoDialog(OtherProfileActivity.this)) {
					// Branches are checked in order: NewRequest or Chating just closes this
					// screen, Abandoned and MyRequest only toast, and an ongoing or BeAbandoned
					// user opens chat. A same-gender user is refused, and anyone else is invited.
					// This order differs from the label choice in onCreate, where the ongoing
					// check comes first.
					if (From.NewRequest == mOtherProfileObj.getFrom()
							|| From.Chating == mOtherProfileObj.getFrom()) {
						finish();
					} else if (From.Abandoned == mOtherProfileObj.getFrom()) {
						T.s("挽回？");
					}else if (From.MyRequest == mOtherProfileObj.getFrom()) {
						T.s("等待对方处理！");
					} else if (FriendLogic .isDoing(userInfo.getUser_id()) || 
								From.BeAbandoned == mOtherProfileObj.getFrom()) {
						toChat();
					}else if(userInfo.getGender().equals(FenraRaApplication.getUserInfo().getGender())){
						T.s("抱歉，求婚目前只支持异性之间沟通");
					}else{ //其他情况，求沟通
						// A null list or one with fewer than three rows invites directly, e.g. two
						// rows sends the invite and three rows opens the dialog listing them.
						if(null == doingList || doingList.size()< 3){
							invite();
						}else{
							ReplaceFriendDialogFragment dialogFragment = new ReplaceFriendDialogFragment();
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) doingList);
							dialogFragment.setArguments(bundle);
							dialogFragment.setCancelable(false);
							dialogFragment.setClickListener(new ReplaceFriendDialogFragment.ClickListener() {

								@Override
								public void onClick(int which) {
									// which is the index of the row picked in the dialog, matching
									// doingList's order as passed in the bundle.
									willGiveupEntity = doingList.get(which);
									showLoading();
									String user_id = "";
									// The partner to delete is whichever side of the row is not
									// the signed-in user: if the inviter is the signed-in user,
									// the invitee is deleted, and otherwise the inviter.
									if(willGiveupEntity.getInviter().equals(FenraRaApplication.getUserInfo().getUser_id())){
										user_id = willGiveupEntity.getInvitee();
									}else{
										user_id = willGiveupEntity.getInviter();
									}
									friendLogic.deleteFriend(user_id, new OnListener<String>() {

										@Override
										public void OnSuccess(String result) {
											// Both callbacks post their work with runOnUiThread so
											// the toast and loading indicator are updated on the
											// main thread.
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													dismissLoading();
													
													ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
													if (resultStatus.getStatus() == 1) {
														T.s(R.string.delete_success);
														// Only a status of 1 cleans up the chosen row and
														// goes on to the invite; any other status just
														// closes the loading indicator.
														handleDeleteFridendDB();
													}
												}
											});
											
										}

										@Override
										public void OnFailure(Object err) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													T.s(R.string.delete_failure);
													dismissLoading();
												}
											});
										}
									});
								}
							});
							dialogFragment.setNegativeListner(null);
							dialogFragment.show(getSupportFragmentManager(), "ReplaceFriendDialogFragment");
						}
					}
				}
			}

			break;

		default:
			break;
		}
	}

	// Needs userInfo, so it returns silently before the profile reply. The share link is
	// SHARE_PROFILE plus "?user_id=" with the signed-in id and "&other_id=" with the viewed id,
	// e.g. ids "12" and "34" give "...?user_id=12&other_id=34". The text falls back to a fixed
	// phrase when the statement is empty.
	public void share() {
		if (null == userInfo) {
			return;
		}
		final String user_id = FenraRaApplication.getUserInfo().getUser_id();
		final String other_id = userInfo.getUser_id();
		final String title = userInfo.getUsername();
		final String text ;
		if(!TextUtils.isEmpty(userInfo.getStatement())){
			text = userInfo.getStatement();
		}else{
			text = "暂无个性宣言";
		}
		final String url = FenraRaUrl.SHARE_PROFILE+"?user_id="+user_id+"&other_id="+other_id;
		final String icon = userInfo.getAvatar();
		DialogUtils.showSharePopwindowFromBottom(
				this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!CommonMethod.isNet(OtherProfileActivity.this)) {
							T.s(R.string.common_net_error);
						} else {
							WechatLogic wechatLogic = new WechatLogic(handler,OtherProfileActivity.this);
							// The two WeChat listeners differ only in the boolean passed as the
							// first argument to shareWebPageToWx.
							wechatLogic.shareWebPageToWx(false, title, text, url,icon);
						}
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonMethod.isNet(OtherProfileActivity.this)) {
							T.s(R.string.common_net_error);
						} else {
							WechatLogic wechatLogic = new WechatLogic(handler,OtherProfileActivity.this);
							wechatLogic.shareWebPageToWx(true, title, text, url,icon);
						}
					}
				},// 微信
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!CommonMethod.isNet(OtherProfileActivity.this)) {
							T.s(R.string.common_net_error);
						} else {
							// 创建微博 SDK 接口实例
							mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(OtherProfileActivity.this,"YOUR_WEIBO_APP_KEY");
							// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
							mWeiboShareAPI.registerApp();
							// The Weibo API is created and registered on each tap. If the client
							// is missing or checkEnvironment returns false, a not-installed toast
							// appears; a WeiboShareException shows its message instead.
							boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
							if (!isInstalledWeibo) {
								Toast.makeText(OtherProfileActivity.this,getResources().getString(R.string.weibo_uninstalled),Toast.LENGTH_LONG).show();
							} else {
								try {
									if (mWeiboShareAPI.checkEnvironment(true)) {
										sendMultiMessage(text,url,icon);
									} else {
										Toast.makeText(OtherProfileActivity.this,getResources().getString(R.string.weibo_uninstalled),Toast.LENGTH_LONG).show();
									}
								} catch (WeiboShareException e) {
									e.printStackTrace();
									Toast.makeText(OtherProfileActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}

						}

					}
				},// 微博
				new OnClickListener() {// QQ空间
					@Override
					public void onClick(View v) {
						if (!CommonMethod.isNet(OtherProfileActivity.this)) {
							T.s(R.string.common_net_error);
						} else {
							// The Qzone bundle carries the avatar as a one-item image list with
							// req_type 1, and the share runs on a background thread.
							final Bundle params = new Bundle();
							ArrayList<String> imageUrls = new ArrayList<String>();
							imageUrls.add(icon);
							params.putInt("req_type", 1);
							params.putString("title", title);// 标题
							params.putString("summary", text);// 摘要
							params.putString("targetUrl", url);// 内容地址
							params.putStringArrayList("imageUrl", imageUrls);// 图片地址
							doShareToQzone(params);
						}
					}
				},
				new OnClickListener() {// QQ
					@Override
					public void onClick(View v) {

						if (!CommonMethod.isNet(OtherProfileActivity.this)) {
							T.s(R.string.common_net_error);
						} else {
							// The QQ bundle takes the avatar as a single URL string and req_type
							// from shareType.
							final Bundle params = new Bundle();
							params.putString("title", title);// 标题
							params.putString("targetUrl",url); // 内容地址
							params.putString("summary", text); // 摘要
							params.putString("imageUrl", icon);// 图片地址
							params.putString("appName",getResources().getString(R.string.app_name)); // 应用名称
							params.putInt("req_type", shareType); //选填
							params.putInt("cflag", 0);
							doShareToQQ(params);
						}
					}
				},// QQ
				new OnClickListener() {// 短信
					@Override
					public void onClick(View v) {
						// The SMS body is the text with the URL appended directly, with no
						// separator.
						Uri smsToUri = Uri.parse("smsto:");
						Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
						intent.putExtra("sms_body", text + url);
						startActivity(intent);
					}
				}, null);
	}
	
	// Runs the Qzone share on a new thread; the listener callbacks are empty, so no result is
	// reported back to the screen.
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(OtherProfileActivity.this, params,new IUiListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError e) {
					}

					@Override
					public void onComplete(Object response) {
					}
				});
			}
		}).start();
	}
	
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(OtherProfileActivity.this, params,new IUiListener() {
					@Override
					public void onComplete(Object response) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError e) {
					}
				});
			}
		}).start();
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage(final String text,final String url,final String icon) {
		// Downloads and decodes the avatar on a background thread. If the URL is bad or the
		// download fails, the exception is printed and the message is still sent with an empty
		// image object. The text part is the share text followed by the URL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 1. 初始化微博的分享消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				// 用户可以分享其中的一种
				TextObject textObject = new TextObject();
				textObject.text = text + url;
				weiboMessage.textObject = textObject;

				ImageObject imageObject = new ImageObject();
				try {
					URL Url = new URL(icon);
					imageObject.setImageObject(BitmapFactory
							.decodeStream(Url.openStream()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				weiboMessage.imageObject = imageObject;

				// 2. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// 3. 发送请求消息到微博，唤起微博分享界面
				mWeiboShareAPI.sendRequest(request);
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 沟通
	 */
	private void toChat() {
		// 去个人聊天界面
		Intent chatIntent = new Intent(this, ChatActivity.class);
		// Needs a non-null userInfo; its only caller in onClick checks this first.
		chatIntent.putExtra("user_id", userInfo.getUser_id());
		chatIntent.putExtra("username", userInfo.getUsername());
		startActivity(chatIntent);
	}

	@Override
	public void onSuccess(String url, String result) {
		// Replies are told apart by the request URL. The profile reply sets userInfo and refreshes
		// the header and follow label; an empty body leaves userInfo null.
		if (FenraRaUrl.PROFILE.equals(url)) {
			if (!TextUtils.isEmpty(result)) {
				userInfo = new Gson().fromJson(result, UserInfo.class);
				if (null != userInfo) {
					setHeadData(userInfo);
					setFollowed(userInfo.isFollowed());
				}
			}
		} else if (FenraRaUrl.MY_PHOTO_LIST.equals(url)) {
			if (!TextUtils.isEmpty(result)) {
				talkSeek = new Gson().fromJson(result, MyTalkImageSeek.class);

				// The strip is shown only when the reply has at least one image; the images are
				// appended to the adapter, and the adapter is then set on the list.
				if (null != talkSeek && talkSeek.getTalk_images().size() > 0) {
					ll_new_talk_list.setVisibility(View.VISIBLE);
					newTalkAdapter.add(talkSeek.getTalk_images());
					horizonListView.setAdapter(newTalkAdapter);
				} else {
					ll_new_talk_list.setVisibility(View.GONE);
				}

			}
		} else if ((FenraRaUrl.CANCEL_ATTENTION.equals(url))) {
			dismissLoading();
			// userInfo is set here because the cancel button is reachable only after the profile
			// reply.
			userInfo.setFollowed(false);
			setFollowed(false);
			dbHelper.delete(user_id);
			// Reports RESULT_OK to whoever started this screen for a result, so it can tell that
			// the follow was removed.
			setResult(RESULT_OK);
		}
	}
	
	/**
	 * 处理删除友情的数据库操作
	 */
	private void handleDeleteFridendDB() {
		// Removing the row first drops the list below three, so the invite sent next and later
		// taps go straight to invite. The home screen is told to refresh, and the database row is
		// deleted on a background thread, after which the field is cleared.
		doingList.remove(willGiveupEntity);
		FenraRaApplication.getHomeActivity().setRefreshThreeGroup();
		invite();
		new Thread(new Runnable() {

			@Override
			public void run() {
				DbHelper<RequestEntity> dbHelper = new DbHelper<RequestEntity>(FenraRaApplication.getBaseHelper(),RequestEntity.class);
				dbHelper.delete(willGiveupEntity);
				willGiveupEntity=null;
			}
		}).start();

	}

	@Override
	public void onFailure(String url, BaseResult response) {
		// A failed profile request closes the screen, since nothing else can be shown without
		// userInfo. Invite and cancel failures dismiss loading and show the server message, while
		// failures for other URLs, such as the photo list, are ignored.
		if (FenraRaUrl.PROFILE.equals(url)) {
			T.s(response.getMessage());
			finish();
		} else if (FenraRaUrl.CHAT_INVITE.equals(url) || FenraRaUrl.CANCEL_ATTENTION.equals(url)) {
			dismissLoading();
			T.s(response.getMessage());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any Volley transport error only dismisses loading and writes a debug log; the user gets
		// no message.
		dismissLoading();
		L.d("unkonw error" + error.getMessage());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Add your menu entries here

		MenuItem addItem = menu.add(0, SHARE, 0, null);
		addItem.setTitle("推荐");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case SHARE:

			share();

			break;

		default:
			// Items other than SHARE, such as the home button, are left to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
