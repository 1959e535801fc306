package com.melreria;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view takes the URL as the page title; this lets a test give the page's own title. */
@Implements(WebView.class)
public class TitledWebView extends ShadowWebView {
	public static String title;

	@Implementation
	protected String getTitle() {
		return title != null ? title : super.getTitle();
	}
}
