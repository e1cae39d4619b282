/*
 * List adapter for a heater's members. getView shows the nickname, or the mobile number when the
 * nickname is null or empty. It marks the row whose uid equals mainUid as admin, and shows a
 * delete button on the other rows only when the logged-in user is that admin. Delete asks the
 * server to remove the member from the current device, and drops the row locally only after the
 * server reports success.
 */
package com.bradavan.heater.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.heater.App;
import com.bradavan.heater.R;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.bean.DeviceMemberBean;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;

import java.util.ArrayList;

/**
 * The users of the current heater. The admin is marked, and the admin may remove the others.
 */
public class MemBerAdapter extends BaseAdapter {
    private ArrayList<DeviceMemberBean.DataBean> datas;
    private Context context;
    /**
     * The admin's uid; if it is never set, no row matches, so no admin mark or delete button
     * appears.
     */
    private String mainUid;

    public MemBerAdapter(ArrayList<DeviceMemberBean.DataBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setMainUid(String mainUid) {
        this.mainUid = mainUid;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, but every view state below is set on each call, so a reused row never
        // keeps the previous member's visibility.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_member, null);
        }
        // Kept final so the click listener below can remove exactly this member.
        final DeviceMemberBean.DataBean member = datas.get(position);
        TextView tvMemberName = (TextView) convertView.findViewById(R.id.tv_member_name);
        TextView tvAdmin = (TextView) convertView.findViewById(R.id.tv_admin);
        TextView tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
        tvMemberName.setText(member.nickname == null || member.nickname.isEmpty() ? member.mobile : member.nickname);
        boolean isAdmin = member.uid.equals(mainUid);
        tvAdmin.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // When the current user is the admin, every row but the admin's shows delete; for admin A
        // with members A, B and C, delete shows on B and C.
        boolean iAmAdmin = App.getInstance().getCurrentUser().uid.equals(mainUid);
        tvDelete.setVisibility(iAmAdmin && !isAdmin ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Request.deleteUser(App.getCurrentDevice().device_id, member.uid, new OnRequestListener<BaseBean, Throwable>() {
                    @Override
                    public void successful(BaseBean baseBean) {
                        // Removes by object rather than by position, so the right row goes even if
                        // the list changed while the request ran.
                        datas.remove(member);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failure(String errorMsg, int errorCode) {
                        // On failure the list stays unchanged and only the server's message is
                        // shown.
                        Init.showToast(errorMsg);
                    }

                    @Override
                    public void exception(Throwable throwable) {
                    }
                });
            }
        });
        return convertView;
    }
}
