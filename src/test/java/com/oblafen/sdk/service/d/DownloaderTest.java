/*
 * Checks Downloader.download against a local HTTP server that answers every request with the bytes
 * of a stub APK, with status 404 for paths under /files/missing and 200 for all others. The server
 * handler records the last request's URI and headers in fields, so each test can assert what the
 * downloader sent. Each test then checks the file golf.apk under the path from new c().a() and the
 * activity intent that the shadow application recorded. UpdateService.a_4 is cleared before and
 * after each test, because the stop-flag test sets it.
 */
package com.oblafen.sdk.service.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.oblafen.sdk.service.UpdateService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private byte[] apk;
	private HttpServer server;
	private String url;
	private String requested;
	private Headers headers;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateService.a_4 = false;
		apk = Files.readAllBytes(new File("stubs/adserver/data/files/apps/golf.apk").toPath());
		// Port 0 lets the system pick a free port, so the URL at the end of setUp is built from
		// the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requested = exchange.getRequestURI().toString();
			headers = exchange.getRequestHeaders();
			// A 404 answer still carries the full APK body, so the error test only passes if the
			// downloader checks the status code rather than whether a body arrived.
			exchange.sendResponseHeaders(requested.startsWith("/files/missing") ? 404 : 200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/golf.apk";
	}

	@After
	public void tearDown() {
		server.stop(0);
		UpdateService.a_4 = false;
	}

	@Test
	public void downloadSendsItsParamsAndHeadersAndSavesInstallsOrDeletesTheFile() throws Exception {
		e.b(app, "cookie", "sid=42");
		File file = new File(new c().a(), "golf.apk");
		file.getParentFile().mkdirs();
		// The file is first filled with apk.length + 100 zero bytes, so the byte comparison below
		// fails unless the download replaces the whole file rather than writing over its start.
		Files.write(file.toPath(), new byte[apk.length + 100]); // an older, longer file of that name
		// The arguments are the user agent, the referer, a query string and two flags; with the
		// flags (false, true) the call returns 1, keeps the file and starts the installer.
		assertEquals(1, Downloader.download(app, url, "SkeetAgent/1.0", "http://referer.example/list", "ch=7&v=2",
				false, true));

		// The query string is appended to the URL's path after a "?".
		assertEquals("/files/golf.apk?ch=7&v=2", requested);
		assertEquals("SkeetAgent/1.0", headers.getFirst("User-Agent"));
		assertEquals("http://referer.example/list", headers.getFirst("Referer"));
		// The value stored beforehand under "cookie" is sent as the Cookie header.
		assertEquals("sid=42", headers.getFirst("Cookie"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + file.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// With the flags (true, false) the call still returns 1, but the file is gone afterwards
		// and nothing is started.
		assertEquals(1, Downloader.download(app, url, null, null, null, true, false));
		assertFalse(file.exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// installed and deleted after install: the installer still finds the file
		assertEquals(1, Downloader.download(app, url, null, null, null, true, true));
		assertEquals("file://" + file.getPath(), shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(file.exists());
	}

	@Test
	public void anErrorAnswerIsNeitherSavedNorInstalled() throws Exception {
		// The 404 answer makes download return -1.
		assertEquals(-1, Downloader.download(app, url.replace("golf", "missing"), null, null, null, false, true));
		assertFalse(new File(new c().a(), "missing.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void stopFlagEndsTheDownloadAndKeepsItsUrl() throws Exception {
		// With a_4 set before the call, download returns -1 and starts no installer.
		UpdateService.a_4 = true;
		assertEquals(-1, Downloader.download(app, url, null, null, null, false, true));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The URL is kept under "download_url", and the target file is left in place with zero
		// bytes.
		assertEquals(url, e.a(app, "download_url", null));
		File file = new File(new c().a(), "golf.apk");
		assertTrue(file.exists());
		assertEquals(0, file.length());
	}
}
