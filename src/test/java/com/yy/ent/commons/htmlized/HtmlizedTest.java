/*
 * Drives Htmlized end to end against a local HTTP server that reads the pages map on every request
 * and counts requests in hits. Each test writes a config naming that server as domain and the
 * temporary folder as path, then checks the files written under the folder. Pages are sent as
 * ISO-8859-1 and read back the same way, so é survives as a single byte. The tests cover one-off
 * page and segment conversion, a 404, the compare check, scheduled runs and start/stop state.
 */
package com.yy.ent.commons.htmlized;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.yy.ent.commons.htmlized.converter.UrlFileConverter;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HtmlizedTest {
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Map<String, String> pages = new ConcurrentHashMap<String, String>();

	private final AtomicInteger hits = new AtomicInteger();

	private HttpServer server;

	private String domain;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, and domain is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			final String page = pages.get(exchange.getRequestURI().getPath());
			final byte[] body = page == null ? new byte[0] : page.getBytes(LATIN1);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
			// A missing path answers 404, and a length of -1 tells the server there is no body.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		domain = "http://127.0.0.1:" + server.getAddress().getPort();
		// BODY is uppercase and has an attribute, so the segment match has to ignore case and
		// attributes.
		pages.put("/page", "<html><head><title>t</title></head><BODY class=\"a\">caf\u00e9</body></html>");
		pages.put("/plain", "no body tag \u00e9");
	}

	@After
	public void close() {
		server.stop(0);
	}

	/**
	 * Builds an Htmlized whose config puts the test server in domain and the temporary folder in
	 * path; schedules is spliced in as raw XML.
	 */
	private Htmlized htmlized(final String schedules) throws Exception {
		final File config = folder.newFile();
		final String xml = "<htmlized><configure domain=\"" + domain + "\" path=\"" + folder.getRoot() + "\"/>"
				+ schedules + "</htmlized>";
		Files.write(config.toPath(), xml.getBytes("UTF-8"));
		return new Htmlized(config.getPath());
	}

	private String read(final String file) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), file).toPath()), LATIN1);
	}

	/**
	 * Polls every 100 ms for up to 100 tries, about 10 seconds, before failing the assertion.
	 */
	private void waitFor(final String file) throws Exception {
		for (int i = 0; i < 100 && !new File(folder.getRoot(), file).exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(file + " written", new File(folder.getRoot(), file).exists());
	}

	@Test
	public void convertsPagesAndSegments() throws Exception {
		final Htmlized htmlized = htmlized("");
		htmlized.convertUrlToFile("/page", "/out/page.html");
		assertEquals(pages.get("/page"), read("out/page.html"));

		htmlized.convertUrlToSegmentFile("/page", "/out/segment.html");
		// Only café between the body tags is kept, decoded and re-encoded with the ISO-8859-1
		// named in the Content-Type.
		assertEquals("caf\u00e9", read("out/segment.html"));
		htmlized.convertUrlToSegmentFile("/plain", "/out/plain.html");
		assertEquals(pages.get("/plain"), read("out/plain.html"));
	}

	@Test
	public void notFoundThrowsAndWritesNothing() throws Exception {
		try {
			htmlized("").convertUrlToFile("/missing", "/missing.html");
			fail("a 404 must throw");
		} catch (IllegalStateException e) {
			// The message carries the full URL, showing that from is appended to domain.
			assertTrue(e.getMessage(), e.getMessage().contains(domain + "/missing"));
		}
		assertFalse(new File(folder.getRoot(), "missing.html").exists());
	}

	@Test
	public void compareLeavesAnUnchangedFileAlone() throws Exception {
		final File file = new File(folder.getRoot(), "page.html");
		final UrlFileConverter converter = new UrlFileConverter(5000);
		converter.convert(domain + "/page", file.getPath(), true);
		// Back-dating the file lets the next call prove it did not rewrite identical bytes.
		assertTrue(file.setLastModified(1000000000L));

		converter.convert(domain + "/page", file.getPath(), true);
		assertEquals(1000000000L, file.lastModified());

		pages.put("/page", "changed");
		converter.convert(domain + "/page", file.getPath(), true);
		assertEquals("changed", read("page.html"));
	}

	@Test
	public void startRunsParallelAndSerialSchedulesButNotStoppedOnes() throws Exception {
		// The serial schedule puts a 404 before /plain, so /plain appearing shows that a failing
		// do does not stop the rest; the stop="true" schedule must write nothing.
		final Htmlized htmlized = htmlized("<schedule delay=\"1\" period=\"60\">"
				+ "<do from=\"/page\" to=\"/p/page.html\"/><do from=\"/page\" to=\"/p/segment.html\" segment=\"true\"/></schedule>"
				+ "<schedule delay=\"1\" period=\"60\" parallel=\"false\">"
				+ "<do from=\"/missing\" to=\"/s/missing.html\"/><do from=\"/plain\" to=\"/s/plain.html\"/></schedule>"
				+ "<schedule delay=\"1\" stop=\"true\"><do from=\"/page\" to=\"/stopped.html\"/></schedule>");
		htmlized.start();
		try {
			waitFor("p/page.html");
			waitFor("p/segment.html");
			waitFor("s/plain.html");
			assertEquals("caf\u00e9", read("p/segment.html"));
			assertFalse(new File(folder.getRoot(), "s/missing.html").exists());
			assertFalse(new File(folder.getRoot(), "stopped.html").exists());
		} finally {
			htmlized.stop();
		}
	}

	@Test
	public void startIsRefusedWhileStartedAndWorksAgainAfterStop() throws Exception {
		assertFalse("no schedule, not started", isStartedAfterStart(htmlized("")));
		assertFalse("no config, not started", isStartedAfterStart(new Htmlized(folder.getRoot() + "/none.xml")));

		final Htmlized htmlized = htmlized("<schedule delay=\"1\" period=\"60\"><do from=\"/page\" to=\"/page.html\"/></schedule>");
		htmlized.start();
		// The second start must be ignored while started, so only one crawl reaches the server.
		htmlized.start();
		waitFor("page.html");
		// The extra wait gives a duplicate crawl time to show up in hits before counting.
		Thread.sleep(500);
		assertEquals("one crawl for one start", 1, hits.get());

		htmlized.stop();
		assertFalse(htmlized.isStarted());
		// Deleting the output makes the next waitFor prove that the restarted schedule really ran.
		assertTrue(new File(folder.getRoot(), "page.html").delete());
		htmlized.start();
		waitFor("page.html");
		htmlized.stop();
		assertTrue("stop ends the crawlers' pools", crawlerThreadsEnd());
	}

	/**
	 * True once no thread named with the Crawler- prefix is left, polling 50 times at 100 ms;
	 * false if some survive about 5 seconds.
	 */
	private boolean crawlerThreadsEnd() throws Exception {
		for (int i = 0; i < 50; i++) {
			boolean alive = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				alive |= thread.getName().startsWith("Crawler-");
			}
			if (!alive) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	private boolean isStartedAfterStart(final Htmlized htmlized) {
		htmlized.start();
		return htmlized.isStarted();
	}
}
