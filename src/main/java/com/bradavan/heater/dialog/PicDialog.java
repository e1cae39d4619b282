/*
 * Shows a dialog anchored to the bottom of the screen, spanning its full width, with three text
 * buttons. Two of them hand the choice to the OnPicListener and one only closes the dialog. Each
 * button dismisses the dialog before calling back, and the callbacks are skipped when no listener
 * is set.
 */
package com.bradavan.heater.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.heater.R;

public class PicDialog  extends Dialog{
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_take)
    TextView tvTake;
    @BindView(R.id.tv_sel_pic)
    TextView tvSelPic;
    Activity activity;

    public PicDialog(Context context ) {
        super(context, R.style.CustomDialog);
        // The context must be an Activity, because its window manager supplies the screen width in
        // onCreate; any other Context fails this cast.
        activity= (Activity) context;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic);
        // Binding has to follow setContentView, and setListener has to follow binding, or the
        // TextView fields are still null.
        ButterKnife.bind(this);
        setListener();
        // 设置对话框大小
        Window window = this.getWindow();
        // 设置要显示的位置，默认是CENTER
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The default display's full width makes the dialog run from edge to edge.
        lp.width = d.getWidth(); // 宽度设置为屏幕

        this.getWindow().setAttributes(lp);

    }

    private void setListener() {
        tvSelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener's work runs with the dialog already gone.
                dismiss();
                if(onPicListener!=null)
                    onPicListener.selPic();
            }
        });
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onPicListener!=null)
                    onPicListener.tvTake();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    OnPicListener onPicListener;

    public void setOnPicListener(OnPicListener onPicListener) {
        this.onPicListener = onPicListener;
    }

    public interface OnPicListener {
        void selPic();
        void tvTake();
    }

}
