/*
 * Static helpers for external storage and small file jobs: checking storage and file existence,
 * making marker files, reading a whole file as UTF-8, writing bytes, and closing streams quietly.
 * Read and write failures are printed and never thrown, so callers cannot tell a failure from an
 * empty result. IOUtils reuses the two close helpers.
 */
package com.meldarex.androidapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.os.Environment;

public class FileUtils {
	
	/**
	 * 获取sd卡（外部存储）的根目录
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * 判断存储卡是否挂载，可以读写
	 */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 判断文件是否存在于应用的基本缓存目录（Constants.BASE_CACHE）下
	 */
	public static boolean checkFileExists(String name) {
		// Constants.BASE_CACHE is resolved at call time.
		return new File(Constants.BASE_CACHE, name).exists();
	}
	
	/**
	 * 判断目录 dir 下的文件 name 是否存在
	 */
	public static boolean checkFileFromPathExists(String dir, String name) {
		return new File(dir, name).exists();
	}
	
	/**
	 * 在目录 dir 下创建空文件 name（例如 .nomedia），目录不存在时先创建
	 */
	public static void createNomediaFiles(String dir, String name) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			// createNewFile leaves an existing file unchanged, so this can be called on every
			// start.
			new File(dirFile, name).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 文件的最后修改时间，文件不存在时返回 -1
	 */
	public static long getFileLastModified(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// Returns -1 so that a missing file is distinct from a file whose time is 0.
			return -1;
		}
		return file.lastModified();
	}
	
	/**
	 * 取 url 最后一个 "/" 之后的部分作为文件名，没有文件名时返回 null
	 */
	public static String getNameByUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		String name = url.substring(url.lastIndexOf("/") + 1);
		// A URL that ends in "/" leaves an empty name, and the method returns null for it.
		if (name.length() == 0) {
			return null;
		}
		return name;
	}
	
	/**
	 * 以 UTF-8 读出整个文件，文件不存在或读取失败时返回 ""
	 */
	public static String readFromFile(String path) {
		File file = new File(path);
		// isFile is also false for directories, so a directory path returns "" as well.
		if (!file.isFile()) {
			return "";
		}
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(file);
			// The whole file is buffered in memory before decoding, so a multibyte character is
			// never split across two reads.
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = ins.read(buf)) != -1) {
				outs.write(buf, 0, n);
			}
			return new String(outs.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(ins);
		}
		return "";
	}
	
	/**
	 * 把 data 写入文件（覆盖），上级目录不存在时先创建
	 */
	public static void writeToFile(byte[] data, File file) {
		File dir = file.getParentFile();
		// getParentFile is null for a bare file name, and then no directory is created.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream outs = null;
		try {
			outs = new FileOutputStream(file);
			outs.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeOutputStream(outs);
		}
	}
	
	/**
	 * 关闭输入流，null 时不处理，关闭失败只打印
	 */
	public static void closeInputStream(InputStream ins) {
		if (ins != null) {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 关闭输出流，null 时不处理，关闭失败只打印
	 */
	public static void closeOutputStream(OutputStream outs) {
		if (outs != null) {
			try {
				outs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
