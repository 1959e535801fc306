/*
 * Shown when verification fails: the screen is titled for password recovery and has one confirm
 * button, which restarts registration by opening RegisterFragment.
 */
package com.melreria.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melreria.R;
import com.melreria.tools.ToolLogCat;
import com.melreria.transition.NavigationBarFragment;

/** 信息验证失败 **/
public class VerityFailureFragment extends NavigationBarFragment implements View.OnClickListener {

	private View mLayoutView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(
				R.layout.fragment_register_verify_failure, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		initView();
	}

	private void initView() {
		getNavigationBar().setTitle("找回密码");
		mLayoutView.findViewById(R.id.btnConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btnConfirm gets this listener, so the view id is not checked.
		ToolLogCat.e("产生跳转!");
		startFragment(RegisterFragment.class);
	}
}
