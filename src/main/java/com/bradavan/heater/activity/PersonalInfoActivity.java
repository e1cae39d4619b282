/*
 * Shows and edits the signed-in user's profile: the avatar, nickname, sex and age, with links to
 * the password change and logout. init loads an avatar path cached in Sp under the user's uid,
 * then fetches the server profile into currentNickName, currentSex and currentAge, which setUi
 * copies into the views. Each edit dialog sets one of those fields and sends a one-key map through
 * setUserInfo, and the view text is refreshed only in its success callback. A new avatar flows
 * PicDialog, then OpenPhotoOrCamera, then onBitMap, the upload, and successful, which caches the
 * path and redraws it.
 */
package com.bradavan.heater.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.UserInfoBean;
import com.bradavan.heater.db.User;
import com.bradavan.heater.dialog.PicDialog;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Activitystack;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.OpenPhotoOrCamera;
import com.bradavan.heater.utils.Sp;
import com.bradavan.heater.view.InfoDialog;
import com.bradavan.heater.view.RenameDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PersonalInfoActivity extends BaseActivity implements PicDialog.OnPicListener, OpenPhotoOrCamera.OnPickerBitMapReques, OnRequestListener<BaseBean, Throwable>, RenameDialog.OnConfirmListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.ll_change_password)
    LinearLayout llChangePassword;
    @BindView(R.id.ll_age)
    LinearLayout llAge;
    @BindView(R.id.ll_sex)
    LinearLayout llSex;
    @BindView(R.id.ll_nick_name)
    LinearLayout llNickName;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    private PicDialog picDialog;
    private OpenPhotoOrCamera openPhotoOrCamera;
    /**
     * Path of the most recently picked image; it is set before the upload and written to Sp only
     * after the upload succeeds.
     */
    private String headPath;
    private RenameDialog renameDialog;
    private String currentNickName;
    /**
     * Holds the display label "男" or "女", not the server's sex code.
     */
    private String currentSex;
    private String currentAge;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.personal_info);
        // The key is "head" plus the uid, so each account on the device keeps its own cached
        // avatar; successful(BaseBean) writes to the same key.
        headPath = Sp.getSpInstance().getString("head" + App.getInstance().getCurrentUser().uid);
        // With nothing cached (null or empty) no load is started and the layout's default image
        // stays.
        if (!TextUtils.isEmpty(headPath)) {
            Glide.with(this).load(headPath).bitmapTransform(new CropCircleTransformation(this)).into(ivHead);
        }
        picDialog = new PicDialog(this);
        // The picker comes from getInstance and is released through toNull on the back icon, on
        // onBackPressed and in onDestroy.
        openPhotoOrCamera = OpenPhotoOrCamera.getInstance(this);
        renameDialog = new RenameDialog(this);

        // Failure and exception are ignored, so the views keep their layout defaults and the
        // cached avatar.
        Request.getUserInfo(new OnRequestListener<UserInfoBean, Throwable>() {
            @Override
            public void successful(UserInfoBean userInfoBean) {
                // Server code "1" maps to "男"; any other value maps to "女".
                currentSex = userInfoBean.data.sex.equals("1") ? "男" : "女";
                // Only the year counts, so a birth in December of last year still gives "1".
                currentAge = getAge(userInfoBean.data.birth);
                currentNickName = userInfoBean.data.nickname;
                // The server image replaces the cached avatar once the profile arrives.
                Glide.with(PersonalInfoActivity.this)
                        .load(userInfoBean.data.image)
                        .bitmapTransform(new CropCircleTransformation(PersonalInfoActivity.this))
                        .into(ivHead);
                setUi();
            }

            @Override
            public void failure(String errorMsg, int errorCode) {

            }

            @Override
            public void exception(Throwable throwable) {

            }
        });
    }

    /**
     * Called after the profile loads and after each successful edit, so the three text views
     * always show the current* fields.
     */
    private void setUi() {
        tvAge.setText(currentAge);
        tvSex.setText(currentSex);
        tvNickName.setText(currentNickName);
    }

    @Override
    protected void setListener() {
        // These three objects are created in init, so setListener has to run after init.
        picDialog.setOnPicListener(this);
        openPhotoOrCamera.setOnPickerBitmapReques(this);
        renameDialog.setOnConfirmListener(this);
    }

    @OnClick({R.id.ll_head, R.id.ll_nick_name, R.id.ll_sex, R.id.ll_age, R.id.ll_phone, R.id.ll_change_password, R.id.btn_logout, R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head:
                picDialog.show();
                break;
            case R.id.ll_nick_name: {
                renameDialog.show();
                // The hint is set after show, with the current nickname as the hint text.
                renameDialog.setEtDeviceNameHint(currentNickName);
                break;
            }
            case R.id.ll_sex: {
                showSexDialog();
                break;
            }
            case R.id.ll_age: {
                showAgeDialog();
                break;
            }
            case R.id.ll_change_password: {
                //修改密码页面,设置跳转类型
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("change", 1);
                startActivity(intent);
                break;
            }
            case R.id.btn_logout:
                logout();
                break;
            case R.id.iv_left:
                // The picker is released before the screen closes.
                openPhotoOrCamera.toNull();
                finish();
                break;
        }
    }

    /**
     * Offers ages "1" to "100" with currentAge preselected; the confirmed age is turned into a
     * birth date by getBirth before it is sent.
     */
    private void showAgeDialog() {
        ArrayList<String> age = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            age.add(i + "");
        }
        InfoDialog infoDialog = new InfoDialog(this, age, currentAge);
        infoDialog.show();
        infoDialog.setOnConfirmListener(new InfoDialog.OnConfirmListener() {
            @Override
            public void onConfimListener(String value, int position) {
                //修改年龄
                Map<String, String> map = new TreeMap<>();
                map.put("birth", getBirth(value));

                currentAge = value;
                setUserInfo(map, false);
            }
        });
    }

    /**
     * Subtracts the age from the current year and appends today's month and day, so age "30" gives
     * the year thirty back plus today's MM-dd; getAge of that result returns "30" again.
     */
    private String getBirth(String age) {
        long now = System.currentTimeMillis();
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date(now)));
        year -= Integer.parseInt(age);
        String md = new SimpleDateFormat("MM-dd").format(new Date(now));
        String birth = year + "-" + md;
        return birth;
    }

    /**
     * Parses a yyyy-MM-dd string and returns the current year minus the birth year as text. If
     * parsing fails, birthYear stays at the current year and the result is "0".
     */
    private String getAge(String birth) {
        long now = System.currentTimeMillis();
        int nowYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date(now)));
        int birthYear = nowYear;
        try {
            Date parse = new SimpleDateFormat("yyyy-MM-dd").parse(birth);
            birthYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(parse));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (nowYear - birthYear) + "";
    }

    /**
     * Offers the two labels; on confirm "男" is sent as "1" and any other choice as "2".
     */
    private void showSexDialog() {
        ArrayList<String> sex = new ArrayList<>();
        sex.add("男");
        sex.add("女");
        InfoDialog infoDialog = new InfoDialog(this, sex, currentSex);
        infoDialog.show();
        infoDialog.setOnConfirmListener(new InfoDialog.OnConfirmListener() {
            @Override
            public void onConfimListener(String value, int position) {
                //修改性别
                Map<String, String> map = new TreeMap<String, String>();
                map.put("sex", value.equals("男") ? "1" : "2");
                currentSex = value;
                setUserInfo(map, false);
            }
        });
    }

    /**
     * On confirm it saves type 2 on the stored user, clears the current user, closes every
     * activity through Activitystack and opens LoginActivity.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        User currentUser = App.getInstance().getCurrentUser();
                        currentUser.type = 2;
                        currentUser.save();

                        // Cleared only after the user has been saved, because the save works on
                        // the object fetched from App just above.
                        App.getInstance().setCurrentUser(null);
                        Activitystack.finishAll();
                        start(LoginActivity.class);
                    }
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // The button colours are set after show, because AlertDialog creates its buttons only when
        // it is shown and getButton returns null before then.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * PicDialog callback: picks from the gallery; tvTake below opens the camera instead.
     */
    @Override
    public void selPic() {
        openPhotoOrCamera.openPhoto();
    }

    @Override
    public void tvTake() {
        openPhotoOrCamera.openCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker gets its results only through this forwarding, so without it a picked or
        // captured image never reaches onBitMap.
        openPhotoOrCamera.resultCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openPhotoOrCamera.requestPermissionCallBack(requestCode, permissions, grantResults);
    }

    @Override
    public void onBitMap(Bitmap bitmap, String paths) {
        // Called by the picker with the image; the upload replies to this activity's own
        // successful, failure and exception.
        headPath = paths;
        Request.upLoadHead(paths, this);
    }

    @Override
    public void successful(BaseBean baseBean) {
        Init.showToast("头像上传成功");
        Sp.getSpInstance().putString("head" + App.getInstance().getCurrentUser().uid, headPath);
        Glide.with(this).load(headPath).bitmapTransform(new CropCircleTransformation(this)).into(ivHead);
    }

    @Override
    public void failure(String errorMsg, int errorCode) {
        Init.showToast("头像上传失败,请重试");
    }

    @Override
    public void exception(Throwable throwable) {

    }

    @Override
    public void confirm(String nickname, int position) {
        //修改昵称
        Map<String, String> map = new TreeMap<String, String>();
        map.put("nickname", nickname);
        currentNickName = nickname;
        setUserInfo(map, true);
    }

    /**
     * Sends the map to the server. When isNickName is true, success also caches the nickname under
     * "nickname" plus uid. Success shows the server's errmsg and refreshes the views, and failure
     * shows errorMsg.
     */
    private void setUserInfo(Map<String, String> map, final boolean isNickName) {
        Request.setUserInfo(map, new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean baseBean) {
                if (isNickName) {
                    Sp.getSpInstance().putString("nickname" + App.getInstance().getCurrentUser().uid, currentNickName);
                }
                Init.showToast(baseBean.errmsg);
                setUi();
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                Init.showToast(errorMsg);
            }

            @Override
            public void exception(Throwable throwable) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The picker is released before the default back handling finishes the screen.
        openPhotoOrCamera.toNull();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is released however the screen ends (logout and a password change close it
        // through Activitystack), so the next profile screen gets its own.
        openPhotoOrCamera.toNull();
    }
}
