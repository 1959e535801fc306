/*
 * Shows the success page after a password reset, then moves to the login screen. This happens five
 * seconds after the view is created, or at once when the jump button is tapped. Both paths meet in
 * jumpFragment. It opens LoginFragment, applies the fade transition on the host activity and pops
 * to home so the recovery pages cannot be reached again.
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

/**
 * 找回密码成功
 *
 * <br>
 */
public class ForgetSuccessFragment extends NavigationBarFragment implements View.OnClickListener
{
    /**
     * Captured in onAttach. The host must be the project's FragmentActivity, or the cast throws.
     */
    private FragmentActivity mFActivity;

    /** 延迟跳转 */
    private int mDelayTime = 5 * 1000;

    private View mLayoutView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mFActivity = (FragmentActivity) activity;
    }

    @Override
    public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mLayoutView = inflater.inflate(R.layout.fragment_register_forget_success, container, false);
        return combineNavibarAndContentView(mLayoutView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // 延迟跳转
        delayTranstion();
    }

    private void initView()
    {
        getNavigationBar().setTitle("找回密码");
        mLayoutView.findViewById(R.id.btnImmediateJump).setOnClickListener(this);
    }

    private void delayTranstion()
    {
        // Fires mDelayTime (5000 ms) after the view is created. The posted runnable stays pending
        // even after a tap or after the fragment leaves.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                jumpFragment();
            }
        }, mDelayTime);
    }

    private void jumpFragment()
    {
        // Skips everything once the fragment is no longer added, for example when the timer fires
        // after the user has already left.
        if (isAdded()) {
            startFragment(LoginFragment.class);
            // 淡入淡出
            mFActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // 不可返回
            popHome();
        }
    }

    @Override
    public void onClick(View v)
    {
        ToolLogCat.e("5秒后跳转到登录界面!");
        hideSoftwareKey(v);
        // Uses the same path as the timer, so the immediate jump and the delayed one behave alike.
        jumpFragment();
    }
}
