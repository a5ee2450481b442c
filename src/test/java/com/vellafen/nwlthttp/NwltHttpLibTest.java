/*
 * Exercises the HTTP library the engine uses for posts and file downloads, against a local file
 * server that logs each request as method, path, cookies in brackets and body. A session starts
 * with Initialize, which sets the base URL. Cookies from the first answer are then sent with every
 * later request, including after ChangeServer. Results come back through engine callbacks, and
 * await blocks until the nth call of a name. Only one download runs at a time; a second is refused
 * until the first reports finished.
 */
package com.vellafen.nwlthttp;

import static com.zenlelor.engine.Engine.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vellafen.utils.NwltCommandData;
import com.vellafen.utils.NwltFileInfoData;
import com.zenlelor.engine.Engine;
import com.zenlelor.engine.FileServer;
import com.zenlelor.namcoworks.main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NwltHttpLibTest {

	private ActivityController<main> controller;
	private FileServer server;

	@Before
	public void start() throws IOException {
		Engine.reset();
		server = new FileServer();
		controller = Robolectric.buildActivity(main.class).setup();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** A download as the engine fills it in. */
	private static NwltFileInfoData fileInfo(String url, String fileName) {
		NwltFileInfoData info = new NwltFileInfoData();
		info.m_command = new NwltCommandData();
		info.m_command.m_urlOfLocation = url;
		info.m_fileName = fileName;
		// The temp path sits in the cache folder and is where the downloaded bytes are expected to
		// land.
		info.m_tempPath = new File(main.instance.getCacheDir(), fileName + ".tmp").getAbsolutePath();
		return info;
	}

	@Test
	public void postsToTheServerInOneSession() throws Exception {
		server.put("/v1/login", "welcome".getBytes("UTF-8"));
		server.put("/v2/score", "saved".getBytes("UTF-8"));
		assertTrue(NwltHttpLib.Initialize(server.url("/v1")));
		assertFalse(NwltHttpLib.Initialize(null));
		// The third argument is the body length ("user=7" is 6 characters), and the fourth is the
		// request id echoed back in the callback.
		assertTrue(NwltHttpLib.postHttpRequest("/login", "user=7", 6, 1));
		// The callback arguments are success flag, request id and response text.
		assertEquals("[true, 1, welcome]", Arrays.toString(await("RequestFinishedCallback", 1).args));
		String cookies = NwltHttpConnection.getCookies();
		assertFalse(cookies.isEmpty());

		NwltHttpLib.ChangeServer(server.url("/v2"));
		assertTrue(NwltHttpLib.postHttpRequest("/score", "score=120", 9, 2));
		assertEquals("[true, 2, saved]", Arrays.toString(await("RequestFinishedCallback", 2).args));
		// The first request's cookie header depends on the client, so only its prefix and suffix
		// are checked.
		assertTrue(server.requests().get(0).startsWith("POST /v1/login ["));
		assertTrue(server.requests().get(0).endsWith("] user=7"));
		// After the switch to /v2, the cookies from the first answer are sent unchanged, which
		// shows the session survives ChangeServer.
		assertEquals("POST /v2/score [" + cookies + "] score=120", server.requests().get(1));
	}

	@Test
	public void downloadsOneFileAtATimeWithProgressAndCrc() throws Exception {
		server.put("/login", "welcome".getBytes("UTF-8"));
		NwltHttpLib.Initialize(server.url(""));
		// A login first gives the session cookies, so the GET below has a known cookie header.
		NwltHttpLib.postHttpRequest("/login", "", 0, 1);
		await("RequestFinishedCallback", 1);
		// 33 × 1024 + 100 = 33892 bytes, with a pattern that does not repeat every 256 bytes, so
		// misplaced or dropped data changes the file and the CRC.
		byte[] content = new byte[33 * 1024 + 100];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31 + i / 256);
		}
		server.put("/files/level2.pak", content);
		NwltFileInfoData info = fileInfo(server.url("/files/level2.pak"), "level2.pak");
		NwltFileInfoData next = fileInfo(server.url("/files/level2.pak"), "next.pak");

		synchronized (server) { // the server answers once the lock is let go
			// While the lock is held the first download cannot finish, so the second is refused as
			// busy.
			assertTrue(NwltHttpLib.downloadFile(info));
			assertFalse(NwltHttpLib.downloadFile(next));
		}
		Engine.Call finished = await("FileDownloadFinishedCallback", 1);
		assertEquals(true, finished.args[0]);
		assertSame(info, finished.args[1]);
		assertArrayEquals(content, Files.readAllBytes(new File(info.m_tempPath).toPath()));
		CRC32 crc = new CRC32();
		crc.update(content);
		// The CRC is stored as eight zero-padded lowercase hex digits.
		assertEquals(String.format("%08x", crc.getValue()), info.m_calculatedCrc);
		int progress = 0;
		for (Engine.Call call : Engine.calls("DataDownloaded")) {
			// Each DataDownloaded call carries the bytes added since the last one, so their sum
			// must equal 33892 whatever the number of calls.
			progress += (Integer) call.args[0];
		}
		assertEquals(content.length, progress);
		// Index 1 is used because index 0 is the login post; a GET has an empty body after the
		// cookies.
		assertEquals("GET /files/level2.pak [" + NwltHttpConnection.getCookies() + "] ", server.requests().get(1));

		// Once the first download has finished, a new one is accepted again.
		assertTrue(NwltHttpLib.downloadFile(next));
		assertEquals(true, await("FileDownloadFinishedCallback", 2).args[0]);
	}

	@Test
	public void serverAnswering404FailsTheRequestAndTheDownload() throws Exception {
		NwltHttpLib.Initialize(server.url(""));
		assertTrue(NwltHttpLib.postHttpRequest("/missing", "a=1", 3, 4));
		// A 404 still calls back with the same request id, with success false and the server's
		// answer text.
		assertEquals("[false, 4, no file at /missing]", Arrays.toString(await("RequestFinishedCallback", 1).args));
		assertTrue(NwltHttpLib.downloadFile(fileInfo(server.url("/missing.pak"), "missing.pak")));
		assertEquals(false, await("FileDownloadFinishedCallback", 1).args[0]);
	}
}
