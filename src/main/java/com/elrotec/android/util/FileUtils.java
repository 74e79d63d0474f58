package com.elrotec.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
	/**
	 * 파일복사. Returns false when the source is missing or the copy fails.
	 */
	public static boolean copy(String source, String target) {
		FileChannel fcin = null;
		FileChannel fcout = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(target);
			fcin =  fis.getChannel();
			fcout = fos.getChannel();
			long size = fcin.size();
			fcin.transferTo(0, size, fcout);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			try {
				if (fcout != null) {
					fcout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fcin != null) {
					fcin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the tree depth-first, or the file the path names. Returns true whenever the path
	 * existed, even if some deletes failed, and false when it did not exist.
	 */
	public static boolean deleteDir(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			File[] childFileList = file.listFiles();
			if (childFileList == null) { // a file, not a directory
				childFileList = new File[0];
			}
			for(File childFile : childFileList) {
				if(childFile.isDirectory()) {
					deleteDir(childFile.getAbsolutePath());
				} else {
					childFile.delete();
				}
			}
			file.delete();
			return true;
		}
		return false;
	}
}
