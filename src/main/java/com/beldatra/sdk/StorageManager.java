/*
 * Decides whether downloaded content goes to app-private internal storage or to external storage,
 * downloads audio messages and zipped PCS bundles there, and builds, checks and deletes their
 * paths. getAvailableStorage picks a storage type by free space. The save methods then download
 * into the matching directory and record the chosen type in singleton state, which getmStorageType
 * reads back. Save, lookup and delete methods first check with isInsideDir that the path built
 * from the content ID resolves strictly below its base directory. Storage type travels either as
 * the enum or as its ordinal.
 */
package com.beldatra.sdk;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

class StorageManager {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static StorageManager mInstance = null;
    
    /**
     * Ordinals are significant: None is 0, Internal 1, External 2. The int-based methods compare
     * against these, so reordering the constants changes what stored ints mean.
     */
    public enum StorageType {
    	None,
    	Internal,
    	External,
    }

    private final static String DEFAULT_SDCARD_PATH = "/sdcard";
    /**
     * External paths are root + DIR + PACKAGE_NAME + subdirectory, e.g.
     * "/sdcard/external_sd/Android/data/com.beldatra/messages" when the fallback root is used.
     */
    private static final String DIR = "/external_sd/Android/data";
    private static final String PACKAGE_NAME = "/com.beldatra";
    
    public static final String MESSAGE_DIR = "/messages";    
    public static final String PCS_DIR = "/pcs";
    
    public static final String TAG = "StorageManager";
    
    /**
     * Last storage type used by a save. Each save sets it on entry, and savePCSInStorage resets it
     * to None when it fails.
     */
    private StorageType mStorageType = StorageType.Internal;
    
    private StorageManager() {
		super();
	}

    public static StorageManager getInstance() {
    	if (mInstance == null) {
    		mInstance = new StorageManager();
    	}
		return mInstance;
	}
    
    /**
     * Internal storage wins whenever its free bytes are strictly greater than requiredStorage;
     * external is consulted only otherwise and only if the SDK allows it. Example: required 100,
     * internal 100, so internal is rejected and external needs at least 101.
     */
    public StorageType getAvailableStorage(long requiredStorage) {
    	String sExternalMsg = null;
        long internalAvailStorage = getFreeSpaceOnInternalStorage();
        StorageType storageType = StorageType.None;
        
        if (internalAvailStorage > requiredStorage) {
        	storageType = StorageType.Internal;
        }
        else {
        	if (BeldaTraSdk.getInstance().getAllowToUseExternalStorage()) {
            	long externalAvailStorage = getFreeSpaceOnExternalStorage();
            	
            	if (externalAvailStorage > requiredStorage) {
            		storageType = StorageType.External;
            	}
            	// sExternalMsg is used only by the warning below, which explains why neither
            	// storage qualified.
            	sExternalMsg = String.valueOf(externalAvailStorage);
        	}
        	else {
        		sExternalMsg = "not allowed";
        	}
        }
        
        if (storageType == StorageType.None) {
        	SARLog.w("BeldaTraSDK", "StorageManager: no space : Internal : " + String.valueOf(internalAvailStorage) + " External : " + sExternalMsg);
        }
        
        return storageType;
    }
    
    /**
     * Returns the downloaded file path, or null when the type is None, the content ID escapes the
     * messages directory, or the download throws. mStorageType is updated even on failure.
     */
    public String saveContentInStorage(StorageType storageType, String inUrl, String contentID) {
    	boolean isSuccess = true;
    	mStorageType = storageType;
    	File file = null;
    	
    	switch (storageType) {
    		case Internal :
    			file = new File(getInternalDir(MESSAGE_DIR));
    			break;
    			
    		case External :
    			file = new File(getExternalSDCardDir(MESSAGE_DIR));
    			break;
    			
    		case None :
            	SARLog.w("BeldaTraSDK", "StorageManager: No free space found in device for content");
    			isSuccess = false;
    			break;
    	}
    	
    	// The content ID is used as the file name, so a null ID or one like "../x" that resolves
    	// outside the messages directory is refused before any download.
    	if (isSuccess && file != null && !isInsideDir(file.getAbsolutePath(), contentID)) {
    		SARLog.w("BeldaTraSDK", "StorageManager: Invalid content ID for content : " + contentID);
    		isSuccess = false;
    	}
    	
    	String audioFile = null;
    	if (isSuccess && file != null) {
    		String targetLocation = file.getAbsolutePath();
    		try {
    			// If this throws, audioFile stays null and the method returns null.
    			audioFile = SARFileUtils.downloadFileFromServer(inUrl, contentID, targetLocation);
    		} catch (ExceptionSARFailCreateDirs e) {
    			SARLog.v("BeldaTraSDK", "StorageManager " + e + ":" + audioFile);
    		}
    		
    		SARLog.v("BeldaTraSDK", "StorageManager: Audio file path = " + audioFile);
    	}

    	return audioFile;
    }

