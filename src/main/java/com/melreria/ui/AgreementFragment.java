/*
 * Displays a web page whose URL and title arrive as fragment arguments under transition_url and
 * transition_title. Both are read in onCreate, before the view is built. onViewCreated sets the
 * title and loads the URL into the layout's WebView with JavaScript enabled.
 */
package com.melreria.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melreria.R;
import com.melreria.transition.NavigationBarFragment;

/**
 * 用户协议
 * 
 * <br>
 */
public class AgreementFragment extends NavigationBarFragment
{
	private View mLayoutView;
	private WebView mWebView;
	private Bundle mBundle;
	private String mUrl, mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments are required, because getArguments is used without a null check. A fragment
		// started without a Bundle fails here.
		mBundle = getArguments();
		mUrl = mBundle.getString("transition_url");
		mTitle = mBundle.getString("transition_title");
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutView = inflater.inflate(R.layout.fragment_register_agreement, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		getNavigationBar().setTitle(mTitle);

		mWebView = (WebView) view.findViewById(R.id.webview);
		// JavaScript is turned on before loadUrl so the page's scripts run from the first load.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);

	}

}
