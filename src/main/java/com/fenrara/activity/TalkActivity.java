/*
 * Shows a paged, pull-to-refresh feed of talks, filling it first from the local TalkDbHelper cache
 * and then from the server, whose pages are written back to the cache. The database and network
 * loaders share one page counter and one loading flag: each non-empty load appends a page and
 * advances the counter, and a pull-down resets it to 1. A bottom input box lets the user comment
 * on or reply to a talk; the comment is inserted into the list at once, sent to the server, and
 * taken back if the request fails. New posts come back from GalleryActivity, appear at the top as
 * a local entry and are uploaded with their images, after which page 1 is reloaded. Results from
 * the detail and message screens update the listed items in place, and items can be shared to
 * chat, microblog and QQ services or by SMS.
 */
package com.fenrara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.adapter.TalkAdapter;
import com.fenrara.chatui.widget.PasteEditText;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.TalkDbHelper;
import com.fenrara.emoji.Emojicon;
import com.fenrara.emoji.EmojiconGridFragment;
import com.fenrara.emoji.EmojiconsFragment;
import com.fenrara.entity.AppInfo;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.ResultStatus;
import com.fenrara.entityno.TalkCommnetEntity;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.entityno.TalkImageUrlEntity;
import com.fenrara.entityno.TalkMessage;
import com.fenrara.entityno.TalkPraiseEntity;
import com.fenrara.entityno.TalkSeek;
import com.fenrara.image.ImageItem;
import com.fenrara.listener.OnListener;
import com.fenrara.listener.ResponseListener;
import com.fenrara.logic.TalkLogic;
import com.fenrara.logic.WechatLogic;
import com.fenrara.network.MryRequest;
import com.fenrara.network.MryRequestEntity;
import com.fenrara.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.fenrara.pull.lib.PullToRefreshListView;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.ImageUtils;
import com.fenrara.utils.ParcelableUtils;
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

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部说说列表
 */
public class TalkActivity extends BaseActivity implements OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener
{
    /**
     * Id of the single action-bar item; Menu.NONE is 0, and onOptionsItemSelected matches this id
     * to open the gallery for a new post.
     */
    private static final int MENU_ADD = Menu.NONE;
    
    /**
     * Local cache of talks. getTalkListForDB reads it a page at a time, and the network success
     * path writes every received talk into it, so the feed has rows to show offline.
     */
    private TalkDbHelper<TalkEntity> dbHelper;
    
    public ListView listview;
    
    public TalkAdapter adapter;
    
    private PullToRefreshListView pullListView;
    
    private LinearLayout ll_loading;
    
    private TextView tv_no_data;
    
    /**
     * Next page to load, shared by the database and network loaders. Each loader increments it
     * only after adding a non-empty page, and requestNewData resets it to 1.
     */
    private int page = 1;
    
    /**
     * Keeps the scroll and load-more triggers from starting overlapping page loads. It starts
     * true, so no scroll-triggered load runs before the first load in onCreate clears it; every
     * success and failure path sets it back to false.
     */
    private boolean loading = true;
    
    /**
     * True while the last list row is on screen, as computed in onScroll; the idle-scroll handler
     * only loads more when it is set.
     */
    private boolean isRefreshFoot = false;
    
    public static final int REQUEST_CODE_GALLERY = 1000;
    
    /**
     * When false, a pull-down refresh only ends the refresh animation instead of reloading page 1
     * (see addNewlTalk).
     */
    private boolean isRefresh = true;
    
    /**
     * Request code for TalkMessageActivity; its return re-reads the unread messages so the list
     * header can be updated or removed.
     */
    public static final int REQUEST_CODE_TALK_MESSAGE_ACTIVITY = 20;
    
    /** 列表中当前的评论位置 */
    private int currentCommentPosition;
    
    /**
     * Emoji panel under the input box; handleBottomPanel gives it a height on first show and
     * toggles it together with showBottomPanel.
     */
    private View chatting_bottom_panel;
    
    private Button chatting_smiley_btn;
    
    /** talk界面下 评论框 */
    private LinearLayout ll_talk_comment_input_view;
    
    private LinearLayout btn_talk_comment_send;
    
    private PasteEditText et_talk_detail_content;
    
    /**
     * True while the emoji panel is shown or about to be shown. The back key checks it first, so
     * the panel closes before the comment box does.
     */
    private boolean showBottomPanel = false;
    
    /** 当前底部评论框 是否可见 */
    private boolean isShowCommentInputView = false;
    
    /**
     * Holds only the last page read from the database or server and is overwritten on each load;
     * the whole displayed list lives in adapter.mList.
     */
    private List<TalkEntity> talks; // 当前页面的所有动态说说数据
                                    
    /**
     * Author being replied to. Null means a plain comment on the talk, which the local comment
     * entry records as other_id "0".
     */
    private String reply_uid;
    
    private String reply_username;
    
    /** 新浪微博处理授权 */
    private SsoHandler mSsoHandler;
    
    /**
     * Created anew by each microblog share tap and then used by sendMultiMessage.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    
    /**
     * Static, so each new TalkActivity replaces the instance created in initData.
     */
    public static QQAuth mQQAuth;
    
    private QQShare mQQShare = null;
    
    private Tencent tencent;
    
    /**
     * Sent as req_type in QQ shares; nothing in this class changes it from 1.
     */
    private int shareType = 1;
    