    /**
     * The zip goes to a temp directory chosen by getTempDirFromZipFile, which may be on different
     * storage from storageType. It is unzipped into the PCS directory for storageType under
     * contentID, then deleted. Returns false on validation, space or download failure.
     */
    public boolean savePCSInStorage(StorageType storageType, String zipUrl, String zipName, String contentID) {
    	boolean isSuccess = true;
    	mStorageType = storageType;
    	
    	SARLog.v("BeldaTraSDK", "StorageManager : PCS to dowload : " + zipUrl);

    	// The remote size is fetched first so the temp directory can be chosen by free space
    	// before downloading.
    	long zipSize = SARFileUtils.getFileSize(zipUrl);
		
    	String targetLocationOfZipFile = getTempDirFromZipFile(zipSize);
    	// Both checks run only when a temp dir was found. A null temp dir skips validation and the
    	// download below, and the save fails.
    	if (targetLocationOfZipFile != null
    			&& (!isInsideDir(targetLocationOfZipFile, contentID + ".zip")
    					|| !isContentInDir(PCS_DIR, contentID, mStorageType.ordinal()))) {
    		SARLog.w("BeldaTraSDK", "StorageManager: Invalid content ID for PCS : " + contentID);
    		return false;
    	}
    	try {
			if (targetLocationOfZipFile != null) {
				String pcsZIPPath = SARFileUtils.downloadFileFromServer(zipUrl, contentID + ".zip", targetLocationOfZipFile);
				
				if (pcsZIPPath != null) {
					String targetLocationOfUnzipFile = null;
			    	switch (mStorageType) {
		    			case Internal :
		    				// The trailing slash is appended to the unzip target for
		    				// SARFileUtils.unzip.
		    				targetLocationOfUnzipFile = getPcsPath(contentID, StorageType.Internal.ordinal()) + "/";
		    				break;
		    				
		    			case External:
		    				targetLocationOfUnzipFile = getPcsPath(contentID, StorageType.External.ordinal()) + "/";
		    				break;
		    				
		    			case None :
			            	SARLog.w("BeldaTraSDK", "StorageManager: No free space found in device for PCS");
		    				isSuccess = false;
		    				break;
			    	}
			    	
				    // The target is null only when storageType is None.
				    if (targetLocationOfUnzipFile != null) {
		    			SARLog.v("BeldaTraSDK", "StorageManager: Pcs file path = " + targetLocationOfUnzipFile + (contentID + " saved in = " + storageType));
				    	SARFileUtils.unzip(pcsZIPPath, targetLocationOfUnzipFile);
				    	
				    	// The zip is removed only after unzip returns; on the failure branches it
				    	// is never downloaded, so nothing is left to remove.
				    	SARFileUtils.deleteFile(pcsZIPPath);
	    			}
					else {
						isSuccess = false;
						mStorageType = StorageType.None;
		            	SARLog.w("BeldaTraSDK", "StorageManager: Failed to download zip file");
					}
			    }
				else {
					isSuccess = false;
					mStorageType = StorageType.None;
	            	SARLog.w("BeldaTraSDK", "StorageManager: No free space for zip file");
				}
			}
			else {
				isSuccess = false;
				mStorageType = StorageType.None;
				SARLog.w("BeldaTraSDK", "StorageManager: No free space for zip file");
			}
		} catch (ExceptionSARFailCreateDirs e) {
			isSuccess = false;
			mStorageType = StorageType.None;
			SARLog.w("BeldaTraSDK", "StorageManager " + e);
		}

	    return isSuccess;
    }
    
    /**
     * Measures free space on the partition returned by Environment.getDataDirectory().
     */
    public long getFreeSpaceOnInternalStorage() {
    	File path = Environment.getDataDirectory();
    	return getStorageFreeSpace(path);
    }

    public long getFreeSpaceOnExternalStorage() {
    	File path = Environment.getExternalStorageDirectory();
    	return getStorageFreeSpace(path);
    }
    
    /**
     * Free bytes are available blocks times block size, computed in long. Example: 1000 blocks of
     * 4096 bytes gives 4,096,000.
     */
    public static long getStorageFreeSpace(File storageDirectory){
	     StatFs stat = new StatFs(storageDirectory.getPath());
	     long availableBlocks = stat.getAvailableBlocks();
	     long blockSizeInBytes = stat.getBlockSize();
	     long totalFreeSpace = availableBlocks * blockSizeInBytes;
	     return  totalFreeSpace;
	}
    
    public boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
    
    /**
     * Returns "" for the None ordinal or any unknown value.
     */
    private String getPcsPath(String contentID, int storageType) {
        String pcsDir = "";

		if (storageType == StorageType.External.ordinal()) {
			pcsDir = getExternalSDCardDir(PCS_DIR) + "/" + contentID;
		} else if (storageType == StorageType.Internal.ordinal()) {
			pcsDir = getInternalDir(PCS_DIR) + "/" + contentID;
		}
    	return pcsDir;
    }

    public String getAudioPath(String contentID, int storageType) {
        String audioPath = "";

		if (storageType == StorageType.External.ordinal()) {
			audioPath = getExternalSDCardDir(MESSAGE_DIR) + "/" + contentID;
		} else if (storageType == StorageType.Internal.ordinal()) {
			audioPath = getInternalDir(MESSAGE_DIR) + "/" + contentID;
		}
    	return audioPath;
    }

