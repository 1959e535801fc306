/*
 * Extends the base startup with app-wide state: stores itself in a static Context, binds the
 * location service, starts network monitoring and the request manager, then fills two static maps.
 * One maps region codes to city names for gainData and removeData; the other maps URL fragments to
 * in-app destination values for getRedirectURL. The location binder arrives later through the
 * ServiceConnection, and stopLocation and onTerminate release it.
 */
package com.melreria;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.android.http.RequestManager;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melreria.common.NetworkMonitor;
import com.melreria.config.AppConfig;
import com.melreria.service.BaiduLocationService;
import com.melreria.tools.ToolLogCat;
import com.melreria.tools.ToolNetwork;
import com.melreria.tools.ToolSharePref;
import com.melreria.view.NetworkImageCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 全局Application 保存全局数据
 *
 */
public class QJTApplication extends BaseApplication {
	//存放图片缓存
    private final NetworkImageCache imageCacheMap = new NetworkImageCache();
    /**
     * Capped by assignData, which refuses puts once it holds more than 30 entries, so at most 31
     * keys fit.
     */
    private static Map<String, String> gloableData = new HashMap<String, String>();// 应用中的全局数据
    /**
     * Keys are URL fragments matched by substring in getRedirectURL; redirectData caps it at 21
     * entries.
     */
    private static Map<String, String> redirectData = new HashMap<String, String>();// 手机打开的连接跳转的业务控制
    
    /**
     * Null until onCreate runs; gainContext and isNetworkReady read it.
     */
    private static Context instance;
    private boolean isBind = false ;
    /**
     * Null until onServiceConnected delivers the binder, and null again after a disconnect or
     * stopLocation, so callers must check it.
     */
    public BaiduLocationService.BaiduServiceBind serviceBind ;
    /**
     * 获取当前Context
     * @return
     */
    public static Context gainContext() {
    	return instance ;
    }
	@Override
	public void onCreate() {
		// Super runs first so font pinning, the log tag and the crash handlers are in place before
		// services start.
		super.onCreate();
		instance = this ;
		
		bindLocationService();
		
		NetworkMonitor.getInstance().startMonitor(this) ;
		ToolNetwork.getInstance().init(this);
		RequestManager.getInstance().init(this);
		
		// Adds 6 region codes and 16 redirect fragments, which leaves room for 5 more redirect
		// entries before the cap throws.
		initCityCollection();
	}
	
	
	public void initCityCollection() {
		//地区编码
		assignData("510100","成都");
		assignData("110100","北京");
		assignData("310100","上海");
		assignData("440100","广州");
		assignData("440300","深圳");
		assignData("320100","南京");
		
		//手机打开的连接跳转的业务控制

		redirectData("/ware/searchWareList.do", AppConfig.VALUE_COMMODITYCMCAT) ;
		redirectData("/ware/CommodityCmCat.do", AppConfig.VALUE_INDEX) ;
		
		redirectData("/order/order/toSubmitOrderSuccess.do", AppConfig.VALUE_MYORDER) ;
		redirectData("/order/order/cashierPay.do", AppConfig.VALUE_MYORDER) ;
		redirectData("https://ok.yeepay.com/zhangguitong/query/pay/success", AppConfig.VALUE_MYORDER) ;
		
		redirectData("/order/myOrder/myOrder.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/order/myOrder/toWaitPayOrder.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/order/myOrder/toWaitDeliveryOrder.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/order/myOrder/toRecipientOrder.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/order/myOrder/toEndOrder.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/order/myOrder/orderDetail.do", AppConfig.VALUE_MYORDER) ;
		
		redirectData("/user/mycoupon/toCouponNotUse.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/user/mycoupon/toCouponUse.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/user/mycoupon/toCouponExpired.do", AppConfig.VALUE_PERSONALCENTER) ;
		
		redirectData("/user/address/addressList.do", AppConfig.VALUE_PERSONALCENTER) ;
		redirectData("/user/personlData/personlDetail.do", AppConfig.VALUE_PERSONALCENTER) ;
	}
	
