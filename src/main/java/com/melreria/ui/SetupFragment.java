/*
 * Settings screen that shows the app's version name and three entries: the user agreement, the
 * version check and an invite that opens a share dialog. The agreement entry passes a URL and a
 * title in a bundle to AgreementFragment. The invite entry initialises ShareSDK, fills a
 * OnekeyShare with a title, text, image and download link, then shows it. The host activity must
 * be a BaseActivity, because the version label reads the package info of its application.
 */
package com.melreria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melreria.R;
import com.melreria.base.BaseActivity;
import com.melreria.config.AppConfig;
import com.melreria.transition.FragmentActivity;
import com.melreria.transition.NavigationBarFragment;

/** 设置界面 **/
public class SetupFragment extends NavigationBarFragment implements View.OnClickListener {

	private View mLayoutView;
	private Button mBtnVersionCode;
	private BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity type.
		mActivity = (BaseActivity) activity;
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_personal_setup,container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		getNavigationBar().setTitle("设置");
		mBtnVersionCode = (Button) view.findViewById(R.id.btnVersionCode);
		// The label is the package versionName prefixed with V.
		mBtnVersionCode.setText(String.format("V%s", mActivity.getQJTApplication().getPackageInfo().versionName));
		findViewById(R.id.rellayoutUserAgreementItem).setOnClickListener(this);
		findViewById(R.id.relLayoutVersionItem).setOnClickListener(this);
		findViewById(R.id.relLayoutInvite).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rellayoutUserAgreementItem:
			/** 用户协议 **/
			Bundle bundle = new Bundle();
			// AgreementFragment reads the page to load and its title from these two keys.
			bundle.putString("transition_url", AppConfig.QJT_AGREEMENT_URL);
			bundle.putString("transition_title", "用户协议");
			FragmentActivity.startFragment(getActivity(), AgreementFragment.class, bundle);
			break;
		case R.id.relLayoutVersionItem:
			/** 检查版本信息 **/
			FragmentActivity.startFragment(getActivity(), VersionFragment.class);
			break;
		case R.id.relLayoutInvite:
			// 初始化分享功能
			showShare();
			break;
		}
	}

	/*** 初始化分享功能 **/
	private void showShare() {
		// ShareSDK is initialised on every tap, just before the dialog is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle("示例商城");
		// 分享标题URL
		oks.setTitleUrl(AppConfig.SHARE_DOWNLOAD_URL);
		// 分享内容
		oks.setText("进货这种事儿，有个价格低货源足物流快的APP更靠谱");
		// 分享图片URL
		oks.setImageUrl("http://m.shop.example/statics/common/Image/Theme/loadHImg01.jpg");
		oks.setUrl(AppConfig.SHARE_DOWNLOAD_URL);
		// site是分享此内容的网站名称
		oks.setSite("示例商城");
		// siteUrl是分享此内容的网站
		oks.setSiteUrl(AppConfig.SHARE_DOWNLOAD_URL);
		// 启动分享GUI
		oks.show(getActivity());
	}
}
