/*
 * Recycler adapter for messages. Each row is inflated through DTRecyclerView.inflate and shows the
 * message's title, content and time text as received.
 */
package com.bradavan.heater.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.heater.R;
import com.bradavan.heater.bean.MsgBean;
import com.bradavan.heater.view.DTRecyclerView;

import java.util.ArrayList;

/**
 * The messages; rows come from DTRecyclerView.inflate so they get the swipe menu.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * The caller's list is held by reference, so the caller's later changes show after a notify
     * call.
     */
    private ArrayList<MsgBean.DataBean> msgs;

    public MessageAdapter(ArrayList<MsgBean.DataBean> msgs) {
        this.msgs = msgs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(DTRecyclerView.inflate(parent.getContext(), R.layout.item_message));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MsgBean.DataBean msg = msgs.get(position);
        holder.tvMsgTitle.setText(msg.title);
        holder.tvMsgContent.setText(msg.content);
        // The time string is shown as received, without formatting.
        holder.tvMsgTime.setText(msg.time);
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMsgTitle;
        TextView tvMsgContent;
        TextView tvMsgTime;

        ViewHolder(View itemView) {
            super(itemView);
            // The three views are looked up once per created row, and binding only changes their
            // text.
            tvMsgTitle = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tv_msg_content);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }
    }
}
