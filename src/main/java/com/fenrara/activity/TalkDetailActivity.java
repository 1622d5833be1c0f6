/*
 * Shows one talk (its author, text, time, location, a grid of images, likes and comments) and lets
 * the user like it, comment on it, reply to a comment, share it, delete it or report it. onCreate
 * takes the talk from the launching intent or fetches it by id, then asks for the like list and
 * the first page of comments. Each answer arrives in a listener that fills the header built by
 * setHeadView (through setHeadViewData) or the comment adapter. Likes and comments appear before
 * the server confirms them; confirmed changes go to preference counters, the local talk database
 * and the activity result for the caller. The emoji panel and the comment input keep their open
 * state in two flags that the back key and the list's touch listener read.
 */
package com.fenrara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.adapter.TalkCommentAdapter;
import com.fenrara.adapter.TalkLikeAdapter;
import com.fenrara.chatui.widget.PasteEditText;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.emoji.Emojicon;
import com.fenrara.emoji.EmojiconGridFragment.OnEmojiconClickedListener;
import com.fenrara.emoji.EmojiconsFragment;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.OtherProfileObj;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.entityno.TalkCommentSeek;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkDetailEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.entityno.TalkPraiseSeek;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.logic.WechatLogic;
import com.fenrara.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.ParcelableUtils;
import com.fenrara.utils.PreferencesUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Header images, avatar, more-menu, send and smiley views all send their clicks to the single
 * onClick below, which picks the action by view id. The like, comment and share menus and the list
 * use their own anonymous listeners. Emoji taps from the emoji grid arrive through
 * onEmojiconClicked and edit the comment field.
 */
public class TalkDetailActivity extends BaseActivity implements OnClickListener, OnEmojiconClickedListener {
	public static final int DETAIL_REQUEST_CODE = 12345;
	/**
	 * Intent key for the TalkEntity marshalled to bytes; getIntentData unmarshals it with
	 * TalkEntity.CREATOR.
	 */
	public static final String TALK_DETAIL_INFO = "talk_detail_info";
	/**
	 * Key used both to read the talk's index in the caller's list and to send that same index back
	 * in the like and comment result intents.
	 */
	public static final String TALK_POSITION = "position";
	/**
	 * Set from the TALK_ID extra, then overwritten by the entity's own id when entity bytes are
	 * passed. The detail, like and comment requests are skipped while it is empty.
	 */
	private String talk_id;
	/**
	 * Null until it comes from the intent or from the getTalkDetail answer. The like, share,
	 * avatar and more-menu actions check it for null first.
	 */
	private TalkEntity talkEntity;
	private ListView listView;
	private PullToRefreshListView pullListView;
	private TextView tv_talk_user_name, tv_talk_time, tv_location, tv_talk_text, tv_talk_comment_all_num;
	public TextView tv_talk_like_more;
	private LinearLayout ll_talk_image_list_one, ll_talk_image_list_two;
	private ImageView iv_talk_image_one, iv_talk_image_two, iv_talk_image_three, iv_talk_image_four, iv_talk_image_five, iv_talk_image_six, iv_more_menu;
	private LinearLayout ll_detail_head, ll_more_menu, ll_talk_comment_view;
	public RelativeLayout rl_menu;
	private RoundedCornerImageView iv_avatar;
	private TalkCommentAdapter talkCommentAdapter;
	private TalkLikeAdapter talkLikeAdapter;
	/**
	 * Last page of comments parsed by responseListener.
	 */
	private TalkCommentSeek talkSeek;
	/**
	 * Screen width in pixels; setHeadViewData sizes the image grid from it.
	 */
	private int width;
	/**
	 * Next comment page to ask for. It starts at 1, rises by one after each page that has
	 * comments, and goes back to 1 on refresh or updateCommentList.
	 */
	private int page = 1;
	/**
	 * The talk's index in the caller's list, taken from TALK_POSITION and returned unchanged in
	 * every result intent.
	 */
	private int position;
	/**
	 * True while the last list row is visible. onScroll sets it and onScrollStateChanged reads it,
	 * so the next page loads once scrolling stops at the bottom.
	 */
	private boolean isRefreshFoot;
	/**
	 * commentNum and likeNum start from the intent entity's counts and go up by one after each
	 * confirmed comment or like. The numbers shown on screen come from the preference counters
	 * instead.
	 */
	private int commentNum;
	private int likeNum;
	/**
	 * Target of a reply picked by tapping a comment. A null reply_uid means a plain comment, which
	 * is stored with other_id "0".
	 */
	private String reply_uid, reply_username;
	/**
	 * Page of the like list to ask for; nothing in this class changes it from 1.
	 */
	private int likePage = 1;
	private int currentCommentPosition;// 当前评论或者赞的位置

