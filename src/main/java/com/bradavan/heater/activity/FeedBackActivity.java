/*
 * Lets the user write feedback of up to 100 characters and submit it with Request.feedBack. The
 * screen is the request listener: on success it shows the server's errmsg and closes, and on
 * failure or an exception it shows a toast and keeps the text so the user can try again.
 */
package com.bradavan.heater.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.heater.R;
import com.bradavan.heater.bean.BaseBean;
import com.bradavan.heater.listener.OnRequestListener;
import com.bradavan.heater.retrofit.Request;
import com.bradavan.heater.utils.Init;

public class FeedBackActivity extends BaseActivity implements OnRequestListener<BaseBean, Throwable> {


    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.tv_right)
    TextView tvRight;

    @BindView(R.id.iv_right)
    ImageView ivRight;

    @BindView(R.id.btn_commit)
    Button btnCommit;
    @BindView(R.id.et_body)
    EditText etBody;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected int initLayout() {
        return R.layout.activity_feed_back;
    }


    @Override
    protected void init() {
        tvTitle.setText(R.string.feedback);
    }

    @Override
    protected void setListener() {
        etBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before each edit is kept so that an edit making it too long can be
                // undone.
                old = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A pasted 20 characters on top of 90 gives 110, which reverts to the 90 kept in
                // old. The setText call runs the watcher again, but old never exceeds 100, so it
                // does not loop.
                if (etBody.length() > 100) {
                    etBody.setText(old);
                    // After the revert, the cursor is moved to the end of the text.
                    etBody.setSelection(etBody.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

        String old;

    /**
     * ButterKnife binds this method to both views, so these two cases need no listener code in
     * setListener.
     */
    @OnClick({R.id.btn_commit, R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // The text is sent as typed; Request.feedBack refuses empty text with a toast.
                Request.feedBack(etBody.getText().toString(), this);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * 成功
     *
     * @param baseResult
     */
    @Override
    public void successful(BaseBean baseResult) {
        // On success the server's errmsg text is shown as the confirmation before the screen
        // closes.
        Init.showToast(baseResult.errmsg);
        finish();
    }

    /**
     * 失败
     *
     * @param errorMsg
     */
    @Override
    public void failure(String errorMsg, int errorCode) {
        Init.showToast(errorMsg);
    }

    @Override
    public void exception(Throwable e) {
        // Any thrown error during the request is reported with the same fixed network-error toast.
        Init.showToast("网络错误");
    }


}
