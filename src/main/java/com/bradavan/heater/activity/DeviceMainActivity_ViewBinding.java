package com.bradavan.heater.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradavan.heater.R;

/**
 * Binds each view field of DeviceMainActivity by id and clears them on unbind.
 */
public class DeviceMainActivity_ViewBinding<T extends DeviceMainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup throws if the layout lacks the id or the view has another type. The string
    // names the field in that error.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    target.tvDegrees = Utils.findRequiredViewAsType(source, R.id.tv_degrees, "field 'tvDegrees'", TextView.class);
    target.ckSleep = Utils.findRequiredViewAsType(source, R.id.ck_sleep, "field 'ckSleep'", CheckBox.class);
    target.tvLock = Utils.findRequiredViewAsType(source, R.id.tv_lock, "field 'tvLock'", TextView.class);
    target.ckBackLightMode = Utils.findRequiredViewAsType(source, R.id.ck_light, "field 'ckBackLightMode'", CheckBox.class);
    target.tvDegreesLess = Utils.findRequiredViewAsType(source, R.id.tv_degrees_less, "field 'tvDegreesLess'", TextView.class);
    target.tvDegreesAdd = Utils.findRequiredViewAsType(source, R.id.tv_degrees_add, "field 'tvDegreesAdd'", TextView.class);
    target.tvTimeLess = Utils.findRequiredViewAsType(source, R.id.tv_time_less, "field 'tvTimeLess'", TextView.class);
    target.tvTimeAdd = Utils.findRequiredViewAsType(source, R.id.tv_time_add, "field 'tvTimeAdd'", TextView.class);
    target.sbDegress = Utils.findRequiredViewAsType(source, R.id.sb_degress, "field 'sbDegress'", SeekBar.class);
    target.sbTime = Utils.findRequiredViewAsType(source, R.id.sb_time, "field 'sbTime'", SeekBar.class);
    target.tvSetDegrees = Utils.findRequiredViewAsType(source, R.id.tv_set_degrees, "field 'tvSetDegrees'", TextView.class);
    target.tvSetTime = Utils.findRequiredViewAsType(source, R.id.tv_set_time, "field 'tvSetTime'", TextView.class);
    target.tvTimeLeft = Utils.findRequiredViewAsType(source, R.id.tv_time_left, "field 'tvTimeLeft'", TextView.class);
    target.tvNaturalGas = Utils.findRequiredViewAsType(source, R.id.tv_natural_gas, "field 'tvNaturalGas'", TextView.class);
    target.tvAir = Utils.findRequiredViewAsType(source, R.id.tv_air, "field 'tvAir'", TextView.class);
    target.ckSwitch = Utils.findRequiredViewAsType(source, R.id.ck_switch, "field 'ckSwitch'", CheckBox.class);
    target.rootview = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootview'", LinearLayout.class);
    target.tvOnOff = Utils.findRequiredViewAsType(source, R.id.tv_on_off, "field 'tvOnOff'", TextView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.ivNoClick = Utils.findRequiredViewAsType(source, R.id.iv_no_click, "field 'ivNoClick'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once. A second call throws, because target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here so the activity's views can be collected
    // after unbinding.
    target.ivLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.ivRight = null;
    target.toolbar = null;
    target.tvDegrees = null;
    target.ckSleep = null;
    target.tvLock = null;
    target.ckBackLightMode = null;
    target.tvDegreesLess = null;
    target.tvDegreesAdd = null;
    target.tvTimeLess = null;
    target.tvTimeAdd = null;
    target.sbDegress = null;
    target.sbTime = null;
    target.tvSetDegrees = null;
    target.tvSetTime = null;
    target.tvTimeLeft = null;
    target.tvNaturalGas = null;
    target.tvAir = null;
    target.ckSwitch = null;
    target.rootview = null;
    target.tvOnOff = null;
    target.llTop = null;
    target.ivNoClick = null;

    this.target = null;
  }
}
