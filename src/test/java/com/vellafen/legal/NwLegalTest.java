/*
 * Checks how the legal documents code passes its downloads and bundled assets to the engine, using
 * a local file server and a recording engine. Each test resets the engine's call log first, so
 * await counts only this test's calls. Downloads report to the engine either the content or an
 * empty string on failure. Bundled assets are copied into the app's files folder, and zip files
 * are extracted there.
 */
package com.vellafen.legal;

import static com.zenlelor.engine.Engine.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlelor.engine.Engine;
import com.zenlelor.engine.FileServer;
import com.zenlelor.namcoworks.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NwLegalTest {

	private ActivityController<main> controller;
	private FileServer server;
	private File files;

	@Before
	public void start() throws IOException {
		Engine.reset();
		server = new FileServer();
		controller = Robolectric.buildActivity(main.class).setup();
		files = main.instance.getFilesDir();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void configJsonTextOrNothingReachesTheEngine() throws Exception {
		server.put("/legal/config.json", "{\"version\":2,\n\"zip\":\"legal.zip\"}\n".getBytes("UTF-8"));
		NwLegal.downloadLegalConfigJson(server.url("/legal/config.json"));
		// The config body arrives with its line breaks removed; the engine gets one line of JSON.
		assertEquals("{\"version\":2,\"zip\":\"legal.zip\"}", await("nativeProcessLegalConfigJson", 1).args[0]);

		NwLegal.downloadLegalConfigJson(server.url("/legal/missing.json"));
		// A missing file reaches the engine as an empty string on the second call, not as an
		// error.
		assertEquals("", await("nativeProcessLegalConfigJson", 2).args[0]);
	}

	@Test
	public void updateZipReachesTheEngineWhenItsMd5Matches() throws Exception {
		byte[] zip = Files.readAllBytes(new File("src/main/assets/legal.zip").toPath());
		// The digest is written as 32 zero-padded lowercase hex digits, then passed in upper case,
		// so the check must ignore case.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
		server.put("/legal/update.zip", zip);
		NwLegal.downloadLegalZip(server.url("/legal/update.zip"), md5.toUpperCase());
		Engine.Call call = await("nativeProcessLegalZip", 1);
		File saved = new File(files, "legal.zip");
		// On a match the engine gets the absolute path of the saved zip plus the expected MD5 as
		// it was given.
		assertEquals(saved.getAbsolutePath(), call.args[0]);
		assertEquals(md5.toUpperCase(), call.args[1]);
		assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void updateWhoseMd5DoesNotMatchIsDeleted() throws Exception {
		server.put("/legal/update.zip", "truncated".getBytes("UTF-8"));
		NwLegal.downloadLegalZip(server.url("/legal/update.zip"), "0123456789abcdef0123456789abcdef");
		// On a mismatch the engine gets an empty path, and the downloaded file is removed.
		assertEquals("", await("nativeProcessLegalZip", 1).args[0]);
		assertFalse(new File(files, "legal.zip").exists());
	}

	@Test
	public void bundledAssetIsSavedAndAZippedOneExtracted() throws Exception {
		assertTrue(NwLegal.saveAsset("legal.json"));
		assertEquals("{\"version\":1,\"documents\":[\"terms.html\",\"privacy.html\"]}\n",
				new String(Files.readAllBytes(new File(files, "legal.json").toPath()), "UTF-8"));

		assertTrue(NwLegal.saveAsset("legal.zip"));
		assertEquals("<html><body><h1>Privacy Policy</h1></body></html>\n",
				new String(Files.readAllBytes(new File(files, "privacy.html").toPath()), "UTF-8"));
		assertTrue(new File(files, "terms.html").exists());
		// A bundled zip is extracted into the files folder, and the zip itself does not stay
		// there.
		assertFalse(new File(files, "legal.zip").exists());
	}

	@Test
	public void zipEntryThatWouldEscapeItsFolderIsRejected() throws Exception {
		File zip = new File(files, "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entry name climbs out of the target folder, so unzip must throw rather than write
		// files/escaped.txt.
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write(1);
		out.close();
		File target = new File(files, "legal");
		try {
			AndroidHelper.unzip(zip, target);
			fail("the entry was extracted");
		} catch (IOException expected) {
		}
		assertFalse(new File(files, "escaped.txt").exists());
	}
}
