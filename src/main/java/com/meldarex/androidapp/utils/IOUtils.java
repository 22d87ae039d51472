/*
 * Static helpers for directory size, recursive delete, human-readable byte counts and copying one
 * file. The size and delete methods recurse through listFiles, and each String overload just wraps
 * its path in a File. Copy closes its streams through FileUtils in a finally block.
 */
package com.meldarex.androidapp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtils {
	
	public static final long ONE_KB = 1024;
	public static final long ONE_MB = ONE_KB * ONE_KB;
	/**
	 * Long arithmetic throughout, so 1024 * 1048576 does not overflow int.
	 */
	public static final long ONE_GB = ONE_KB * ONE_MB;
	
	/**
	 * 目录下所有文件（含子目录）的大小之和，目录不存在时为 0
	 */
	public static long sizeOfDirectory(File directory) {
		long size = 0;
		// listFiles returns null for a missing path, a plain file or an unreadable directory, so
		// each of those counts as 0; a plain file's own length is not returned.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					size += sizeOfDirectory(file);
				} else {
					size += file.length();
				}
			}
		}
		return size;
	}
	
	public static long sizeOfDirectory(String directory) {
		return sizeOfDirectory(new File(directory));
	}
	
	/**
	 * 删除整个目录（含目录本身），目录不存在时不处理；有文件删不掉时抛出 IOException
	 */
	public static void deleteDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Children are removed first, because a directory can only be deleted once it
					// is empty.
					deleteDirectory(file);
				} else if (!file.delete() && file.exists()) {
					throw new IOException("Unable to delete file: " + file);
				}
			}
		}
		if (!directory.delete() && directory.exists()) {
			throw new IOException("Unable to delete directory: " + directory);
		}
	}
	
	public static void deleteDirectory(String directory) throws IOException {
		deleteDirectory(new File(directory));
	}
	
	/**
	 * 字节数转为可读的大小，例如 "12 MB"、"350 KB"、"20 bytes"（向下取整）
	 */
	public static String byteCountToDisplaySize(long size) {
		// Each unit uses integer division, so 1536 gives "1 KB", 1048575 gives "1023 KB" and 1023
		// gives "1023 bytes".
		if (size / ONE_GB > 0) {
			return (size / ONE_GB) + " GB";
		} else if (size / ONE_MB > 0) {
			return (size / ONE_MB) + " MB";
		} else if (size / ONE_KB > 0) {
			return (size / ONE_KB) + " KB";
		}
		return size + " bytes";
	}
	
	/**
	 * 把文件 src 复制到目录 destDir 下，命名为 fileName（已存在则覆盖），目录不存在时先创建
	 */
	public static void Copy(File src, File destDir, String fileName) throws IOException {
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		FileInputStream ins = null;
		FileOutputStream outs = null;
		try {
			// The source is opened first, so a missing source throws before the destination file
			// is created.
			ins = new FileInputStream(src);
			outs = new FileOutputStream(new File(destDir, fileName));
			byte[] buf = new byte[4096];
			int n;
			while ((n = ins.read(buf)) != -1) {
				outs.write(buf, 0, n);
			}
		} finally {
			FileUtils.closeInputStream(ins);
			FileUtils.closeOutputStream(outs);
		}
	}
}
