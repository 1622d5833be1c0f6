/*
 * Shows the signed-in user's profile (avatar, nickname, ID, gender, height, birthday, hometown,
 * profession and statement) from the application-wide UserInfo and lets the user change some of
 * it. Height, birthday, hometown, profession and avatar edits are held in activity fields and
 * raise isUpdate. Nickname and statement are edited in UpdateProfileActivity, and this screen then
 * reads the new values back from UserInfo. Leaving through the action-bar home button or the back
 * key calls update(). It either returns at once or calls save(), which sends only the changed
 * fields plus any cropped avatar file, replaces the global UserInfo on success and returns the new
 * name and avatar. The avatar change runs as a chain: chooser dialog, camera or gallery result,
 * crop, then the crop path is stored.
 */
package com.fenrara.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.R;
import com.fenrara.customview.RoundedCornerImageView;
import com.fenrara.dao.DbHelper;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.ContryAndCityEntity;
import com.fenrara.entityno.MarriageEntity;
import com.fenrara.entityno.ProfessionEntity;
import com.fenrara.entityno.TalkImageUrlEntity;
import com.fenrara.entityno.UserInfo;
import com.fenrara.lib.UpdateUserType;
import com.fenrara.listener.RegionListClick;
import com.fenrara.listener.ResponseListener;
import com.fenrara.listener.SingleListClick;
import com.fenrara.logic.ProfileLogic;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.DialogUtils;
import com.fenrara.utils.ImageUtils;
import com.fenrara.utils.ProfessionUtils;
import com.fenrara.utils.T;
import com.fenrara.utils.UploadPhotoUtils;
import com.fenrara.volley.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>标题: 修改资料</p>
 * <p>描述: 修改资料界面</p>
 */
