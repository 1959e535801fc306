/*
 * Sets up process-wide behaviour at launch: pins the font scale to 1 (again after each
 * configuration change), sets the log tag, registers this object as AppUncaughtException's
 * callback, initializes crash reporting and logs screen size and density. The callback logs the
 * throwable and each crash report file's name.
 */
package com.melreria;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cn.jpush.android.api.JPushInterface;

import com.melreria.tools.DensityUtil;
import com.melreria.tools.ToolLogCat;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

/**
 *  程序的基本application
 *	在这里处理初始化过程中的一些控制
 */
public class BaseApplication extends Application  implements AppUncaughtException.UncaughtExceptionHandler{
	
    /**
     * Set in onCreate and read by uncaughtException, so the callback relies on onCreate having
     * run.
     */
    private AppUncaughtException uncaughtException;
	
	protected  void initCrashReport(Context ctx, String appId, boolean isDebug){
		CrashReport.initCrashReport(ctx, appId, isDebug);
	}
	
	protected void setAppTag(String tag) {
		ToolLogCat.setTag(tag);
	}
	
	protected void setUncaughtCrashException() {
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
	}
	/**
     * 强制更新configuration（字体缩放固定为1）
     * @param font_scale
     */
    protected Configuration updateConfiguration( float font_scale ){
    	 //全局修改，忽略系统的字体大小设置
        Configuration confg = getResources().getConfiguration();  
        // With fontScale at 1, sp sizes render like dp, so the system font-size setting no longer
        // enlarges text.
        confg.fontScale = 1f;
        getResources().updateConfiguration(confg, getResources().getDisplayMetrics());
        return confg ;
    }
    protected void setInitJPush() {
    	//初始化极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);  
    }
	@Override
	public void onCreate() {
		//警用缩放字体
		updateConfiguration(1f) ;
		
		//设置tag
		setAppTag("qjt");
		uncaughtException = AppUncaughtException.getInstance(this);
		uncaughtException.setUncaughtExceptionHandler(this);
		
		//设置异常捕获工具
		initCrashReport(this, "YOUR_BUGLY_APP_ID", false) ;// 线上

		//初始化获取当前手机屏幕的尺寸和密度
		DensityUtil.getInstance(this).showRealDeviceInfo() ;
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Super runs first so the new configuration is applied, then the scale is pinned again
		// because the incoming configuration may carry the user's font scale.
		super.onConfigurationChanged(newConfig);
		//警用缩放字体
		updateConfiguration(1f) ;
	}
	
	@Override
	public void uncaughtException(AppUncaughtException handler, Throwable ex) {
		ToolLogCat.e("uncaughtException: ", ex.toString()) ;
		
		// A null or empty array logs nothing.
		File[] crFiles = uncaughtException.getCrashReportFiles();
		if (crFiles != null && crFiles.length > 0) {
			for(File cr : crFiles) {
				ToolLogCat.d("正在发送错误报告文件: " + cr.getName());
			}
		}
	}

}
