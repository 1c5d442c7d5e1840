package com.selrolix.common.forms.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.common.libs.ResourcesLib;

/**
 * Base for the search, summaries and detail fragments of a WorkareaActivity. The view is the
 * layout named by getLayoutName(), and every workarea fragment sets up the bottom toolbar in its
 * options menu.
 */
public abstract class WorkareaBaseFragment<O> extends Fragment {

	protected abstract String getLayoutName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourcesLib.findLayoutIdByName(getActivity(), getLayoutName()), container, false);
	}
}
