/*
 * Formats the SetUpActivity cache size, treated as bytes, into a KB or MB label and writes it into
 * the activity's cache size text view.
 */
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
		float sizeKb = activity.getCacheSize() * 1.0f / 1024;
		String text;
		if (sizeKb < 1000)
		{
			text = (int) sizeKb + "KB";
		} else
		{
			// Rounds to two decimals: 2,500,000 bytes is about 2441 KB, which gives 2.38 MB.
			float sizeMb = Math.round(sizeKb / 1024 * 100) / 100.0f;
			text = sizeMb + "MB";
		}
		activity.cacheSizeText.setText(text);
	}
}
