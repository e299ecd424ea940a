package it.taldalor.utility;

import java.io.File;

public class FileUtility {

	// bytes of a file, or of all the files in a folder and its subfolders
	public static long dirSize(File file) {
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				size += dirSize(child);
		return size;
	}
}
