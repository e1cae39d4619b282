/*
 * Shows the user's bound heaters in a swipeable list with delete and rename actions, above an
 * auto-paging image banner. The list starts from App.getDeviceList and is replaced by each
 * getBindDevices reply, which comes on create, on resume, on pull-to-refresh and after a rename.
 * Each reply is saved under "currentDevice" and pushed to DeviceAdapter. Tapping an online device
 * makes it current and opens DeviceMainActivity. A background PageChangeThread moves the banner
 * while lifecycle and touch events switch its stop flag, and a 400006 error code shows a
 * login-timeout dialog that logs the user out when it closes.
 */
package com.bradavan.heater.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.activity.DeviceMainActivity;
import com.bradavan.heater.activity.LoginActivity;
import com.bradavan.heater.adapter.DeviceAdapter;
import com.bradavan.heater.adapter.RotationAdapter;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.bean.ImgBean;
import com.bradavan.heater.db.User;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Activitystack;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.ObjectSaveUtils;
import com.bradavan.heater.view.DTRecyclerView;
import com.bradavan.heater.view.RenameDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends BaseFragment implements RenameDialog.OnConfirmListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.dtRecyclerView)
    DTRecyclerView dtRecyclerView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tv_no_device)
    TextView tvNoDevice;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    private DeviceAdapter recAdapter;
    private RotationAdapter rotationAdapter;
    private PageChangeThread pageChangeThread;
    ArrayList<String> imgs = new ArrayList<>();
    RenameDialog renameDialog = null;
    /**
     * Created on the main thread along with the fragment, so PageChangeThread posts its page
     * changes through it to run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * This instance is handed to DeviceAdapter in init and is afterwards only cleared and
     * refilled, never reassigned, so the adapter and this field keep pointing at the same list.
     */
    private ArrayList<DeviceBean.DataBean> datas;

    @Override
    protected View childImplement() {
        View view = View.inflate(getActivity(), R.layout.fragment_device_fragment, null);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        // Seeds the list from the cached device list so rows show before the network reply; the
        // getDeviceList call at the end of init replaces them.
        datas = new ArrayList<>();
        if (App.getDeviceList() != null) {
            datas.addAll(App.getDeviceList());
        }

        refresh.setOnRefreshListener(this);
        pageChangeThread = new PageChangeThread();
        recAdapter = new DeviceAdapter(datas);
        dtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dtRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dtRecyclerView.setAdapter(recAdapter);
        addMenu();
        dtRecyclerView.setBottomViewBgColor(getActivity().getResources().getColor(R.color.toolbarColor));

        rotationAdapter = new RotationAdapter(imgs, getActivity());
        viewPager.setAdapter(rotationAdapter);
        // Asks the pager's parent not to intercept touches, so horizontal swipes reach the banner.
        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(30);
        // Started once for each created view. onDestroyView interrupts it, and a new thread is
        // made the next time childImplement runs.
        pageChangeThread.start();


        //侧滑菜单点击
        dtRecyclerView.setOnMenuClickListener(new DTRecyclerView.OnMenuClickListener() {
            @Override
            public void onMenuClick(final int itemPosition, int menuPosition) {

                // Index 0 is the first menu added in addMenu (the delete drawable) and index 1 is
                // the second (the edit drawable).
                if (menuPosition == 1) {
                    try {
                        // 修改名称

                        renameDialog = new RenameDialog(getActivity());
                        renameDialog.setOnConfirmListener(DeviceFragment.this);
                        renameDialog.show();
                        renameDialog.setTvTitle("修改设备名称");
                        renameDialog.setHint("设备名称");
                        // Prefills the hint with the row's current name when it has one. A bad
                        // index throws inside this try, and the handler then returns without
                        // acting.
                        if (datas == null || datas.get(itemPosition).name != null)
                            renameDialog.setEtDeviceNameHint(datas.get(itemPosition).name);
                        // The position travels with the dialog and comes back through confirm,
                        // which uses it to pick the device id.
                        renameDialog.setPosition(itemPosition);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        return;
                    }
                }

                //删除
                if (menuPosition == 0 && itemPosition < datas.size()) {
                    // The row is taken now, so a list that changes before the reply cannot
                    // change which device is deleted.
                    final DeviceBean.DataBean chosen = datas.get(itemPosition);
                    new AlertDialog.Builder(getActivity()).setMessage("删除设备?").setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Request.deleteDevice(chosen.id, new OnRequestListener<BaseBean, Throwable>() {
                                        @Override
                                        public void successful(BaseBean baseBean) {

                                            Init.showToast("删除成功");

                                            try {
                                                if (datas != null) {
                                                    // remove(Object) matches by equals, not by position.
                                                    // The trimmed list then overwrites the saved copy,
                                                    // and the adapter is refreshed.
                                                    datas.remove(chosen);
                                                }
                                                ObjectSaveUtils.saveObject(getActivity(), "currentDevice", datas);
                                                recAdapter.notifyDataSetChanged();
                                            } catch (Throwable throwable) {
                                                Init.showLog(this, "shanchu");
                                            }
                                        }

                                        @Override
                                        public void failure(String errorMsg, int errorCode) {
                                            Init.showLog(this, "shanchu");
                                            if (!TextUtils.isEmpty(errorMsg))
                                                Init.showToast(errorMsg);
                                        }

                                        @Override
                                        public void exception(Throwable throwable) {
                                            Init.showToast("网络错误");
                                        }
                                    });

                                }
                            }).show();
                }
            }
        });
        dtRecyclerView.setOnItemClickListener(new DTRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition, View itemView) {


                try {
                    // The device is looked up by position in App.getDeviceList while the name
                    // comes from datas; both use the same itemPosition.
                    ArrayList<DeviceBean.DataBean> deviceList = App.getDeviceList();
                    DTDeviceState devicesState = DeviceManager.getDevicesState(deviceList.get(itemPosition).mac);
					// A missing state record counts as offline, so only a device known to be
					// online is opened.
					if (devicesState != null && devicesState.isOnline()) {
						// App keeps the chosen index as the current device, and SendMsg reads that
						// device's mac when it is constructed.
						App.setCurrentDevice(itemPosition);
						Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
						intent.putExtra("deviceName", datas.get(itemPosition).name);
						startActivity(intent);
					} else {
                        Init.showToast("设备离线");
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return;
                }
            }
        });

        // viewpager触摸监听
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Holding a finger on the banner pauses auto-paging, and lifting it (or the touch
                // being taken over) resumes paging; returning false still lets the pager scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pageChangeThread.stopChange();
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pageChangeThread.startChange();
                }
                return false;

            }
        });

        // Fetches the list right after setup; onResume fetches it again, so the first show makes
        // two requests.
        getDeviceList();


        // 获取轮播图片
        Request.getImg(new OnRequestListener<ImgBean, Throwable>() {
            @Override
            public void successful(ImgBean imgBean) {

                // Each image URL is the reply's domain with a path appended directly, and the
                // adapter is notified after every added item.
                for (String s : imgBean.data) {
                    imgs.add(imgBean.domain + s);
                    rotationAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                Init.showLog(this, errorMsg);
            }

            @Override
            public void exception(Throwable throwable) {

                Init.showLog(this, throwable.toString());
            }
        });


    }

    /**
     * 判断ErrorCode
     */
    public boolean checkTimeout(int errorCode, String errorMsg) {
        // Returns true only for 400006; every other code returns false without showing anything.
        boolean isErrorCode = false;

        switch (errorCode) {
            case 400006:
                isErrorCode = true;
               android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage("登录超时")
                        .setPositiveButton("确定", null);
                final android.support.v7.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // Any dismissal, whether through the button or by cancelling, triggers logout.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        logOut();
                    }
                });
                break;
        }
        return isErrorCode;
    }

    private void logOut() {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            user.type = 2;
            user.save();
            App.getInstance().setCurrentUser(null);
            Activitystack.finishAll();
            Intent i = new Intent(Init.context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from Init.context, not
            // from an Activity, and all activities have just been finished.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Init.context.startActivity(i);
        }
    }

    //获取设备列表
    private void getDeviceList() {
        DeviceManager.getBindDevices(new DTIOperateCallback<UserDevicesResult>() {
            @Override
            public void onSuccess(UserDevicesResult data, int code) {
                // The timeout check only shows its dialog; the list is still rebuilt from this
                // reply below.
                checkTimeout(data.getErrcode(),data.getErrmsg());
                refresh.setRefreshing(false);

                datas.clear();
                // A null data list leaves datas empty, so the empty-state views show.
                List<UserDevicesResult.DataBean> devices = data.getData();
                if (devices != null) {
                    for (UserDevicesResult.DataBean dataBean : devices) {
                        // Each SDK entry is copied field by field into the app's own bean, which
                        // is what DeviceAdapter and the saved "currentDevice" list hold.
                        DeviceBean.DataBean device = new DeviceBean.DataBean();
                        device.device_id = dataBean.getDevice_id();
                        device.id = dataBean.getId();
                        device.image = dataBean.getImage();
                        device.mac = dataBean.getMac();
                        device.name = dataBean.getName();
                        device.status = dataBean.getStatus();
                        device.switchX = dataBean.getSwitchX();
                        device.type = dataBean.getType();
                        datas.add(device);
                    }
                }
                ObjectSaveUtils.saveObject(getActivity(), "currentDevice", datas);
                recAdapter.notifyDataSetChanged();
                dtRecyclerView.isNeedAddMenu = true;

                if (datas.size() > 0) {
                    tvNoDevice.setVisibility(View.GONE);
                    ivLine.setVisibility(View.GONE);
                } else {
                    tvNoDevice.setVisibility(View.VISIBLE);
                    ivLine.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFail(Object data, int code, String errmsg) {
                // A failed fetch leaves datas and the adapter unchanged, but it still shows the
                // empty-state views and stops the refresh spinner.
                checkTimeout(code, data.toString());

                tvNoDevice.setVisibility(View.VISIBLE);
                ivLine.setVisibility(View.VISIBLE);
                refresh.setRefreshing(false);
            }
        });
    }


    /**
     * Moves the banner every 5 s, bouncing between the first and last page; the loop ends once
     * the fragment's view is destroyed (onDestroyView interrupts it).
     */
    class PageChangeThread extends Thread {
        boolean isStop;
        int sleepTime = 5000;
        boolean isAdd = true;

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                // SystemClock.sleep ignores interrupts and restores the interrupt flag, so after
                // interrupt the loop ends at the next check once the current sleep finishes.
                // onPause has already set isStop by then, so no page change is posted in that last
                // pass.
                SystemClock.sleep(sleepTime);

                if (!isStop) {
                    // Direction flips whenever the pager sits on the first or last page. With
                    // three pages and isAdd starting true, the first tick at page 0 flips it to
                    // false and asks for page -1, which the pager keeps at 0. The next tick flips
                    // it back to true and moves to page 1, then to 2. At 2 it flips again and goes
                    // back to 1, then to 0.
                    if (viewPager.getCurrentItem() == rotationAdapter.getCount() - 1 || viewPager.getCurrentItem() == 0)
                        isAdd = !isAdd;
                    // The page change itself is posted to the main-thread handler, because the
                    // ViewPager must be changed on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isAdd)
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                else
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }

                        }
                    });
                }
            }
        }

        public void startChange() {
            isStop = false;
        }

        public void stopChange() {
            isStop = true;
        }
    }

    private void addMenu() {
        dtRecyclerView.addMenu(new DTRecyclerView.BuidMenuItem(getResources().getDrawable(R.mipmap.but_delete)).setTopMargin(1).setBottomMargin(1).setBackgroundColor(getActivity().getResources().getColor(R.color.deleteBg)).setTextColor(Color.WHITE));
        dtRecyclerView.addMenu(new DTRecyclerView.BuidMenuItem(getResources().getDrawable(R.mipmap.but_compile)).setTopMargin(1).setBottomMargin(1).setBackgroundColor(getActivity().getResources().getColor(R.color.renameBg)).setTextColor(Color.WHITE));
    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceList();
        // Paging resumes here and stops in onPause, so the banner moves only while the fragment is
        // in the foreground; lifting a finger from the banner also resumes it.
        pageChangeThread.startChange();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageChangeThread.stopChange();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageChangeThread.interrupt();
    }


    @Override
    public void confirm(String name, final int position) {

        // An empty name only shows a toast and leaves the dialog open for another try.
        if (TextUtils.isEmpty(name)) Init.showToast("请输入设备名称");
        else {
            // The position comes from the dialog set up in the rename menu handler, and the id is
            // read from datas at that index when the user confirms.
            DeviceManager.renameDevice(datas.get(position).id,name, new DTIOperateCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult data, int code) {
                    // Both outcomes close the swipe menu and the dialog and drop the dialog
                    // reference; only success refetches the list to show the new name.
                    dtRecyclerView.closeMenu();
                    renameDialog.dismiss();
                    renameDialog = null;
                    Init.showToast("修改成功");
                    getDeviceList();
                }

                @Override
                public void onFail(Object data, int code, String errmsg) {
                    dtRecyclerView.closeMenu();
                    renameDialog.dismiss();
                    renameDialog = null;
                    Init.showToast("修改失败");
                }
            });

        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses getDeviceList, whose callbacks turn the spinner off.
        getDeviceList();
    }
}
