/*
 * Checks file and broadcast helpers with the SD root redirected to a fresh temp folder for each
 * test. DebugLog appends to an error log and starts it afresh once it passes FILE_SIZE, and writes
 * and reads a per-agent BDE file under the same root. FileTool.fileChannelCopy is checked for
 * created folders and a missing source, and LocalLocalReceiverTool for registration, delivery with
 * extras and unregistration.
 */
package com.velteren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 23: DebugLog, FileTool, LocalLocalReceiverTool. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {
	private Application app;
	private File root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		root = Files.createTempDirectory("sd").toFile();
		// Every path below is built under this root, so the tests never touch a real SD card or
		// each other's files.
		FilePathConfig.S_mSdRootPath = root.getPath();
	}

	@Test
	public void errorLogRestartsPastLimit() throws Exception {
		// FILE_SIZE is a shared static; it is saved here and restored in finally even when an
		// assertion fails.
		int size = DebugLog.FILE_SIZE;
		try {
			// A 100-byte limit lets a single stack trace exceed it.
			DebugLog.FILE_SIZE = 100;
			DebugLog.logToTxt(new IllegalStateException("first"));
			File log = new File(root, "error/acp_net.log");
			String text = new String(Files.readAllBytes(log.toPath()));
			assertTrue(text.contains("IllegalStateException: first"));
			// The first entry alone is already over the limit, so the next write must start the
			// log afresh.
			assertTrue(log.length() > 100);
			DebugLog.logToTxt("second");
			text = new String(Files.readAllBytes(log.toPath()));
			// The second write replaced the content: the first message is gone and the log ends
			// with the new one.
			assertFalse(text.contains("first"));
			assertTrue(text.trim().endsWith(": second"));
			DebugLog.FILE_SIZE = size;
			// With the normal limit back, this write appends, and the message and the exception
			// text share one line.
			DebugLog.logToTxt(new RuntimeException("x"), "third");
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("third java.lang.RuntimeException: x"));
		} finally {
			DebugLog.FILE_SIZE = size;
		}
	}

	@Test
	public void bdeFilesAndAsset() {
		// The BDE file is named after S_agentId, so changing the id below leaves readBDEFromSD
		// with no file and an empty result.
		AcpConfig.S_agentId = "2335040";
		DebugLog.writeBDEToSD(app, "bde-data");
		assertTrue(new File(root, "bde/2335040.bde").exists());
		// Read back with a trailing newline added.
		assertEquals("bde-data\n", DebugLog.readBDEFromSD(app));
		AcpConfig.S_agentId = "other";
		assertEquals("", DebugLog.readBDEFromSD(app));
		// Reading from the asset is expected to give an empty JSON object here.
		assertEquals("{}", DebugLog.readBDEFromAsset(app));
	}

	@Test
	public void fileChannelCopy() throws Exception {
		File src = new File(root, "a.txt");
		Files.write(src.toPath(), "abc".getBytes());
		// The destination sits in folders that don't exist yet; the copy is expected to create
		// them.
		File dst = new File(root, "x/y/b.txt");
		assertTrue(FileTool.fileChannelCopy(src, dst));
		assertEquals("abc", new String(Files.readAllBytes(dst.toPath())));
		File none = new File(root, "x/c.txt");
		// A missing source returns false and leaves no destination file behind.
		assertFalse(FileTool.fileChannelCopy(new File(root, "missing"), none));
		assertFalse(none.exists());
	}

	@Test
	public void localBroadcasts() {
		final List<String> got = new ArrayList<String>();
		LocalLocalReceiverTool tool = new LocalLocalReceiverTool();
		// One receiver for two actions; a3 is not registered and must not arrive.
		tool.registerReceiver(app, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction() + intent.getBooleanExtra("k", false));
			}
		}, "a1", "a2");
		LocalLocalReceiverTool.notifyRegisMsg(app, "a1");
		LocalLocalReceiverTool.notifyRegisMsg(app, "a2", "k", true);
		LocalLocalReceiverTool.notifyRegisMsg(app, "a3");
		shadowOf(Looper.getMainLooper()).idle();
		// Each entry is the action followed by extra k, which is false when absent.
		assertEquals("[a1false, a2true]", got.toString());
		// After unregistering, further notifications are not delivered, so the count stays at 2.
		tool.unRegisterReceiver();
		LocalLocalReceiverTool.notifyRegisMsg(app, "a1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
	}
}
