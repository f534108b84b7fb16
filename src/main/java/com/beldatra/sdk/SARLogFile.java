package com.beldatra.sdk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 
 * 
 *         This class represent a Log file which has the ability to append text
 *         to the file that defined during it initialization.
 * 
 */
class SARLogFile {
	/**
	 * 1024 * 1024 * 100 = 104857600 bytes. Rotation happens only once the file exceeds this size.
	 */
	private long cst_FILE_LENGTH_MAX = 1024 * 1024 * 100; // 100 Mega
	private String cst_DEF_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private SimpleDateFormat mDateFormat = null;
	private File mLogFile = null;

	private String mLogDirectory;
	private String mLogFileName;

	public SARLogFile(String aLogDirectory, String aLogFileName) {
		// update the members from the parameters.
		this.mLogDirectory = aLogDirectory;
		this.mLogFileName = aLogFileName;
		// default date format.
		mDateFormat = new SimpleDateFormat(cst_DEF_DATE_TIME_FORMAT);

		// create the log directory
		initLogFile();
	}

	/**
	 * initialize the handler to the log file usually in the beginning or after
	 * the file was rotated.
	 */
	private void initLogFile() {
		// A null mLogFile after this method means the directory or the file could not be prepared.
		// appendToLog then does nothing.
		Boolean bDirPrepared = false;
		File fDirectory = new File(this.mLogDirectory);

		if (!fDirectory.exists()) {
			bDirPrepared = fDirectory.mkdirs();
		} else {
			bDirPrepared = true;
		}

		if (bDirPrepared) {
			// update the pointer to the log file
			this.mLogFile = new File(this.mLogDirectory + "/" + mLogFileName);
			// create a file of logging
			if (!mLogFile.exists()) {
				try {
					mLogFile.createNewFile();
				} catch (IOException e) {
					this.mLogFile = null;
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Appending text to the log file. In case that log file reach it's max
	 * length, it is renamed to a ".1" backup (replacing an older backup) and a
	 * new log file is created.
	 * 
	 * @param aText
	 */
	public void appendToLog(String aText) {
		// Take care of 2 things:
		// 1. rotate file if needed.
		// 2. write the log line and save.
		if (this.mLogFile != null) {
			// check if need to rotate file.
			if (this.mLogFile.length() > this.cst_FILE_LENGTH_MAX) {

				// Only one backup, ".1", is kept. Each rotation overwrites the previous backup.
				File fOldFile = new File(this.mLogDirectory + "/"
						+ mLogFileName + ".1");
				// check if old file exist, if yes we need to delete it before
				// renaming the current log file.
				if (fOldFile.exists()) {
					fOldFile.delete();
				}

				// rename the old file
				mLogFile.renameTo(fOldFile);

				// Init the current log file.
				this.initLogFile();

				// No new log file could be created, so nothing is written.
				if (this.mLogFile == null) {
					return;
				}
			}

			// write the log line and close file.
			// The file is opened in append mode and closed on every call. Write failures are
			// printed and otherwise ignored.
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(
					this.mLogFile, true))) {
				buf.append(this.mDateFormat.format(System.currentTimeMillis())
						+ ":" + aText);
				buf.newLine();

			} catch (IOException e) {
				// ignore any error in this module.
				e.printStackTrace();
			}
		}
	}
}
