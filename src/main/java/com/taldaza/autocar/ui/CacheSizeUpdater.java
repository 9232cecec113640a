package com.taldaza.autocar.ui;

class CacheSizeUpdater implements Runnable
{
	final SetUpActivity activity;
		
	  CacheSizeUpdater(SetUpActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void run()
	{
		float cache = activity.getCacheSize() * 1.0f / 1024;
		String text;
		if (cache < 1000)
		{
			text = (int) cache + "KB";
		} else
		{
			float cache1 = Math.round(cache / 1024 * 100) / 100.0f;
			text = cache1 + "MB";
		}
		activity.cacheSizeText.setText(text);
	}
}
