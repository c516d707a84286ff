/*
 * Extracts every entry of a zip archive into a destination folder and recreates the entries'
 * subfolders. One shared instance comes from getInstance. upZipFile keeps no state between calls
 * apart from a buffer made for each call.
 */
package com.dalmelia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder.
 */
public class ZipFileUtil {

	private static ZipFileUtil zipFileUtil;

	public static synchronized ZipFileUtil getInstance() {
		if (zipFileUtil == null) {
			zipFileUtil = new ZipFileUtil();
		}
		return zipFileUtil;
	}

	/**
	 * Unpacks every entry of zip under destDir (made when missing), keeping the entries' folders.
	 */
	public void upZipFile(Context context, File zip, String destDir) throws Exception {
		File dest = new File(destDir);
		dest.mkdirs();
		// The trailing separator stops a sibling folder from passing the prefix test below, such
		// as "/a/outx" when the destination is "/a/out".
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				// Canonical paths resolve any ".." in an entry name. An entry that would land
				// outside dest stops the whole unpack with an IOException, and files already
				// written stay in place.
				if (!out.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("zip entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					// read returns -1 at the end of an entry, and the loop also stops on 0.
					for (int n; (n = in.read(buf)) > 0;) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
