package com.taldaza.autocar.service;

public class UrlUtils {

	public static String toAbsoluteUrl(String url) {
		if (url != null) {
			
			String root = FileUtils.getExternalStorageRoot();
			// 非本地文件且非完整网址时补全为接口地址
			if ((root == null || !url.startsWith(root)) && !url.startsWith("file://")
					&& !url.startsWith("http://") && !url.startsWith("https://")) {
				// A leading slash is kept, otherwise one is added, so "a" and "/a" both become the
				// API base followed by "/a".
				if(url.startsWith("/")){
					url =  "http://api.example/app/api/?" + url;
				}else{
					url =  "http://api.example/app/api/?/" + url;
				}
			}
			
		}
		return url;
	}
}
