/*
 * Base fragment for pages shown inside FragmentActivity's container. Subclasses supply their view
 * through onInjectCreateView. startFragment replaces the current page and records a back-stack
 * entry, and popBackStack goes back one entry or finishes the activity. popHome collapses the
 * stack so only the current page remains, with nothing to go back to.
 */
package com.melreria.transition;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melreria.tools.ToolSoftKeyboard;

/**
 * Fragment 基类: 在同一个 FragmentActivity 里前进、后退
 */
public class FragmentSupport extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onInjectCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 子类在这里创建自己的界面
	 */
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Subclasses that need a view must override this. With the default, the fragment has no
		// view.
		return null;
	}

	public View findViewById(int id) {
		// Usable only after the view exists, since the lookup goes through getView().
		return getView().findViewById(id);
	}

	public void startFragment(Class<? extends Fragment> fragmentClass) {
		startFragment(fragmentClass, null);
	}

	/**
	 * 在当前界面中打开下一页, 可以返回
	 */
	public void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
		Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), bundle);
		// Uses replace so the container holds one page at a time. The back-stack entry, named
		// after the class, lets back restore the previous page.
		getFragmentManager().beginTransaction()
				.replace(FragmentActivity.CONTAINER_ID, fragment)
				.addToBackStack(fragmentClass.getName())
				.commit();
	}

	/**
	 * 返回上一页; 已是第一页时关闭界面
	 */
	public void popBackStack() {
		FragmentManager manager = getFragmentManager();
		// An empty back stack means this is the first page in the activity, so there is nothing to
		// pop and the host closes instead.
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * 去掉首页之后的各页, 只留下最新打开的一页, 返回时直接关闭界面
	 */
	public void popHome() {
		Activity activity = getActivity();
		FragmentManager manager = getFragmentManager();
		// Runs pending transactions first, so findFragmentById returns the page really on screen
		// rather than one about to be replaced.
		manager.executePendingTransactions();
		Fragment top = manager.findFragmentById(FragmentActivity.CONTAINER_ID);
		if (manager.getBackStackEntryCount() > 0) {
			// Popping inclusively to the first entry's id undoes every startFragment in this
			// activity. For example, login → register → success has two entries and goes back to
			// login.
			manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// A fresh instance of the same class with the same arguments then replaces the first page,
		// with no back-stack entry. The count stays zero, so a later popBackStack finishes the
		// activity.
		manager.beginTransaction().replace(FragmentActivity.CONTAINER_ID,
				Fragment.instantiate(activity, top.getClass().getName(), top.getArguments())).commit();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftwareKey(View view) {
		ToolSoftKeyboard.hideForcedSoftInputFromWindow(getActivity(), view);
	}
}
