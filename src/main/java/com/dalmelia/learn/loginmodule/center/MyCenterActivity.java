/*
 * Shows the signed-in user's profile page: it fills in the cached avatar and user name, refreshes
 * the avatar from the server, lets the user replace it through the camera or gallery, and handles
 * logout. Changing the avatar is a chain of activity results: TakePhoto or SelectPic records
 * photoName, onActivityResult sends the image to a crop activity that writes back to that same
 * path, and the crop result reaches setPic through mHandler, which scales the image and uploads
 * it. Each screen reached from here returns a login-state extra under STRKEY, and tokenExpired
 * reads it to decide whether this screen closes. The token captured when the page opens is
 * compared with the stored one whenever the screen is recreated or resumed, and the page closes
 * once they differ.
 */
package com.dalmelia.learn.loginmodule.center;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.GetuserMessage;
import com.dalmelia.learn.loginmodule.bean.Logout;
import com.dalmelia.learn.loginmodule.bean.Updateuseravatar;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPhotoUrl;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MainUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.UploadTask;
import com.dalmelia.learn.loginmodule.utils.photo.ImageUtil;
import com.dalmelia.learn.loginmodule.utils.photo.MyPath;
import com.dalmelia.learn.loginmodule.utils.photo.MyTool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends MyBaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private ImageView mPortrait;
    private TextView mAccoutnInfo;
    private TextView mChangeUserInfo;
    private TextView mChangePwd;
    private TextView mNormalQusetion;
    private TextView mLogOutBtn;
    /**
     * Request codes that tell onActivityResult which step of the avatar flow is returning: camera
     * capture, gallery pick, and crop.
     */
    private static final int PHOTO = 0;
    private static final int PIC = 1;
    private static final int PHOTO_CODE = 2;
    /**
     * Request codes passed to requestPermissions when the camera or gallery button finds the
     * camera or storage permission missing.
     */
    private static final int CAMERAPRESS = 3;
    private static final int ICONPRESS = 4;
    /**
     * Extra key under which the screens started for a result return a login state; the legend in
     * onActivityResult lists the values.
     */
    private static final String STRKEY = "loginState";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Scaled bitmap produced by setPic; the upload callback shows it and saves it as the cached
     * avatar once the server accepts it.
     */
    private Bitmap mBitmap;
    private UploadTask mUploadTask;
    private Dialog myCenterDialog;
    private LinearLayout mLayout;
    private PopupWindow mWindow;
    private PopupWindow mLoginOutWindow;
    private LinearLayout mLoginOutLayout;
    /**
     * Timestamped file name, with a leading slash, under MyPath.PhotoPath; the capture, crop and
     * scaling steps all read this field, so it must be set before any of them runs.
     */
    private String photoName = "";
    private ImageView mShadowBg;
    /**
     * Folder holding the cached avatar, which is named after the hash of the user id string, and
     * the temporary upload copy.
     */
    private String mHeadPicDir = "";
    /**
     * Holds the hashCode of the last downloaded avatar URL as a decimal string, not the URL
     * itself, or "" when none is stored.
     */
    private String oldPhotoUrl;

    /**
     * Either "in" or "out"; it selects LoginActivity or ForeignLoginActivity when the token is
     * gone or rejected, and it is passed on to ChangeUserInfoActivity.
     */
    private String whichuserClickInto = "in";
    /**
     * Token held when this page first opened; later checks compare it with the stored token to
     * spot a different login.
     */
    private String mCurrentToken = "";


    /**
     * Receives message 0 (PHOTO) after cropping finishes and runs setPic; the handler is created
     * with the activity, so setPic runs on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PHOTO:
                    setPic();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_my_center);

        // 首次创建时记录当前token，重建时校验token是否已变化
        if (savedInstanceState == null) {
            // On a first start, whatever token is stored becomes the reference that later checks
            // compare against.
            UserData.LoginData ld = UserData.getLoginData(this);
            mCurrentToken = ld.strToken;
        } else {
            // On recreation the saved reference is restored and checked at once; if another login
            // replaced the token, the activity has already been finished and setup is skipped.
            mCurrentToken = savedInstanceState.getString("mCurrentToken", "");
            if (!checkTokenValidity()) {//token验证失败
                return;
            }
        }

        // The avatar folder must exist before the cached file is read in initData or written by a
        // download or upload.
        mHeadPicDir = UserData.USER_DATA_DIR;
        File fHeadPicDir = new File(mHeadPicDir);
        if (!fHeadPicDir.exists()) {
            fHeadPicDir.mkdirs();
        }

        // initView must run first because initData writes to mPortrait and mAccoutnInfo.
        initView();
        initData(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the reference token so the check in onCreate can run after the activity is
        // recreated.
        outState.putString("mCurrentToken", mCurrentToken);
    }

    /**
     * True when any token is stored, whatever its value; this decides between loading the profile
     * and sending the user to log in.
     */
    private boolean checkLocalTokenExist() {
        UserData.LoginData ld = UserData.getLoginData(this);
        if (ld.strToken.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    private void checkLocalInfo() {
        LocationPlace.LocationData mLocationData = LocationPlace.getLocation(this);
        // A stored value of "2" selects the "out" login path and any other non-null value selects
        // "in"; when nothing is stored the field keeps its default "in".
        if (mLocationData.locationWhere != null) {
            if (mLocationData.locationWhere.equals("2")) {
                whichuserClickInto = "out";
            } else {
                whichuserClickInto = "in";
            }
        }
    }

    /**
     * Only ORIENTATION_PORTRAIT counts as portrait; every other value, including undefined, gets
     * the landscape popup layouts.
     */
    private boolean isScreenpPrtrait() {
        Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;//竖向
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this page, so a re-login done elsewhere while the page sat in
        // the back stack closes it.
        checkTokenValidity();
    }

    private boolean checkTokenValidity() {
        boolean ret = true;
        UserData.LoginData ld = UserData.getLoginData(this);
        String localToken = ld.strToken;
        // Only a non-empty stored token that differs from the reference fails the check; a cleared
        // token passes, because logout and token-invalid cases are handled by their own redirects.
        if (!localToken.isEmpty() && !mCurrentToken.equals(localToken)) {
            finish();
            ret = false;
        }

        return ret;
    }


    private void initData(Bundle savedInstanceState) {

        checkLocalInfo();

        UserData.LoginData ld = UserData.getLoginData(this);
        LocationPhotoUrl.OldPhotoUrlData photoData = LocationPhotoUrl.getLocationPhoto(this);

        // Without a stored id the request sends -1; a stored id that is not numeric would make
        // parseInt throw.
        int user_id = -1;
        if (!ld.strUserId.isEmpty()) {
            user_id = Integer.parseInt(ld.strUserId);
        }
        String token = ld.strToken;
        String loginuser = ld.strUserName;

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("device_id", GetPostObject.getDeviceId(this));
        map.put("user_id", String.valueOf(user_id));
        map.put("token", token);

        // The stored value is the URL hash saved by a previous download; the server reply is
        // compared against it to skip downloading the same avatar again.
        if (photoData.locationPhoto != null) {
            oldPhotoUrl = photoData.locationPhoto;
        } else {
            oldPhotoUrl = "";
        }


        // The cache file is named after the hash of the id string: id 7 gives "7".hashCode() = 55,
        // so 55.jpg, and id -1 gives 1444.jpg. The cached image is shown at once, before the
        // server answers.
        if (MainUtils.testPhotoExist(mHeadPicDir + File.separator + String.valueOf(user_id).hashCode() + ".jpg")) {
            Bitmap bit = BitmapFactory.decodeFile(mHeadPicDir + File.separator + String.valueOf(user_id).hashCode() + ".jpg");
            mPortrait.setImageBitmap(bit);
        }

        // With a token present the profile is fetched; otherwise the login screen is opened, with
        // request code 93.
        if (checkLocalTokenExist()) {
            getUserData(map, oldPhotoUrl);
        } else {
            // After a recreation with no token stored, the page closes instead of opening a second
            // login screen.
            if (savedInstanceState != null) {
                finish();
                return;
            }
            tokenExpiredSkipToActivity();
        }
        mAccoutnInfo.setText(loginuser + "");
    }

    /**
     * Both login screens use request code 93, so onActivityResult handles their result in one
     * place.
     */
    private void tokenExpiredSkipToActivity() {
        if (whichuserClickInto.equals("in")) {
            Intent intentChina = new Intent(this, LoginActivity.class);
            startActivityForResult(intentChina, 93);
        } else {
            Intent intentForeign = new Intent(this, ForeignLoginActivity.class);
            startActivityForResult(intentForeign, 93);
        }
    }

    /**
     * Posts device id, user id and token to the getuser endpoint; the callback either refreshes
     * the avatar, handles a rejected token, or falls back to the cached image when the request
     * fails.
     */
    private void getUserData(final HashMap<String, String> maps, final String oldUrlString) {
        String url = "http://api.service.example:81/v1/user.getuser";
        MyOkHttpUtils.getInstance().postByQueue(this, url, maps, GetuserMessage.class, new MyOkHttpUtils.GetTextCallback<GetuserMessage>() {

            @Override
            public void getText(GetuserMessage result) {
                // Code 0 means success; the avatar is downloaded only when the hash of its URL
                // differs from the stored hash.
                if (result.getCode() == 0) {

                    final String urlString = result.getData().getAvatar();

                    if (!oldUrlString.equals(String.valueOf(urlString.hashCode()))) {
                        downLoadPhoto(urlString);
                    }
                } else {
                    // On code 99997 the stored token is cleared, a token-invalid message is shown,
                    // and the matching login screen is opened; other non-zero codes are ignored.
                    if (result.getCode() == 99997) {
                        UserData.clearUserToken(MyCenterActivity.this);
                        Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
                        tokenExpiredSkipToActivity();
                    }
                }

            }

            private void downLoadPhoto(final String urlString) {
                if (null != urlString) {
                    // The download runs on a new thread because the Glide future's get() blocks
                    // until the bitmap is ready.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downBitmapGlide(urlString);
                        }
                    }).start();
                }
            }

            private void downBitmapGlide(final String strUrl) {
                try {
                    // Integer.MIN_VALUE for both sizes asks Glide for the image at its original
                    // size; any exception is only printed, leaving the image already on screen.
                    final Bitmap bitmap = Glide.with(MyCenterActivity.this).load(strUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (null != bitmap) {
                        // Uses the same name as initData, since maps holds the id as a string and
                        // String.valueOf returns it unchanged, so the download overwrites the
                        // cached avatar.
                        ImageUtil.savePicToSdcard(bitmap, mHeadPicDir + File.separator + String.valueOf(maps.get("user_id")).hashCode() + ".jpg");
                        LocationPhotoUrl.getLocationPhoto(MyCenterActivity.this);
                        // Stores the hash of the new URL so the next visit skips the download when
                        // the server returns the same avatar.
                        LocationPhotoUrl.setLocationPhoto(MyCenterActivity.this, String.valueOf(strUrl.hashCode()));
                        // Views may only be touched on the main thread, so the finished bitmap is
                        // handed over through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPortrait.setImageBitmap(bitmap);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void fail() {

                // When the request fails, the cached avatar is shown if present, otherwise the
                // default picture, followed by a network-check message.
                if (MainUtils.testPhotoExist(mHeadPicDir + File.separator + String.valueOf(maps.get("user_id")).hashCode() + ".jpg")) {
                    Bitmap bit = BitmapFactory.decodeFile(mHeadPicDir + File.separator + String.valueOf(maps.get("user_id")).hashCode() + ".jpg");
                    mPortrait.setImageBitmap(bit);
                } else {
                    mPortrait.setImageResource(R.mipmap.lm_photo_message);
                }
                Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void initView() {
        mShadowBg = (ImageView) findViewById(R.id.iv_shadow_bg);
        // Opens the private preferences file and keeps an editor for it.
        mPreferences = getSharedPreferences("prefone.txt", MODE_PRIVATE);
        mEditor = mPreferences.edit();

        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(R.string.lm_personal_center);
        mPortrait = (ImageView) findViewById(R.id.iv_portrait);
        mAccoutnInfo = (TextView) findViewById(R.id.tv_your_account_info);
        mChangeUserInfo = (TextView) findViewById(R.id.tv_change_user_info);
        mChangePwd = (TextView) findViewById(R.id.tv_change_pwd);
        mNormalQusetion = (TextView) findViewById(R.id.tv_normalquestion);
        mLogOutBtn = (TextView) findViewById(R.id.btn_logout);

        whichisclicklistener();
    }

    private void skipToOtherActivity(Context context, Class<?> activtyclass) {
        Intent intent = new Intent(context, activtyclass);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three avatar branches below check both requestCode and RESULT_OK, so a cancelled
        // camera, gallery or crop screen leaves the avatar unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        // The camera wrote its photo to the path built in TakePhoto, so that file is passed to the
        // crop activity.
        if (requestCode == PHOTO && resultCode == RESULT_OK) { // 如果是直接从相机获取
            File out = new File(MyPath.PhotoPath + photoName);
            Uri uri = Uri.fromFile(out);
            startPhotoZoom(uri);
        }

        // The gallery returns the chosen image as a content URI in data, which goes to the crop
        // activity as it is.
        if (requestCode == PIC && resultCode == RESULT_OK) {// 如果是调用相册
            Uri imgUri = data.getData();
            startPhotoZoom(imgUri);
        }

        if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) { // 如果是裁剪后的图片

            // Message 0 equals PHOTO, which is the case mHandler routes to setPic.
            mHandler.obtainMessage(0).sendToTarget();
        }
        // Codes 91, 92 and 93 come from the change-info, change-password and login screens; a
        // result of -1, the value of RESULT_OK, carries a login state, and only state "1" closes
        // this page.
        switch (requestCode) {
            case 91:
                if (resultCode == -1) {
                    String loginStateFromUserMsg = data.getStringExtra(STRKEY);
                    //loginstate 0:Activity正常销毁  1:Activity因为后台token失效而销毁 2:Activity因为退出登录而销毁
                    tokenExpired(loginStateFromUserMsg);
                }

                break;

            case 92:
                if (resultCode == -1) {
                    String loginStateFromPwd = data.getStringExtra(STRKEY);
                    //loginstate 0:Activity正常销毁  1:Activity因为后台token失效而销毁 2:Activity因为退出登录而销毁
                    tokenExpired(loginStateFromPwd);
                }

                break;
            case 93:
                if (resultCode == -1) {
                    String loginState = data.getStringExtra(STRKEY);
                    //loginstate 0:Activity正常销毁  1:Activity因为后台token失效而销毁 2:Activity因为退出登录而销毁
                    tokenExpired(loginState);
                }

                break;

        }
        // A result code of 102 from any screen closes this page, whatever the request code.
        if (resultCode == 102) {
            finish();
        }

    }

    /**
     * Only state "1", the token-expired case in the legend above, finishes this page; "0" and "2"
     * keep it open.
     */
    private void tokenExpired(String loginState) {
        if (loginState.equals("1")) {
            finish();
        }
    }


    private void whichisclicklistener() {

        // Dims the page with the shadow view, then shows the avatar source menu: sliding in from
        // the bottom in portrait, or centred without animation in landscape.
        mPortrait.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mShadowBg.setVisibility(View.VISIBLE);
                if (isScreenpPrtrait()) {
                    //竖屏
                    showPopupWindow(true);
                    // showPopupWindow must run first, because it creates mWindow and mLayout,
                    // which these lines use.
                    mLayout.startAnimation(AnimationUtils.loadAnimation(MyCenterActivity.this, R.anim.lm_anim_activity_translate_in));
                    mWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    showPopupWindow(false);
                    //横屏
                    mWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }

            }
        });
        //返回
        mBack.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mChangePwd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MyCenterActivity.this, ChangePasswordActivity.class);
                // Started for a result so that a token expiry reported by the password screen can
                // close this page.
                startActivityForResult(intent, 92);

            }
        });
        mChangeUserInfo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                Intent intent = new Intent(MyCenterActivity.this, ChangeUserInfoActivity.class);
                // Passes the login-path value chosen in checkLocalInfo on to
                // ChangeUserInfoActivity.
                intent.putExtra("iamcentre", whichuserClickInto);
                startActivityForResult(intent, 91);
            }
        });

        mNormalQusetion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                skipToOtherActivity(MyCenterActivity.this, NormalQuestionActivity.class);
            }
        });

        // 退出登录
        mLogOutBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mShadowBg.setVisibility(View.VISIBLE);
                if (isScreenpPrtrait()) {
                    dialog(true);
                    mLoginOutLayout.startAnimation(AnimationUtils.loadAnimation(MyCenterActivity.this, R.anim.lm_anim_activity_translate_in));
                    mLoginOutWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    dialog(false);
                    //横屏
                    mLoginOutWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            }
        });

    }

    /**
     * Uploads the image file at urlStr as the new avatar through UploadTask; on success the
     * temporary file is removed and the scaled bitmap becomes the shown and cached avatar.
     */
    private void updateImageview(final String urlStr) {

        // UploadTask receives its inputs by position: user id, endpoint, file path, device id,
        // token.
        Object[] arrParam = new Object[5];
        UserData.LoginData ld = UserData.getLoginData(this);
        // Unlike initData, this parses the stored id without checking for an empty value, so an
        // empty or non-numeric id throws here.
        final int user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;
        String strUserName = ld.strUserName;

        arrParam[0] = user_id;
        arrParam[1] = "http://api.service.example:81/v1/user.updateuseravatar";
        arrParam[2] = urlStr;
        arrParam[3] = GetPostObject.getDeviceId(MyCenterActivity.this);
        arrParam[4] = token;
        mUploadTask = new UploadTask(MyCenterActivity.this, new UploadTask.OnUploadTaskCompleteListener() {
            @Override
            public void onComplete(String strResult) {
                LoadingDialogUtils.closeDialog(myCenterDialog);
                // The loading dialog is closed first so every outcome below leaves the screen
                // usable; the literal "error" marks a failed transfer.
                if (strResult.equals("error")) {
                    Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_upload_fail), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(strResult);
                    // Only the code is read first, so that the token-expired and error branches
                    // work even when the body does not match Updateuseravatar.
                    int nCode = jo.getInt("code");
                    if (nCode == 0) {
                        Updateuseravatar t = new Gson().fromJson(strResult, Updateuseravatar.class);
                        if (t.getCode() == 0) {
                            t.getData().getAvatar();
                            Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_upload_success), Toast.LENGTH_SHORT).show();

                            // After success the temporary upload copy is deleted and mBitmap is
                            // saved under the same cache name initData reads, so the new avatar
                            // appears on the next visit.
                            File file = new File(urlStr);
                            if (file.exists()) {
                                file.delete();
                            }
                            String newPath = mHeadPicDir + File.separator + String.valueOf(user_id).hashCode() + ".jpg";
                            mPortrait.setImageBitmap(mBitmap);

                            ImageUtil.savePicToSdcard(mBitmap, newPath);
                        } else {
                            Toast.makeText(MyCenterActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (nCode == 99997) {
                        UserData.clearUserToken(MyCenterActivity.this);
                        Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
                        tokenExpiredSkipToActivity();
                    } else {
                        String strMsg = jo.getString("msg");
                        Toast.makeText(MyCenterActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    //解析生成jsonObject对象出错
                    e.printStackTrace();
                    Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_upload_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mUploadTask.execute(arrParam);
    }

    /**
     * Sends a logout request; every outcome clears the login locally and returns state "2" to the
     * caller before closing.
     */
    private void Logintokop() {
        UserData.LoginData ld = UserData.getLoginData(this);

        int user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;
        final HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("device_id", GetPostObject.getDeviceId(MyCenterActivity.this));
        map1.put("user_id", String.valueOf(user_id));
        map1.put("token", token);

        String url = "http://api.service.example:81/v1/user.logout";
        MyOkHttpUtils.getInstance().postByQueue(this, url, map1, Logout.class, new MyOkHttpUtils.GetTextCallback<Logout>() {

            @Override
            public void getText(Logout result) {

                // A non-zero code clears the token with clearUserToken and leaves without showing
                // anything.
                if (result.getCode() != (0)) {
                    UserData.clearUserToken(MyCenterActivity.this);
                    Intent i1 = new Intent();
                    i1.putExtra(STRKEY, "2");
                    setResult(RESULT_OK, i1);
                    finish();
                } else {

                    ServerReturnMessageHelper.showServerMessage(MyCenterActivity.this, result.getCode(), result.getMsg());

                    // On success the server message is shown and Back and Logout stop responding,
                    // so neither can run again while the activity closes.
                    mBack.setClickable(false);
                    mLogOutBtn.setClickable(false);

                    // Only the token is blanked; the user id and name are written back unchanged.
                    UserData.LoginData ld = UserData.getLoginData(MyCenterActivity.this);
                    ld.strToken = "";
                    UserData.setLoginData(MyCenterActivity.this, ld.strUserId, ld.strUserName, ld.strToken);

                    Intent i1 = new Intent();
                    i1.putExtra(STRKEY, "2");
                    setResult(RESULT_OK, i1);
                    finish();
                }

            }

            // A failed request still logs the user out locally, so the user is never kept signed
            // in because the network is down.
            @Override
            public void fail() {
                UserData.clearUserToken(MyCenterActivity.this);
                Intent i1 = new Intent();
                i1.putExtra(STRKEY, "2");
                setResult(RESULT_OK, i1);
                finish();
            }
        });


    }

    /**
     * Builds a new logout confirmation popup on every call, from the portrait or landscape layout;
     * mLoginOutLayout must be assigned before the click handler starts its animation.
     */
    protected void dialog(final Boolean orientation) {
        mLoginOutWindow = new PopupWindow(this);
        View view = null;
        if (orientation) {
            view = getLayoutInflater().inflate(R.layout.lm_item_logout_popup, null);
        } else {
            view = getLayoutInflater().inflate(R.layout.lm_item_logout_popup_land, null);
        }
        mLoginOutLayout = ((LinearLayout) view.findViewById(R.id.ll_popup));
        // Full-screen size, a background drawable and outside touch together let a tap outside the
        // content close the popup.
        mLoginOutWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mLoginOutWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mLoginOutWindow.setBackgroundDrawable(new BitmapDrawable());
        mLoginOutWindow.setFocusable(true);
        mLoginOutWindow.setOutsideTouchable(true);
        mLoginOutWindow.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt3 = (Button) view.findViewById(R.id.btn_login_out);

        // Every way of closing the popup hides the shadow again, including the back key.
        mLoginOutWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShadowBg.setVisibility(View.INVISIBLE);
            }
        });

        // A tap on the full-screen parent closes the popup; the slide-in animation exists only in
        // portrait, so it is cleared only then.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mShadowBg.setVisibility(View.INVISIBLE);
                mLoginOutWindow.dismiss();
                if (orientation) {
                    mLoginOutLayout.clearAnimation();
                }

            }
        });

        // The popup is closed before Logintokop runs, so it is gone when the activity finishes.
        bt3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mShadowBg.setVisibility(View.INVISIBLE);
                mLoginOutWindow.dismiss();
                if (orientation) {
                    mLoginOutLayout.clearAnimation();
                }

                //退出登录
                Logintokop();

            }
        });
    }

    /**
     * Builds the avatar source popup with camera, gallery and cancel buttons; like dialog, it
     * creates a new window on every call and assigns mLayout for the caller's animation.
     */
    public void showPopupWindow(final Boolean orientation) {
        mWindow = new PopupWindow(this);

        View view = null;
        if (orientation) {
            view = getLayoutInflater().inflate(R.layout.lm_item_popupwindows, null);
        } else {
            view = getLayoutInflater().inflate(R.layout.lm_item_popupwindows_land, null);
        }

        mLayout = ((LinearLayout) view.findViewById(R.id.ll_popup));
        mWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShadowBg.setVisibility(View.INVISIBLE);
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mShadowBg.setVisibility(View.INVISIBLE);
                mWindow.dismiss();
                if (orientation) {
                    mLayout.clearAnimation();
                }

            }
        });

        // 调用拍照

        bt1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 判断是否有相机和存储权限
                if (Build.VERSION.SDK_INT >= 23) {
                    // From API 23 the camera and storage permissions are checked at runtime; if
                    // either is missing they are requested with CAMERAPRESS and no photo is taken
                    // on this tap.
                    if (ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        TakePhoto();
                    } else {
                        ActivityCompat.requestPermissions(MyCenterActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERAPRESS);
                    }
                } else {
                    TakePhoto();
                }

                // The popup is closed whichever branch ran, even while a permission request is
                // pending.
                mShadowBg.setVisibility(View.INVISIBLE);
                mWindow.dismiss();
                if (orientation) {
                    mLayout.clearAnimation();
                }
            }
        });

        // 从相册中选择
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 判断是否有相机和存储权限
                if (Build.VERSION.SDK_INT >= 23) {
                    // The gallery path checks the same two permissions and requests them with
                    // ICONPRESS when either is missing.
                    if (ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        SelectPic();
                    } else {
                        ActivityCompat.requestPermissions(MyCenterActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ICONPRESS);

                    }
                } else {
                    SelectPic();
                }
                // As with the camera button, the popup closes whatever the permission outcome was.
                mShadowBg.setVisibility(View.INVISIBLE);
                mWindow.dismiss();
                if (orientation) {
                    mLayout.clearAnimation();
                }
            }
        });

        // 取消
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mShadowBg.setVisibility(View.INVISIBLE);
                mWindow.dismiss();
                if (orientation) {
                    mLayout.clearAnimation();
                }
            }
        });
    }

    /**
     * Sets photoName even though the gallery returns its own URI, because the crop step writes its
     * output to MyPath.PhotoPath + photoName and setPic reads it from there.
     */
    private void SelectPic() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateStr = formatter.format(curDate);
        // The name is built from the current time to the second, so two picks in the same second
        // share a file name.
        photoName = "/" + dateStr + ".jpg";

        File file = new File(MyPath.PhotoPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The picker returns its choice to onActivityResult under request code PIC.
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PIC);

    }

    /**
     * Starts the system camera, which writes the full-size photo to a timestamped file under
     * MyPath.PhotoPath.
     */
    private void TakePhoto() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateStr = formatter.format(curDate);
        // Gives a name such as "/2020-01-02-03-04-05.jpg", appended straight after
        // MyPath.PhotoPath.
        photoName = "/" + dateStr + ".jpg";

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // 创建照片目录
        File file = new File(MyPath.PhotoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // EXTRA_OUTPUT makes the camera save to this file, which is why onActivityResult can
        // rebuild the same path from photoName.
        File out = new File(MyPath.PhotoPath + photoName);
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTO);
    }

    /**
     * Final step of the crop flow: scales the cropped file, keeps the result in mBitmap for the
     * upload callback, and saves a temporary copy as the upload source.
     */
    private void setPic() {
        mBitmap = MyTool.smallImageFromFile(MyPath.PhotoPath + photoName);
        ImageUtil.savePicToSdcard(mBitmap, mHeadPicDir + "/tmpHeadPic.jpg");

        // The loading dialog is kept in myCenterDialog, so the upload callback can close it.
        myCenterDialog = LoadingDialogUtils.createLoadingDialog(MyCenterActivity.this);
        updateImageview(mHeadPicDir + "/tmpHeadPic.jpg");
    }

    /**
     * Sends the image to the crop activity, which writes a square JPEG back over the photoName
     * path and returns with PHOTO_CODE.
     */
    protected void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // aspectX and aspectY of 1 fix the crop box to a square.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);

        intent.putExtra("aspectY", 1);
        // Crop output goes to the photoName file, which setPic reads; for camera photos this
        // overwrites the original capture.
        intent.putExtra("output",
                Uri.fromFile(new File(MyPath.PhotoPath + photoName)));

        intent.putExtra("outputFormat", "JPEG");// 返回格式
        // The cropped image is requested at 700 by 700 pixels, matching the 1:1 aspect ratio.
        intent.putExtra("outputX", 700);
        intent.putExtra("outputY", 700);
        startActivityForResult(intent, PHOTO_CODE);
    }

}
