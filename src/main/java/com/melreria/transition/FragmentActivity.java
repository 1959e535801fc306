/*
 * Hosts a single fragment whose class name and arguments arrive in the launching Intent. The
 * static start methods build that Intent through newIntent, and onCreate reads it back and adds
 * the fragment into the content frame. FragmentSupport then swaps pages inside that same
 * container.
 */
package com.melreria.transition;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.melreria.base.BaseActivity;

/**
 * 承载Fragment的界面: Intent 带来要显示的Fragment类和它的参数
 */
public class FragmentActivity extends BaseActivity {

	/** Fragment 容器的id */
	public static final int CONTAINER_ID = android.R.id.content;

	private static final String EXTRA_FRAGMENT = "fragment_class";
	private static final String EXTRA_ARGUMENTS = "fragment_arguments";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		// Runs only on a fresh start. After recreation the fragment manager restores the existing
		// fragment, and adding another would put a second page into the container.
		if (savedInstanceState == null) {
			String className = getIntent().getStringExtra(EXTRA_FRAGMENT);
			// Fragment.instantiate builds the class by name through its no-argument constructor.
			// The bundle is null when no arguments were passed.
			Fragment fragment = Fragment.instantiate(this, className,
					getIntent().getBundleExtra(EXTRA_ARGUMENTS));
			getFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
		}
	}

	private static Intent newIntent(Context context, Class<?> fragmentClass, Bundle bundle) {
		Intent intent = new Intent(context, FragmentActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
		// Arguments are optional. Without them, getBundleExtra in onCreate returns null and the
		// fragment gets no arguments.
		if (bundle != null) {
			intent.putExtra(EXTRA_ARGUMENTS, bundle);
		}
		return intent;
	}

	public static void startFragment(Context context, Class<?> fragmentClass) {
		startFragment(context, fragmentClass, null);
	}

	public static void startFragment(Context context, Class<?> fragmentClass, Bundle bundle) {
		context.startActivity(newIntent(context, fragmentClass, bundle));
	}

	public static void startFragmentForResult(Activity activity, Class<?> fragmentClass, int requestCode,
			Bundle bundle) {
		activity.startActivityForResult(newIntent(activity, fragmentClass, bundle), requestCode);
	}
}
