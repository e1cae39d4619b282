package com.bradavan.heater.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradavan.heater.R;

/**
 * Binds LoadingDialog's views; every lookup is required and fails at bind time if the id is
 * missing from the layout.
 */
public class LoadingDialog_ViewBinding<T extends LoadingDialog> implements Unbinder {
  protected T target;

  @UiThread
  public LoadingDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.progressBars = Utils.findRequiredViewAsType(source, R.id.progressBars, "field 'progressBars'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
    target.dialogLayout = Utils.findRequiredViewAsType(source, R.id.dialogLayout, "field 'dialogLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is an error, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBars = null;
    target.progressText = null;
    target.dialogLayout = null;

    this.target = null;
  }
}
