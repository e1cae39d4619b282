/*
 * Three check boxes, each kept in step with a boolean in Sp under "voice", "shock" or "push". init
 * restores the saved states first and only then attaches the listeners, so the restore doesn't
 * write back. After that, each toggle is written to Sp at once.
 */
package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.heater.R;
import com.bradavan.heater.utils.Sp;

public class SettingActivity extends BaseActivity {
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
    @BindView(R.id.ck_shengyin)
    CheckBox ckShengyin;
    @BindView(R.id.ck_zhendong)
    CheckBox ckZhendong;
    @BindView(R.id.ck_jpush)
    CheckBox ckJpush;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        tvTitle.setText("设置");
        ckShengyin.setChecked(Sp.getSpInstance().getBoolean("voice"));
        ckZhendong.setChecked(Sp.getSpInstance().getBoolean("shock"));
        ckJpush.setChecked(Sp.getSpInstance().getBoolean("push"));

        // The listeners are added after setChecked, so the restored values don't trigger writes.
        ckShengyin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Sp.getSpInstance().putBoolean("voice", isChecked);
            }
        });
        ckZhendong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Sp.getSpInstance().putBoolean("shock", isChecked);
            }
        });
        ckJpush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Sp.getSpInstance().putBoolean("push", isChecked);
            }
        });
    }

    @Override
    protected void setListener() {
        // The back icon just closes the screen; the settings were already saved as each box
        // changed.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
