/*
 * Maps profession codes to names and background drawables: an instance loads professions.xml into
 * a map keyed by code, while the static helpers resolve a drawable named profession_ plus the
 * code.
 */
package com.fenrara.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenrara.entityno.ProfessionEntity;

import java.util.Map;

public class ProfessionUtils {
	
	private Map<String , ProfessionEntity> professionMap;
	
    public ProfessionUtils(Context context) {
    	XMLDataUtils<ProfessionEntity> xmlDataUtils=new XMLDataUtils<ProfessionEntity>(context);
    	professionMap=xmlDataUtils.xml2Map(ProfessionEntity.class, "professions.xml", "code");
    }

    public static void setProfression(Context context , View view , String code){
    	if(view!=null){
    		// The old background is cleared first, so an empty code or an unresolved id leaves the
    		// view with no background.
    		view.setBackground(null);
    		if(!TextUtils.isEmpty(code)){
    			int resId = getResId(context,code);
    			if(resId>0){
    				try{
    				view.setBackgroundResource(resId);           // 职业背景图标。
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }
    
    private static int getResId(Context context ,String code){
    	try{
		if(!TextUtils.isEmpty(code)){
			String key="profession_" + code ;
			return ResourceUtil.getDrawableId(context, key);
		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	// Reached only when the code is empty or the lookup threw; in those cases the
    	// profession_02 drawable is used.
    	return ResourceUtil.getDrawableId(context, "profession_02");
    }
    
    public String getNameByCode(String code){
    	return professionMap.containsKey(code)?professionMap.get(code).getDescription():null;
    }
}
