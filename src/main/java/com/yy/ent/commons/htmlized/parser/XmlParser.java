/*
 * Reads an XML config file into an HtmlizedInfo using the JDK DOM parser. parse takes the first
 * configure element for the overall settings and every schedule element, in document order, for
 * the schedules. Each schedule collects the do elements beneath it. Attribute text is converted
 * with Integer.parseInt and Boolean.parseBoolean, so a value like "soon" for a number fails the
 * whole parse. Any exception ends in a logged error and a null result instead of a partial
 * configuration.
 */
package com.yy.ent.commons.htmlized.parser;

import com.yy.ent.commons.htmlized.conf.ConfigInfo;
import com.yy.ent.commons.htmlized.conf.DoInfo;
import com.yy.ent.commons.htmlized.conf.HtmlizedInfo;
import com.yy.ent.commons.htmlized.conf.ScheduleInfo;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 解析XML配置文件
 *
 */
public class XmlParser {
	private static final Logger LOGGER = Logger.getLogger(XmlParser.class);

	/**
	 * A missing attribute keeps the default; a present one goes through its setter. On any failure
	 * the error is logged and null is returned.
	 */
	public HtmlizedInfo parse(String configFile) {
		try {
			// Throws for a missing file or malformed XML, and both land in the catch below.
			final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFile))
					.getDocumentElement();
			final HtmlizedInfo htmlizedInfo = new HtmlizedInfo();

			// Only the first configure element counts, and getElementsByTagName searches all
			// descendants, not just direct children.
			final NodeList configures = root.getElementsByTagName("configure");
			if (configures.getLength() > 0) {
				htmlizedInfo.setConfigInfo(parseConfigInfo((Element) configures.item(0)));
			}

			// Schedules keep document order, so HtmlizedInfo iterates them as written.
			final NodeList schedules = root.getElementsByTagName("schedule");
			for (int i = 0; i < schedules.getLength(); i++) {
				htmlizedInfo.addScheduleInfo(parseScheduleInfo((Element) schedules.item(i)));
			}
			return htmlizedInfo;
		} catch (Exception e) {
			LOGGER.error("parse the config file : " + configFile + " error", e);
			return null;
		}
	}

	private ConfigInfo parseConfigInfo(final Element element) {
		final ConfigInfo configInfo = new ConfigInfo();
		if (element.hasAttribute("description")) {
			configInfo.setDescription(element.getAttribute("description"));
		}
		if (element.hasAttribute("max")) { // max在core之前设置
			configInfo.setMaxThreads(Integer.parseInt(element.getAttribute("max")));
		}
		if (element.hasAttribute("core")) {
			configInfo.setCoreThreads(Integer.parseInt(element.getAttribute("core")));
		}
		if (element.hasAttribute("path")) {
			configInfo.setPath(element.getAttribute("path"));
		}
		if (element.hasAttribute("domain")) {
			configInfo.setDomain(element.getAttribute("domain"));
		}
		if (element.hasAttribute("timeout")) {
			configInfo.setTimeout(Integer.parseInt(element.getAttribute("timeout")));
		}
		if (element.hasAttribute("compare")) {
			configInfo.setNeedCompare(Boolean.parseBoolean(element.getAttribute("compare")));
		}
		return configInfo;
	}

	private ScheduleInfo parseScheduleInfo(final Element element) {
		final ScheduleInfo scheduleInfo = new ScheduleInfo();
		if (element.hasAttribute("name")) {
			scheduleInfo.setName(element.getAttribute("name"));
		}
		if (element.hasAttribute("description")) {
			scheduleInfo.setDescription(element.getAttribute("description"));
		}
		if (element.hasAttribute("delay")) {
			scheduleInfo.setDelay(Integer.parseInt(element.getAttribute("delay")));
		}
		if (element.hasAttribute("period")) {
			scheduleInfo.setPeriod(Integer.parseInt(element.getAttribute("period")));
		}
		if (element.hasAttribute("timeout")) {
			scheduleInfo.setTimeout(Integer.parseInt(element.getAttribute("timeout")));
		}
		if (element.hasAttribute("stop")) {
			scheduleInfo.setStop(Boolean.parseBoolean(element.getAttribute("stop")));
		}
		if (element.hasAttribute("parallel")) {
			scheduleInfo.setParallel(Boolean.parseBoolean(element.getAttribute("parallel")));
		}

		// Finds do elements at any depth under this schedule; a schedule with none adds no DoInfo.
		final NodeList dos = element.getElementsByTagName("do");
		for (int i = 0; i < dos.getLength(); i++) {
			scheduleInfo.addDoInfo(parseDoInfo((Element) dos.item(i)));
		}
		return scheduleInfo;
	}

	private DoInfo parseDoInfo(final Element element) {
		final DoInfo doInfo = new DoInfo();
		if (element.hasAttribute("name")) {
			doInfo.setName(element.getAttribute("name"));
		}
		if (element.hasAttribute("description")) {
			doInfo.setDescription(element.getAttribute("description"));
		}
		// from and to are set even when absent, because getAttribute returns an empty string for a
		// missing attribute, which DoInfo.getErrorMessage reports as blank.
		doInfo.setFrom(element.getAttribute("from")).setTo(element.getAttribute("to"));
		// Boolean.parseBoolean is true only for "true", ignoring case, so a missing or misspelled
		// segment means a whole-page file.
		doInfo.setSegment(Boolean.parseBoolean(element.getAttribute("segment")));
		return doInfo;
	}
}
