/*
 * Fragment lifecycle callbacks for the workbench, where both overrides only pass their arguments
 * to the superclass and add no behaviour of their own.
 */
package com.calsalia.workbench.callbacks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class WorkBenchFragmentLifecycleCallbacksImpl extends FragmentManager.FragmentLifecycleCallbacks {

	public WorkBenchFragmentLifecycleCallbacksImpl() {
		super();
	}

	@Override
	public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
		super.onFragmentViewCreated(fm, f, v, savedInstanceState);
	}
	@Override public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
		super.onFragmentDestroyed(fm, f);
	}
}