	private LinearLayout btn_talk_comment_send;
	private PasteEditText et_talk_detail_content;
	private LinearLayout ll_talk_comment_menu;
	private LinearLayout ll_talk_like_menu, ll_talk_share_menu;
	private TextView tv_talk_like_num;
	/**
	 * Horizontal list in the header that shows like avatars through talkLikeAdapter.
	 */
	private HListView horizonListView;
	// 点赞头像
	public RoundedCornerImageView iv_talk_like_one, iv_talk_like_two, iv_talk_like_three, iv_talk_like_fore, iv_talk_like_five, iv_talk_like_six,
			iv_talk_like_seven, iv_talk_like_eight;
	private LinearLayout ll_talk_like_list, ll_talk_comment_input_view;
	private ImageView iv_talk_like_icon;
	private Button chatting_smiley_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = CommonMethod.getActionBar(this);
		ab.show();
		ab.setTitle(R.string.talk_detail);
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_talk_detail, null);
		setContentView(rootView);
		// Without a network the activity shows an error and closes before any view is wired or any
		// request is sent.
		if (!CommonMethod.isNet(this)) {
			T.s(R.string.common_net_error);
			finish();
			return;
		}
		initData();
		getIntentData();
		setHeadView();
		initView();
		getTalkDetail();
		getTalkLikeList();// 获取动态下的赞
		getTalkCommentList(page);
		getSoftBoardHeight();
	}

	/**
	 * Fetches the talk only when the intent gave an id but no entity. The answer fills the header
	 * and seeds the preference counters. Failures and errors are ignored, so the header stays
	 * empty.
	 */
	private void getTalkDetail() {
		if (talkEntity == null && !TextUtils.isEmpty(talk_id)) {
			try {
				ResponseListener listener = new ResponseListener() {
					@Override
					public void onSuccess(String url, String result) {
						if (!TextUtils.isEmpty(result)) {
							TalkDetailEntity talkDetail = new Gson().fromJson(result, TalkDetailEntity.class);
							setHeadViewData(talkDetail.getDetail());
							// Reads this.talkEntity, which the setHeadViewData call just above
							// assigned from the answer.
							saveTalkCommentOrLikeCount();
						}
					}

					@Override
					public void onFailure(String url, BaseResult br) {
					}
				};

				ErrorListener errorListener = new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				};
				
				// The request is added with this activity as its tag; the other requests in this
				// class are queued the same way.
				RequestManager.getInstance().addRequest(TalkLogic.getTalkDetail(this, talk_id, listener, errorListener), this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records the talk's position and shows and focuses the input. It also sets
	 * isShowCommentInputView, which the back key and the list's touch listener check before
	 * closing the input again.
	 */
	public void showCommentInputView() {
		currentCommentPosition = position;
		ll_talk_comment_input_view.setVisibility(View.VISIBLE);
		et_talk_detail_content.requestFocus();
		isShowCommentInputView = true;
		CommonMethod.openKeyboard(this);
	}

	/**
	 * Clearing the text and hint here means a reply hint such as "回复 name：" does not carry over to
	 * the next comment. It also means any typed text is lost when the input closes.
	 */
	public void hideCommentInputView() {
		ll_talk_comment_input_view.setVisibility(View.GONE);
		isShowCommentInputView = false;
		CommonMethod.closeKeyboard(this);
		et_talk_detail_content.setText("");
		et_talk_detail_content.setHint("");
	}

	/**
	 * Height of the soft keyboard in pixels, measured by getSoftBoardHeight as how far the input
	 * moved up. For example, if the input was at y=1800 on the first layout and at y=1100 once the
	 * keyboard opened, this becomes 700.
	 */
	private int softBoardHeight;
	/**
	 * The input's window y from the first layout pass, taken as the position without a keyboard.
	 */
	private int topStart;

	/**
	 * A global layout listener runs on every layout of the root view for the life of the activity
	 * and compares the input's current y with topStart.
	 */
	private void getSoftBoardHeight() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Only the first layout sets the baseline; a later layout that returns 0 also sets
				// it.
				if (topStart == 0)
					topStart = getInputTop();
				// If the input has not moved, top equals topStart and the height stays 0, so a
				// later layout with the keyboard open can still record it.
				int top = getInputTop();
				// The softBoardHeight < 100 guard keeps the first usable reading and ignores later
				// layouts. The top > 0 check skips layouts where the input is not placed on screen.
				if (topStart > 0 && softBoardHeight < 100 && top > 0)
					softBoardHeight = topStart - top;
			}
		});
	}

	/**
	 * Returns the input field's y position in window coordinates.
	 */
	private int getInputTop() {
		// getLocationInWindow fills [x, y]; only y is needed to measure the vertical shift.
		int loc_int[] = new int[2];
		et_talk_detail_content.getLocationInWindow(loc_int);
		return loc_int[1];
	}

	/**
	 * Fetches one page of likes (likePage) for the talk. A non-empty answer is appended to
	 * talkLikeAdapter and shows the like strip; an empty one hides it. Failures are ignored.
	 */
	private void getTalkLikeList() {
		try {
			if (!TextUtils.isEmpty(talk_id)) {
				ResponseListener listener = new ResponseListener() {
					@Override
					public void onSuccess(String url, String result) {
						if (!TextUtils.isEmpty(result)) {
							TalkPraiseSeek talkLikeSeek = new Gson().fromJson(result, TalkPraiseSeek.class);
							if (talkLikeSeek.getPraises().size() > 0) {
								ll_talk_like_list.setVisibility(View.VISIBLE);
								talkLikeAdapter.add(talkLikeSeek.getPraises());
							} else {
								ll_talk_like_list.setVisibility(View.GONE);
							}
							// The adapter is attached to the HListView only once data has arrived,
							// including after an empty answer.
							horizonListView.setAdapter(talkLikeAdapter);
						}
					}

					@Override
					public void onFailure(String url, BaseResult br) {
					}
				};

				ErrorListener errorListener = new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				};

				RequestManager.getInstance().addRequest(TalkLogic.getTalkPraiselist(this, talk_id, likePage, listener, errorListener), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before getIntentData, which saves counts through preferencesUtils. Screen width,
	 * the like adapter, the talk database helper and the QQ sharing clients are all created here
	 * once per activity.
	 */
	private void initData() {
		width = AppInfo.getInstace().getScreenWidth();
		preferencesUtils = new PreferencesUtils(this);
		talkLikeAdapter = new TalkLikeAdapter(this);
		dbHelper = new TalkDbHelper<TalkEntity>(FenraRaApplication.getBaseHelper(), TalkEntity.class);
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
	}

	/**
	 * An entity passed as bytes wins over TALK_ID, because its talk_id overwrites the one read
	 * first. The like and comment counters are seeded from it, and the preference counters are
	 * reset to its values.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		talk_id = intent.getStringExtra(TALK_ID);
		// Decides whether initView opens the comment input right away.
		isShowCommentInputView = intent.getBooleanExtra(IS_SHOW_COMMENT_VIEW, false);
		byte[] talkDetailInfo = intent.getByteArrayExtra(TALK_DETAIL_INFO);
		if (talkDetailInfo != null) {
			talkEntity = ParcelableUtils.unmarshall(TalkEntity.CREATOR, talkDetailInfo);
			likeNum = talkEntity.praise_count;
			commentNum = talkEntity.comment_count;
			talk_id = talkEntity.talk_id;
			// 保存赞和评论的数量
			saveTalkCommentOrLikeCount();
		}
		// Defaults to 0 when the caller gives no position.
		position = intent.getIntExtra(TALK_POSITION, 0);
	};

	/**
	 * Stores the talk's counts under two fixed keys that are not per talk. likeTalk and
	 * commentTalk read these values, add one, and store them again. Each time the detail screen
	 * opens with a talk, or fetches one, the keys are reset to that talk's counts.
	 */
	private void saveTalkCommentOrLikeCount() {
		preferencesUtils.save("talk_comment_count", talkEntity.comment_count);
		preferencesUtils.save("talk_like_count", talkEntity.praise_count);
	}

	/**
	 * Container for the emoji panel. handleBottomPanel sizes it and showPanel and closePanel
	 * toggle it.
	 */
	private View chatting_bottom_panel;

	/**
	 * Needs the header from setHeadView, because ll_detail_head is added as the list header here
	 * and setHeadViewData at the end writes into its views.
	 */
	private void initView() {
		talkCommentAdapter = new TalkCommentAdapter(this);
		iv_talk_like_icon = (ImageView) findViewById(R.id.iv_talk_like_icon);
		tv_talk_like_num = (TextView) findViewById(R.id.tv_talk_like_num);
		ll_talk_comment_menu = (LinearLayout) findViewById(R.id.ll_talk_comment_menu);
		ll_talk_like_menu = (LinearLayout) findViewById(R.id.ll_talk_like_menu);
		ll_talk_share_menu = (LinearLayout) findViewById(R.id.ll_talk_share_menu);
		ll_talk_comment_input_view = (LinearLayout) findViewById(R.id.ll_talk_comment_input_view);

		et_talk_detail_content = (PasteEditText) findViewById(R.id.et_input);
		et_talk_detail_content.requestFocus();

		et_talk_detail_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// On the first focus the listener removes itself and closes the emoji panel, so only the
		// keyboard or the panel is showing.
		et_talk_detail_content.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_talk_detail_content.setOnFocusChangeListener(null);
					closePanel();
				}
			}
		});

		// Tapping the field closes the emoji panel, so the keyboard and the panel do not show at
		// the same time.
		et_talk_detail_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePanel();
			}
		});

		chatting_smiley_btn = (Button) findViewById(R.id.chatting_smiley_btn);
		chatting_smiley_btn.setOnClickListener(this);
		chatting_bottom_panel = findViewById(R.id.chatting_bottom_panel);

		btn_talk_comment_send = (LinearLayout) findViewById(R.id.btn_send);
		btn_talk_comment_send.setOnClickListener(this);
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullListView.getRefreshableView();
		// Pull gestures are turned off in both directions. More comments load through the scroll
		// listener below instead.
		pullListView.setUpPullToRefreshEnabled(false);
		pullListView.setDownPullToRefreshEnabled(false);
		listView.setDivider(null);
		// The header goes in as an unselectable row, so tapping it does not reach onItemClick.
		// Every comment row is therefore offset by one in list positions.
		listView.addHeaderView(ll_detail_head, null, false);
		listView.setAdapter(null);

		// Opens or closes the input as the intent asked. Closing also clears the field and hides
		// the keyboard.
		if (isShowCommentInputView) {
			showCommentInputView();
		} else {
			hideCommentInputView();
		}
		// Any touch on the list closes an open input. Returning false lets the list still scroll
		// and handle taps.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowCommentInputView) {
					hideCommentInputView();
				}
				return false;
			}
		});
		// Makes a tap on a comment a reply to its author. The comment is looked up by id, not
		// position, because position counts the header row: the first comment is position 1.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.setSelection(position);
				reply_uid = null;
				reply_uid = talkCommentAdapter.mList.get((int) id).user_id;
				reply_username = talkCommentAdapter.mList.get((int) id).username;
				String hint;
				String userName = talkCommentAdapter.mList.get((int) id).username;
				hint = "回复 " + userName + "：";
				// Tapping your own comment does not reply to yourself. reply_uid is cleared so the
				// comment goes out as plain, but reply_username keeps the name.
				if (userName.equals(FenraRaApplication.getUserInfo().getUsername())) {
					reply_uid = null;
					hint = "输入评论内容";
				}
				et_talk_detail_content.setHint(hint);
				et_talk_detail_content.requestFocus();
				showCommentInputView();
			}
		});
		// Refresh reloads from page 1 and responseListener then replaces the list. It is only
		// reachable if pull-down is turned on again.
		pullListView.setOnDownPullRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (CommonMethod.isNet(TalkDetailActivity.this)) {
					page = 1;
					getTalkCommentList(page);
				} else {
					T.s(R.string.common_net_error);
				}
			}
		});
		pullListView.setOnLoadMoreListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getTalkCommentList(page);
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last row in view, the next page is requested.
				// Without a network the footer shows its error state instead.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {
					if (CommonMethod.isNet(TalkDetailActivity.this)) {
						getTalkCommentList(page);
					} else {
						pullListView.netError();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the header row. For example, rows 5 to 12 visible (first
				// 5, count 8) out of 13 means the end is reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});

		et_talk_detail_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePanel();
			}
		});

		et_talk_detail_content.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_talk_detail_content.setOnFocusChangeListener(null);
					closePanel();
				}
			}
		});

		// The like is shown before the server answers: the count reads praise_count + 1 and both
		// like controls are disabled to prevent a second tap. If the request fails, likeTalk shows
		// the talk as it was again.
		iv_talk_like_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DialogUtils.modifyInfoDialog(TalkDetailActivity.this)) {
					if (talkEntity != null) {// 保存赞的逻辑
						hideCommentInputView();// 如果点赞按钮，关闭输入框
						MobclickAgent.onEvent(TalkDetailActivity.this, "Talk_Detail_Like_Button");
						tv_talk_like_more.setText((talkEntity.praise_count + 1) + "人赞过");// 赞了以后添加一个赞
						ll_talk_like_list.setVisibility(View.VISIBLE);// 显示赞的头像列表
						tv_talk_like_num.setTextColor(Color.parseColor("#ef4836"));
						tv_talk_like_num.setText("已赞");
						ll_talk_like_menu.setEnabled(false);
						iv_talk_like_icon.setEnabled(false);
						iv_talk_like_icon.setImageResource(R.drawable.talk_like_pressed);
						likeTalk();
					}
				}
			}
		});

		// Does the same as the like icon's listener above, so both controls start the same
		// shown-before-answer like.
		ll_talk_like_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DialogUtils.modifyInfoDialog(TalkDetailActivity.this)) {
					if (talkEntity != null) {// 保存赞的逻辑
						hideCommentInputView();// 如果点赞按钮，关闭输入框
						MobclickAgent.onEvent(TalkDetailActivity.this, "Talk_Detail_Like_Button");
						tv_talk_like_more.setText((talkEntity.praise_count + 1) + "人赞过");// 赞了以后添加一个赞
						ll_talk_like_list.setVisibility(View.VISIBLE);// 显示赞的头像列表
						tv_talk_like_num.setTextColor(Color.parseColor("#ef4836"));
						tv_talk_like_num.setText("已赞");
						ll_talk_like_menu.setEnabled(false);
						iv_talk_like_icon.setEnabled(false);
						iv_talk_like_icon.setImageResource(R.drawable.talk_like_pressed);
						likeTalk();
					}
				}
			}
		});

		ll_talk_comment_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment flow only goes on when DialogUtils.modifyInfoDialog returns true.
				if (DialogUtils.modifyInfoDialog(TalkDetailActivity.this)) {
					// A plain comment: a reply target left from a dismissed reply is dropped.
					reply_uid = null;
					reply_username = null;
					if (talkCommentAdapter.mList.size() > 0) {
						// Row 0 is the header, so position 1 scrolls to the first comment.
						listView.setSelection(1);
					}
					showCommentInputView();
				}
			}
		});

		ll_talk_share_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the loaded talk for its title, text, id and avatar.
				if (talkEntity != null) {
					hideCommentInputView();
					share();
				}
			}
		});

		// Fills the header from the intent entity (it does nothing while that is null) and then
		// puts in a fresh comment adapter before the first page arrives.
		setHeadViewData(talkEntity);
		initAdapter(true);
	}

	/**
	 * Toggles the emoji panel. On first show, a panel with no height gets a quarter of the screen
	 * height plus 50 px: on a 1920 px screen that is 480 + 50 = 530. The keyboard is closed before
	 * the panel is shown after a short delay.
	 */
	private void handleBottomPanel() {
		if (!showBottomPanel) {
			showBottomPanel = true;
			ViewGroup.LayoutParams params = chatting_bottom_panel.getLayoutParams();

			if (params.height == 0) {
				int height = AppInfo.getInstace().getScreenHeight();
				params.height = (height / 4) + 50;
				chatting_bottom_panel.setLayoutParams(params);
			}

			CommonMethod.closeKeyboard(TalkDetailActivity.this);
			showPanel();
		} else {
			showBottomPanel = false;
			chatting_bottom_panel.setVisibility(View.GONE);
		}
	}

	/**
	 * Waits 100 ms on a worker thread, so the keyboard closed just before can go away first. It
	 * then changes visibility on the UI thread, since views may only be touched there.
	 */
	private void showPanel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						chatting_bottom_panel.setVisibility(View.VISIBLE);
						showBottomPanel = true;
					}
				});
			}
		}).start();
	}

	/**
	 * Hides the panel with the same 100 ms delay and UI-thread handoff as showPanel.
	 * showBottomPanel stays true until the delayed step runs.
	 */
	private void closePanel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						chatting_bottom_panel.setVisibility(View.GONE);
						showBottomPanel = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Inflates the talk header and binds its views. Image, avatar and more-menu clicks are sent to
	 * onClick. It must run before initView, which adds this header to the list, and before any
	 * setHeadViewData call.
	 */
	private void setHeadView() {
		ll_detail_head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_talk_detail_head, null);
		ll_detail_head.setClickable(false);
		iv_avatar = (RoundedCornerImageView) ll_detail_head.findViewById(R.id.iv_avatar);
		tv_talk_user_name = (TextView) ll_detail_head.findViewById(R.id.tv_talk_user_name);
		tv_talk_time = (TextView) ll_detail_head.findViewById(R.id.tv_talk_time);
		tv_location = (TextView) ll_detail_head.findViewById(R.id.tv_location);
		iv_more_menu = (ImageView) ll_detail_head.findViewById(R.id.iv_more_menu);
		ll_more_menu = (LinearLayout) ll_detail_head.findViewById(R.id.ll_more_menu);
		rl_menu = (RelativeLayout) ll_detail_head.findViewById(R.id.rl_menu);
		tv_talk_text = (TextView) ll_detail_head.findViewById(R.id.tv_talk_text);

		ll_talk_like_list = (LinearLayout) ll_detail_head.findViewById(R.id.ll_talk_like_list);
		tv_talk_like_more = (TextView) ll_detail_head.findViewById(R.id.tv_talk_like_more);
		horizonListView = (HListView) ll_detail_head.findViewById(R.id.horizonListView);
		ll_talk_comment_view = (LinearLayout) ll_detail_head.findViewById(R.id.ll_talk_comment_view);
		tv_talk_comment_all_num = (TextView) ll_detail_head.findViewById(R.id.tv_talk_comment_all_num);// 动态下评论数
		ll_talk_image_list_one = (LinearLayout) ll_detail_head.findViewById(R.id.ll_talk_image_list_one);
		ll_talk_image_list_two = (LinearLayout) ll_detail_head.findViewById(R.id.ll_talk_image_list_two);

		iv_talk_image_one = (ImageView) ll_detail_head.findViewById(R.id.iv_talk_image_one);
		iv_talk_image_two = (ImageView) ll_detail_head.findViewById(R.id.iv_talk_image_two);
		iv_talk_image_three = (ImageView) ll_detail_head.findViewById(R.id.iv_talk_image_three);
		iv_talk_image_four = (ImageView) ll_detail_head.findViewById(R.id.iv_talk_image_four);
		iv_talk_image_five = (ImageView) ll_detail_head.findViewById(R.id.iv_talk_image_five);
		iv_talk_image_six = (ImageView) ll_detail_head.findViewById(R.id.iv_talk_image_six);

		iv_talk_image_one.setOnClickListener(this);
		iv_talk_image_two.setOnClickListener(this);
		iv_talk_image_three.setOnClickListener(this);
		iv_talk_image_four.setOnClickListener(this);
		iv_talk_image_five.setOnClickListener(this);
		iv_talk_image_six.setOnClickListener(this);
		iv_more_menu.setOnClickListener(this);
		ll_more_menu.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);

		// Opens the full like list, passing the talk id and praise_count as a string. It reads
		// talkEntity, which is set by the time the strip can be shown.
		ll_talk_like_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {// 赞列表
				MobclickAgent.onEvent(TalkDetailActivity.this, "Talk_Detail_More_Like_Button");
				Intent moreLikeIntent = new Intent(TalkDetailActivity.this, TalkPraiseListActivity.class);
				moreLikeIntent.putExtra("talk_id", talk_id);
				moreLikeIntent.putExtra("talk_like_num", talkEntity.praise_count + "");
				startActivity(moreLikeIntent);
			}
		});
	}

	/**
	 * Does nothing for null. Otherwise it makes the entity current and redraws every header part
	 * from it. praise_count and is_praised change only after a confirmed like, so calling it again
	 * after a failed like brings back the look from before the tap.
	 */
	protected void setHeadViewData(TalkEntity talkEntity) {
		if (talkEntity != null) {
			this.talkEntity = talkEntity;
			// The placeholder shows while the avatar image loads.
			iv_avatar.setImageResource(R.drawable.talk_head_default);
			if (!TextUtils.isEmpty(talkEntity.avatar)) {
				RequestManager.getInstance().loadImage(talkEntity.avatar, iv_avatar);
			} else {
				iv_avatar.setImageResource(R.drawable.talk_head_default);
			}

			if (!TextUtils.isEmpty(talkEntity.username)) {
				// The talk's author gets a different name color when it is the signed-in user.
				if (talkEntity.username.equals(FenraRaApplication.getUserInfo().getUsername())) {
					tv_talk_user_name.setTextColor(Color.parseColor("#ea503f"));
					tv_talk_user_name.setText(talkEntity.username);
				} else {
					tv_talk_user_name.setTextColor(Color.parseColor("#666666"));
					tv_talk_user_name.setText(talkEntity.username);
				}
			} else {
				tv_talk_user_name.setText("");
			}

			if (!TextUtils.isEmpty(talkEntity.text)) {
				tv_talk_text.setVisibility(View.VISIBLE);
				tv_talk_text.setText(talkEntity.text);
			} else {
				tv_talk_text.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(talkEntity.update_time)) {
				try {
					// Expects a pattern like "yyyy-MM-dd H:m:s". A value that fails to parse is
					// logged and leaves the time text as it was.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:m:s");
					Date date = formatter.parse(talkEntity.update_time);
					tv_talk_time.setText(CommonMethod.formatDateForTalk(date.getTime() + ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tv_talk_time.setText("");
			}

			if (!TextUtils.isEmpty(talkEntity.location)) {
				tv_location.setVisibility(View.VISIBLE);
				tv_location.setText(talkEntity.location);
			} else {
				tv_location.setVisibility(View.GONE);
			}

			// This result is overwritten by the praises check below, so the strip shows only when
			// the entity carries a non-empty praises list. For example, praise_count 3 with an
			// empty list hides it.
			if (talkEntity.praise_count > 0) {
				ll_talk_like_list.setVisibility(View.VISIBLE);
			} else {
				ll_talk_like_list.setVisibility(View.GONE);
			}

			// The comment count label and section follow comment_count; with zero the label reads
			// just "评论" and the section is hidden.
			if (talkEntity.comment_count > 0) {
				tv_talk_comment_all_num.setText("评论 " + talkEntity.comment_count);
				ll_talk_comment_view.setVisibility(View.VISIBLE);
			} else {
				tv_talk_comment_all_num.setText("评论");
				ll_talk_comment_view.setVisibility(View.GONE);
			}

			if (talkEntity.praises != null && talkEntity.praises.size() > 0) {
				ll_talk_like_list.setVisibility(View.VISIBLE);
				tv_talk_like_more.setVisibility(View.VISIBLE);
				tv_talk_like_more.setText(talkEntity.praise_count + "人赞过");
			} else {
				ll_talk_like_list.setVisibility(View.GONE);
			}

			// 根据用户给动态点赞的情况
			if (talkEntity.is_praised) {
				tv_talk_like_num.setTextColor(Color.parseColor("#ef4836"));
				tv_talk_like_num.setText("已赞");
				ll_talk_like_menu.setEnabled(false);
				iv_talk_like_icon.setEnabled(false);
				iv_talk_like_icon.setImageResource(R.drawable.talk_like_pressed);
			} else {
				ll_talk_like_menu.setEnabled(true);
				iv_talk_like_icon.setEnabled(true);
				tv_talk_like_num.setTextColor(Color.parseColor("#999999"));
				tv_talk_like_num.setText("赞");
				iv_talk_like_icon.setImageResource(R.drawable.talk_like_normal);
			}

			// Grid cells are square, a third of the width less 50 px. For example, width 1080
			// gives (1080 - 50) / 3 = 343 px. Cells after the first in a row also get a 6 px left
			// margin.
			LinearLayout.LayoutParams onelayoutParams = new LinearLayout.LayoutParams((width - 50) / 3, (width - 50) / 3);
			LinearLayout.LayoutParams twolayoutParams = new LinearLayout.LayoutParams((width - 50) / 3, (width - 50) / 3);
			twolayoutParams.leftMargin = 6;

			// With no images both grid rows are hidden. Only pic_small decides the layout.
			if (talkEntity.image_urls == null || talkEntity.image_urls.pic_small.size() <= 0) {
				ll_talk_image_list_one.setVisibility(View.GONE);
				ll_talk_image_list_two.setVisibility(View.GONE);
			} else {
				switch (talkEntity.image_urls.pic_small.size()) {
				case 1:
					String pic_small = talkEntity.image_urls.pic_small.get(0);
					// A single image is sized from its file name: the text after the first "_" up
					// to the first ".", split on "_", gives the width and height. For example,
					// "a_640_480.jpg" gives "640_480", so wid = 640 and hei = 480.
					String sizeStrOne = pic_small.substring(pic_small.indexOf("_") + 1, pic_small.length());
					String sizeStrTwo = sizeStrOne.substring(0, sizeStrOne.indexOf("."));
					String[] sizeStr = sizeStrTwo.split("_");
					int wid = Integer.valueOf(sizeStr[0]);
					int hei = Integer.valueOf(sizeStr[1]);
					// On a 1080 px screen, w = (1080 - 40) / 5 = 208. The image is 416 wide and
					// 416 * 480 / 640 = 312 high, worked left to right in integers.
					int w = (width - 40) / 5;
					int multiple = 2;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w * multiple, w * multiple * hei / wid);
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.GONE);
					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_one.setLayoutParams(layoutParams);
					iv_talk_image_two.setVisibility(View.GONE);
					iv_talk_image_three.setVisibility(View.GONE);
					iv_talk_image_four.setVisibility(View.GONE);
					iv_talk_image_five.setVisibility(View.GONE);
					iv_talk_image_six.setVisibility(View.GONE);
					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}
					break;
				// Two images fill the first row; the second row is hidden.
				case 2:
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.GONE);

					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_two.setVisibility(View.VISIBLE);
					iv_talk_image_one.setLayoutParams(onelayoutParams);
					iv_talk_image_two.setLayoutParams(twolayoutParams);
					iv_talk_image_three.setVisibility(View.GONE);
					iv_talk_image_four.setVisibility(View.GONE);
					iv_talk_image_five.setVisibility(View.GONE);
					iv_talk_image_six.setVisibility(View.GONE);
					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_two.setBackgroundColor(Color.parseColor("#F2F2F2"));
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1), iv_talk_image_two);
					}
					break;
				// Three images fill the first row's three slots.
				case 3:
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.GONE);

					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_two.setVisibility(View.VISIBLE);
					iv_talk_image_three.setVisibility(View.VISIBLE);
					iv_talk_image_one.setLayoutParams(onelayoutParams);
					iv_talk_image_two.setLayoutParams(twolayoutParams);
					iv_talk_image_three.setLayoutParams(twolayoutParams);
					iv_talk_image_four.setVisibility(View.GONE);
					iv_talk_image_five.setVisibility(View.GONE);
					iv_talk_image_six.setVisibility(View.GONE);

					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_two.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_three.setBackgroundColor(Color.parseColor("#F2F2F2"));
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1), iv_talk_image_two);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2), iv_talk_image_three);
					}
					break;
				// Four images form a 2x2 grid in slots one, two, four and five, with slots three
				// and six hidden. Images 2 and 3 load into slots four and five.
				case 4:
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.VISIBLE);
					iv_talk_image_one.setLayoutParams(onelayoutParams);
					iv_talk_image_two.setLayoutParams(twolayoutParams);
					iv_talk_image_four.setLayoutParams(onelayoutParams);
					iv_talk_image_five.setLayoutParams(twolayoutParams);

					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_two.setVisibility(View.VISIBLE);
					iv_talk_image_three.setVisibility(View.GONE);
					iv_talk_image_four.setVisibility(View.VISIBLE);
					iv_talk_image_five.setVisibility(View.VISIBLE);
					iv_talk_image_six.setVisibility(View.GONE);
					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_two.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_four.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_five.setBackgroundColor(Color.parseColor("#F2F2F2"));

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1), iv_talk_image_two);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2), iv_talk_image_four);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3), iv_talk_image_five);
					}
					break;
				// Five images fill three slots in the first row and two in the second.
				case 5:
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.VISIBLE);

					iv_talk_image_one.setLayoutParams(onelayoutParams);
					iv_talk_image_two.setLayoutParams(twolayoutParams);
					iv_talk_image_three.setLayoutParams(twolayoutParams);
					iv_talk_image_four.setLayoutParams(onelayoutParams);
					iv_talk_image_five.setLayoutParams(twolayoutParams);

					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_two.setVisibility(View.VISIBLE);
					iv_talk_image_three.setVisibility(View.VISIBLE);
					iv_talk_image_four.setVisibility(View.VISIBLE);
					iv_talk_image_five.setVisibility(View.VISIBLE);
					iv_talk_image_six.setVisibility(View.GONE);

					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_two.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_three.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_four.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_five.setBackgroundColor(Color.parseColor("#F2F2F2"));

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1), iv_talk_image_two);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2), iv_talk_image_three);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3), iv_talk_image_four);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(4))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(4), iv_talk_image_five);
					}
					break;
				case 6:
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.VISIBLE);

					iv_talk_image_one.setLayoutParams(onelayoutParams);
					iv_talk_image_two.setLayoutParams(twolayoutParams);
					iv_talk_image_three.setLayoutParams(twolayoutParams);
					iv_talk_image_four.setLayoutParams(onelayoutParams);
					iv_talk_image_five.setLayoutParams(twolayoutParams);
					iv_talk_image_six.setLayoutParams(twolayoutParams);

					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_two.setVisibility(View.VISIBLE);
					iv_talk_image_three.setVisibility(View.VISIBLE);
					iv_talk_image_four.setVisibility(View.VISIBLE);
					iv_talk_image_five.setVisibility(View.VISIBLE);
					iv_talk_image_six.setVisibility(View.VISIBLE);

					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_two.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_three.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_four.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_five.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_six.setBackgroundColor(Color.parseColor("#F2F2F2"));

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1), iv_talk_image_two);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2), iv_talk_image_three);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3), iv_talk_image_four);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(4))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(4), iv_talk_image_five);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(5))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(5), iv_talk_image_six);
					}
					break;
				// More than six images use the full 3x3-less-one layout (two rows of three) and
				// show only the first six.
				default:
					ll_talk_image_list_one.setVisibility(View.VISIBLE);
					ll_talk_image_list_two.setVisibility(View.VISIBLE);

					iv_talk_image_one.setLayoutParams(onelayoutParams);
					iv_talk_image_two.setLayoutParams(twolayoutParams);
					iv_talk_image_three.setLayoutParams(twolayoutParams);
					iv_talk_image_four.setLayoutParams(onelayoutParams);
					iv_talk_image_five.setLayoutParams(twolayoutParams);
					iv_talk_image_six.setLayoutParams(twolayoutParams);

					iv_talk_image_one.setVisibility(View.VISIBLE);
					iv_talk_image_two.setVisibility(View.VISIBLE);
					iv_talk_image_three.setVisibility(View.VISIBLE);
					iv_talk_image_four.setVisibility(View.VISIBLE);
					iv_talk_image_five.setVisibility(View.VISIBLE);
					iv_talk_image_six.setVisibility(View.VISIBLE);

					iv_talk_image_one.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_two.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_three.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_four.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_five.setBackgroundColor(Color.parseColor("#F2F2F2"));
					iv_talk_image_six.setBackgroundColor(Color.parseColor("#F2F2F2"));

					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(0))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(0), iv_talk_image_one);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(1))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(1), iv_talk_image_two);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(2))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(2), iv_talk_image_three);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(3))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(3), iv_talk_image_four);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(4))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(4), iv_talk_image_five);
					}
					if (!TextUtils.isEmpty(talkEntity.image_urls.pic_small.get(5))) {
						RequestManager.getInstance().loadImage(talkEntity.image_urls.pic_small.get(5), iv_talk_image_six);
					}
					break;
				}

			}
		}
	}

	/**
	 * Creates an empty comment adapter and attaches it, replacing any adapter and its comments.
	 * The flag is not read.
	 */
	private void initAdapter(boolean needAddBottom) {
		talkCommentAdapter = new TalkCommentAdapter(this);
		listView.setAdapter(talkCommentAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send: // 发送评论
			MobclickAgent.onEvent(this, "Talk_Detail_Comment_Send_Button");
			// A non-blank comment is put into the list at once. commentTalk then checks the text
			// again and either warns that it is empty or sends it.
			if (et_talk_detail_content.getText().toString().trim().length() > 0) updateCommentView();
			commentTalk();
			break;
		case R.id.iv_avatar:// 跳转到头像用户的个人信息页
			if (talkEntity == null) break;
			String user_id = talkEntity.user_id;
			String id = FenraRaApplication.getUserInfo().getUser_id();
			// Tapping your own avatar does nothing. Any other author's profile opens with their
			// id, avatar and name marshalled to bytes.
			if (!id.equals(user_id)) {
				Intent intentToProfile = new Intent(this, OtherProfileActivity.class);
				OtherProfileObj otherProfileObj = new OtherProfileObj();
				otherProfileObj.setUser_id(user_id);
				otherProfileObj.setAvatar(talkEntity.avatar);
				otherProfileObj.setUsername(talkEntity.username);
				intentToProfile.putExtra("otherprofile_obj", ParcelableUtils.marshall(otherProfileObj));
				startActivity(intentToProfile);
			}
			break;
		case R.id.chatting_smiley_btn:// 调用表情盘
			MobclickAgent.onEvent(this, "Talk_Detail_Smiley_Button");
			handleBottomPanel();
			break;
		case R.id.ll_more_menu:
		case R.id.iv_more_menu:
			// The author of the talk gets a delete option behind a confirmation; everyone else
			// gets a report option. The first listener passed to the confirm dialog is the cancel
			// action, and it does nothing. Before the talk has loaded there is nothing to offer.
			if (talkEntity == null) break;
			if (FenraRaApplication.getUserInfo().getUser_id().equals(talkEntity.user_id)) {
				DialogUtils.talkMenuDialog(this, "删除", new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.showOkOrCancelDialog(TalkDetailActivity.this, "提示", "确定删除吗？", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(TalkDetailActivity.this, "Talk_Detail_Delete_Button_Confirm");
								deleteTalk(talkEntity);
							}
						});
					}
				});
			} else {
				DialogUtils.talkMenuDialog(TalkDetailActivity.this, "举报", new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(TalkDetailActivity.this, "Talk_Detail_Report_Button_Confirm");
						reportTalk(talk_id);
					}
				});
			}
			break;
		case R.id.iv_talk_image_one: {
			Intent bigPicOneIntent = new Intent(this, TalkBigPicActivity.class);
			bigPicOneIntent.putExtra("talk_image_url_entity", talkEntity.image_urls);
			// current_position is the image's index in image_urls. In the four-image layout, slots
			// four and five show indexes 2 and 3.
			bigPicOneIntent.putExtra("current_position", 0);
			startActivity(bigPicOneIntent);
			break;
		}
		case R.id.iv_talk_image_two: {
			Intent bigPicTwoIntent = new Intent(this, TalkBigPicActivity.class);
			bigPicTwoIntent.putExtra("talk_image_url_entity", talkEntity.image_urls);
			bigPicTwoIntent.putExtra("current_position", 1);
			startActivity(bigPicTwoIntent);
			break;
		}
		case R.id.iv_talk_image_three:

			Intent bigPicThreeIntent = new Intent(this, TalkBigPicActivity.class);
			bigPicThreeIntent.putExtra("talk_image_url_entity", talkEntity.image_urls);
			bigPicThreeIntent.putExtra("current_position", 2);
			startActivity(bigPicThreeIntent);
			break;
		case R.id.iv_talk_image_four:
			Intent bigPicFourIntent = new Intent(this, TalkBigPicActivity.class);
			bigPicFourIntent.putExtra("talk_image_url_entity", talkEntity.image_urls);
			// Slot four shows image index 2 in the four-image grid and index 3 otherwise. This is
			// picked from the size of pic_big, while the grid layout is picked from pic_small.
			bigPicFourIntent.putExtra("current_position", talkEntity.image_urls.pic_big.size() == 4 ? 2 : 3);
			startActivity(bigPicFourIntent);
			break;
		case R.id.iv_talk_image_five:
			Intent bigPicFiveIntent = new Intent(this, TalkBigPicActivity.class);
			bigPicFiveIntent.putExtra("talk_image_url_entity", talkEntity.image_urls);
			// Same rule for slot five: index 3 with four images, index 4 otherwise. For example,
			// with five images it opens index 4.
			bigPicFiveIntent.putExtra("current_position", talkEntity.image_urls.pic_big.size() == 4 ? 3 : 4);
			startActivity(bigPicFiveIntent);
			break;
		case R.id.iv_talk_image_six:
			Intent bigPicSixIntent = new Intent(this, TalkBigPicActivity.class);
			bigPicSixIntent.putExtra("talk_image_url_entity", talkEntity.image_urls);
			bigPicSixIntent.putExtra("current_position", 5);
			startActivity(bigPicSixIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads comments from page 1, dropping any shown-before-answer comment, because mList is
	 * cleared before the request.
	 */
	private void updateCommentList() {
		page = 1;
		talkCommentAdapter.mList.clear();
		getTalkCommentList(page);
	}

	/**
	 * Shared by every comment-page request. It reads the page field as the page just asked for,
	 * since only this listener moves page forward. A page-1 answer replaces the list. A page with
	 * fewer comments than TalkLogic.PAGE_SIZE, or none at all, removes the load-more footer.
	 */
	private ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onSuccess(String url, String result) {
			pullListView.onRefreshComplete();
			if (!TextUtils.isEmpty(result)) {
				talkSeek = new Gson().fromJson(result, TalkCommentSeek.class);
				// Page 1 starts over. If no adapter is attached yet one is created; otherwise the
				// current one is emptied.
				if (page == 1) {
					if (listView.getAdapter() == null) {
						initAdapter(true);
					} else {
						talkCommentAdapter.clear();
					}
				}
				if (talkSeek != null && talkSeek.getComments().size() > 0) {
					talkCommentAdapter.addData(talkSeek.getComments());
					// Only a non-empty page moves the counter on, so after an empty answer the
					// same page would be asked for again.
					page = page + 1;
					if (talkSeek.getComments().size() < TalkLogic.PAGE_SIZE) {
						pullListView.notNeedFooterAndRefresh();
					}
				} else {
					pullListView.notNeedFooterAndRefresh();
				}
			}
			talkCommentAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(String url, BaseResult br) {
			pullListView.onRefreshComplete();
			// A failure on page 1 stays silent; on a later page the footer shows its network-error
			// state.
			if (page > 1) {
				pullListView.netError();
			}
		}
	};

	/**
	 * Errors on the first page show a toast with the error message; on later pages they show the
	 * footer error.
	 */
	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pullListView.onRefreshComplete();
			if (page > 1) {
				pullListView.netError();
			} else {
				T.s(error.getMessage());
			}
		}
	};

	/**
	 * The page argument shadows the field. Callers pass the field's current value.
	 */
	private void getTalkCommentList(int page) {

		try {
			if (!TextUtils.isEmpty(talk_id)) {
				RequestManager.getInstance().addRequest(TalkLogic.getTalkCommentList(this, talk_id, page, responseListener, errorListener), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private int smileyPagesize = 20;

	/**
	 * Sends the like whose look initView already showed. With no network it brings the header back
	 * at once. On success it saves the like locally and in the result; on failure the listeners
	 * below restore the header.
	 */
	private void likeTalk() {
		if (CommonMethod.isNet(this)) {
			try {
				
				ResponseListener listener = new ResponseListener() {
					@Override
					public void onSuccess(String url, String result) {
						// An empty reply only turns the like menu back on and records nothing.
						if (!TextUtils.isEmpty(result)) {
							ll_talk_like_menu.setEnabled(false);
							iv_talk_like_icon.setEnabled(false);
							iv_talk_like_icon.setImageResource(R.drawable.talk_like_pressed);
							tv_talk_like_num.setTextColor(Color.parseColor("#ef4836"));
							tv_talk_like_num.setText("已赞");
							ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
							likeNum = likeNum + 1;
							talkLikeAdapter.notifyDataSetChanged();
							TalkPraiseEntity talkLikeEntity = new TalkPraiseEntity();
							talkLikeEntity.praise_id = resultStatus.getPraise_id();
							talkLikeEntity.avatar = FenraRaApplication.getUserInfo().getAvatar();
							talkLikeEntity.talk_id = talk_id;
							talkLikeEntity.user_id = FenraRaApplication.getUserInfo().getUser_id();
							talkLikeEntity.username = FenraRaApplication.getUserInfo().getUsername();
							talkLikeAdapter.praiseEntities.add(talkLikeEntity);
							talkLikeAdapter.notifyDataSetChanged();
							talkEntity.praise_count = talkEntity.praise_count + 1;
							talkEntity.is_praised = true;
							// The preference counter, not likeNum, is the count saved and
							// returned. For example, a stored 4 becomes 5, which is written back,
							// put in the database row and sent as TALK_LIKE_NUM.
							int talk_like_count = preferencesUtils.getInt("talk_like_count");
							talk_like_count = talk_like_count + 1;
							if (talk_like_count > 0) {
								ll_talk_like_list.setVisibility(View.VISIBLE);
							} else {
								ll_talk_like_list.setVisibility(View.GONE);
							}
							preferencesUtils.remove("talk_like_count");
							preferencesUtils.save("talk_like_count", talk_like_count);
							Map<String, Object> conditions = new HashMap<String, Object>();
							conditions.put("is_praised", true);
							conditions.put("praise_count", talk_like_count);
							// Updates the talk's row by talk_id first, then adds the like row, so
							// a list read from the database shows the new like.
							dbHelper.update(TalkEntity.class, conditions, "talk_id", talk_id);
							dbHelper.createTalkLike(talkLikeEntity);
							// setResult only stores the intent; the caller gets it when the
							// activity finishes. A later like or comment result replaces it.
							Intent intent = new Intent();
							intent.putExtra(TALK_LIKE_ENTITY, talkLikeEntity);
							intent.putExtra(TALK_POSITION, position);
							intent.putExtra(TALK_LIKE_NUM, talk_like_count);
							setResult(TALK_DETAIL_LIKE_RESULT_CODE, intent);
						}else{
							ll_talk_like_menu.setEnabled(true);
						}
					}

					// The like shown before the answer was not taken: the header shows the talk
					// as it was again and the user is told.
					@Override
					public void onFailure(String url, BaseResult br) {
						ll_talk_like_menu.setEnabled(true);
						setHeadViewData(talkEntity);
						T.s(br.getMessage());
					}
				};

				ErrorListener errorListener = new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ll_talk_like_menu.setEnabled(true);
						setHeadViewData(talkEntity);
						T.s(error.getMessage());
					}
				};
				
				RequestManager.getInstance().addRequest(TalkLogic.praiseTalk(this, talk_id, listener, errorListener), this);
				
			} catch (JSONException e) {
				// Request building can throw JSONException; the menu is turned back on, but the
				// liked look stays.
				ll_talk_like_menu.setEnabled(true);
				e.printStackTrace();
			}
		}else{
			ll_talk_like_menu.setEnabled(true);
			setHeadViewData(talkEntity);
			T.s(this, R.string.common_net_error);
		}
	}

	/**
	 * Adds a comment from the current user and reply target to the top of the list before the
	 * server answers. It has no comment_id. A failed send removes it through updateCommentList.
	 */
	private void updateCommentView() {// 增加评论
		ll_talk_comment_view.setVisibility(View.VISIBLE);
		TalkCommnetEntity talkCommentEntity = new TalkCommnetEntity();
		talkCommentEntity.user_id = FenraRaApplication.getUserInfo().getUser_id();
		talkCommentEntity.username = FenraRaApplication.getUserInfo().getUsername();
		talkCommentEntity.avatar = FenraRaApplication.getUserInfo().getAvatar();
		talkCommentEntity.talk_id = talk_id;
		if (reply_uid == null) {
			talkCommentEntity.other_id = "0";
		} else {
			talkCommentEntity.other_id = reply_uid;
		}
		talkCommentEntity.other_name = reply_username;
		talkCommentEntity.text = et_talk_detail_content.getText().toString();
		// Index 0 puts it first; position 1 in the list is that first comment, because the header
		// is row 0.
		talkCommentAdapter.mList.add(0, talkCommentEntity);
		talkCommentAdapter.notifyDataSetChanged();
		listView.setSelection(1);
	}

	/**
	 * Sends the typed comment, trimmed. The text is copied into content before
	 * hideCommentInputView clears the field, and the failure listeners put it back for another
	 * try. An empty comment only shows a warning.
	 */
	private void commentTalk() {
		try {
			final String content = et_talk_detail_content.getText().toString().trim();
			if (content.trim().equals("")) {
				T.s(this, "请输入评论内容!");
			} else {
				closePanel();
				hideCommentInputView();
				ResponseListener listener = new ResponseListener() {
					@Override
					public void onSuccess(String url, String result) {
						if (!TextUtils.isEmpty(result)) {
							ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
							commentNum = commentNum + 1;
							et_talk_detail_content.setHint("输入评论内容");
							et_talk_detail_content.setText("");
							// The saved draft is dropped once a comment is posted, keyed by the
							// talk author's id.
							if (talkEntity != null) FenraRaApplication.getPreferencesUtils().remove("talk_comment_content_draft_key" + talkEntity.user_id);
							CommonMethod.closeKeyboard(TalkDetailActivity.this);
							// Works like the like counter: a stored 7 becomes 8. It is shown in
							// the header, saved back, written to the talk's database row and
							// returned as TALK_COMMENT_NUM.
							int talk_comment_count = preferencesUtils.getInt("talk_comment_count");
							talk_comment_count = talk_comment_count + 1;
							tv_talk_comment_all_num.setText("评论 " + talk_comment_count);
							preferencesUtils.remove("talk_comment_count");
							preferencesUtils.save("talk_comment_count", talk_comment_count);
							TalkCommnetEntity talkComment = new TalkCommnetEntity();
							talkComment.comment_id = resultStatus.getComment_id();
							talkComment.user_id = FenraRaApplication.getUserInfo().getUser_id();
							talkComment.username = FenraRaApplication.getUserInfo().getUsername();
							talkComment.avatar = FenraRaApplication.getUserInfo().getAvatar();
							talkComment.talk_id = talk_id;
							if (reply_uid == null) {
								talkComment.other_id = "0";
							} else {
								talkComment.other_id = reply_uid;
							}
							talkComment.other_name = reply_username;
							talkComment.text = content;
							Map<String, Object> conditions = new HashMap<String, Object>();
							conditions.put("comment_count", talk_comment_count);
							dbHelper.update(TalkEntity.class, conditions, "talk_id", talk_id);
							dbHelper.createTalkComment(talkComment);
							// The reply target is cleared only after success, so a failed reply
							// keeps its target for the retry.
							reply_uid = null;
							reply_username = null;
							Intent intent = new Intent();
							// The result carries the whole current comment list, including the
							// entry added before the answer. The cast needs mList to be an
							// ArrayList.
							intent.putParcelableArrayListExtra(TALK_COMMENT_ENTITY, (ArrayList<? extends Parcelable>) talkCommentAdapter.mList);
							intent.putExtra(TALK_POSITION, position);
							intent.putExtra(TALK_COMMENT_NUM, talk_comment_count);
							setResult(TALK_DETAIL_COMMENT_RESULT_CODE, intent);
						}
					}

					// The comment shown before the answer was not posted: the list is read again
					// from the server, the user told, and the typed text kept for another try.
					@Override
					public void onFailure(String url, BaseResult br) {
						T.s(br.getMessage());
						et_talk_detail_content.setText(content);
						updateCommentList();
					}
				};

				ErrorListener errorListener = new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						T.s(error.getMessage());
						et_talk_detail_content.setText(content);
						updateCommentList();
					}
				};

				// reply_uid is read here, when the request is built. It is the target chosen by
				// the last tap or menu action.
				RequestManager.getInstance().addRequest(TalkLogic.commentTalk(this, talk_id, reply_uid, content, listener, errorListener), this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a loading dialog and asks the server to delete the talk. Only a non-empty success
	 * removes the local row, returns the position under "delete_position" and closes the screen;
	 * any other outcome just hides the dialog.
	 */
	private void deleteTalk(final TalkEntity talkEntity) {
		if (CommonMethod.isNet(this)) {
			try {
				showLoading("正在删除...");
				RequestManager.getInstance().addRequest(TalkLogic.deleteTalk(this, talkEntity.talk_id, new ResponseListener() {
					@Override
					public void onSuccess(String url, String result) {
						dismissLoading();
						if (!TextUtils.isEmpty(result)) {
							dbHelper.remove(talkEntity);
							Intent intent = new Intent();
							intent.putExtra("delete_position", position);
							setResult(TALK_DETAIL_DELETE_RESULT_CODE, intent);
							finish();
						}
					}

					@Override
					public void onFailure(String url, BaseResult br) {
						dismissLoading();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
					}
				}), this);
				
			} catch (Exception e) {
				dismissLoading();
				e.printStackTrace();
			}
		} else {
			T.s(this, R.string.common_net_error);
		}
	}

	/**
	 * Reports the talk with a fixed argument of 1. Success shows a confirmation toast; failure and
	 * error only hide the loading dialog.
	 */
	private void reportTalk(String talk_id) {
		if (CommonMethod.isNet(this)) {
			try {
				showLoading();
				RequestManager.getInstance().addRequest(TalkLogic.reportTalk(this, talk_id, 1, new ResponseListener() {
					@Override
					public void onSuccess(String url, String result) {
						dismissLoading();
						if (!TextUtils.isEmpty(result)) {
							T.s("举报成功");
						}
					}

					@Override
					public void onFailure(String url, BaseResult br) {
						dismissLoading();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
					}
				}), this);
				
			} catch (JSONException e) {
				dismissLoading();
				e.printStackTrace();
			}
		} else {
			T.s(this, R.string.common_net_error);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The action bar's home button closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			res = true;
			finish();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调外部应用需要在 onActivityResult 中实现回调，便于新浪微博处理回调数据。
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public static final String TALK_ID = "talk_id";
	public static final String IS_SHOW_COMMENT_VIEW = "is_show_comment_view";

	/**
	 * 列表删除的状态码
	 */
	public static final int TALK_DETAIL_DELETE_RESULT_CODE = 12346;
	/**
	 * Same text as the literal key that deleteTalk uses for the position.
	 */
	public static final String TALK_DELETE_POSITION = "delete_position";
	// 动态点赞
	public static final int TALK_DETAIL_LIKE_RESULT_CODE = 12347;
	public static final String TALK_LIKE_ENTITY = "talk_like_entity";
	public static final String TALK_LIKE_NUM = "talk_like_num";
	// 评论
	public static final int TALK_DETAIL_COMMENT_RESULT_CODE = 12348;
	public static final String TALK_COMMENT_ENTITY = "talk_comment_entity";
	public static final String TALK_COMMENT_NUM = "talk_comment_num";
	/**
	 * True while the emoji panel is shown or about to show. The back key checks it first.
	 */
	private boolean showBottomPanel = false;
	/**
	 * True while the comment input is open. It is set from the intent, then by
	 * showCommentInputView and hideCommentInputView.
	 */
	private boolean isShowCommentInputView = false;
	private View rootView;

	/**
	 * Back closes one layer at a time: first the emoji panel, then the comment input, and only
	 * then the activity. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showBottomPanel) {
				handleBottomPanel();
				res = true;
			} else if (isShowCommentInputView) {
				hideCommentInputView();
				res = true;
			} else {
				finish();
				res = super.onKeyDown(keyCode, event);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	private SsoHandler mSsoHandler;
	public static QQAuth mQQAuth;
	private Tencent tencent;
	private QQShare mQQShare;
	private PreferencesUtils preferencesUtils;
	private TalkDbHelper<TalkEntity> dbHelper;
	/**
	 * Sent as req_type when sharing to QQ.
	 */
	private int shareType = 1;

	/**
	 * Builds the share content from the talk: the author's name as title, the text or a default
	 * line, a link with the talk id, and the avatar as image. The bottom popup gets one listener
	 * per target. Each checks the network and then calls WechatLogic with false or true, the Weibo
	 * API, Qzone, QQ, or an SMS intent.
	 */
	public void share() {
		final String title = talkEntity.username;
		final String text;
		if (!TextUtils.isEmpty(talkEntity.text)) {
			text = talkEntity.text;
		} else {
			text = "发表了一条动态!";
		}
		String talk_id = talkEntity.talk_id;
		// The link is FenraRaUrl.SHARE_TALK with the id as the talk_id query parameter.
		final String url = FenraRaUrl.SHARE_TALK + "?talk_id=" + talk_id;
		final String icon = talkEntity.avatar;
		DialogUtils.showSharePopwindowFromBottom(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonMethod.isNet(TalkDetailActivity.this)) {
					T.s(R.string.common_net_error);
				} else {
					WechatLogic wechatLogic = new WechatLogic(handler, TalkDetailActivity.this);
					wechatLogic.shareWebPageToWx(false, title, text, url, icon);
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonMethod.isNet(TalkDetailActivity.this)) {
					T.s(R.string.common_net_error);
				} else {
					WechatLogic wechatLogic = new WechatLogic(handler, TalkDetailActivity.this);
					wechatLogic.shareWebPageToWx(true, title, text, url, icon);
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonMethod.isNet(TalkDetailActivity.this)) {
					T.s(R.string.common_net_error);
				} else {
					// The Weibo API is created and registered on each tap. The message is sent
					// only when the Weibo app is installed and checkEnvironment passes; otherwise
					// a toast explains why.
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TalkDetailActivity.this, "YOUR_WEIBO_APP_KEY");
					mWeiboShareAPI.registerApp();
					boolean installSina = mWeiboShareAPI.isWeiboAppInstalled();
					if (!installSina) {
						Toast.makeText(TalkDetailActivity.this, getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
					} else {
						try {
							if (mWeiboShareAPI.checkEnvironment(true)) {
								sendMultiMessage(text, url, icon);
							} else {
								Toast.makeText(TalkDetailActivity.this, getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
							}
						} catch (WeiboShareException e) {
							e.printStackTrace();
							Toast.makeText(TalkDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonMethod.isNet(TalkDetailActivity.this)) {
					T.s(R.string.common_net_error);
				} else {
					// Qzone gets req_type 1 and a list of image URLs holding only the avatar.
					Bundle params = new Bundle();
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(icon);
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", text);
					params.putString("targetUrl", url);
					params.putStringArrayList("imageUrl", imageUrls);
					doShareToQzone(params);
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonMethod.isNet(TalkDetailActivity.this)) {
					T.s(R.string.common_net_error);
				} else {
					Bundle params = new Bundle();
					params.putString("title", title);
					params.putString("targetUrl", url);
					params.putString("summary", text);
					params.putString("imageUrl", icon);
					params.putString("appName", getResources().getString(R.string.app_name));
					params.putInt("req_type", shareType);
					params.putInt("cflag", 0);
					doShareToQQ(params);
				}
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An "smsto:" URI with no number lets the user pick the recipient. The body is the
				// text and link joined with no separator.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", text + url);
				startActivity(intent);
			}
		}, null);
	}

	/**
	 * Given to WechatLogic for callbacks; it ignores every message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Hands the share to the Tencent client from a worker thread; the cancel, error and complete
	 * callbacks do nothing.
	 */
	private void doShareToQzone(final Bundle params) {
		final Activity activity = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {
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

	/**
	 * Same as doShareToQzone but through QQShare, with the client built in initData.
	 */
	private void doShareToQQ(final Bundle params) {
		final Activity activity = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(Object response) {
					}

					@Override
					public void onError(UiError e) {
					}
				});
			}
		}).start();
	}

	// 微博分享接口
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Runs on a worker thread because it downloads the avatar with URL.openStream, which Android
	 * does not allow on the main thread. If the download fails the image stays empty and the text
	 * is still sent. The current time in milliseconds is the transaction id.
	 */
	private void sendMultiMessage(final String text, final String url, final String icon) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 1. 初始化微博的分享消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				textObject.text = text + url;
				weiboMessage.textObject = textObject;
				ImageObject imageObject = new ImageObject();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(new URL(icon).openStream());
					imageObject.setImageObject(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				weiboMessage.imageObject = imageObject;
				// 2. 发送请求消息到微博，唤起微博分享界面
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				mWeiboShareAPI.sendRequest(request);
			}
		}).start();
	}
	
	/**
	 * 点击表情：删除键回退，其余输入表情
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// The delete icon removes one character before the cursor instead of inserting an emoji.
		if (emojicon.getIcon() == R.drawable.del_btn_nor) {
			EmojiconsFragment.backspace(et_talk_detail_content);
			return;
		}
		EmojiconsFragment.input(et_talk_detail_content, emojicon);
	}
}