@SuppressLint("ValidFragment")
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    // ********************************************************************
    // 常量
    // ********************************************************************
    public static final int MY_PROFILE_REQUEST_CODE = 1003;
    /**
     * Passed to setResult by both update() and the success path of save(), so the caller sees the
     * same code whether or not anything was saved.
     */
    public static final int MY_PROFILE_RESULT_CODE = 1004;

    /**
     * 修改职业的请求码
     */
    private static final int REQUEST_CODE_OCCUPATION = 1002;

    /**
     * USER_NAME is put on every result intent this screen sets; USER_AVATAR is added only after a
     * new avatar file was uploaded in save().
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_AVATAR = "user_avatar";

    // ********************************************************************
    // 变量
    // ********************************************************************

    private RoundedCornerImageView iv_avatar;

    private RelativeLayout rl_avatar, rl_statement;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Raised by height, birthday, hometown, profession and successful crop edits; update() saves
     * only when it is true. Nickname and statement edits never set it, because they are saved by
     * UpdateProfileActivity itself.
     */
    private boolean isUpdate = false;

    private LinearLayout rl_nickname, rl_fenrara_id, rl_gender, rl_height, rl_birthday, rl_hometown, rl_profession;

    private TextView txt_nickname, txt_user_id, txt_gender, txt_hometown, txt_statement, txt_profession, txt_birthday, txt_height;

    /**
     * 拍照保存的文件路径
     */
    private String cameraFilepath;

    /**
     * Turns the stored hometown code into a display name in setData.
     */
    private RegionDBLogic mRegionDBLogic;

    /**
     * Turns a profession code into a name, used only when the user has no free-text job.
     */
    private ProfessionUtils professionUtils;

    /**
     * Pending edits, all null until the user changes that field. save() compares each non-null
     * value with the current UserInfo and sends only those that differ. age is derived from the
     * picked birthday year.
     */
    private String hometownID, age, birthday, professionID, job, height;

    /**
     * Local path of the last cropped image; null until a crop succeeds. When non-null, save()
     * uploads the file and the result carries USER_AVATAR.
     */
    private String avatar;
    /**
     * Decoded crop preview shown in iv_avatar; kept so the previous one can be recycled before a
     * new crop replaces it.
     */
    private Bitmap bitmap;

    // ********************************************************************
    // 方法
    // ********************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before setData, which uses mRegionDBLogic, professionUtils and
        // imageLoader, and initView must run before it too, because setData writes into the views
        // found there.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = CommonMethod.getActionBar(this);
        actionBar.show();
        actionBar.setTitle(R.string.my_profile);

        setContentView(R.layout.activity_my_profile);

        initData();

        initView();

        setData();

    }

    /**
     * Creates the lookup helpers and the image loader options: memory and disk caching, EXIF
     * orientation respected, and RGB_565 bitmaps, which use two bytes per pixel instead of four.
     */
    private void initData() {
        mRegionDBLogic = new RegionDBLogic(this);
        professionUtils = new ProfessionUtils(this);
        // 初始化图片加载器
        imageLoader = ImageLoader.getInstance();
        // 设定显示图片相关配置
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Fields named rl_ mostly hold LinearLayouts found by ll_ ids. Every row, plus the avatar
     * image itself, is routed to onClick, where the image and its row behave differently.
     */
    private void initView() {
        rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        rl_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
        rl_fenrara_id = (LinearLayout) findViewById(R.id.ll_fenrara_id);
        rl_gender = (LinearLayout) findViewById(R.id.ll_gender);
        rl_height = (LinearLayout) findViewById(R.id.ll_height);
        rl_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        rl_hometown = (LinearLayout) findViewById(R.id.ll_hometown);// 家乡
        rl_profession = (LinearLayout) findViewById(R.id.ll_profession); //职业
        rl_statement = (RelativeLayout) findViewById(R.id.ll_statement);

        iv_avatar = (RoundedCornerImageView) findViewById(R.id.iv_avatar);

        txt_nickname = (TextView) findViewById(R.id.txt_nickname);
        txt_user_id = (TextView) findViewById(R.id.txt_user_id);
        txt_gender = (TextView) findViewById(R.id.txt_gender);
        txt_hometown = (TextView) findViewById(R.id.txt_hometown);
        txt_statement = (TextView) findViewById(R.id.txt_statement);
        txt_profession = (TextView) findViewById(R.id.txt_profession);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        txt_height = (TextView) findViewById(R.id.txt_height);

        iv_avatar.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_hometown.setOnClickListener(this);
        rl_profession.setOnClickListener(this);
        rl_statement.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_fenrara_id.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
    }

    /**
     * Fills every label from the current UserInfo. Empty values show either an empty string or
     * "未填写", depending on the field.
     */
    private void setData() {

        // The default head is set first so the view is never blank while the asynchronous loads
        // below run.
        iv_avatar.setImageResource(R.drawable.login_default_head_male);

        String head = FenraRaApplication.getPreferencesUtils().getString("avatar");
        if (!TextUtils.isEmpty(head)) {
            imageLoader.displayImage("file://" + FenraRaApplication.getPreferencesUtils().getString("avatar"), iv_avatar, options, new SimpleImageLoadingListener() {// 加载图片
                    }
            );
        }

        // A remote avatar URL is also requested through RequestManager. With no URL, the default
        // head is set again.
        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getAvatar())) {
            RequestManager.getInstance().loadImage(FenraRaApplication.getUserInfo().getAvatar(), iv_avatar);
        } else {
            iv_avatar.setImageResource(R.drawable.login_default_head_male);
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUsername())) {
            txt_nickname.setText(FenraRaApplication.getUserInfo().getUsername());
        } else {
            txt_nickname.setText("");
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getUser_id())) {
            txt_user_id.setText(FenraRaApplication.getUserInfo().getUser_id());
        } else {
            txt_user_id.setText("");
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getGender())) {
            // Gender "1" shows 男; any other non-empty value shows 女.
            if ("1".equals(FenraRaApplication.getUserInfo().getGender())) {
                txt_gender.setText("男");
            } else {
                txt_gender.setText("女");
            }
        } else {
            txt_gender.setText("");
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getHeight())) {
            // Height is stored as a bare number and shown with "cm" appended, e.g. "170" displays
            // as "170cm".
            txt_height.setText(FenraRaApplication.getUserInfo().getHeight() + "cm");
        } else {
            txt_height.setText("");
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getHometown())) {
            // A hometown of "0" is treated like an empty one; any other code is looked up as a
            // region name.
            if (!"0".equals(FenraRaApplication.getUserInfo().getHometown())) {
                txt_hometown.setText(mRegionDBLogic.getNameByCode(FenraRaApplication.getUserInfo().getHometown()));
            } else {
                txt_hometown.setText("未填写");
            }
        } else {
            txt_hometown.setText("未填写");
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getStatement())) {
            txt_statement.setText(FenraRaApplication.getUserInfo().getStatement());
        } else {
            txt_statement.setText("未填写");
        }

        // Free-text job takes priority over the profession code; the code is looked up only when
        // job is empty.
        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getJob())) {
            txt_profession.setText(FenraRaApplication.getUserInfo().getJob());
        } else {
            if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getProfession())) {
                txt_profession.setText(professionUtils.getNameByCode(FenraRaApplication.getUserInfo().getProfession()));
            } else {
                txt_profession.setText("未填写");
            }
        }

        if (!TextUtils.isEmpty(FenraRaApplication.getUserInfo().getBirthday())) {
            txt_birthday.setText(FenraRaApplication.getUserInfo().getBirthday());
        } else {
            txt_birthday.setText("");
        }

    }

    /**
     * Dispatches taps on the profile rows. Height, birthday and hometown edits stay in fields
     * until save(). Nickname, statement, profession and avatar go out to other activities and
     * return through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar: // 上传头像
                uploadAvatar();
                break;
            case R.id.iv_avatar:
                // When status is not "0", tapping the image opens the big-picture viewer on the
                // current avatar. When status is "0", it starts the upload flow, just like tapping
                // the row.
                if (!"0".equals(FenraRaApplication.getUserInfo().getStatus())) {
                    String avatar = FenraRaApplication.getUserInfo().getAvatar();
                    Intent avatarIntent = new Intent(this, TalkBigPicActivity.class);

                    TalkImageUrlEntity imageUrlEntity = new TalkImageUrlEntity();

                    ArrayList<String> smalll_list = new ArrayList<>();
                    ArrayList<String> big_list = new ArrayList<>();
                    if (!TextUtils.isEmpty(avatar)) {
                        smalll_list.add(avatar);

                        // The large image URL replaces "small" (or failing that "middle") with
                        // "big", e.g. ".../small/a.jpg" becomes ".../big/a.jpg". If neither
                        // occurs, big_list stays empty while small_list holds one URL.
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
                    // Position 0 selects the only image in the lists.
                    avatarIntent.putExtra("current_position", 0);
                    startActivity(avatarIntent);
                } else {
                    uploadAvatar();
                }

                break;
            case R.id.ll_nickname: // 昵称修改
                Intent intent = new Intent(this, UpdateProfileActivity.class);
                // The item type tells UpdateProfileActivity which field to edit; the result is
                // handled under UPDATE_PROFILE_REQUEST_CODE.
                intent.putExtra("item_type", UpdateUserType.ITEM_NIKENAME);
                startActivityForResult(intent, UpdateProfileActivity.UPDATE_PROFILE_REQUEST_CODE);
                break;
            case R.id.ll_fenrara_id: // 求婚ID
                T.s("求婚ID不可更改");
                break;
            case R.id.ll_gender: // 性别修改
                T.s("性别不可更改");
                break;
            case R.id.ll_height:
                DialogUtils.showSingleListDialog(this, new SingleListClick() {

                    @Override
                    public void onClick(String result, int pos) {
                        isUpdate = true;
                        // Only the first three characters of the chosen entry are kept as the
                        // value, e.g. "175cm" gives "175", while the label shows the full entry.
                        // An entry shorter than three characters would throw
                        // StringIndexOutOfBoundsException.
                        height = result.substring(0, 3);
                        txt_height.setText(result);
                    }
                }, R.array.array_height, "身高", txt_height.getText().toString());
                break;
            case R.id.ll_birthday: // 生日修改
                DialogFragment newFragment = new DatePickerFragment();
                String birthday = txt_birthday.getText().toString();

                // A label of 8 to 10 characters is parsed as year-month-day, e.g. "1990-5-3" or
                // "1990-05-03". The month is reduced by 1 because DatePickerDialog months start at
                // 0. Any other label passes no arguments, and the picker opens on today.
                if (!TextUtils.isEmpty(birthday) && birthday.length() >= 8 && birthday.length() <= 10) {
                    String[] split = birthday.split("-");
                    Bundle bundle = new Bundle();
                    bundle.putInt("year", Integer.parseInt(split[0]));
                    bundle.putInt("month", Integer.parseInt(split[1]) - 1);
                    bundle.putInt("day", Integer.parseInt(split[2]));

                    newFragment.setArguments(bundle);
                }
                newFragment.show(getSupportFragmentManager(), "timePicker");
                break;

            case R.id.ll_hometown: // 修改家乡
                DialogUtils.showRegionList(this, "家乡", new RegionListClick() {

                            @Override
                            public void onClick(ContryAndCityEntity[] result) {
                                isUpdate = true;
                                // The two chosen entries' names are joined with a space for the
                                // label, and only the second entry's code is stored as hometownID.
                                // The current label is split on that same space and passed back to
                                // the dialog.
                                txt_hometown.setText(result[0].getName() + " " + result[1].getName());
                                hometownID = result[1].getCode();
                            }
                        }, txt_hometown.getText().toString().split(" ")
                );
                break;

            case R.id.ll_profession: // 修改职业
                // The chosen profession returns in onActivityResult under REQUEST_CODE_OCCUPATION.
                DialogUtils.showChoiceActivity(this, REQUEST_CODE_OCCUPATION);
                break;

            case R.id.ll_statement: // 个性宣言
                Intent statementIntent = new Intent(this, UpdateProfileActivity.class);
                statementIntent.putExtra("item_type", UpdateUserType.ITEM_STATEMENT);
                startActivityForResult(statementIntent, UpdateProfileActivity.UPDATE_PROFILE_REQUEST_CODE);
                break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // The camera writes to this fixed path, and the TAKE_FROM_CAMERA result crops the same
        // path, so both steps must use this field.
        cameraFilepath = UploadPhotoUtils.CAMERA_JPG_NAME;
        UploadPhotoUtils.showChoicePhotoDialog(MyProfileActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击拍照的回调
                        UploadPhotoUtils.toCamera(MyProfileActivity.this, cameraFilepath);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击取照片的回调
                        UploadPhotoUtils.toPhoto(MyProfileActivity.this);
                    }
                }
        );
    }

    /**
     * 设置生日的DatePicker
     *
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on the year, month and day put in the arguments by onClick; with no or empty
         * arguments, it opens on the current date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the passed date, or the current date as the default date in the picker
            int year;
            int month;
            int day;

            Bundle arguments = getArguments();

            if (arguments != null && !arguments.isEmpty()) {
                year = arguments.getInt("year");
                month = arguments.getInt("month");
                day = arguments.getInt("day");
            } else {
                final Calendar c = Calendar.getInstance();

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Casts the host activity, so this fragment only works inside MyProfileActivity, and
            // writes its fields directly. The birthday is not zero-padded: 3 May 1990 arrives as
            // month 4 and is stored as "1990-5-3". That is 8 characters, which onClick can parse
            // back.
            MyProfileActivity p = (MyProfileActivity) getActivity();
            p.isUpdate = true;
            p.birthday = year + "-" + (month + 1) + "-" + day;
            p.txt_birthday.setText(p.birthday);
            Calendar cal = Calendar.getInstance();
            // Age is the year difference only, whether or not this year's birthday has passed:
            // born in 1990 and saved in 2024 gives "34".
            p.age = String.valueOf(cal.get(Calendar.YEAR) - year);
        }
    }

    /**
     * Receives each step of the avatar chain (gallery or camera, then crop), the profession
     * chooser, and the nickname or statement editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UploadPhotoUtils.TAKE_FROM_PHOTO: // 相册
                // The gallery URI is converted to a file path and sent to a square crop.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    UploadPhotoUtils.toCropImage(this, ImageUtils.getPathFromUri(this, data.getData()), CropActivity.CropType.SQUARE);
                }
                break;
            case UploadPhotoUtils.TAKE_FROM_CAMERA: // 拍照
                if (resultCode == RESULT_OK) {
                    // The photo written to cameraFilepath is sent to the same square crop.
                    UploadPhotoUtils.toCropImage(this, cameraFilepath, CropActivity.CropType.SQUARE);
                }
                break;
            case UploadPhotoUtils.RETURN_FROM_CROP: // 裁剪
                if (resultCode == RESULT_OK) {
                    try {
                        // The previous preview is recycled before decoding the new crop to free
                        // its memory. If decoding throws, avatar and isUpdate stay unchanged, so
                        // nothing is uploaded.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = ImageUtils.decodeSampledBitmapFromFile(UploadPhotoUtils.getCropPath());
                        iv_avatar.setImageBitmap(bitmap);
                        avatar = UploadPhotoUtils.getCropPath();
                        isUpdate = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CODE_OCCUPATION: // 职业
                // A free-text job from the chooser is shown in preference to the entity's
                // description. professionID always takes the entity's code.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("extra_data")) {
                    isUpdate = true;
                    ProfessionEntity result = data.getParcelableExtra("extra_data");
                    job = data.getStringExtra("extra_job");

                    if (!TextUtils.isEmpty(job)) {
                        txt_profession.setText(job);
                    } else {
                        txt_profession.setText(result.getDescription());
                    }

                    professionID = result.getCode();
                }
                break;
            case UpdateProfileActivity.UPDATE_PROFILE_REQUEST_CODE: // 昵称、个性宣言修改
                // This branch checks UPDATE_PROFILE_RESULT_CODE, not RESULT_OK, and reads the new
                // text from UserInfo rather than from the intent.
                if (resultCode == UpdateProfileActivity.UPDATE_PROFILE_RESULT_CODE && data != null) {
                    int type = data.getIntExtra("item_type", 0);
                    switch (type) {
                        case UpdateUserType.ITEM_NIKENAME:
                            txt_nickname.setText(FenraRaApplication.getUserInfo().getUsername());
                            break;
                        case UpdateUserType.ITEM_STATEMENT:
                            txt_statement.setText(FenraRaApplication.getUserInfo().getStatement());
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The home button goes through update(), just like the back key, so both exits save pending
     * edits.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                update();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * 保存修改的数据
     */
    private void save() {
        // With no network, a toast is shown and the activity stays open with isUpdate still true,
        // so the next exit tries again.
        boolean isNet = CommonMethod.isNet(this);
        if (!isNet) {
            T.s(R.string.common_net_error);
        } else {
            try {
                Map<String, String> map = new HashMap<String, String>();
                // Each pending value is compared with the current UserInfo, so re-picking an
                // unchanged value adds nothing. An empty map is still sent when only the avatar
                // changed.
                if (null != birthday && !FenraRaApplication.getUserInfo().getBirthday().equals(birthday)) {
                    map.put("birthday", birthday);
                }
                if (null != age && !FenraRaApplication.getUserInfo().getAge().equals(age)) {
                    map.put("age", age);
                }

                if (null != hometownID && !FenraRaApplication.getUserInfo().getHometown().equals(hometownID)) {
                    map.put("hometown", hometownID);
                }

                if (null != professionID && !FenraRaApplication.getUserInfo().getProfession().equals(professionID)) {
                    map.put("profession", professionID);
                }

                // Job uses an emptiness check instead of a null check, so an empty job string is
                // never sent.
                if (!TextUtils.isEmpty(job) && !FenraRaApplication.getUserInfo().getJob().equals(job)) {
                    map.put("job", job);
                }

                if (null != height && !FenraRaApplication.getUserInfo().getHeight().equals(height)) {
                    map.put("height", height);
                }

                // The cropped image, if any, is sent as a file part named "avatar".
                HashMap<String, File> fileMap = new HashMap<String, File>();
                if (null != avatar) {
                    fileMap.put("avatar", new File(avatar));
                }

                // showLoading is matched by dismissLoading on success, failure and network error.
                showLoading("保存中");
                RequestManager.getInstance().addRequest(ProfileLogic.updatePfofile(
                        this, map, fileMap, new ResponseListener() {

                            @Override
                            public void onSuccess(String url, String result) {
                                // The response body is parsed straight into a UserInfo, and the
                                // rest runs only when that parse is non-null.
                                UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);
                                if (userInfo != null) {
                                    // This comparison must run before setUserInfo below, while the
                                    // old UserInfo is still installed. A changed birthday clears
                                    // the locally stored MarriageEntity rows.
                                    if (null != birthday && !FenraRaApplication.getUserInfo().getBirthday().equals(birthday)) {
                                        DbHelper<MarriageEntity> dbHelper = new DbHelper<MarriageEntity>(
                                                FenraRaApplication.getBaseHelper(), MarriageEntity.class);
                                        dbHelper.clear();
                                    }
                                    FenraRaApplication.setUserInfo(userInfo);
                                    // The stored current avatar preference is replaced with the
                                    // URL the server returned.
                                    FenraRaApplication.getPreferencesUtils().remove("current_user_avatar");
                                    FenraRaApplication.getPreferencesUtils().save("current_user_avatar", userInfo.getAvatar());
                                    CommonMethod.loginSuccess(userInfo);

                                    // The big and current avatar URLs are both passed to
                                    // RequestManager.remove; bigAvatar stays null when the URL has
                                    // neither "small" nor "middle". The image view is reloaded
                                    // only when removing the current URL returns true.
                                    String bigAvatar = null;
                                    if (userInfo.getAvatar().contains("small")) {
                                        bigAvatar = userInfo.getAvatar().replace("small", "big");
                                    } else if (userInfo.getAvatar().contains("middle")) {
                                        bigAvatar = userInfo.getAvatar().replace("middle", "big");
                                    }
                                    RequestManager.getInstance().remove(bigAvatar);
                                    boolean remove = RequestManager.getInstance().remove(userInfo.getAvatar());
                                    if (remove) {
                                        RequestManager.getInstance().loadImage(userInfo.getAvatar(), iv_avatar);
                                    }

                                    dismissLoading();

                                    Intent intent = new Intent();
                                    intent.putExtra(USER_NAME, userInfo.getUsername());
                                    // USER_AVATAR is included only if this session uploaded a new
                                    // file.
                                    if (avatar != null) {
                                        intent.putExtra(USER_AVATAR, userInfo.getAvatar());
                                    }

                                    setResult(MY_PROFILE_RESULT_CODE, intent);

                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(String url, BaseResult response) {
                                // On failure, the activity closes without calling setResult, so
                                // the caller gets RESULT_CANCELED and no new name.
                                dismissLoading();
                                finish();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network-level error is handled the same way as a failure
                                // response.
                                dismissLoading();
                                finish();
                            }
                        }
                ), MyProfileActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press triggers update(); held-key repeats are ignored.
        // The key is not consumed here, and the superclass key-up result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            update();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 修改了数据时保存，否则直接返回
     */
    private void update() {
        // With no pending edits, the activity returns at once with the current username. Nickname
        // or statement changes made in UpdateProfileActivity are already in UserInfo, so they are
        // reported too.
        if (isUpdate) {
            save();
        } else {
            Intent intent = new Intent();
            intent.putExtra(USER_NAME, FenraRaApplication.getUserInfo().getUsername());
            setResult(MY_PROFILE_RESULT_CODE, intent);
            finish();
        }
    }


}
