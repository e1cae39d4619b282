/*
 * Hosts three tab pages, message, device and my, in a pager that cannot be swiped, and keeps the
 * radio group, the current page and the toolbar in step. Tapping a radio button changes the page,
 * and a page change checks the matching button, so both paths call setToolbar. During init it
 * calls Request.setPush and, when JPush already has a registration ID, uploads that ID.
 */
package com.bradavan.heater.activity;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.bradavan.heater.R;
import com.bradavan.heater.adapter.MainViewPagerAdapter;
import com.bradavan.heater.fragment.DeviceFragment;
import com.bradavan.heater.fragment.MessageFragement;
import com.bradavan.heater.fragment.MyFragment;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.view.NoScrollViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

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
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.rb_message)
    RadioButton rbMessage;
    @BindView(R.id.rb_device)
    RadioButton rbDevice;
    @BindView(R.id.rb_my)
    RadioButton rbMy;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.activity_main)
    LinearLayout activityMain;
    /**
     * These values serve both as pager positions and as setToolbar selectors, so they must match
     * the order in which the fragments are added in init.
     */
    private final int MESSAGE = 0;
    private final int DEVICE = 1;
    private final int MY = 2;
    private ArrayList<Fragment> fragments;
    private MainViewPagerAdapter mainViewPagerAdapter;
    private MessageFragement messageFragement;
    private DeviceFragment deviceFragment;
    private MyFragment myFragment;

    @Override
    protected int initLayout() {

        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        Request.setPush();
        // With swiping off, pages change only through the radio group.
        viewPager.setNoScroll(true);
        tvTitle.setText(R.string.deivice);
        ivLeft.setVisibility(View.GONE);


        fragments = new ArrayList<>();
        messageFragement = new MessageFragement();
        deviceFragment = new DeviceFragment();
        myFragment = new MyFragment();

        // The insertion order gives message position 0, device 1 and my 2, matching the constants
        // above.
        fragments.add(messageFragement);
        fragments.add(deviceFragment);
        fragments.add(myFragment);
        // The device page is the starting page, so its toolbar state is applied before the adapter
        // is attached.
        setToolbar(DEVICE);

        mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mainViewPagerAdapter);
        viewPager.setCurrentItem(DEVICE);

        // The registration ID can be empty before JPush has finished registering; the upload is
        // skipped in that case.
        String registrationID = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registrationID)) {
            Request.uploadToken(registrationID);
        }

    }

    /**
     * The message and device tabs show the toolbar pushed below the status bar, and only device
     * shows the add icon. The my tab hides the toolbar and resets its top margin to 0.
     */
    private void setToolbar(int who) {
        switch (who) {
            case MESSAGE:
                tvTitle.setText(R.string.message);
                toolbar.setVisibility(View.VISIBLE);
                setToolbarMargin(getStatuHeight());
                ivRight.setVisibility(View.GONE);
                break;
            case DEVICE:
                tvTitle.setText(R.string.deivice);
                toolbar.setVisibility(View.VISIBLE);
                setToolbarMargin(getStatuHeight());
                ivRight.setVisibility(View.VISIBLE);
                ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_add));
                break;
            case MY:
                ivRight.setVisibility(View.GONE);
                tvTitle.setText(R.string.my);
                toolbar.setVisibility(View.GONE);
                setToolbarMargin(0);
                break;
        }

    }

    /**
     * Changes only the top margin and keeps the other three. The cast requires the toolbar's
     * parent to be a LinearLayout, otherwise it throws ClassCastException.
     */
    public void setToolbarMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
        toolbar.setLayoutParams(layoutParams);
    }

    @Override
    protected void setListener() {
        rg.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right icon is visible only on the device tab, so this opens the add-device
                // screen from there.
                start(AddDeviceActivity.class);
            }
        });
    }


    @Override

    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Selecting a page that is already current does not fire onPageSelected, and checking a
        // button that is already checked does not fire this listener again, so the two listeners
        // do not loop.
        switch (checkedId) {
            case R.id.rb_message:
                setToolbar(MESSAGE);
                viewPager.setCurrentItem(MESSAGE);
                break;
            case R.id.rb_device:
                setToolbar(DEVICE);
                viewPager.setCurrentItem(DEVICE);
                break;
            case R.id.rb_my:
                setToolbar(MY);
                viewPager.setCurrentItem(MY);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page listener is detached here; the radio group listener is not.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position equals a tab constant, so it can select the toolbar state directly.
        setToolbar(position);
        switch (position) {
            case MESSAGE:
                rbMessage.setChecked(true);
                // The message list refreshes every time its page becomes selected, not only the
                // first time.
                messageFragement.onRefresh();
                break;
            case DEVICE:
                rbDevice.setChecked(true);
                break;
            case MY:
                rbMy.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns -1 when it is not
     * found, in which case the toolbar gets a top margin of -1 px.
     */
    public int getStatuHeight() {
        int result = -1;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
