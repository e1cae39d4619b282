/*
 * Counts down on demand: a background thread posts the remaining seconds once a second to a
 * Handler, which rewrites this view's text on the thread that created the view and, at zero, shows
 * the request label and enables the view.
 */
package com.bradavan.heater.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class VCodeTextView extends TextView {
    private int countDownTime;

    public VCodeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: countDown(60) sends 60, 59 … 0, which is 61 messages over about 60 seconds.
     */
    public void countDown(int countDownTime) {
        this.countDownTime = countDownTime;
        new Thread(new MyThread()).start();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int secondsLeft = (int) msg.obj;
            VCodeTextView.this.setText("("+secondsLeft+")秒后重新发送");
            // At zero the countdown text just set is replaced at once.
            if(secondsLeft <= 0){
                VCodeTextView.this.setText("获取验证码");
                VCodeTextView.this.setEnabled(true);
            }
        }
    };

    class MyThread implements Runnable{

        @Override
        public void run() {

            while (countDownTime >= 0){
                Message message = Message.obtain();
                message.obj = countDownTime;
                handler.sendMessage(message);
                SystemClock.sleep(1000);
                countDownTime -- ;
            }
        }
    }
}
