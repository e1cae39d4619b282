/*
 * Builds the profile tab: a header with a blurred copy of the user's avatar behind a round one,
 * the nickname, the app version, and entries that open the edit, settings, help, feedback and
 * about screens. On each onResume it first tries the avatar URL and nickname cached in Sp under
 * keys ending in the current user's uid; if they are missing, it requests them from the server
 * with this fragment as the listener. Setup runs once in childImplement: views are bound, init
 * styles the toolbar and registers a one-shot layout listener that sizes the header, and
 * setListener wires the clicks.
 */
package com.bradavan.heater.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.activity.AboutUsActivity;
import com.bradavan.heater.activity.FeedBackActivity;
import com.bradavan.heater.activity.HelpActivity;
import com.bradavan.heater.activity.PersonalInfoActivity;
import com.bradavan.heater.activity.SettingActivity;
import com.bradavan.heater.bean.UserInfoBean;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Sp;
import com.bradavan.heater.utils.VersionUtil;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, OnRequestListener<UserInfoBean, Throwable> {


    /**
     * Cached avatar URL and nickname, read again from Sp on every resume.
     */
    private String head;
    private String nickName;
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
    @BindView(R.id.iv_bg_head)
    ImageView ivBgHead;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.ll_problem)
    LinearLayout llProblem;
    @BindView(R.id.ll_about_us)
    LinearLayout llAboutUs;
    @BindView(R.id.ll_feed_back)
    LinearLayout llFeedBack;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.rl_head_rootview)
    RelativeLayout rlHeadRootview;

    @Override
    protected View childImplement() {
        View view = View.inflate(getActivity(), R.layout.fragment_my, null);
        ButterKnife.bind(this, view);
        init();
        setListener();
        return view;
    }

    private void setListener() {
        ivEdit.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llProblem.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each key is a fixed prefix plus the current user's uid, so every account on the device
        // has its own cached values.
        head = Sp.getSpInstance().getString("head" + App.getInstance().getCurrentUser().uid);
        nickName = Sp.getSpInstance().getString("nickname" + App.getInstance().getCurrentUser().uid);
        // The cache is used only when both values are present; an empty head URL or a null
        // nickname sends a server request instead. successful stores the nickname but not the head
        // key, so a missing avatar URL leads to a new request on each resume.
        if (!TextUtils.isEmpty(head) && nickName != null) {
            //加载背景图片
            Glide.with(getActivity()).load(head).bitmapTransform(new BlurTransformation(getActivity(), 100)).into(ivBgHead);//加载背景
            Glide.with(getActivity()).load(head).bitmapTransform(new CropCircleTransformation(getActivity())).into(ivHead);//加载头像
            tvNickName.setText(nickName);
        } else {
            Request.getUserInfo(this);
        }
    }

    private void init() {
        // onGlobalLayout removes the listener: the heights it sets would otherwise request a new
        // layout pass after every pass.
        rlHeadRootview.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ivLeft.setVisibility(View.GONE);
        tvTitle.setText(R.string.my);
        toolbar.setBackgroundColor(getResources().getColor(R.color.my_toobar_color));
        tvTitle.setTextColor(Color.WHITE);
        // Moves the toolbar down by the status bar height; if the platform has no such dimension,
        // -1 is passed as the top margin.
        setToolbarMargin(getStatuHeight());
        tvVersion.setText(getString(R.string.app_name) + " V" + VersionUtil.getVersionName());
    }

    @Override
    public void onGlobalLayout() {
        rlHeadRootview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ViewGroup.LayoutParams rlHeadRootviewLayoutParams = rlHeadRootview.getLayoutParams();
        // Makes the header and its background as tall as the display is wide, so on a display 1080
        // px wide both become 1080 px tall.
        rlHeadRootviewLayoutParams.height = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        rlHeadRootview.setLayoutParams(rlHeadRootviewLayoutParams);
        ViewGroup.LayoutParams ivBgHeadLayoutParams = ivBgHead.getLayoutParams();
        ivBgHeadLayoutParams.height = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ivBgHead.setLayoutParams(ivBgHeadLayoutParams);
    }

    public void setToolbarMargin(int margin) {
        // The cast needs the toolbar's parent to be a RelativeLayout; only the top margin changes,
        // and the other three are copied from the current params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
        toolbar.setLayoutParams(layoutParams);
    }

    /**
     * 获取状态栏高度
     */
    public int getStatuHeight() {
        // getIdentifier returns 0 when the platform dimension does not exist, so -1 comes back in
        // that case.
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Each id opens one screen; only the five views registered in setListener reach this
        // method.
        switch (view.getId()) {
            case R.id.iv_edit:
                Intent it = new Intent(getActivity(), PersonalInfoActivity.class);
                getActivity().startActivity(it);
                break;
            case R.id.iv_set:
                Intent setIntent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(setIntent);
                break;
            case R.id.ll_problem:
                //帮助
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.ll_feed_back:
                //反馈
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                //关于我们
                Intent info = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(info);
                break;
        }
    }

    @Override
    public void successful(UserInfoBean userInfoBean) {
        // Loads the server's image URL the same two ways as onResume. Only the nickname is written
        // back to Sp, under the current user's uid key.
        Glide.with(getActivity()).load(userInfoBean.data.image).bitmapTransform(new BlurTransformation(getActivity(), 100)).into(ivBgHead);//加载背景
        Glide.with(getActivity()).load(userInfoBean.data.image).bitmapTransform(new CropCircleTransformation(getActivity())).into(ivHead);//加载头像
        tvNickName.setText(userInfoBean.data.nickname);
        Sp.getSpInstance().putString("nickname" + App.getInstance().getCurrentUser().uid, userInfoBean.data.nickname);
    }

    @Override
    public void failure(String errorMsg, int errorCode) {

    }

    @Override
    public void exception(Throwable throwable) {

    }
}
