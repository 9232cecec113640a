/*
 * Reads and writes whole files in an app data directory on external storage. Paths come from
 * getPageCacheDir and getImageCacheDir, which both build on getAppDataDir. getAppDataDir returns
 * null when storage is not mounted, so the cache read and write methods then return null or do
 * nothing. Writing goes through getOrCreateFile, which recursively creates missing parent
 * directories before creating the file. Other helpers add up a directory's size, report free
 * space, and delete a tree while keeping any entry named find_home.
 */
package com.taldaza.autocar.service;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static final byte[] readCachedBytes(String url) {
		// The url is appended with no separator, so it must be a relative path; e.g. "a/b.json"
		// becomes the data dir followed by "page/a/b.json".
		String cachePath = getPageCacheDir() == null ? null : getPageCacheDir() + url;
		if(cachePath != null){
			return readBytes(new File(cachePath));
		}else {
			return null;
		}
	}
	
	public static void writeCachedBytes(String filePath, byte[] bytes) {
		String cachePath = getPageCacheDir() == null ? null : getPageCacheDir() + filePath;
		// Null or empty arrays are skipped, so a zero-length cache file is never written.
		if(cachePath != null && bytes != null && bytes.length > 0){
			writeBytes(getOrCreateFile(cachePath, true), bytes);
		}
	}

	//读取本地文件数据
	public static byte[] readBytes(File file){
		byte[] bytes = null;
		if (file != null && file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// The buffer is sized from available() and filled by a single read call; any
				// caught failure, including running out of memory, leaves the result null.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer, 0, buffer.length);
				bytes = buffer;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bytes;
	}
	
	// 写入成功时返回 true
	public static boolean writeBytes(File file, byte[] data){
		boolean result = false;
		if (file != null) {
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(file);
				// data must not be null; result turns true only after the write call returns
				// without an IO exception.
				fout.write(data, 0 /* Offset */, data.length);
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取目录的大小。
	 */
	public static long getDirSize(File file) {
		// 声明目录总大小
		long size = 0;
		// 列出所有文件及目录
		File[] fileList = file.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, and that entry then
		// adds 0 to the total.
		if (fileList != null) {
			// 遍历目录下文件及文件
			for (int i = 0; i < fileList.length; i++) {
				// 叠加目录总大小
				if (fileList[i].isDirectory()) {
					size = size + getDirSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		}
		// 返回目录总大小
		return size;
	}

	/**
	 * 获取外部存储可用空间大小
	 */
	public static long getAvailableSpace() {
		// -1 marks unmounted storage; getOrCreateFile checks for this value to skip creating the
		// file.
		long availableSpare = -1L;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are longs, so the product does not wrap; e.g. 4096-byte blocks times
			// 1,000,000 free blocks gives 4,096,000,000 bytes.
			availableSpare = availableBlocks * blockSize;
		}
		return availableSpare;
	}

	public static void deleteDirectory(String sPath) {
		if (sPath != null) {
			File file = new File(sPath);
			if (file != null && file.exists()) {
				String[] filelist = null;
				if (file.isDirectory()) {
					// A child named find_home is never removed, and its presence also keeps this
					// directory itself. Every other child is deleted first, because File.delete
					// only removes empty directories.
					boolean hasFindHome = false;
					filelist = file.list();
					if (filelist != null) {
						for (int i = 0; i < filelist.length; i++) {
							if ("find_home".equals(filelist[i])) {
								hasFindHome = true;
							} else {
								deleteDirectory(sPath + "/" + filelist[i]);
							}
						}
					}
					if (!hasFindHome) {
						file.delete();
					}
				} else if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static File getOrCreateFile(String filePath, boolean isCreate) {
		File file = null;
		if (filePath != null) {
			file = new File(filePath);
			if (file != null && !file.exists() && isCreate) {
				try {
					String parents = file.getParent();
					createDirectory(parents);
					// The file is created only when external storage is mounted; otherwise the
					// File object is still returned, but it does not exist.
					if (getAvailableSpace() != -1L) {
						file.createNewFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return file;
	}

	private static void createDirectory(String path) {
		File file = new File(path);
		// Recurses up to the first existing ancestor, then creates each level with mkdir on the
		// way back down.
		if (file == null || !file.exists()) {
			createDirectory(file.getParent());
			file.mkdir();
		}
	}

	public static final String getPageCacheDir() {
		final String data = getAppDataDir();
		if(data != null){
			// Both cache directories end in a slash, so callers can append bare relative names.
			return data + "page/";
		}
		return data;
	}

	public static final String getImageCacheDir() {
		final String data = getAppDataDir();
		if(data != null){
			return data + "image/";
		}
		return data;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static final String getExternalStorageRoot() {
		return !isExternalStorageMounted() ? null : new StringBuffer()
				.append(Environment.getExternalStorageDirectory()).toString();
	}

	public static final String getAppDataDir() {
		return !isExternalStorageMounted() ? null : new StringBuffer()
				.append(Environment.getExternalStorageDirectory()).append("/")
				.append("cytx/data/").toString();
	}

}
