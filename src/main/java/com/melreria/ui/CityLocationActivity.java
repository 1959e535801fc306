/*
 * Lets the user pick a city from a list cached as JSON in shared preferences. The located city
 * name from the launch intent is shown above a flow layout with one button per city. initData must
 * run before initView, because it fills the list the buttons are built from. Tapping a city stores
 * its code and name in static fields and, when the network is up, returns them to the caller with
 * result code 2. The back button also returns the current selection when online, and only finishes
 * when offline.
 */
package com.melreria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melreria.R;
import com.melreria.base.NavigationBarActivity;
import com.melreria.bean.City;
import com.melreria.common.NetworkMonitor;
import com.melreria.tools.DensityUtil;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolSharePref;
import com.melreria.view.FlowLayout;

import java.util.List;

/**
 * 选择城市1
 *
 * <br>
 */
@SuppressWarnings("deprecation")
public class CityLocationActivity extends NavigationBarActivity
{
    /**
     * Static, so the last chosen city lasts across launches of this screen in the same process. It
     * is also what the back button returns.
     */
    public static String sLocationCityCode = "510100";

    public static String sLocationCityName = "成都";

    private TextView mTxtLocationCity;

    private FlowLayout mCityContent;

    /**
     * City name passed by the caller under baidu_city_location and shown as received.
     */
    private String mLocationCity;

    private List<City> mLocationCityList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);
        // Data comes first, because initView loops over mLocationCityList, which initData fills.
        initData();
        initView();
    }

    @Override
    protected void initView()
    {
        // 自动定位
        mTxtLocationCity = (TextView) findViewById(R.id.txtLocationCity);
        mTxtLocationCity.setText(mLocationCity);

        mCityContent = (FlowLayout) findViewById(R.id.flCityLayout);
        DensityUtil densityUtil = DensityUtil.getInstance(mContext);
        for (int i = 0; i < mLocationCityList.size(); i++) {
            final City city = mLocationCityList.get(i);
            Button cityBtn = new Button(mContext);
            // The button is added before styling so that getLayoutParams below returns the params
            // the FlowLayout gave it. A new Button has none until it is added.
            mCityContent.addView(cityBtn);
            cityBtn.setText(city.getVenderName());

            cityBtn.setMinHeight(densityUtil.dip2px(38));
            cityBtn.setGravity(Gravity.CENTER);
            cityBtn.setTextSize(15);
            cityBtn.setTextColor(getResources().getColor(R.color.qjt_title_color));
            cityBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_white_tag));
            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) cityBtn.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 5dp margin on every side, converted to pixels for this screen's density.
            params.setMargins(densityUtil.dip2px(5), densityUtil.dip2px(5), //
                    densityUtil.dip2px(5), densityUtil.dip2px(5));

            cityBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The statics change even when offline, so a later back press with the network
                    // up still returns this city.
                    sLocationCityCode = city.getAreaCode();
                    sLocationCityName = city.getVenderName();
                    if(checkNetworkState()){
                        setResultActivity();
                    }
                }
            });
        }

    }

    private void initData()
    {
        setTitle("选择城市");
        // Extras are required here. A launch without them fails on this line.
        mLocationCity = getIntent().getExtras().getString("baidu_city_location");
        getNavigationBar().getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(checkNetworkState()){
                    setResultActivity();
                }else{
                    // An offline back press leaves without setting a result, so the caller gets
                    // the default cancelled result.
                    finish();
                }
            }
        });

        // An empty string is the default when the preference has not been saved.
        String cityJson = ToolSharePref.getPrefString("city_location_json", "");
        // Removes every backslash from the stored text before parsing. For example, escaped quotes
        // \" become plain quotes, so Gson sees ordinary JSON.
        cityJson = cityJson.replaceAll("\\\\", "");
        // Gson returns null for an empty string, and initView then calls size on the list. So the
        // cached JSON must be present before this screen opens.
        mLocationCityList = new Gson().fromJson(cityJson, new TypeToken<List<City>>()
        {
        }.getType());

    }

    /**
     * 抽离方法校验网络
     *
     * @return
     */
    private boolean checkNetworkState()
    {
        // Shows the short no-network toast here, so each caller only has to check the boolean.
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToolAlert.toastShortNet();
            return false;
        }
        return true;
    }

    private void setResultActivity()
    {
        Intent returnData = new Intent(this, MainActivity.class);
        returnData.putExtra("city_code", sLocationCityCode);
        returnData.putExtra("city_name", sLocationCityName);
        // The caller must check for result code 2. The intent only carries the extras back;
        // nothing is started with its target class.
        setResult(2, returnData);
        finish();
        // 淡入淡出
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
