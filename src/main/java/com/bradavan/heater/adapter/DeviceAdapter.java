/*
 * Recycler adapter that shows each bound heater's name. Rows are inflated through
 * DTRecyclerView.inflate, and each holder finds the name view once per row.
 */
package com.bradavan.heater.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.heater.R;
import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.view.DTRecyclerView;

import java.util.ArrayList;

/**
 * The bound heaters; rows come from DTRecyclerView.inflate so they get the swipe menu.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * The caller's list is held by reference, so the caller's later changes show after a notify
     * call.
     */
    private ArrayList<DeviceBean.DataBean> datas;

    public DeviceAdapter(ArrayList<DeviceBean.DataBean> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(DTRecyclerView.inflate(parent.getContext(), R.layout.item_device));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvDeviceName.setText(datas.get(position).name);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceName;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per created row; onBindViewHolder only sets the text.
            tvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        }
    }
}
