/*
 * Click callback that hands over an array of ContryAndCityEntity items.
 */
package com.fenrara.listener;

import com.fenrara.entityno.ContryAndCityEntity;

public interface RegionListClick {
	public void onClick(ContryAndCityEntity[] contryAndCityEntity);
}