    /**
     * Passed to WechatLogic when sharing; its handleMessage is empty, so messages sent to it have
     * no effect here.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = CommonMethod.getActionBar(this);
        actionBar.setTitle(R.string.function_name_dynamic);
        actionBar.show();
        setContentView(R.layout.fragment_talk);
        // 数据初始化
        initData();
        // initData must run first because getTalkListForDB needs dbHelper, and initView must run
        // before the loaders because they fill the adapter and update listview.
        initView();
        // Cached rows are shown at once. This also advances page whenever the cache holds rows,
        // which is why page is reset before the network request for the newest page.
        getTalkListForDB();
        page = 1; // 重置page
        geTalkListForNet(page); // 然后直接获取最新数据
        
    }
    
    /**
     * 控件初始化
     */
    private void initView()
    {
        ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
        pullListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        et_talk_detail_content = (PasteEditText)findViewById(R.id.et_input);
        et_talk_detail_content.requestFocus();
        ll_talk_comment_input_view = (LinearLayout)findViewById(R.id.ll_talk_comment_input_view);
        chatting_smiley_btn = (Button)findViewById(R.id.chatting_smiley_btn);
        chatting_smiley_btn.setOnClickListener(this);
        chatting_bottom_panel = findViewById(R.id.chatting_bottom_panel);
        btn_talk_comment_send = (LinearLayout)findViewById(R.id.btn_send);
        // 监测输入框文字变化
        et_talk_detail_content.addTextChangedListener(new TextWatcher()
        {
            private CharSequence temp; // 监听前的文本
                
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                temp = s;
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        // 点击评论框，输入评论
        et_talk_detail_content.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    // On the first focus the listener removes itself, so focus closes the emoji
                    // panel only once; later taps go through the click listener.
                    et_talk_detail_content.setOnFocusChangeListener(null);
                    closePanel();
                }
            }
        });
        et_talk_detail_content.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closePanel();
            }
        });
        // A view keeps one click listener, so this registration replaces the one just above;
        // tapping the box closes the emoji panel every time.
        et_talk_detail_content.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closePanel();
            }
        });
        // This likewise replaces the focus listener above and has the same one-time behaviour.
        et_talk_detail_content.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    et_talk_detail_content.setOnFocusChangeListener(null);
                    closePanel();
                }
            }
        });
        btn_talk_comment_send.setOnClickListener(this);
        // The pull-to-refresh wrapper hosts a plain ListView; the header, adapter and list
        // listeners are all attached to that inner list.
        listview = pullListView.getRefreshableView();
        /**************新消息通知**************/
        handleTalkMsgView();
        tv_no_data = (TextView)findViewById(R.id.tv_no_data);
        // ListView边框去掉
        listview.setDivider(null);
        ColorDrawable colorDrawable = new ColorDrawable(R.color.white);
        listview.setSelector(colorDrawable);
        // The adapter is created here but attached to the list only by initAdapter, the first time
        // a page-1 load finds the list without an adapter.
        adapter = new TalkAdapter(TalkActivity.this, listview);
        // 列表滑动或点击listview使底部评论框消失
        listview.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(isShowCommentInputView)
                {
                    hideCommentInputView();
                }
                // Returning false leaves the event to the list, so it still scrolls and handles
                // clicks after the comment box is hidden.
                return false;
            }
        });
        listview.setOnScrollListener(new OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The next page loads only when scrolling stops with the last row visible and a
                // footer present; offline, the footer switches to its network-error state instead.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    if(isRefreshFoot)
                    {
                        if(pullListView.haveFooter())
                        {
                            if(CommonMethod.isNet(TalkActivity.this))
                            {
                                if(!loading)
                                {
                                    // loading is set before the request, so later scroll or
                                    // load-more events are ignored until a listener clears it.
                                    loading = true;
                                    getTalkData();
                                }
                            }
                            else
                            {
                                pullListView.netError();
                            }
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The last row is visible when the first visible index plus the visible count
                // reaches the total. For example, first 5 with 6 visible and 11 rows gives 11, so
                // the bottom is reached.
                if(firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    isRefreshFoot = true;// 滑动到底部了
                }
                else
                {
                    isRefreshFoot = false;
                }
            }
        });
        pullListView.setOnLoadMoreListener(new OnRefreshListener()
        {
            
            @Override
            public void onRefresh()
            {
                // The footer's load-more action uses the same loading guard as the scroll handler,
                // so only one page request runs at a time from these two triggers.
                if(!loading)
                {
                    loading = true;
                    getTalkData();
                }
                
            }
        });
        // listview设置item点击事件
        listview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position counts the new-message header, so it is shifted to an index into
                // adapter.mList; with one header, row 1 becomes item 0.
                position = position - listview.getHeaderViewsCount(); // 以为从头部开始算起
                // Local entries have no server id yet, so the detail screen is not opened for
                // them.
                if(adapter.mList.get(position).isLocal)
                {
                    return;
                }
                Intent talkDetail = new Intent(TalkActivity.this, TalkDetailActivity.class);
                // The whole entity is marshalled into the intent. position comes back in the
                // result so the matching list item can be updated there.
                talkDetail.putExtra("talk_detail_info", ParcelableUtils.marshall(adapter.mList.get(position)));
                talkDetail.putExtra("position", position);
                talkDetail.putExtra("talk_id", adapter.mList.get(position).talk_id);
                // The request code is matched in onActivityResult, where the detail screen's result
                // codes mean delete, like and comment.
                startActivityForResult(talkDetail, TalkDetailActivity.DETAIL_REQUEST_CODE);
            }
        });
        // 下拉从新加载
        pullListView.setOnDownPullRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Reloads page 1 unless an upload is in progress; see requestNewData.
                requestNewData();
            }
        });
    }
    
    /**
     * 底部评论框显示出来
     */
    public void showCommentInputView(int position)
    {
        // Remembers which talk the send button comments on; updateCommentView and commentTalk both
        // read this index.
        this.currentCommentPosition = position;
        reply_uid = null; // 普通评论; a reply sets its target after this
        reply_username = null;
        ll_talk_comment_input_view.setVisibility(View.VISIBLE);
        et_talk_detail_content.requestFocus();
        isShowCommentInputView = true; // 修改为显示
        CommonMethod.openKeyboard(this);
    }
    
    /**
     * 底部评论框隐藏掉
     */
    public void hideCommentInputView()
    {
        ll_talk_comment_input_view.setVisibility(View.GONE);
        isShowCommentInputView = false; // 修改为不显示
        CommonMethod.closeKeyboard(this); // 隐藏键盘
        // Clearing the text here means commentTalk must read the content before it calls this
        // method.
        et_talk_detail_content.setText("");
        et_talk_detail_content.setHint(""); // 评论提示变为空
    }
    
    /**
     * 回复一个评论者
     * 
     * @param position
     */
    public void showReplyCommentInputView(int position, int commentPosition)
    {
        // showCommentInputView clears the reply target, so it has to run before the target is set
        // from the chosen comment.
        showCommentInputView(position);
        TalkEntity talkEntity = adapter.mList.get(position); // 得到当前需要回复的TalkEntity
        // commentPosition indexes the comments loaded on this list item, not every comment the
        // talk has on the server.
        TalkCommnetEntity talkCommnetEntity = talkEntity.comments.get(commentPosition);
        reply_uid = null;
        reply_uid = talkCommnetEntity.user_id;
        reply_username = talkCommnetEntity.username;
        String userName = talkCommnetEntity.username;
        String hint = "回复 " + userName + "：";
        // Replying to one's own comment becomes a plain comment: reply_uid is cleared, while
        // reply_username keeps the name.
        if(userName.equals(FenraRaApplication.getUserInfo().getUsername()))
        { // 如果是自己
            hint = "输入评论内容";
            reply_uid = null;
        }
        et_talk_detail_content.setHint(hint);
    }
    
    private void handleTalkMsgView()
    {
        // Unread talk messages are the stored rows with status "0"; their count drives the header
        // text.
        DbHelper<TalkMessage> tmHelper = new DbHelper<TalkMessage>(FenraRaApplication.getBaseHelper(), TalkMessage.class);
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        conditionMap.put("status", "0");
        List<TalkMessage> tms = tmHelper.queryForEq(conditionMap);
        if(tms != null && tms.size() > 0)
        {
            // The header is added only once. The tags keep the header, its icon and its text view,
            // so later calls can update or remove them without extra fields.
            if(listview.getHeaderViewsCount() == 0)
            {
                View view_talk_notice = LayoutInflater.from(this).inflate(R.layout.activity_talk_head, null);
                listview.addHeaderView(view_talk_notice);
                listview.setTag(R.integer.tag_id_1, view_talk_notice);
                TextView tv_text = (TextView)view_talk_notice.findViewById(R.id.tv_new_message_num);
                listview.setTag(R.integer.tag_id_2, view_talk_notice.findViewById(R.id.iv_new_message));
                tv_text.setText("收到" + tms.size() + "条新消息");
                listview.setTag(R.integer.tag_id_3, tv_text);
                view_talk_notice.setOnClickListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Returning from the message screen re-runs this method through
                        // onActivityResult, which removes the header when the query then finds no
                        // unread rows.
                        startActivityForResult(new Intent(TalkActivity.this, TalkMessageActivity.class), REQUEST_CODE_TALK_MESSAGE_ACTIVITY);
                    }
                });
            }
        }
        else
        {
            // No unread messages: the stored header is removed if one was added.
            if(listview.getHeaderViewsCount() > 0)
            {
                Object object = listview.getTag(R.integer.tag_id_1);
                if(object != null)
                {
                    listview.removeHeaderView((View)object);
                }
            }
        }
        // When a header exists, it shows the avatar of the first unread message and the current
        // count, so a repeated call refreshes both.
        if(listview.getHeaderViewsCount() > 0)
        {
            Object object = listview.getTag(R.integer.tag_id_2);
            Object t3Object = listview.getTag(R.integer.tag_id_3);
            if(object != null)
            {
                ImageView iv_icon = (ImageView)object;
                TalkMessage talkMessage = tms.get(0);
                RequestManager.getInstance().loadImage(talkMessage.getAvatar(), iv_icon, this);
            }
            if(t3Object != null)
            {
                TextView tv_text = (TextView)t3Object;
                tv_text.setText("收到" + tms.size() + "条新消息");
            }
        }
    }
    
    private void handleBottomPanel()
    {
        // Opening gives the panel a height the first time, closes the keyboard and shows the panel
        // after a short delay; closing hides it at once.
        if(!showBottomPanel)
        {
            showBottomPanel = true;
            ViewGroup.LayoutParams layoutParams = chatting_bottom_panel.getLayoutParams();
            if(layoutParams.height == 0)
            {
                int height = AppInfo.getInstace().getScreenHeight();
                // A zero height is replaced by a quarter of the screen height plus 50; for a
                // screen height of 1920 that is 480 + 50 = 530.
                layoutParams.height = height / 4 + 50;
                chatting_bottom_panel.setLayoutParams(layoutParams);
            }
            CommonMethod.closeKeyboard(this);
            // 显示viewPage
            showPanel();
        }
        else
        {
            showBottomPanel = false;
            chatting_bottom_panel.setVisibility(View.GONE);
        }
    }
    
    private void showPanel()
    {
        // The panel becomes visible about 100 ms later. A helper thread sleeps and then posts to
        // the UI thread, because views may only be changed on the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        chatting_bottom_panel.setVisibility(View.VISIBLE);
                        showBottomPanel = true;
                    }
                });
            }
        }).start();
    }
    
    private void closePanel()
    {
        // Hides the panel and clears showBottomPanel after the same 100 ms delay and UI-thread
        // post as showPanel. It runs when the comment box is focused or tapped and when a comment
        // is sent.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        chatting_bottom_panel.setVisibility(View.GONE);
                        showBottomPanel = false;
                    }
                });
            }
        }).start();
    }
    
    /**
     * 设置无数据界面显示暂未关注记录
     */
    private void setNoDataView()
    {
        // Guards against tv_no_data being null. The empty-state message shows only while the
        // adapter holds no talks.
        if(tv_no_data != null)
        {
            if(adapter.mList.size() <= 0)
            {
                tv_no_data.setVisibility(View.VISIBLE);
                tv_no_data.setText("暂时无关注记录");
            }
            else
            {
                tv_no_data.setVisibility(View.GONE);
            }
        }
    }
    
    private void initData()
    {
        // dbHelper is created here, before any loader uses it.
        dbHelper = new TalkDbHelper<TalkEntity>(FenraRaApplication.getBaseHelper(), TalkEntity.class);
        // 为了第三方授权，需要在当前activity下初始化QQAuth
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        // tencent is used for Qzone shares and mQQShare for QQ shares; both are built for this
        // activity.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        mQQShare = new QQShare(this, mQQAuth.getQQToken());
    }
    
    /**
     * 刷新数据
     */
    public void requestNewData()
    {
        // While an upload is running, a pull-down only ends the refresh animation and updates the
        // empty-state text.
        if(isRefresh)
        {
            page = 1; // 跳转到第一页从新获得数据
            getTalkData();
        }
        else
        {
            setNoDataView();
            pullListView.onRefreshComplete();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Page analytics come in pairs: onPageStart here and onPageEnd with the same name in
        // onPause.
        MobclickAgent.onPageStart("Talk_SplashScreen");
    }
    
    private void addNewlTalk(final List<ImageItem> imageItemList, final String content, final String location)
    {
        // isRefresh stays false while a new post is uploading, so a pull-down refresh during that
        // time does not reload and wipe the local placeholder at the top; the answer, success or
        // failure, sets it back to true.
        isRefresh = false;
        // A post needs at least one image; an empty or missing list returns before any local entry
        // is shown or any request is made.
        if(imageItemList == null || imageItemList.size() <= 0)
        {
            return;
        }
        
        final TalkEntity entity = getAddTalkEntity(content, imageItemList);
        // The local entry goes to the top of the list, and the list scrolls to it before the
        // upload starts.
        adapter.mList.add(0, entity);
        listview.setSelection(0);
        adapter.notifyDataSetChanged();
        // Image compression and the multipart request run on a background thread, so they do not
        // block the UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    MryRequestEntity mryRequestEntity = new MryRequestEntity();
                    JSONObject jsonJO = new JSONObject();
                    // The post body is one JSON string in the "json" field; the key and the user
                    // token are sent as separate fields.
                    jsonJO.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
                    jsonJO.put("text", content);
                    jsonJO.put("gender", FenraRaApplication.getUserInfo().getGender());
                    jsonJO.put("longtitude", AppInfo.getInstace().getLongitude());
                    jsonJO.put("latitude", AppInfo.getInstace().getLatitude());
                    jsonJO.put("location", location);
                    mryRequestEntity.setUrl(FenraRaUrl.ADD_TALK);
                    mryRequestEntity.addPar("json", jsonJO.toString());
                    mryRequestEntity.addPar("key", CommonMethod.getKeyInfo());
                    mryRequestEntity.addPar("usertoken", FenraRaApplication.getUserInfo().getUsertoken());
                    for(int i = 0; i < imageItemList.size(); i++)
                    {
                        ImageItem imageItem = imageItemList.get(i);
                        // Each image is compressed into its own cache file named by its index, so
                        // the third image becomes talk_image_2.jpg, and is attached under the
                        // repeated field image[].
                        String path = ImageUtils.compressFile(imageItem.imagePath, FenraRaApplication.getRootCacheDir() + "/talk_image_" + i + ".jpg");
                        mryRequestEntity.addFile("image[]", new File(path));
                    }
                    mryRequestEntity.setListener(new OnListener<BaseResult>()
                    {
                        @Override
                        public void OnSuccess(BaseResult t)
                        {
                            // Either answer reloads page 1 through requestNewData, and that reload
                            // replaces the local entry with the server's data.
                            isRefresh = true;
                            requestNewData();
                        }
                        
                        @Override
                        public void OnFailure(Object err)
                        {
                            isRefresh = true;
                            requestNewData();
                        }
                    });
                    MryRequest mryRequest = new MryRequest();
                    mryRequest.request(mryRequestEntity);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("Talk_SplashScreen");
    }
    
    private void initAdapter(boolean needAddBottom)
    {
        // Attaches the adapter to the list and replaces the selector with an opaque white
        // drawable.
        listview.setAdapter(adapter);
        listview.setSelector(new ColorDrawable(0xffffffff));
    }
    
    private void getTalkData()
    {
        // Offline, the next page comes from the cache instead, so paging continues through the
        // stored rows.
        if(CommonMethod.isNet(TalkActivity.this))
        {
            geTalkListForNet(page);
        }
        else // 没有网络的 情况，默认会从数据库里面取值
        {
            ll_loading.setVisibility(View.GONE); // 加载框消失
            getTalkListForDB();
            setNoDataView(); // 设置advice显示
        }
    }
    
    private void getTalkListForDB()
    {
        talks = dbHelper.getTalkListForDb(10L, page); // 进来之前先从数据库里面拿数据，每页拿10条
        if(talks != null && talks.size() > 0)
        {
            // Page 1 replaces the list: the adapter is attached on first use, and otherwise its
            // items are cleared before the new rows are added.
            if(page == 1)
            {
                if(listview.getAdapter() == null)
                {// 初始化adapter
                    initAdapter(true);
                }
                else
                {
                    adapter.clear(); // 清空内容
                }
            }
            adapter.addData(talks);
            page++; // 设置下一个page
        }
        // The loading flag and the refresh animation are reset even when the cache returns
        // nothing.
        loading = false; // 正在加载状态结束
        pullListView.onRefreshComplete();
    }
    
    private void geTalkListForNet(int page)
    {
        // The page argument is only handed to TalkLogic, while the response listener reads the
        // page field, so callers pass that field.
        if(CommonMethod.isNet(TalkActivity.this))
        {
            // 从网络上拿数据 第page页
            try
            {
                // The loading view is shown only when the list is empty; otherwise the existing
                // rows stay visible during the request.
                if(adapter.mList.size() <= 0)
                {
                    ll_loading.setVisibility(View.VISIBLE);
                }
                RequestManager.getInstance().addRequest(TalkLogic.getTalkList(this, page, responseListener, errorListener), this);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ll_loading.setVisibility(View.GONE);
        }
    }
    
    /**
     * 监听返回的值并处理数据
     */
    private ResponseListener responseListener = new ResponseListener()
    {
        
        @Override
        public void onSuccess(String url, String result)
        {
            ll_loading.setVisibility(View.GONE); // 加载框消失
            loading = false; // 正在加载状态结束
            pullListView.onRefreshComplete();
            // An empty body skips parsing and falls through to the no-data handling below.
            if(!TextUtils.isEmpty(result))
            {
                Gson gson = new Gson();
                TalkSeek talkSeek = gson.fromJson(result, TalkSeek.class);
                // page still holds the requested page here, because it is advanced only after rows
                // are added; a page-1 answer clears the old list first.
                if(page == 1)
                {
                    if(listview.getAdapter() == null)
                    { // 初始化adapter
                        initAdapter(true);
                    }
                    else
                    {
                        adapter.clear();
                    }
                }
                if(talkSeek != null)
                {
                    talks = talkSeek.getTalks();
                    if(talks.size() > 0)
                    {
                        for(TalkEntity talkEntity : talks)
                        {
                            // Every talk from the server is written to the cache, so a later
                            // offline load can show it.
                            dbHelper.createTalk(talkEntity);
                        }
                        adapter.addData(talks);
                        page++; // 设置下一个page
                        // A short page ends paging: fewer rows than TalkLogic.PAGE_SIZE switches
                        // the footer to no-more-data, while a full page keeps load-more available.
                        if(talks.size() < TalkLogic.PAGE_SIZE)
                        {
                            pullListView.noMoreData(); // 没有更多数据了
                        }
                        else
                        {
                            pullListView.haveMoreData(); // 有更多数据
                        }
                        // A non-empty page returns here, so the handling below runs only when no
                        // talks came back.
                        return;
                    }
                }
            }
            // No rows came back: page 1 shows the empty-state text, and a later page marks the
            // footer as having no more data.
            adapter.notifyDataSetChanged();
            if(page == 1)
            {
                setNoDataView();
            }
            else
            {
                pullListView.noMoreData();
            }
        }
        
        @Override
        public void onFailure(String url, BaseResult baseResponse)
        {
            ll_loading.setVisibility(View.GONE); // 加载框消失
            pullListView.onRefreshComplete();
            loading = false; // 正在加载状态结束
            // A failure on page 1 shows the empty-state text; on later pages the footer shows a
            // network error instead.
            if(page == 1)
            {
                setNoDataView();
            }
            else
            {
                pullListView.netError();
            }
        }
    };
    
    /**
     * Handles Volley transport errors for the feed request. It shows the error message as a toast,
     * then does the same page-1 or footer handling as onFailure.
     */
    private ErrorListener errorListener = new ErrorListener()
    {
        
        @Override
        public void onErrorResponse(VolleyError error)
        {
            ll_loading.setVisibility(View.GONE); // 加载框消失
            pullListView.onRefreshComplete();
            loading = false; // 正在加载状态结束
            T.s(error.getMessage());
            if(page == 1)
            {
                setNoDataView();
            }
            else
            {
                pullListView.netError();
            }
        }
    };
    
    /**
     * 更新数据
     */
    public void updateData()
    {
        // Redraws every row from the current contents of adapter.mList.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 创建全部动态页面下上方的设置按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // One text item. On API 14 and above it is shown in the action bar at all times, since
        // setShowAsAction exists only from that level.
        MenuItem addItem = menu.add(MENU_ADD, MENU_ADD, Menu.NONE, null);
        addItem.setTitle("发动态");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }
    
    /**
     * 监听上方设置按钮的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        
        switch(item.getItemId())
        {
            case MENU_ADD:
                // The post screen opens only when DialogUtils.modifyInfoDialog returns true.
                if(DialogUtils.modifyInfoDialog(TalkActivity.this))
                { // 判断是否可以生成动态输出框
                    MobclickAgent.onEvent(TalkActivity.this, "Menu_Camera");
                    Intent intent = new Intent(this, GalleryActivity.class);
                    // Its result, carrying the images, text and location, arrives in
                    // onActivityResult under REQUEST_CODE_GALLERY.
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 单点登录的回调
        if(mSsoHandler != null)
        {
            // Single sign-on results are forwarded only when a handler has been set.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        switch(requestCode)
        {
            case REQUEST_CODE_TALK_MESSAGE_ACTIVITY:
                handleTalkMsgView();
                break;
            case REQUEST_CODE_GALLERY: // 表示从发表动态页面返回
                if(resultCode == Activity.RESULT_OK)
                { // 说明发表动态的那一步成功
                    // The extras use the keys the post screen sets for the picked images, the text
                    // and the location.
                    List<ImageItem> imageItemList = data.getParcelableArrayListExtra("add_talk_image_list");
                    String content = data.getStringExtra("add_talk_content");
                    String location = data.getStringExtra("add_talk_location");
                    addNewlTalk(imageItemList, content, location);
                }
                break;
            case TalkDetailActivity.DETAIL_REQUEST_CODE: // 说说详情返回
                if(resultCode == TalkDetailActivity.TALK_DETAIL_LIKE_RESULT_CODE) // 添加点赞
                {
                    if(data != null)
                    {
                        TalkPraiseEntity entity = data.getParcelableExtra("talk_like_entity");
                        // A missing position defaults to 0, the top item.
                        int position = data.getIntExtra("position", 0);
                        int likeNum = data.getIntExtra("talk_like_num", 0);
                        adapter.mList.get(position).is_praised = true; // 设置点赞文字为点赞
                        adapter.mList.get(position).praise_count = likeNum; // 添加点赞数
                        // The new like is appended to the talk's likes, and the count is taken as
                        // sent by the detail screen.
                        adapter.mList.get(position).praises.add(entity);
                        if(position == 0)
                        { // 点击的那条动态是第一条
                            listview.setSelection(0); // 跳转到第一条
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                else if(resultCode == TalkDetailActivity.TALK_DETAIL_COMMENT_RESULT_CODE)// 添加评论
                {
                    if(data != null)
                    {
                        List<TalkCommnetEntity> talkCommnetEntities = data.getParcelableArrayListExtra("talk_comment_entity");
                        int position = data.getIntExtra("position", 0);
                        int commentNum = data.getIntExtra("talk_comment_num", 0);
                        adapter.mList.get(position).comment_count = commentNum; // 更新评论数
                        adapter.mList.get(position).comments.clear();
                        // At most five comments are kept on the list item, so for 8 comments only
                        // the first 5 of the returned list are shown. When the count exceeds five,
                        // the returned list must hold at least five entries for subList.
                        if(commentNum > 5)
                        {
                            adapter.mList.get(position).comments.addAll(talkCommnetEntities.subList(0, 5));
                        }
                        else
                        {
                            adapter.mList.get(position).comments.addAll(talkCommnetEntities);
                        }
                        if(position == 0)
                        { // 点击的那条动态是第一条
                            listview.setSelection(0); // 跳转到第一条
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                else if(resultCode == TalkDetailActivity.TALK_DETAIL_DELETE_RESULT_CODE)// 删除动态
                {
                    if(data != null)
                    {
                        int delete_position = data.getIntExtra("delete_position", 0); // 删除的那条动态的位置
                        // The talk is removed at the index the detail screen sent back, so the
                        // list must not have shifted since the detail screen was opened.
                        adapter.mList.remove(delete_position);
                        if(delete_position == 0)
                        { // 点击的那条动态是第一条
                            listview.setSelection(0); // 跳转到第一条
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 为新建的动态创建TalkEntity
     * 
     * @param content
     * @param imageItemList
     * @return
     */
    private TalkEntity getAddTalkEntity(String content, List<ImageItem> imageItemList)
    {
        TalkEntity talkEntity = new TalkEntity();
        // The fields come from the signed-in user; talk_id is left unset because the server has
        // not assigned one yet.
        talkEntity.user_id = FenraRaApplication.getUserInfo().getUser_id();
        talkEntity.gender = FenraRaApplication.getUserInfo().getGender();
        talkEntity.avatar = FenraRaApplication.getUserInfo().getAvatar();
        talkEntity.username = FenraRaApplication.getUserInfo().getUsername();
        talkEntity.text = content;
        talkEntity.city_code = FenraRaApplication.getUserInfo().getCity_code();
        talkEntity.longitude = FenraRaApplication.getUserInfo().getLongitude();
        talkEntity.latitude = FenraRaApplication.getUserInfo().getLatitude();
        talkEntity.is_praised = false;
        talkEntity.comment_count = 0;
        talkEntity.praise_count = 0;
        talkEntity.isLocal = true; // 表示是本地说说
        TalkImageUrlEntity talkImageUrlEntity = new TalkImageUrlEntity();
        List<String> pic_big = new ArrayList<String>();
        List<String> pic_small = new ArrayList<String>();
        for(ImageItem imageItem : imageItemList)
        {
            // Both the big and small image lists hold the local file paths of the picked images
            // until the page-1 reload after the upload replaces this entry.
            pic_big.add(imageItem.imagePath);
            pic_small.add(imageItem.imagePath);
        }
        talkImageUrlEntity.pic_big = pic_big;
        talkImageUrlEntity.pic_small = pic_small;
        talkEntity.image_urls = talkImageUrlEntity;
        talkEntity.image_urls.pic_small = pic_small;
        return talkEntity;
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.chatting_smiley_btn: // 图标显示按钮
                MobclickAgent.onEvent(TalkActivity.this, "Talk_Detail_Smiley_Button");
                handleBottomPanel();
                break;
            case R.id.btn_send: // 底部评论点击事件
                MobclickAgent.onEvent(TalkActivity.this, "Talk_Detail_Comment_Send_Button");
                if(et_talk_detail_content.getText().toString().trim().length() > 0) updateCommentView(); // 界面上评论显示出来
                // The comment appears in the list before the server replies; commentTalk then
                // reads and clears the input, so the display has to be updated first. An empty
                // input is not added; commentTalk refuses it with a toast.
                commentTalk(currentCommentPosition); // 向后台传输评论内容
                break;
            default:
                break;
        }
    }
    
    /**
     * 更新评论界面
     */
    private void updateCommentView()
    {
        // Adds the typed comment at the top of the talk's comments before the server answers;
        // takeBackComment removes index 0 again if posting fails.
        TalkEntity talkEntity = adapter.mList.get(currentCommentPosition);
        TalkCommnetEntity talkCommnetEntity = new TalkCommnetEntity();
        talkCommnetEntity.user_id = FenraRaApplication.getUserInfo().getUser_id();
        talkCommnetEntity.username = FenraRaApplication.getUserInfo().getUsername();
        talkCommnetEntity.avatar = FenraRaApplication.getUserInfo().getAvatar();
        talkCommnetEntity.talk_id = talkEntity.talk_id;
        // A plain comment is recorded with other_id "0"; a reply records the author being replied
        // to.
        if(reply_uid == null)
        {
            talkCommnetEntity.other_id = "0";
        }
        else
        {
            talkCommnetEntity.other_id = reply_uid;
        }
        talkCommnetEntity.other_name = reply_username;
        talkCommnetEntity.text = et_talk_detail_content.getText().toString(); // 显示最新的内容
        talkEntity.comment_count++;
        // After the increment, a count above 10 drops the last loaded comment before the insert,
        // so the list length stays the same. For example, 10 becomes 11 and one comment is swapped
        // out, while at 4 the new comment is simply added.
        if(talkEntity.comment_count > 10)
        {
            talkEntity.comments.remove(talkEntity.comments.size() - 1); // 去掉最后一条
            talkEntity.comments.add(0, talkCommnetEntity); // 往上面插入告诉
        }
        else
        {
            talkEntity.comments.add(0, talkCommnetEntity); // 往上面插入告诉
        }
        adapter.notifyDataSetChanged();
        // 该动态评论位置上移
        if(currentCommentPosition == 0)
        {
            listview.setSelection(0);
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 发送评论信息
     * 
     * @param position
     */
    public void commentTalk(final int position)
    {
        try
        {
            // The content is read before hideCommentInputView clears the box; an empty or blank
            // entry only shows a toast.
            final String content = et_talk_detail_content.getText().toString().trim();
            if(content.trim().equals(""))
            {
                T.s(TalkActivity.this, "请输入评论内容!");
                return;
            }
            closePanel();
            // The talk is looked up by position now and captured, so the callbacks act on this
            // object even if the list changes before the answer arrives.
            final TalkEntity talkEntity = adapter.mList.get(position);
            hideCommentInputView();
            // TalkLogic.commentTalk builds the request and can throw JSONException, which is
            // caught below.
            RequestManager.getInstance().addRequest(TalkLogic.commentTalk(this, talkEntity.talk_id, reply_uid, content, new ResponseListener()
            { // 访问服务器，获得评论ID
                
                @Override
                public void onSuccess(String url, String result)
                {
                    if(!TextUtils.isEmpty(result))
                    {
                        // The answer supplies the new comment_id. Only the cached comment built
                        // here gets it; the entry already shown in the list keeps none.
                        ResultStatus resultStatus = new Gson().fromJson(result, ResultStatus.class);
                        et_talk_detail_content.setHint("输入评论内容");
                        et_talk_detail_content.setText("");
                        TalkCommnetEntity talkCommnetEntity = new TalkCommnetEntity();
                        talkCommnetEntity.comment_id = resultStatus.getComment_id();
                        talkCommnetEntity.user_id = FenraRaApplication.getUserInfo().getUser_id();
                        talkCommnetEntity.username = FenraRaApplication.getUserInfo().getUsername();
                        talkCommnetEntity.avatar = FenraRaApplication.getUserInfo().getAvatar();
                        talkCommnetEntity.talk_id = talkEntity.talk_id;
                        if(reply_uid == null)
                        {
                            talkCommnetEntity.other_id = "0";
                        }
                        else
                        {
                            talkCommnetEntity.other_id = reply_uid;
                        }
                        talkCommnetEntity.other_name = reply_username;
                        talkCommnetEntity.text = content;
                        Map<String, Object> values = new HashMap<String, Object>(); // 更新评论数
                        // The stored count is the talk's count, which updateCommentView already
                        // raised.
                        values.put("comment_count", talkEntity.comment_count);
                        // The cached talk row gets the new count, and the comment itself is stored
                        // in the cache.
                        dbHelper.update(TalkEntity.class, values, "talk_id", talkEntity.talk_id);
                        dbHelper.createTalkComment(talkCommnetEntity);
                        // The reply target is cleared after a successful answer; opening the box
                        // for a plain comment clears it too.
                        reply_uid = null;
                        reply_username = null;
                    }
                }
                
                @Override
                public void onFailure(String url, BaseResult baseResponse)
                {
                    // A refusal from the server and a transport error both undo the local comment
                    // and show the returned message.
                    takeBackComment(talkEntity, content, baseResponse.getMessage());
                }
            }, new ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    takeBackComment(talkEntity, content, error.getMessage());
                }
            }), this);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /** The comment shown before the answer was not posted: it leaves the talk again, the user is told, and the typed text is kept for another try. */
    private void takeBackComment(TalkEntity talkEntity, String content, String message)
    {
        talkEntity.comments.remove(0);
        talkEntity.comment_count--;
        adapter.notifyDataSetChanged();
        // Restoring the text lets the user send again; the reply target is not reset here, so a
        // resend still goes to the same author.
        et_talk_detail_content.setText(content);
        T.s(message);
    }
    
    public void share(final int position)
    {
        // Every share target uses the same title (the author's name), the same text (the post
        // text, or a fixed line when it is empty), the same link, and the author's avatar as the
        // picture.
        final TalkEntity talkEntity = adapter.mList.get(position);
        final String title = talkEntity.username; // 姓名
        final String text;
        if(!TextUtils.isEmpty(talkEntity.text))
        {
            text = talkEntity.text;
        }
        else
        {
            text = "发表了一条动态!";
        }
        final String talk_id = talkEntity.talk_id;
        // The talk id is URL-encoded into the query, so an id "a b" becomes talk_id=a%20b.
        final String url = FenraRaUrl.SHARE_TALK + "?talk_id=" + Uri.encode(talk_id);
        final String icon = talkEntity.avatar; // 头像
        // Going by their labels, the listeners handle chat friend, chat moments, microblog, QQ
        // zone, QQ and SMS in that order; the last argument is null.
        DialogUtils.showSharePopwindowFromBottom(TalkActivity.this, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // 朋友
                // Each network share checks connectivity first and shows a toast when offline; the
                // SMS share below does not check.
                if(!CommonMethod.isNet(TalkActivity.this))
                {
                    T.s(R.string.common_net_error);
                    return;
                }
                WechatLogic wechatLogic = new WechatLogic(handler, TalkActivity.this);
                // The first argument is false here and true for the moments option below, and that
                // is the only difference between the two calls.
                wechatLogic.shareWebPageToWx(false, title, text, url, icon);
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // 朋友圈
                if(!CommonMethod.isNet(TalkActivity.this))
                {
                    T.s(R.string.common_net_error);
                    return;
                }
                WechatLogic wechatLogic = new WechatLogic(handler, TalkActivity.this);
                wechatLogic.shareWebPageToWx(true, title, text, url, icon);
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // 微博
                if(!CommonMethod.isNet(TalkActivity.this))
                {
                    T.s(R.string.common_net_error);
                    return;
                }
                // The microblog API is created and registered on each tap. The share stops with a
                // toast when the app is missing or checkEnvironment rejects it.
                mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TalkActivity.this, "YOUR_WEIBO_APP_KEY");
                mWeiboShareAPI.registerApp();
                boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
                if(!isInstalledWeibo)
                {
                    Toast.makeText(TalkActivity.this, getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
                    return;
                }
                // 判断客户端的版本是否支持
                try
                {
                    if(mWeiboShareAPI.checkEnvironment(true))
                    {
                        sendMultiMessage(text, url, icon);
                    }
                    else
                    {
                        Toast.makeText(TalkActivity.this, getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
                    }
                }
                catch(WeiboShareException e)
                {
                    // checkEnvironment(true) can throw WeiboShareException, and its message is
                    // shown to the user.
                    e.printStackTrace();
                    Toast.makeText(TalkActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // QQ空间
                if(!CommonMethod.isNet(TalkActivity.this))
                {
                    T.s(R.string.common_net_error);
                    return;
                }
                final Bundle params = new Bundle(); // 点击之后实现的效果
                final ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(icon);
                // The zone share takes a list of image URLs, here holding only the avatar, with
                // req_type 1.
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", text);
                params.putString("targetUrl", url);
                params.putStringArrayList("imageUrl", imageUrls);
                doShareToQzone(params);
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // QQ
                if(!CommonMethod.isNet(TalkActivity.this))
                {
                    T.s(R.string.common_net_error);
                    return;
                }
                Bundle params = new Bundle();
                params.putString("title", title);
                params.putString("targetUrl", url);
                params.putString("summary", text);
                params.putString("imageUrl", icon);
                params.putString("appName", getResources().getString(R.string.app_name));
                // The QQ share takes a single imageUrl and uses the shareType field as req_type.
                params.putInt("req_type", shareType);
                params.putInt("cflag", 0);
                doShareToQQ(params);
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // 短信
                // Opens the messaging app with no recipient; the body is the text followed
                // directly by the link.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", text + url); // 短信内容
                startActivity(intent);
            }
        }, null);
    }
    
    private void doShareToQzone(final Bundle params)
    {
        // The zone share call runs on a new thread. Its listener callbacks are empty, so success,
        // error and cancel are not reported to the user.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                tencent.shareToQzone(TalkActivity.this, params, new IUiListener()
                {
                    @Override
                    public void onCancel()
                    {
                    
                    }
                    
                    @Override
                    public void onError(UiError e)
                    {
                    
                    }
                    
                    @Override
                    public void onComplete(Object response)
                    {
                    
                    }
                });
            }
        }).start();
    }
    
    private void doShareToQQ(final Bundle params)
    {
        // Same pattern as doShareToQzone, but through mQQShare: a new thread with empty callbacks.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mQQShare.shareToQQ(TalkActivity.this, params, new IUiListener()
                {
                    @Override
                    public void onCancel()
                    {
                    
                    }
                    
                    @Override
                    public void onComplete(Object response)
                    {
                    
                    }
                    
                    @Override
                    public void onError(UiError e)
                    {
                    
                    }
                });
            }
        }).start();
    }
    
    private void sendMultiMessage(final String text, final String url, final String icon)
    {
        // Runs off the UI thread because it downloads the avatar with URL.openStream, and Android
        // forbids network access on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 1. 初始化微博的分享消息
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                
                TextObject textObject = new TextObject();
                textObject.text = text + url;
                
                weiboMessage.textObject = textObject;
                
                ImageObject imageObject = new ImageObject();
                try
                {
                    // If the download or decode fails, the image object stays without a bitmap,
                    // and the message is still sent with it.
                    Bitmap bitmap = BitmapFactory.decodeStream(new URL(icon).openStream());
                    imageObject.setImageObject(bitmap);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                weiboMessage.imageObject = imageObject;
                
                // 2. 初始化从第三方到微博的消息请求
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // 用transaction唯一标识一个请求
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                // Uses the API instance created by the microblog share tap, which always runs
                // before this method.
                mWeiboShareAPI.sendRequest(request);
            }
        }).start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back closes the emoji panel first, then the comment box, and each of these consumes
            // the key; otherwise the activity finishes.
            if(showBottomPanel)
            {
                handleBottomPanel();
                return true;
            }
            else if(isShowCommentInputView)
            {
                hideCommentInputView();
                return true;
            }
            else
            {
                finish();
            }
        }
        // Unhandled keys are passed on to the default onKeyDown.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onEmojiconClicked(Emojicon emojicon)
    {
        // The delete icon acts as backspace in the input; any other emoji is inserted into it.
        if(emojicon.getIcon() == R.drawable.del_btn_nor)
        {
            EmojiconsFragment.backspace(et_talk_detail_content);
        }
        else
        {
            EmojiconsFragment.input(et_talk_detail_content, emojicon);
        }
    }
    
}
