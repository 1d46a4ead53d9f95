/*
 * Checks XmlParser against small XML files written to a temporary folder. The tests show that
 * present attributes reach the right fields and that absent ones keep the defaults of ConfigInfo,
 * ScheduleInfo and DoInfo. They also show that each kind of failure turns into a null result
 * rather than an exception.
 */
package com.yy.ent.commons.htmlized.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.ent.commons.htmlized.conf.ConfigInfo;
import com.yy.ent.commons.htmlized.conf.DoInfo;
import com.yy.ent.commons.htmlized.conf.HtmlizedInfo;
import com.yy.ent.commons.htmlized.conf.ScheduleInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HtmlizedInfo parse(final String xml) throws Exception {
		final File config = folder.newFile();
		// Written as UTF-8 to match the XML default encoding, since the documents carry no
		// declaration.
		Files.write(config.toPath(), xml.getBytes("UTF-8"));
		return new XmlParser().parse(config.getPath());
	}

	@Test
	public void parsesValuesAndKeepsDefaults() throws Exception {
		// A core count that cannot equal the processor-count default, so the assertion shows the
		// attribute was applied; max is one higher.
		final int core = Runtime.getRuntime().availableProcessors() * 10 + 1;
		final HtmlizedInfo info = parse("<htmlized>"
				+ "<configure description=\"site\" core=\"" + core + "\" max=\"" + (core + 1) + "\" path=\" /data \""
				+ " domain=\"http://localhost:8000\" timeout=\"5000\" compare=\"true\"/>"
				+ "<schedule name=\"pages\" delay=\"2\" period=\"60\" timeout=\"3000\" parallel=\"false\">"
				+ "<do name=\"index\" description=\"home\" from=\"/index.jsp\" to=\"/index.html\"/>"
				+ "<do from=\"/news.jsp\" to=\"/news.html\" segment=\"true\"/></schedule>"
				+ "<schedule stop=\"true\"/></htmlized>");

		final ConfigInfo config = info.getConfigInfo();
		assertEquals(core, config.getCoreThreads());
		assertEquals(core + 1, config.getMaxThreads());
		// The path attribute carries spaces around /data, which the parsed value no longer has.
		assertEquals("/data", config.getPath());
		assertEquals("http://localhost:8000/a", config.makeupUrl("/a"));
		assertEquals(5000, config.getTimeout());
		assertTrue(config.isNeedCompare());

		assertEquals(2, info.getScheduleSize());
		final Iterator<ScheduleInfo> schedules = info.iterator();
		final ScheduleInfo pages = schedules.next();
		assertEquals("pages", pages.getName());
		assertEquals(2, pages.getDelay());
		assertEquals(60, pages.getPeriod());
		assertEquals(3000, pages.getTimeout());
		assertFalse(pages.isParallel());
		final Iterator<DoInfo> dos = pages.iterator();
		final DoInfo index = dos.next();
		assertEquals("home", index.getDescription());
		assertEquals("/index.jsp", index.getFrom());
		assertFalse(index.isSegment());
		final DoInfo news = dos.next();
		// A do without name or description leaves them null, unlike from and to, which are always
		// set.
		assertNull(news.getName());
		assertNull(news.getDescription());
		assertTrue(news.isSegment());

		// The second schedule sets only stop, so the rest show defaults: parallel true, delay 10,
		// timeout 0.
		final ScheduleInfo stopped = schedules.next();
		assertTrue(stopped.isStop());
		assertTrue(stopped.isParallel());
		assertEquals(10, stopped.getDelay());
		assertEquals(0, stopped.getTimeout());
	}

	@Test
	public void defaultsWithoutConfigure() throws Exception {
		final ConfigInfo config = parse("<htmlized/>").getConfigInfo();
		assertEquals(Runtime.getRuntime().availableProcessors(), config.getCoreThreads());
		// With no domain configured, makeupUrl returns the path unchanged.
		assertEquals("/a", config.makeupUrl("/a"));
		assertEquals(0, config.getTimeout());
		assertFalse(config.isNeedCompare());
	}

	@Test
	public void failuresGiveNull() throws Exception {
		// A blank `to`, a non-numeric timeout, unclosed XML and a missing file each give null.
		assertNull(parse("<htmlized><schedule><do from=\"/a\" to=\" \"/></schedule></htmlized>"));
		assertNull(parse("<htmlized><configure timeout=\"soon\"/></htmlized>"));
		assertNull(parse("<htmlized>"));
		assertNull(new XmlParser().parse(new File(folder.getRoot(), "none.xml").getPath()));
	}
}
