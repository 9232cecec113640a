/*
 * Handles a tap on an area row in CityActivity. At the top level it remembers the row's name and
 * drills into that area's children. At a deeper level it returns the chosen area id and the
 * combined name to the caller as an OK result and closes the screen.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CityItemClickListener implements View.OnClickListener
{
	final String text;
	final String areaId;
	final CityActivity.AreaAdapter adapter;
		
	  CityItemClickListener(CityActivity.AreaAdapter adapter,String text,String areaId)
	{
		  this.adapter=adapter;
		  this.text=text;
		  this.areaId=areaId;
	}

	@Override
	public void onClick(View v)
	{	
		if (adapter.level == 0)
		{
			adapter.activity.provinceName = text;
			// 城市级别选择, 加载下级的区县信息
			adapter.activity.showSubArea(areaId);
		} else
		{
			// 区县级别被选择
			Intent data = new Intent();
			data.putExtra("areaid", areaId);
			// The returned name is the remembered top-level name, a space, then this row's text.
			data.putExtra("areaName", adapter.activity.provinceName+" "+text);
			adapter.activity.setResult(Activity.RESULT_OK, data);
			adapter.activity.finish();
		}
	}
}
