/*
 * Wraps every screen in a vertical LinearLayout whose first child is the navigation bar. Content
 * passed to setContentView goes below the bar, and also below a thin progress bar if
 * addProgressBar was called first. The root layout is built in onCreate, so these methods only
 * work after super.onCreate has run.
 */
package com.melreria.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melreria.tools.DensityUtil;

/**
 * 带默认导航栏的界面: setContentView 的内容放在导航栏(和进度条)之下
 */
public class NavigationBarActivity extends BaseActivity {

	private LinearLayout mRootView;
	private INavigationBar mNavigationBar;
	protected ProgressBar mProgressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = new LinearLayout(this);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mNavigationBar = new DefaultNavigationBar(this);
		mRootView.addView(mNavigationBar.getView(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Uses the superclass version because this class's own setContentView adds views into the
		// root instead.
		super.setContentView(mRootView);
	}

	/**
	 * 在导航栏下加一条细的水平进度条
	 */
	public void addProgressBar() {
		mProgressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mProgressbar.setMax(100);
		// The bar is 3 dp tall; for example, at density 2.0 that is (int)(3*2.0+0.5)=6 px.
		mRootView.addView(mProgressbar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getInstance(this).dip2px(3)));
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated against the root so it gets proper layout params, but not attached, so the
		// overload below adds it exactly once.
		setContentView(getLayoutInflater().inflate(layoutResID, mRootView, false));
	}

	@Override
	public void setContentView(View view) {
		// A height of 0 with weight 1 makes the content fill all the height left below the bar and
		// the progress bar.
		mRootView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public INavigationBar getNavigationBar() {
		return mNavigationBar;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Keeps the window title and the bar's title the same.
		mNavigationBar.setTitle(title);
	}

	/**
	 * 初始化界面控件
	 */
	protected void initView() {
	}
}
