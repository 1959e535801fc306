/*
 * Shows the page for a failed password recovery, with a reset button that opens the
 * forgot-password form again. Setup runs in onViewCreated after the parent call, because both the
 * title and the button listener need the created view and bar.
 */
package com.melreria.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melreria.R;
import com.melreria.tools.ToolLogCat;
import com.melreria.transition.NavigationBarFragment;

/**
 * 找回密码失败
 * 
 * <br>
 */
public class ForgetFailureFragment extends NavigationBarFragment implements View.OnClickListener
{
	private View mLayoutView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutView = inflater.inflate(R.layout.fragment_register_forget_failure, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initData();
		initView();
	}

	private void initData()
	{
		getNavigationBar().setTitle("找回密码");
	}

	private void initView()
	{
		// mLayoutView is the inflated content, not the combined root, so this lookup searches only
		// this page's own layout.
		mLayoutView.findViewById(R.id.btnReset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnReset:
			ToolLogCat.e("产生跳转!");
			// Opens the phone-entry step again through the inherited startFragment, with no
			// arguments.
			startFragment(ForgetPwdFragment.class);
			break;
		default:
			break;
		}

	}

}
