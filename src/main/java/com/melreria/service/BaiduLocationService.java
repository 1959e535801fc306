/*
 * A bound service that owns one Baidu LocationClient and gives callers a binder to configure,
 * start, stop and query it. Options set through initLocation apply to the client's later starts.
 * The client is created in onCreate and stopped in onDestroy, so the binder's methods rely on the
 * service being created.
 */
package com.melreria.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melreria.base.BaseService;

/**
 * 百度定位服务
 */
public class BaiduLocationService extends BaseService {

	private LocationClient mLocationClient;
	private final BaiduServiceBind mBinder = new BaiduServiceBind();

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	public class BaiduServiceBind extends Binder {

		/**
		 * 定位参数: 百度经纬度, 需要地址, 只定位一次
		 */
		public void initLocation() {
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			// A scan span of 0 asks for a single fix instead of periodic updates.
			option.setScanSpan(0);
			mLocationClient.setLocOption(option);
		}

		public void startLocation() {
			mLocationClient.start();
		}

		public void stopLocation() {
			mLocationClient.stop();
		}

		/**
		 * 注册定位结果的监听, 并请求一次定位
		 */
		public void requestLocation(BDLocationListener listener) {
			// Listeners registered here are never unregistered by this class.
			mLocationClient.registerLocationListener(listener);
			mLocationClient.requestLocation();
		}
	}
}
