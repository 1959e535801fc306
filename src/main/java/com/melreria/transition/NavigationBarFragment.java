/*
 * Base fragment that builds a white vertical LinearLayout in onCreate, puts a navigation bar at
 * its top and lets subclasses add their content below it. Subclasses inflate their layout and
 * return combineNavibarAndContentView(layout) as their view. This only works because onCreate has
 * already created rootView. The bar comes from the overridable newNavigationBar, and its left
 * button pops the back stack and hides the keyboard. onViewCreated consumes every touch on the
 * root so taps do not fall through to fragments beneath.
 */
package com.melreria.transition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melreria.base.DefaultNavigationBar;
import com.melreria.base.INavigationBar;

/**
 * <p>
 * 这个类附带有一个默认的导航栏, 应该享有这个导航栏的界面的Fragment, 都必须继承这个类
 * </p>
 *
 */
public class NavigationBarFragment extends FragmentSupport
{

	private INavigationBar navigationBar;

	/**
	 * Built in onCreate and returned as the fragment's view. Content is added after the bar, so it
	 * sits below it.
	 */
	private LinearLayout rootView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rootView = createRootView();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		navigationBar = createNavigationBar(inflater);
		// A subclass that overrides createNavigationBar may return null to get a page with no bar.
		if (navigationBar != null)
		{
			rootView.addView(navigationBar.getView(), new ViewGroup.LayoutParams(//
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 将<code>contentView</code>与导航栏进行合并.
	 *
	 * @param contentView
	 * @return
	 */
	protected View combineNavibarAndContentView(View contentView)
	{
		// A null contentView gives back the root holding only the bar. A view created again (after a
		// back-stack pop) replaces the content of the earlier one.
		int barCount = navigationBar != null ? 1 : 0;
		rootView.removeViews(barCount, rootView.getChildCount() - barCount);
		if (contentView != null)
		{
			rootView.addView(contentView, new ViewGroup.LayoutParams(//
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return rootView;
	}

	private LinearLayout createRootView()
	{
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);
		return rootView;
	}

	/**
	 * 创建导航工具栏.
	 * 
	 * @param inflater
	 */
	protected INavigationBar createNavigationBar(LayoutInflater inflater)
	{
		// Builds the bar through the overridable factory, then wires its left button. The factory
		// must return a bar whose left button is not null.
		INavigationBar navBar = newNavigationBar(getActivity());
		navBar.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Pops first, then hides the keyboard using the clicked view's window.
				popBackStack();
				hideSoftwareKey(v);
			}
		});
		return navBar;
	}

	/**
	 * 创建新的工具导航栏, 这个方法主要是为子类的扩展提供一些帮助.
	 * 
	 * @param context
	 * @return
	 */
	protected INavigationBar newNavigationBar(Context context)
	{
		return new DefaultNavigationBar(context);
	}

	public INavigationBar getNavigationBar()
	{
		return navigationBar;
	}

	/**
	 * 拦截根视图上的触摸事件, 使其不传递到下层界面.
	 * 
	 * @param view
	 * @param savedInstanceState
	 *            保存的数据
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Returning true marks every touch as handled, so none reaches the views behind
				// this fragment.
				return true;
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}
}
