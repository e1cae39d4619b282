/*
 * Shows a dialog from dialog_pic with three text options: the first two dismiss it and then notify
 * an optional OnPicListener through selPic or tvTake, and the third only dismisses. Gravity,
 * window animation and full display width are applied in onCreate after the content is set and the
 * views are bound.
 */
package com.bradavan.heater.view;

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

public class PicDialog extends Dialog {
    @BindView(R.id.tv_sel_pic)
    TextView tvSelPic;
    @BindView(R.id.tv_take)
    TextView tvTake;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    Activity activity;
    OnPicListener onPicListener;

    public PicDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The context must be an Activity, or this cast fails; its window manager supplies the
        // display width in onCreate.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic);
        // Binding must follow setContentView, because the annotated views are looked up in the
        // dialog's content, and setListener needs them bound.
        ButterKnife.bind(this);
        setListener();

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        WindowManager wm = activity.getWindowManager();
        Display display =wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width matches the display so the dialog spans the screen edge to edge.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }


    private void setListener() {
        tvSelPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and the callback is skipped when no
                // listener has been set.
                dismiss();
                if(onPicListener!=null){
                    onPicListener.selPic();
                }
            }
        });

        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onPicListener!=null){
                    onPicListener.tvTake();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnPicListener(OnPicListener onPicListener) {
        this.onPicListener = onPicListener;
    }

    public interface OnPicListener{
        void tvTake();
        void selPic();
    }
}
