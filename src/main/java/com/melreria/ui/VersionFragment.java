/*
 * Displays the installed version name and version code, and its check-update button asks
 * UpdateManager to look for a newer release. Both values come from the package info of the host
 * activity's application, so the host must be a BaseActivity, as the cast in onAttach requires.
 */
package com.melreria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melreria.R;
import com.melreria.base.BaseActivity;
import com.melreria.common.TimeIntervalClickListener;
import com.melreria.common.UpdateManager;
import com.melreria.transition.NavigationBarFragment;

/**
 * 版本说明
 */
public class VersionFragment extends NavigationBarFragment {

	private View mLayoutView;
	private TextView mVersionCode;
	/** 当前版本名称 **/
	private String mCurVersionName;
	/** 当前版本号 **/
	private int mCurVersionCode;
	private BaseActivity mActivity;
	
	/**
	 * The check-update button uses this TimeIntervalClickListener subclass, which forwards to
	 * checkAppUpdate from onTimeIntervalClick.
	 */
	TimeIntervalClickListener mIntervalClickListener = new TimeIntervalClickListener() {
		@Override
		public void onTimeIntervalClick(View v) {
			checkAppUpdate();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_personal_version, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		getNavigationBar().setTitle("版本号");
		mVersionCode = (TextView) view.findViewById(R.id.txtVersionCode);
		mCurVersionName = mActivity.getQJTApplication().getPackageInfo().versionName;
		mCurVersionCode = mActivity.getQJTApplication().getPackageInfo().versionCode;
		// For version name 2.1 and version code 15, this shows For Android V 2.1, a tab, Build, a
		// tab, then 15.
		mVersionCode.setText(String.format("For Android V %s\tBuild\t%s", mCurVersionName, mCurVersionCode));
		view.findViewById(R.id.btnCheckUpdate).setOnClickListener(mIntervalClickListener);
	}

	/**
	 * 获取应用程序里是否有新版升级
	 */
	private void checkAppUpdate() {
		UpdateManager.get().checkAppUpdate(mActivity, true);
	}

}
