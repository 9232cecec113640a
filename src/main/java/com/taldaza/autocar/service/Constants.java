/*
 * Holds the default download mode shared across this service package.
 */
package com.taldaza.autocar.service;

import com.download.http.DownloadTask;

public class Constants {

	public static byte defaultMode=DownloadTask.MODE_DEFAULT;

}
