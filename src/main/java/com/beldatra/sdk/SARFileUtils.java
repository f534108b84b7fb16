package com.beldatra.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads, unpacks and deletes the SDK's content files.
 */
class SARFileUtils {

	private static final String TAG = "SARFileUtils";

	/**
	 * Downloads the file at aUrl into aDirectory, under aFileName.
	 * 
	 * @return The saved file's path, or null when the download failed.
	 * @throws ExceptionSARFailCreateDirs when aDirectory cannot be made.
	 */
	public static String downloadFileFromServer(String aUrl, String aFileName, String aDirectory) throws ExceptionSARFailCreateDirs {
		File dir = new File(aDirectory);
		// An existing directory is used as it is; mkdirs also makes any missing parents.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new ExceptionSARFailCreateDirs(aDirectory);
		}
		// An existing file with this name is overwritten.
		File file = new File(dir, aFileName);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(aUrl).openConnection();
			// Any status other than 200 returns null before the file is opened, so nothing is
			// written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SARLog.w("BeldaTraSDK", TAG + ": download of " + aUrl + " answered " + connection.getResponseCode());
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				copy(in, file);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			SARLog.w("BeldaTraSDK", TAG + ": download of " + aUrl + " failed : " + e);
			// A partly written file is not kept.
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				// Done in finally so the connection is freed on every path.
				connection.disconnect();
			}
		}
	}

	/**
	 * @return The size in bytes that the server gives for the file at aUrl, -1 when unknown.
	 */
	public static long getFileSize(String aUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(aUrl).openConnection();
			connection.setRequestMethod("HEAD");
			// Only the Content-Length header is read; -1 when the server sends none.
			return connection.getContentLengthLong();
		} catch (IOException e) {
			SARLog.w("BeldaTraSDK", TAG + ": no size for " + aUrl + " : " + e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Unpacks every entry of the zip file into aDirectory.
	 */
	public static void unzip(String aZipFile, String aDirectory) {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(aZipFile))) {
			// Entries are written in the order they appear in the zip; existing files are
			// overwritten.
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(aDirectory, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parents are made first, because an entry can come before its folder's entry,
					// or the zip can have no folder entries at all.
					target.getParentFile().mkdirs();
					copy(zip, target);
				}
			}
		} catch (IOException e) {
			// A failure stops the unpacking; entries already written are kept.
			SARLog.w("BeldaTraSDK", TAG + ": unzip of " + aZipFile + " failed : " + e);
		}
	}

	public static boolean deleteFile(String aPath) {
		return new File(aPath).delete();
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public static boolean deleteDirectory(File aDirectory) {
		// null when aDirectory is not a directory or cannot be read; then only the delete itself
		// is tried.
		File[] files = aDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		// File.delete fails on a directory that is not empty, hence the contents go first. Returns
		// false if anything is left.
		return aDirectory.delete();
	}

	public static boolean checkIfFileExistsInMemory(String aPath) {
		return new File(aPath).exists();
	}

	/**
	 * Writes what is left of aIn to aFile; aIn stays open.
	 */
	private static void copy(InputStream aIn, File aFile) throws IOException {
		try (OutputStream out = new FileOutputStream(aFile)) {
			byte[] buffer = new byte[8192];
			for (int read = aIn.read(buffer); read != -1; read = aIn.read(buffer)) {
				// Only the bytes read are written; the last read rarely fills the buffer.
				out.write(buffer, 0, read);
			}
		}
	}
}
