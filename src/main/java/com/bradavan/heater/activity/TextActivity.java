package com.bradavan.heater.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.heater.R;

/**
 * A screen of one text under a toolbar with back; subclasses give the title and the text.
 */
public abstract class TextActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected
    @LayoutRes
    int initLayout() {
        return R.layout.activity_text;
    }

    @Override
    protected void setListener() {
        // Every subclass gets back-closes-screen here and only supplies init.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
