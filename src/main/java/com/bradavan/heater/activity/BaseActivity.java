/*
 * Base of the app's screens. onCreate sets the layout from initLayout, binds the annotated views,
 * registers the activity in Activitystack, then calls init and setListener; onDestroy removes it
 * again.
 */
package com.bradavan.heater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.bradavan.heater.utils.Activitystack;

/**
 * Sets the layout, binds its views, keeps the activity in Activitystack, then runs init and
 * setListener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
        // Binding must come after setContentView and before init, since init and setListener use
        // the bound views.
        ButterKnife.bind(this);
        Activitystack.addActivity(this);
        init();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activitystack.removeActivity(this);
    }

    protected abstract
    @LayoutRes
    int initLayout();

    protected abstract void init();

    protected abstract void setListener();

    public void start(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }
}
