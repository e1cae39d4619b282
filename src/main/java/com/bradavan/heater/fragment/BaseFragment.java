/*
 * Lets each fragment build its own root view: onCreateView ignores the inflater, container and
 * saved state and returns whatever childImplement creates.
 */
package com.bradavan.heater.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return childImplement();
	}

	protected abstract View childImplement();
}
