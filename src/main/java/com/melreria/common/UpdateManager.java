/*
 * Asks the server for the latest app version and compares its VersionCode with the installed one.
 * If the server's version is higher, it shows a dialog whose confirm button opens the download
 * URL. showLatest decides whether the user is told about the no-update and failure cases;
 * otherwise only a log line is written on failure.
 */
package com.melreria.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melreria.QJTApplication;
import com.melreria.config.AppConfig;
import com.melreria.model.IRouterResponse;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolLogCat;
import com.melreria.tools.http.HttpRequest;
import com.melreria.view.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本
 */
public class UpdateManager {

	private static final UpdateManager instance = new UpdateManager();

	public static UpdateManager get() {
		return instance;
	}

	/**
	 * 向服务器查询最新版本; 有新版本时弹出更新对话框
	 * @param showLatest 已是最新或请求失败时是否提示
	 */
	public void checkAppUpdate(final Context context, final boolean showLatest) {
		HttpRequest.post(AppConfig.getAppVersionMap(), new IRouterResponse() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ob = new JSONObject(result);
					// Requires the application object to be a QJTApplication; its package
					// versionCode is the number the server's VersionCode is compared against.
					int installed = ((QJTApplication) context.getApplicationContext()).getPackageInfo().versionCode;
					// Both conditions must hold, for example IsSuccess true and VersionCode 12
					// against an installed 11; a false IsSuccess is treated the same as being up
					// to date.
					if (ob.getBoolean("IsSuccess") && ob.getInt("VersionCode") > installed) {
						showUpdateDialog(context, ob.getString("VersionName"), ob.getString("Notes"),
								ob.getString("DownloadUrl"));
					} else if (showLatest) {
						ToolAlert.toastShort("当前已是最新版本");
					}
				} catch (JSONException e) {
					// Malformed JSON or missing fields take the same path as a failed request.
					onError(e.toString());
				}
			}

			@Override
			public void onError(String errorInfo) {
				ToolLogCat.e("检查更新出错: %s", errorInfo);
				if (showLatest) {
					ToolAlert.toastShort("检查更新失败");
				}
			}
		});
	}

	private void showUpdateDialog(final Context context, String versionName, String notes, final String url) {
		UpdateDialog dialog = new UpdateDialog(context);
		dialog.setMessage("发现新版本 V" + versionName, notes);
		dialog.setBtnText("立即更新", "以后再说");
		dialog.setOnButtonClickListener(new UpdateDialog.OnButtonClickListener() {
			@Override
			public void onOkClicked() {
				// Opens the URL with ACTION_VIEW, leaving the download to whichever app handles
				// that URL.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.show();
	}
}
