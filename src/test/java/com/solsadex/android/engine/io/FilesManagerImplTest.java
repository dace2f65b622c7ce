/*
 * Checks FilesManagerImpl's settings and file storage against the Robolectric application context.
 * Settings saved by separate instances, even after release, all reach a new instance. A written
 * file shadows the asset of the same name until removeUnusedFiles runs, while other written files
 * stay.
 */
package com.solsadex.android.engine.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilesManagerImplTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsOutliveTheInstanceThatSavedThem() {
		FilesManagerImpl first = new FilesManagerImpl(context);
		FilesManagerImpl second = new FilesManagerImpl(context);
		// An unset key returns the given default.
		assertEquals("70", second.readSetting("music_volume", "70"));
		first.saveSetting("save_slot", "hero one");
		second.saveSetting("music_volume", "30");
		// Release is followed by a save to show that saving still works afterwards.
		first.release();
		// a save after release still lands, and no save loses another instance's
		first.saveSetting("language", "pl");

		// A fresh instance reads the settings back, so they are persisted, not held only in the
		// saving instance.
		FilesManagerImpl later = new FilesManagerImpl(context);
		assertEquals("hero one", later.readSetting("save_slot", ""));
		assertEquals("30", later.readSetting("music_volume", "70"));
		assertEquals("pl", later.readSetting("language", ""));
	}

	@Test
	public void aWrittenCopyStandsInForTheAssetUntilTheConfigurationDropsIt() throws Exception {
		FilesManagerImpl files = new FilesManagerImpl(context);
		// A missing asset and an unwritten file both yield null rather than an exception.
		assertNull(files.openAssetsInputStream("fonts/missing.ttf"));
		assertNull(files.openInputStream("games.list"));
		// The shipped font's size is recorded so its return can be detected once the written copy
		// is removed.
		long assetSize = size(files.openAssetsInputStream("fonts/default.ttf"));

		write(files, "fonts/default.ttf", "new");
		write(files, "fonts/extra.ttf", "downloaded");
		write(files, "games.list", "list");
		// 3 bytes is the length of "new", so the written copy is read instead of the asset.
		assertEquals(3, size(files.openAssetsInputStream("fonts/default.ttf")));
		// the assets' fonts folder holds half B's fonts too
		assertTrue(Arrays.asList(files.dirList("fonts")).containsAll(Arrays.asList("default.ttf", "extra.ttf")));

		// After this call the default.ttf copy is gone (the asset size returns), fonts/extra.ttf
		// keeps its 10 bytes, and games.list keeps its 4.
		files.removeUnusedFiles(new ArrayList<String>(Arrays.asList("fonts/extra.ttf")));
		assertEquals(assetSize, size(files.openAssetsInputStream("fonts/default.ttf")));
		assertEquals(10, size(files.openInputStream("fonts/extra.ttf")));
		assertEquals(4, size(files.openInputStream("games.list")));
	}

	/**
	 * Closing the stream makes sure the bytes are written before the test reads them back.
	 */
	private static void write(FilesManagerImpl files, String name, String text) throws Exception {
		OutputStream out = files.openOutputStream(name);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Counts bytes one read at a time until read returns -1, then closes the stream. A null stream
	 * would throw here.
	 */
	private static long size(InputStream in) throws Exception {
		long size = 0;
		while (in.read() >= 0) {
			size++;
		}
		in.close();
		return size;
	}
}
