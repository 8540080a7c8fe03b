package com.dalrinor.gapi.common.zipunzip;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Extracts the zip file at sourceFile into destFolder, creating folders as needed.
	 */
	public static Constants.Status extractZipContentsOfSourceFile(String sourceFile, String destFolder) {
		File source = new File(sourceFile);
		if (!source.exists()) {
			return new Constants.Status(Constants.StatusType.kGAFileVerificationFailed, "Zip file does not exist: " + sourceFile);
		}
		InputStream in = null;
		try {
			in = new FileInputStream(source);
			String entryName = unzip(in, destFolder);
			return new Constants.Status(Constants.StatusType.kGASuccess, "", entryName);
		} catch (Exception e) {
			GapiLog.e(ZipUtil.class.getName(), e);
			return new Constants.Status(Constants.StatusType.kGAZipExtractionFailedWithUnknownException, e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					GapiLog.e(ZipUtil.class.getName(), e);
				}
			}
		}
	}

	/**
	 * Extracts a zip read from the stream into destFolder; false when that fails.
	 */
	public static boolean extractZipStream(InputStream in, String destFolder) {
		try {
			unzip(in, destFolder);
			return true;
		} catch (Exception e) {
			GapiLog.e(ZipUtil.class.getName(), e);
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				GapiLog.e(ZipUtil.class.getName(), e);
			}
		}
	}

	/**
	 * Returns the name of the first file extracted.
	 */
	private static String unzip(InputStream in, String destFolder) throws IOException {
		File dest = new File(destFolder);
		if (!dest.exists()) {
			dest.mkdirs();
		}
		String base = dest.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		byte[] buffer = new byte[8192];
		int entries = 0;
		String firstFile = null;
		while ((entry = zip.getNextEntry()) != null) {
			entries++;
			File out = new File(dest, entry.getName());
			if (!out.getCanonicalPath().startsWith(base)) {
				throw new IOException("Zip entry outside the destination folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				out.mkdirs();
			} else {
				if (firstFile == null) {
					firstFile = out.getName();
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int read;
					while ((read = zip.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
					}
				} finally {
					fos.close();
				}
			}
			zip.closeEntry();
		}
		if (entries == 0) {
			throw new IOException("Not a zip archive or an empty one");
		}
		return firstFile;
	}
}