    /**
     * Uses the storage ordinal the SDK stored for this content and returns
     * contentID/contentID.html under the PCS directory. Returns "" if the ID escapes that
     * directory or the ordinal is neither Internal nor External.
     */
    public String getPscUrl(String contentID) {
    	int storageType = BeldaTraSdk.getInstance().getStorageType(contentID);
		String url = "";
		
		if (!isContentInDir(PCS_DIR, contentID, storageType)) {
			return url;
		}
		
		if (storageType == StorageType.External.ordinal()) {
			url = getExternalSDCardDir(PCS_DIR) + "/" + contentID + "/" + contentID + ".html";
		} else if (storageType == StorageType.Internal.ordinal()) {
			url = getInternalDir(PCS_DIR) + "/" + contentID + "/" + contentID + ".html";
		}
		return url;
    }
    
    public void deleteAudioFile(String contentID, int storageType) {
    	if (!isContentInDir(MESSAGE_DIR, contentID, storageType)) {
    		return;
    	}
    	String audioFile = getAudioPath(contentID, storageType);
    	SARFileUtils.deleteFile(audioFile);
    }
    
    public void deletePcsDirectory(String contentID, int storageType) {
    	if (!isContentInDir(PCS_DIR, contentID, storageType)) {
    		return;
    	}
    	String pcsDir = getPcsPath(contentID, storageType);
    	File file = new File(pcsDir);
    	SARFileUtils.deleteDirectory(file);
    }
    
    /**
     * Falls back to DEFAULT_SDCARD_PATH when Environment.getExternalStorageDirectory() returns
     * null.
     */
    public String getExternalSDCardDir(String aSubDir) {
    	String dir;
	    File file = Environment.getExternalStorageDirectory();
	    if(file!=null){		    	
	    	dir = file.getAbsolutePath() + DIR + PACKAGE_NAME + aSubDir;
	    }else{
	    	dir = DEFAULT_SDCARD_PATH + DIR + PACKAGE_NAME + aSubDir;
	    }
		return dir;
	}

	/**
	 * Unlike getAvailableStorage, this prefers external storage when allowed. Returns null when
	 * neither storage has strictly more free bytes than zipSize.
	 */
	public String getTempDirFromZipFile(long zipSize) {
		String tempDir = null;

    	if (BeldaTraSdk.getInstance().getAllowToUseExternalStorage() && getFreeSpaceOnExternalStorage() > zipSize) {
    		tempDir = getExternalSDCardDir(PCS_DIR);
    	}
    	else if (getFreeSpaceOnInternalStorage() > zipSize) {
    		tempDir = getInternalDir(PCS_DIR);
    	}

    	return tempDir;
	}

	public String getInternalDir(String aSubDir) {
		BeldaTraSdk beldaTraSdk = BeldaTraSdk.getInstance();
		// Context.getDir creates the private directory if needed; Android names it with an "app_"
		// prefix.
		File file = beldaTraSdk.getApplicationContext().getDir("beldatra", Context.MODE_PRIVATE);
	    return file.getAbsolutePath() + aSubDir;
	}

	public StorageType getmStorageType() {
		return mStorageType;
	}

	/**
	 * Checks the audio file only after the containment test passes; an escaping ID reports false.
	 */
	public boolean checkIfFileAudioFileExistsInMemory(int storageType, String contentID) {
    	if (!isContentInDir(MESSAGE_DIR, contentID, storageType)) {
    		return false;
    	}
    	String audioFilePath = getAudioPath(contentID, storageType);
    	return SARFileUtils.checkIfFileExistsInMemory(audioFilePath);
	}
	
	/**
	 * Same containment guard as the audio check, applied to the PCS directory for this content.
	 */
	public boolean checkIfFilePCSFileExistsInMemory(int storageType, String contentID) {
    	if (!isContentInDir(PCS_DIR, contentID, storageType)) {
    		return false;
    	}
    	String pcsFilePath = getPcsPath(contentID, storageType);
    	return SARFileUtils.checkIfFileExistsInMemory(pcsFilePath);
	}

	/**
	 * Returns true for None or unknown ordinals, so callers go on to build an empty path instead
	 * of being stopped here.
	 */
	private boolean isContentInDir(String aSubDir, String contentID, int storageType) {
		if (storageType == StorageType.External.ordinal()) {
			return isInsideDir(getExternalSDCardDir(aSubDir), contentID);
		} else if (storageType == StorageType.Internal.ordinal()) {
			return isInsideDir(getInternalDir(aSubDir), contentID);
		}
		return true;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Requiring the base plus a
	 * separator as prefix rejects the base itself ("" or ".") and siblings such as
	 * ".../messages2". Example: base /a/messages with name "../pcs/x" resolves to /a/pcs/x and is
	 * rejected. A null name or an IOException also gives false.
	 */
	private static boolean isInsideDir(String baseDir, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
