/*
 * Shows the registration success screen, then moves to LoginFragment when the confirm button is
 * pressed or automatically 5000 ms after the view is created. Both paths go through jumpFragment,
 * which acts only while the fragment is still added, then applies a fade transition and calls
 * popHome.
 */
package com.melreria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melreria.R;
import com.melreria.tools.ToolLogCat;
import com.melreria.transition.FragmentActivity;
import com.melreria.transition.NavigationBarFragment;

public class VeritySuccessFragment extends NavigationBarFragment implements View.OnClickListener {

	private View mLayoutView;
	private FragmentActivity mFActivity;
	private int mDelayTime = 5000;// 5s秒不操作就直接跳转

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be this package's FragmentActivity or the cast throws; it is kept for
		// overridePendingTransition.
		this.mFActivity = (FragmentActivity) activity;
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_register_verify_success, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		initView();
		delayTranstion();
	}

	private void initView() {
		getNavigationBar().setTitle("验证手机号成功");
		mLayoutView.findViewById(R.id.btnConfirm).setOnClickListener(this);
	}
	
	private void delayTranstion(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				jumpFragment();
			}
		}, mDelayTime);
	}
	
	private void jumpFragment(){
		// The delayed runnable still fires after the user leaves the screen, so this check keeps a
		// removed fragment from starting navigation.
		if(isAdded()){
			startFragment(LoginFragment.class);
			mFActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			popHome();
		}
	}

	@Override
	public void onClick(View v) {
		ToolLogCat.e(" 5s后产生跳转 !");
		hideSoftwareKey(v);
		jumpFragment();
	}

}