	/**
	 * 定位service绑定
	 */
	private void bindLocationService() {
		Intent intent = new Intent(this, BaiduLocationService.class);
		// bindService returns at once; isBind records whether binding was accepted, so
		// unBindLocationService only unbinds a live binding.
		isBind = bindService(intent, connection, Context.BIND_AUTO_CREATE);        // 开启监听地址服务
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBind = null ;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any other binder type is only logged, and serviceBind stays null.
			if(service instanceof BaiduLocationService.BaiduServiceBind) {
				serviceBind = (BaiduLocationService.BaiduServiceBind) service;
				serviceBind.initLocation();
				serviceBind.startLocation();
			} else {
				ToolLogCat.e("ClassCastException");
			}
		}
	};
	
	
	/**
	 * 停止百度定位获取定位地址
	 */
	public void stopLocation() {
		// Before the binder arrives this does nothing; afterwards the reference is dropped, so a
		// second call also does nothing.
		if(serviceBind != null) {
			serviceBind.stopLocation();
			serviceBind = null ;
		}
	}
	
	private void unBindLocationService() {
		if(isBind) {
			unbindService(connection);
			isBind = false ;
		}
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated processes, so on real devices this cleanup
		// does not run.
		unBindLocationService() ;
		NetworkMonitor.getInstance().stopMonitor(this) ;

	}
	
	/**
	 * 获取网络是否可用状态
	 * @return
	 */
	public static boolean isNetworkReady() {
		// Reinitializes ToolNetwork with the stored Context on each call, so it depends on
		// onCreate having set instance.
		return ToolNetwork.getInstance().init(instance).isConnected();
	}
	
	/**
	 * 获取当前版本信息
	 * @return
	 */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // Never returns null: if the package lookup fails, an empty PackageInfo with default
        // fields comes back.
        if (info == null) 
        	info = new PackageInfo();
        return info;
    }

	
    public static ImageLoader getImageLoader(){
        return mImageLoader;
    }

	/**
	 * Nothing assigns this, so getImageLoader returns null; initImageLoader sets up the
	 * Universal Image Loader, a different class.
	 */
	private static ImageLoader mImageLoader = null;

  	/**
  	 * 初始化Universal Image Loader
  	 */
  	public static void initImageLoader(Context context){
      // Lower thread priority keeps image loading behind UI work, LIFO serves the most recent
      // requests first, and the disc cache holds up to 50 MB under MD5-named files.
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
              .threadPriority(Thread.NORM_PRIORITY - 2)
              .denyCacheImageMultipleSizesInMemory()
              .discCacheFileNameGenerator(new Md5FileNameGenerator())
              .discCacheSize(50 * 1024 * 1024)  //50M
              .tasksProcessingOrder(QueueProcessingType.LIFO)
              .build();

      com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);  //initialize ImageLoader with configuration.
	}

  /**
   * 生命周期 维护全局数据
   */


  
  public static void assignData(String strKey, String strValue){
  	// The check runs before put, so even replacing an existing key throws once the size exceeds
  	// 30.
  	if(gloableData.size() > 30){
  		throw new RuntimeException("超过允许最大数");
  	}
  	
  	gloableData.put(strKey, strValue);
  }
  
  public static void redirectData(String strKey, String strValue){
  	// Same rule with a cap of 20: puts succeed up to size 21, and the 22nd distinct key throws.
  	if (redirectData.size() > 20) {
			throw new RuntimeException("超过允许最大数");
		}
  	redirectData.put(strKey, strValue);
  }
  
  /**
   * 重定向URL控制
   * @param sUrl 需要重定向的url
   * @return
   */
	public static String getRedirectURL(String sUrl){
		String valueURL = sUrl ;
		if (redirectData.size() > 0) {
			for (Iterator<Map.Entry<String, String>> iter = redirectData.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, String> entry = iter.next();
				// Substring match: "/order/myOrder/myOrder.do?id=1" contains
				// "/order/myOrder/myOrder.do" and yields VALUE_PERSONALCENTER. The first match in
				// HashMap iteration order wins, and a null sUrl throws NullPointerException here.
				if (sUrl.contains(entry.getKey())) {
					valueURL = entry.getValue();
					ToolLogCat.e("redirectUrl  key= %s,value=%s\n", entry.getKey(),valueURL) ;
					// The chosen value is also saved under the preference key redirect_url; with
					// no match the preference is left alone and sUrl comes back unchanged.
					ToolSharePref.setPrefString("redirect_url",valueURL);
					break;
				}
			}
		}
		return valueURL ;
	}
  
  /**
   * Returns null for an unknown key.
   */
  public static String gainData(String strKey){
  	return gloableData.get(strKey);
  }
  
  public static void removeData(String key){
  	if(gloableData.containsKey(key)){
  		gloableData.remove(key);
  	}
  }
  
}
