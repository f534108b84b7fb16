package com.beldatra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class StorageAndInitTest extends SdkTest {

	@Test
	public void theAudioAndThePcsAreDownloadedAndAContentIdOutsideTheirFolderIsRefused() throws Exception {
		// Robolectric's shadowed StatFs is still unregistered here, so the storage space check is
		// not what this test exercises.
		BeldaTraSdk.getInstance().setContext(mApp);
		StorageManager storage = StorageManager.getInstance();

		String audio = storage.saveContentInStorage(StorageManager.StorageType.Internal, mServerUrl + "ads/ad1", "ad1");
		assertArrayEquals(Files.readAllBytes(mServerFolder.resolve("ads/ad1")), Files.readAllBytes(new File(audio).toPath()));

		String pcsUrl = mServerUrl + "pcs?cid=ad1";
		assertTrue(storage.savePCSInStorage(StorageManager.StorageType.Internal, pcsUrl, "ad1.zip", "ad1"));
		File pcs = new File(storage.getInternalDir(StorageManager.PCS_DIR));
		assertArrayEquals(Files.readAllBytes(mServerFolder.resolve("ads/ad1.html")),
				Files.readAllBytes(new File(pcs, "ad1/ad1.html").toPath()));
		// The zip is not left in the PCS folder once it is unpacked.
		assertFalse(new File(pcs, "ad1.zip").exists());

		// A content id with ".." is refused, giving null instead of a path.
		assertNull(storage.saveContentInStorage(StorageManager.StorageType.Internal, mServerUrl + "ads/ad1", "../x"));
		assertFalse(storage.savePCSInStorage(StorageManager.StorageType.Internal, pcsUrl, "../x.zip", "../x"));
		// Nothing may land beside the PCS folder, in its parent.
		assertFalse(new File(pcs.getParentFile(), "x").exists());
	}

	@Test
	public void aPcsWithNoFolderOrNoRoomForItIsNotSaved() throws Exception {
		BeldaTraSdk.getInstance().setContext(mApp);
		StorageManager storage = StorageManager.getInstance();
		String pcsUrl = mServerUrl + "pcs?cid=ad1";
		// A file where the folder for the zip should be.
		File folder = new File(storage.getTempDirFromZipFile(1));
		// A plain file where the zip's temp folder should go makes the unpack fail.
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		assertFalse(storage.savePCSInStorage(StorageManager.StorageType.Internal, pcsUrl, "ad1.zip", "ad1"));
		assertTrue(folder.delete());

		// The arguments are block count, free blocks and available blocks; zero free blocks on
		// both storages means no room for the zip.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 0, 0);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		assertFalse(storage.savePCSInStorage(StorageManager.StorageType.Internal, pcsUrl, "ad1.zip", "ad1"));
	}

	@Test
	public void aRegisteredAppStartedAgainOnlyAsksForTheConfiguration() throws Exception {
		// After newProcess the app is registered already, so the new start must ask only for the
		// configuration and not call registerApp again.
		register(false);
		newProcess();
		init(APP_ID);
		waitFor(() -> requests("getConfiguration").size() == 1);
		assertEquals(1, requests("registerApp").size());
	}
}
