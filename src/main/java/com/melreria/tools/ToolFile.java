/*
 * Deletes a file, or a directory after recursively deleting its contents, and returns whether the
 * top entry itself was removed.
 */
package com.melreria.tools;

import java.io.File;

/**
 * 文件工具
 */
public class ToolFile {

	/**
	 * 删除文件或目录(含其中的文件)
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}
}
