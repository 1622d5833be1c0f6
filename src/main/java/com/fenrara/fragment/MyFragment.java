/*
 * Builds the account tab: it fills the user name, ID and avatar from the application-wide user
 * info and sends taps on the menu rows to other screens, logging an analytics event for each row
 * first. It also opens a bottom share sheet with WeChat, WeChat timeline, Weibo, Qzone, QQ and SMS
 * choices. The share content comes from FenraRaApplication.config, or built-in fallbacks when
 * config is null. QQ, Qzone and Weibo sends run on newly started threads using SDK objects created
 * in initView or in the Weibo listener, so sharing relies on onCreateView having run first. The
 * profile screen is started for a result so that onActivityResult can update the shown name and
 * avatar.
 */
package com.fenrara.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.activity.FeedbackActivity;
import com.fenrara.activity.MyAttentionActivity;
import com.fenrara.activity.MyPhotosActivity;
import com.fenrara.activity.MyProfileActivity;
import com.fenrara.activity.SettingActivity;
import com.fenrara.activity.TalkBigPicActivity;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.entityno.TalkImageUrlEntity;
import com.fenrara.logic.WechatLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.T;
import com.fenrara.volley.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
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

import java.net.URL;
import java.util.ArrayList;

public class MyFragment extends Fragment implements OnClickListener, IWeiboHandler.Response {
    private View view;
    /**
     * Recreated by initView every time the view is built; its token is what mQQShare is
     * constructed with.
     */
    public static QQAuth mQQAuth;
    private Tencent tencent;

    /**
     * Stays null until the Weibo option is tapped; sendMultiMessage reads it from its own thread,
     * so that call only works after the Weibo listener has assigned it.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    private QQShare mQQShare = null;
    private SsoHandler mSsoHandler;
    /**
     * Passed as SHARE_TO_QQ_KEY_TYPE in the QQ friend share bundle.
     */
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    public RoundedCornerImageView iv_avatar;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;
    private TextView tv_username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();

