/*
 * Receives location fixes from the Baidu location SDK and passes each non-null fix to the
 * registered LocationListener objects. It then copies the fix's fields into the AppInfo singleton.
 * The city name is turned into a city code through the local region database, and when a user is
 * logged in the coordinates are queued for upload to the server.
 */
package com.fenrara.listener;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenrara.FenraRaApplication;
import com.fenrara.dao.logic.RegionDBLogic;
import com.fenrara.entity.AppInfo;
import com.fenrara.logic.LoginLogic;
import com.fenrara.utils.L;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationListener implements BDLocationListener{
	/**
	 * onReceiveLocation iterates this list directly, so a listener should not add or remove itself
	 * from inside its callback.
	 */
	List<LocationListener> listeners=new ArrayList<>();
	public void addListener(LocationListener listener)
	{
		listeners.add(listener);
	}
	public void removeListener(LocationListener listener)
	{
		if(listeners.contains(listener))
		{
			listeners.remove(listener);
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		
		if(location != null)
		{
			// Sub-listeners run before AppInfo is updated, so during their callback AppInfo still
			// holds the previous fix.
			for (LocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			AppInfo appInfo=AppInfo.getInstace();
			
			appInfo.setLongitude(location.getLongitude());// 经度
			appInfo.setLatitude(location.getLatitude());// 纬度
			appInfo.setDistrict(location.getDistrict());
			appInfo.setStreet(location.getStreet());
			appInfo.setCity(location.getCity());
			appInfo.setAddrStr(location.getAddrStr());
			// 方向
			appInfo.setDerect(location.getDerect());
			appInfo.setRadius(location.getRadius());
						
			
			// 获取提供城市当前城市的cityCode
			RegionDBLogic mRegionDBLogic=new RegionDBLogic(FenraRaApplication.getContext());
			
			try
			{
				// Without a city name the method returns here: the city code keeps its old value
				// and no upload is sent.
				if(!TextUtils.isEmpty(location.getCity()))
				{
					String city = mRegionDBLogic.getCityCodeByCityName(
							location.getCity());
					appInfo.setCityCode(city);
				}else{
					return;
				}
				
				if(FenraRaApplication.getUserInfo()!=null)
				{
					L.d("向服务器上传了经纬度 longitude:"+location.getLongitude()+" :latitude"+location.getLatitude());
					RequestManager
					.getInstance()
					.addRequest(
							LoginLogic.updateCoord(String.valueOf(location.getLongitude()),
									String.valueOf(location.getLatitude()), null, null), this); 
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	
	}
	
	public interface LocationListener{
		public void onReceiveLocation(BDLocation location);		
	}
	
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
