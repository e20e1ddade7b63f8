/*
 * Builds folders named after the current year, month and day, and copies files into target
 * folders, returning the absolute path of each copy. Date parts come from Calendar. The month is
 * shifted by one because Calendar months start at zero, and none of the parts is zero-padded. Copy
 * errors are logged rather than thrown, so callers get the target path even when nothing was
 * copied. Two of the three copy methods lowercase the file name.
 */
package com.renvarix.framework.util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 文件目录工具类
 * 
 * 
 */
public class FolderUtils {
	
	private static final Logger LOGGER = Logger.getLogger(FolderUtils.class);
	
	/**
	 * 返回 存放文件的路径
	 * 
	 * @param basePath
	 *            文件路径
	 * 
	 * @return 存放当前文件的路径
	 */
	public static File getSaveFolder(String basePath) {
		String path = basePath + File.separator + getDateFilePath() + File.separator;
		File folder = new File(path);
		// mkdirs creates every missing level of the dated path, not only the last one.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
	
	/**
	 * 拷贝文件
	 * 
	 * @param sourceFile	源文件
	 * @param targetFolder 目标目录
	 */
	public static String copyFile(String sourceFile , String targetFolder) {
		
		// If the path contains no File.separator, lastIndexOf returns -1 and the whole string
		// becomes the name.
		String fileName = sourceFile.substring(sourceFile.lastIndexOf(File.separator)+1);
	
		File source = new File(sourceFile);
		
		File folder = new File(targetFolder);
		
		// mkdir creates only the last level, so the parent of targetFolder must already exist.
		if(!folder.exists()){
			folder.mkdir();
		}
		
		// The name is lowercased, so "Report.PDF" is stored as "report.pdf". Two sources that
		// differ only in case map to the same target.
		File targetFile = new File(targetFolder + "/" + fileName.toLowerCase());
		
		try {
			FileUtils.copyFile(source, targetFile);
		} catch (IOException e) {
			// The absolute path below is returned whether or not the copy succeeded.
			LOGGER.error(e.getMessage(), e);
		}
		
		return targetFile.getAbsolutePath();
	}
	
	/**
	 * 拷贝文件
	 * 
	 * @param sourceFile	源文件
	 * @param targetFolder 目标目录
	 */
	public static String copyFile(File sourceFile , File targetFolder) {
		
		String fileName = sourceFile.getName();
		
		if(!targetFolder.exists()){
			targetFolder.mkdir();
		}
		
		File targetFile = new File(targetFolder.getAbsolutePath() + File.separator + fileName.toLowerCase());
		
		try {
			FileUtils.copyFile(sourceFile, targetFile);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		return targetFile.getAbsolutePath();
	}
	
	/**
	 * 拷贝文件
	 * 
	 * @param sourceFile	源文件
	 * @param targetFileName 目标文件名
	 * @param targetFolder 目标目录
	 */
	public static String copyFile(File sourceFile ,String targetFileName, File targetFolder) {
		
		if(!targetFolder.exists()){
			targetFolder.mkdir();
		}
		
		// Unlike the other overloads, the caller's file name is used as given, with no
		// lowercasing.
		File targetFile = new File(targetFolder.getAbsolutePath() + File.separator + targetFileName);
		
		try {
			FileUtils.copyFile(sourceFile, targetFile);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		return targetFile.getAbsolutePath();
	}
	
	
	/**
	 * 返回 年月日 的目录路径
	 * 
	 * 
	 * @return 年月日目录结构
	 */
	private static String getDateFilePath() {
		Calendar c = Calendar.getInstance();
		// Example: Calendar month index 2 plus one gives 3, so the result is year/3/day/ with a
		// trailing separator.
		return c.get(Calendar.YEAR) + File.separator + (c.get(Calendar.MONTH) + 1) + File.separator + c.get(Calendar.DAY_OF_MONTH) + File.separator;
	}
	
	/**
	 * 返回 年月日 的目录路径
	 * 
	 * 
	 * @return 年月日目录结构
	 */
	public static String getDateUrlPath() {
		Calendar c = Calendar.getInstance();
		// Has the same parts as getDateFilePath, but always joins them with '/' whatever the
		// platform separator is, so they can be used in URLs.
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/";
	}
	
	/**
	 * Prints thirteen random UUID strings. Nothing else in the class calls it.
	 */
	public static void main(String[] args) {
		for(int i =0;i<13;i++){
			System.out.println(UUID.randomUUID().toString());
		}
		
	}
}
