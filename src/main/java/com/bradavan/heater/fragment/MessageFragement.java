/*
 * Shows the user's messages in a paged, pull-to-refresh list whose swipe menu deletes a message
 * after a confirmation dialog. Pull-to-refresh sets page back to 1, and stopping a scroll at the
 * last item raises it. Both then call getMsg, which fetches that page and either replaces the list
 * (page 1) or appends to it. msgs is shared by the adapter, the loader and the delete handler, and
 * each change to it is followed by notifyDataSetChanged. childImplement must run before anything
 * else, because init uses the views that ButterKnife binds.
 */
package com.bradavan.heater.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.heater.R;
import com.bradavan.heater.adapter.MessageAdapter;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.MsgBean;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.view.DTRecyclerView;

import java.util.ArrayList;

public class MessageFragement extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.dtRecyclerView)
    DTRecyclerView dtRecyclerView;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.tv_no_message)
    TextView tvNoMessage;
    /**
     * Next page to request, counting from 1; it is raised before a bottom-of-list load and lowered
     * again if that load fails, so a retry asks for the same page.
     */
    private int page = 1;

    /**
     * Backing list passed to the adapter in init; it is changed in place and never reassigned, so
     * the adapter keeps showing this same list.
     */
    ArrayList<MsgBean.DataBean> msgs = new ArrayList<>();
    boolean isRemove;
    private MessageAdapter messageAdapter;

    @Override
    protected View childImplement() {
        View view = View.inflate(getActivity(), R.layout.fragment_message, null);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        refresh.setOnRefreshListener(this);
        messageAdapter = new MessageAdapter(msgs);
        dtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dtRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dtRecyclerView.setAdapter(messageAdapter);
        // Only one menu item is added, so menu position 0 in onMenuClick is always this delete
        // entry.
        dtRecyclerView.addMenu(new DTRecyclerView.BuidMenuItem("删除").setBackgroundColor(Color.RED)
                        .setTextColor(Color.WHITE)
        );
        dtRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs when scrolling settles on the last item; page is raised before getMsg so
                // the request reads the new value.
                if (isVisBottom(recyclerView)) {
                    page += 1;
                    getMsg();
                }
            }
        });
        dtRecyclerView.setOnMenuClickListener(new DTRecyclerView.OnMenuClickListener() {
            @Override
            public void onMenuClick(final int itemPosition, int menuPosition) {
                switch (menuPosition) {
                    case 0:
                        // The message is taken now, so a list that changes before the reply cannot
                        // change which one is deleted.
                        final MsgBean.DataBean msg = msgs.get(itemPosition);
                        new AlertDialog.Builder(getActivity())
                                .setMessage("删除设备?")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Deletes by the server id. The local list changes only
                                        // after the server reports success, and it removes the
                                        // captured object rather than a position, so it still
                                        // finds the message if positions have shifted.
                                        Request.removerMsg(msg.id, new OnRequestListener<BaseBean, Throwable>() {
                                            @Override
                                            public void successful(BaseBean baseBean) {
                                                msgs.remove(msg);
                                                messageAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void failure(String errorMsg, int errorCode) {
                                                // A failed delete only shows a toast; the message
                                                // stays in the list.
                                                Init.showToast(errorMsg);
                                            }

                                            @Override
                                            public void exception(Throwable throwable) {
                                                Init.showToast("网络错误");
                                            }
                                        });
                                    }
                                }).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True only when at least one child is laid out, the last visible position is the last adapter
     * position and the list is idle. Example: with 20 items and position 19 on screen after a
     * fling ends, 19 == 20 - 1 holds and the state is idle, so it returns true; during the fling
     * it returns false. The cast needs a LinearLayoutManager, which is the one set in init.
     */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }

    public void getMsg() {
        // The page is captured now because page can change before the reply arrives, for example
        // when a refresh sets it to 1; a page-2 reply that arrives after that still appends
        // instead of clearing.
        final int asked = page;
        Request.getMsgList("2283", "" + page, new OnRequestListener<MsgBean, Throwable>() {
            @Override
            public void successful(MsgBean msgBean) {
                try {
                    // Only errcode 0 changes the list; a reply with any other code leaves msgs
                    // untouched.
                    if (msgBean.errcode == 0) {
                        if (asked == 1) {
                            msgs.clear();
                        }
                        if (refresh != null){
                            refresh.setRefreshing(false);
                        }
                        msgs.addAll(msgBean.data);
                        dtRecyclerView.isNeedAddMenu = true;
                        messageAdapter.notifyDataSetChanged();
                        // The empty-state text is shown only when no messages remain after the
                        // merge, which includes a page-1 reply with an empty data list.
                        if (msgs.size() > 0) {
                            tvNoMessage.setVisibility(View.GONE);
                        } else {
                            tvNoMessage.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                try {
                    if (refresh != null){
                        refresh.setRefreshing(false);
                    }
                    Init.showToast(errorMsg);
                    // Undoes the increment made before a bottom load, so the next bottom scroll
                    // asks for the same page again; page never drops below 1.
                    if (page > 1) {
                        page -= 1;
                    }
                    if (msgs.size() > 0) {
                        tvNoMessage.setVisibility(View.GONE);
                    } else {
                        tvNoMessage.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void exception(Throwable throwable) {
                try {
                    refresh.setRefreshing(false);
                    Init.showToast("网络错误");
                    if (page > 1) {
                        page -= 1;
                    }
                    if (msgs.size() > 0) {
                        tvNoMessage.setVisibility(View.GONE);
                    } else {
                        tvNoMessage.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always starts from the first page; because the request is for page 1, the
        // success path clears msgs before adding, which drops pages loaded earlier.
        page = 1;
        getMsg();
    }

}