        // RGB_565 keeps 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory,
        // and EXIF parameters are considered so rotated photos display upright; these options are
        // used only for the locally stored avatar.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initView(inflater, container, savedInstanceState);
        return view;
    }

    private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        view.findViewById(R.id.ll_my_profile).setOnClickListener(this);
        view.findViewById(R.id.ll_my_photo).setOnClickListener(this);
        view.findViewById(R.id.ll_my_attention).setOnClickListener(this);
        view.findViewById(R.id.ll_my_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_my_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_share).setOnClickListener(this);
        view.findViewById(R.id.iv_avatar).setOnClickListener(this);
        // The same view is both a click target (opening the big-picture viewer) and the target for
        // every avatar load below.
        iv_avatar = (RoundedCornerImageView) view.findViewById(R.id.iv_avatar);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        TextView tv_marrymeid = (TextView) view.findViewById(R.id.tv_marrymeid);
        // With no user info, the name, ID and avatar keep whatever the layout defines.
        if (FenraRaApplication.getUserInfo() != null) {
            if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUsername())) {
                tv_username.setText(FenraRaApplication.getUserInfo().getUsername());
            } else {
                tv_username.setText("");
            }
            if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUser_id())) {
                tv_marrymeid.setText("求婚ID: " + FenraRaApplication.getUserInfo().getUser_id());
            } else {
                tv_marrymeid.setText("");
            }
            String head = FenraRaApplication.getPreferencesUtils().getString("avatar");
            if (!TextUtils.isEmpty(head)) {
                imageLoader
                        .displayImage("file://" + FenraRaApplication.getPreferencesUtils().getString("avatar"), iv_avatar, options, new SimpleImageLoadingListener() {
                        });
            }
            // The default head is set first; it is replaced below only when the user info carries
            // a server avatar URL.
            iv_avatar.setImageResource(R.drawable.login_default_head_male);
            if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getAvatar())) {
                RequestManager.getInstance().loadImage(FenraRaApplication.getUserInfo().getAvatar(), iv_avatar);
            } else {
                iv_avatar.setImageResource(R.drawable.login_default_head_male);
            }
        }
        // Both SDK objects use the same app ID; mQQShare must be built after this line because it
        // needs the token from mQQAuth.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getActivity());
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        mQQShare = new QQShare(getActivity(), mQQAuth.getQQToken());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every row except the avatar logs a Umeng event before acting.
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Null when no user is loaded; the viewer is then opened with two empty lists.
                String avatar = FenraRaApplication.getUserInfo() == null ? null : FenraRaApplication.getUserInfo().getAvatar();
                Intent avatarIntent = new Intent(getActivity(), TalkBigPicActivity.class);
                TalkImageUrlEntity imageUrlEntity = new TalkImageUrlEntity();
                ArrayList<String> smalll_list = new ArrayList<String>();
                ArrayList<String> big_list = new ArrayList<String>();

                // The viewer receives one small URL and, when possible, a big URL made by swapping
                // the size word, e.g. ".../small/a.jpg" becomes ".../big/a.jpg"; a URL containing
                // neither word leaves big_list empty while small_list has one entry.
                if (!TextUtils.isEmpty(avatar)) {
                    smalll_list.add(avatar);
                    // "small" is tested before "middle", so a URL containing both only has "small"
                    // replaced; String.replace swaps every occurrence of that word.
                    if (avatar.contains("small")) {
                        String bigAvatar = avatar.replace("small", "big");
                        big_list.add(bigAvatar);
                    } else if (avatar.contains("middle")) {
                        String bigAvatar = avatar.replace("middle", "big");
                        big_list.add(bigAvatar);
                    }
                }
                imageUrlEntity.pic_big = big_list;
                imageUrlEntity.pic_small = smalll_list;
                avatarIntent.putExtra("talk_image_url_entity", imageUrlEntity);
                // Only one image is passed, so the viewer starts at index 0.
                avatarIntent.putExtra("current_position", 0);
                startActivity(avatarIntent);
                break;
            case R.id.ll_my_profile:
                MobclickAgent.onEvent(getActivity(), "Menu_MyPfofile");
                // The request code lets onActivityResult tell this result apart from SSO results.
                startActivityForResult(new Intent(getActivity(), MyProfileActivity.class), MyProfileActivity.MY_PROFILE_REQUEST_CODE);
                break;
            case R.id.ll_my_photo:
                MobclickAgent.onEvent(getActivity(), "Menu_MyPhotos");
                // The album screen needs user_id; without user info the tap only logs the event.
                if (FenraRaApplication.getUserInfo() == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), MyPhotosActivity.class);
                intent.putExtra("user_id", FenraRaApplication.getUserInfo().getUser_id());
                intent.putExtra("title", "我的相册");
                startActivity(intent);
                break;
            case R.id.ll_my_attention:
                MobclickAgent.onEvent(getActivity(), "Menu_MyAttention");
                startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                break;
            case R.id.ll_share:// Share
                MobclickAgent.onEvent(getActivity(), "Menu_Share");
                share();
                break;
            case R.id.ll_my_feedback:
                MobclickAgent.onEvent(getActivity(), "Menu_FeedBack");
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.ll_my_setting:
                MobclickAgent.onEvent(getActivity(), "Menu_Setting");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    public void share() {
        // 分享标题
        final String shareTitle;
        // config is checked separately for each field, so either all four fallbacks apply or all
        // four values come from config.
        if (FenraRaApplication.config == null) {
            shareTitle = "求婚分享";
        } else {
            shareTitle = FenraRaApplication.config.getShare_title();
        }

        // 分享内容
        final String shareText;
        if (FenraRaApplication.config == null) {
            shareText = "我的一颗真心，换你一份真诚。";
        } else {
            shareText = FenraRaApplication.config.getShare_text();
        }

        // 分享URL
        final String shareUrl;
        if (FenraRaApplication.config == null) {
            shareUrl = FenraRaUrl.getDomin();
        } else {
            shareUrl = FenraRaApplication.config.getDownload_page();
        }

        // 分享Icon
        final String shareIconUrl;
        if (FenraRaApplication.config == null) {
            // Fallback icon URL is built from the same domain used as the fallback share URL.
            shareIconUrl = FenraRaUrl.getDomin() + "/icon/ic_launcher-web.png";
        } else {
            shareIconUrl = FenraRaApplication.config.getShare_icon();
        }

        // Listeners are passed in order: WeChat, WeChat timeline, Weibo, Qzone, QQ friend and SMS,
        // followed by a final null argument.
        DialogUtils.showSharePopwindowFromBottom(getActivity(),
                // Wechat
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every channel except SMS stops here with a toast when there is no
                        // network.
                        if (!CommonMethod.isNet(getActivity())) {
                            T.s(R.string.common_net_error);
                        } else {
                            WechatLogic wechatLogic = new WechatLogic(handler, getActivity());
                            // The boolean is the only difference from the timeline listener below:
                            // false here, true there.
                            wechatLogic.shareWebPageToWx(false, shareTitle, shareText, shareUrl, shareIconUrl);
                        }
                    }
                },
                // Wechat Timeline
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonMethod.isNet(getActivity())) {
                            T.s(R.string.common_net_error);
                        } else {
                            WechatLogic wechatLogic = new WechatLogic(handler, getActivity());
                            wechatLogic.shareWebPageToWx(true, shareTitle, shareText, shareUrl, shareIconUrl);
                        }
                    }
                },
                // WeiBo
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonMethod.isNet(getActivity())) {
                            T.s(R.string.common_net_error);
                        } else {
                            // The Weibo API is created and registered again on each tap and stored
                            // in the field, so sendMultiMessage's thread can use it.
                            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
                            mWeiboShareAPI.registerApp();
                            boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
                            if (!isInstalledWeibo) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    // check if WeiBo supports share to WeiBo
                                    if (mWeiboShareAPI.checkEnvironment(true)) {
                                        sendMultiMessage(shareText, shareUrl, shareIconUrl);
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.weibo_uninstalled), Toast.LENGTH_LONG).show();
                                    }
                                } catch (WeiboShareException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                },
                // QQ Timeline
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonMethod.isNet(getActivity())) {
                            T.s(R.string.common_net_error);
                        } else {
                            // The Qzone bundle uses literal keys, and the icon goes in as a
                            // one-element string list rather than a single string.
                            final Bundle params = new Bundle();
                            ArrayList<String> strlist = new ArrayList<String>();

                            strlist.add(shareIconUrl);

                            params.putInt("req_type", 1);
                            params.putString("title", shareTitle);// 标题
                            params.putString("summary", shareText);// 摘要
                            params.putString("targetUrl", shareUrl);// 内容地址
                            params.putStringArrayList("imageUrl", strlist);
                            doShareToQzone(params);
                        }
                    }
                },
                // QQ Friend
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonMethod.isNet(getActivity())) {
                            T.s(R.string.common_net_error);
                        } else {
                            // The QQ friend bundle uses the SDK key constants and a single image
                            // URL string, unlike the Qzone list.
                            final Bundle params = new Bundle();
                            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
                            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
                            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareText);
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareIconUrl);
                            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
                            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
                            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
                            doShareToQQ(params);
                        }
                    }
                },
                // SMS
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri smsToUri = Uri.parse("smsto:");
                        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", shareText + shareUrl);
                        startActivity(intent);
                    }
                },
                null);
    }

    /**
     * share to QQ Zone
     * 
     * @param params
     */
    private void doShareToQzone(final Bundle params) {
        // The activity is captured on the calling thread before the worker starts, because
        // getActivity() returns null once the fragment is detached.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three callbacks are empty, so the outcome of the Qzone share is not acted
                // on.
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

    private void doShareToQQ(final Bundle params) {
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as doShareToQzone, but through mQQShare, which carries the token
                // from mQQAuth.
                mQQShare.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object arg0) {

                    }

                    @Override
                    public void onError(UiError arg0) {

                    }
                });

            }
        }).start();
    }

    /**
     * 
     * @param text
     *            分享文字内容
     * @param url
     *            分享URL
     * @param url_img
     *            图片的URL地址
     */
    private void sendMultiMessage(final String text, final String url, final String url_img) {
        // The icon is downloaded here because Android forbids network access on the main thread;
        // the whole request is built and sent from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. initialize weibo object
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                // 2. initialize TextObject
                TextObject textObject = new TextObject();
                // Weibo gets the share text with the URL appended directly, like the SMS body.
                textObject.text = text + url;
                weiboMessage.textObject = textObject;

                // 3. initialize image object
                ImageObject imageObject = new ImageObject();

                // If the download or decode fails, the trace is printed and the message is still
                // sent with an image object that has no bitmap; decodeStream returns null for
                // undecodable data.
                try {
                    URL imageURL = new URL(url_img);
                    Bitmap bmp = BitmapFactory.decodeStream(imageURL.openStream());
                    imageObject.setImageObject(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                weiboMessage.imageObject = imageObject;

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds, as a string, labels the request's transaction.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                mWeiboShareAPI.sendRequest(request);
            }
        }).start();
    }

    /**
     * Passed to WechatLogic for callbacks; it is created when the fragment is constructed, so it
     * binds to that thread's looper, normally the main one, and it ignores every message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the SSO handler only when one has been assigned.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Only a profile result with the matching result code and non-null data is applied; an
        // empty name or avatar leaves the current value shown.
        if (requestCode == MyProfileActivity.MY_PROFILE_REQUEST_CODE && resultCode == MyProfileActivity.MY_PROFILE_RESULT_CODE && data != null) {
            String username = data.getStringExtra("user_name");
            String user_avatar = data.getStringExtra("user_avatar");

            if (!TextUtils.isEmpty(username)) {
                tv_username.setText(username);
            }

            if (!TextUtils.isEmpty(user_avatar)) {
                // The old image is cleared before loading so the previous avatar is not shown
                // while the new one arrives.
                iv_avatar.setImageBitmap(null);
                RequestManager.getInstance().loadImage(user_avatar, iv_avatar);
            }
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // The Weibo share response is received but no error code is handled.
        switch (baseResp.errCode) {
        }
    }
}
