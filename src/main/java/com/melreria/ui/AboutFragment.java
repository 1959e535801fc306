/*
 * Shows a static about page: the layout is inflated below the inherited navigation bar, and the
 * title is set once the view exists.
 */
package com.melreria.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melreria.R;
import com.melreria.transition.NavigationBarFragment;

/**
 * 关于千机团
 * 
 * <br>
 */
public class AboutFragment extends NavigationBarFragment implements View.OnClickListener
{
	private View mLayoutView;

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutView = inflater.inflate(R.layout.fragment_personal_about, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The bar was created in the parent's onCreate, so it is ready by the time the view is
		// created.
		getNavigationBar().setTitle("关于千机团");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			default:
				break;
		}
	}

}
