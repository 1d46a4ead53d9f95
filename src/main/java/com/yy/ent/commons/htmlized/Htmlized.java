/*
 * Loads the XML configuration once, then on start() schedules one Crawler per non-stopped schedule
 * on a shared scheduled pool, repeating each with a fixed delay in seconds. stop() shuts down that
 * pool and every crawler's own pool and clears the list, so start() can be called again to build a
 * fresh pool and fresh crawlers. The convert methods run a single conversion on the caller's
 * thread, outside any schedule, using the configured domain, base path and default timeout.
 */
package com.yy.ent.commons.htmlized;

import com.yy.ent.commons.base.thread.BaseThreadFactory;
import com.yy.ent.commons.htmlized.conf.ConfigInfo;
import com.yy.ent.commons.htmlized.conf.HtmlizedInfo;
import com.yy.ent.commons.htmlized.conf.ScheduleInfo;
import com.yy.ent.commons.htmlized.converter.UrlFileConverter;
import com.yy.ent.commons.htmlized.converter.UrlSegmentFileConverter;
import com.yy.ent.commons.htmlized.parser.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Htmlized, 爬取结果文件化/模版化，生成静态文件。
 *
 */
public final class Htmlized {
	private static final Logger LOGGER = Logger.getLogger(Htmlized.class);

	private HtmlizedInfo htmlizedInfo; // 爬虫配置信息

	/**
	 * Guards against scheduling twice; only start() sets it and only stop() clears it.
	 */
	private boolean started = false; // 是否已经开启

	private ScheduledExecutorService executor;

	private final List<Crawler> crawlers = new ArrayList<Crawler>(); // 已启动的爬虫

	public Htmlized(String configFile) {
		// If parsing yields null, the object is still built, and start() and the convert methods
		// then log and return without doing anything.
		htmlizedInfo = new XmlParser().parse(configFile);
	}

	/**
	 * 开启调度器，循环执行所有 `爬虫`
	 */
	public void start() {
		if (started) {
			LOGGER.error("Htmlized executors have started");
			return;
		}

		if (htmlizedInfo == null) {
			LOGGER.error("`htmlizedInfo` is null");
			return;
		}

		if (htmlizedInfo.getScheduleSize() == 0) {
			LOGGER.error("Htmlized no schedule should start");
			return;
		}

		final BaseThreadFactory tf = new BaseThreadFactory("Htmlized-");
		// One scheduler thread per schedule, counted before stopped schedules are skipped, so each
		// crawler can run without waiting for another's turn.
		executor = Executors.newScheduledThreadPool(htmlizedInfo.getScheduleSize(), tf);
		final ConfigInfo configInfo = htmlizedInfo.getConfigInfo();
		for (ScheduleInfo scheduleInfo : htmlizedInfo) {
			if (scheduleInfo.isStop()) { // 队列启动，或者停止
				continue;
			}
			final Crawler crawler = new Crawler(configInfo, scheduleInfo);
			crawlers.add(crawler);
			// With a fixed delay, the next run starts period seconds after the previous run
			// returns, so a slow crawl never overlaps itself. With the defaults, the first run
			// comes 10 s after start and each later one 10 s after the last finishes.
			executor.scheduleWithFixedDelay(crawler, scheduleInfo.getDelay(), scheduleInfo.getPeriod(), TimeUnit.SECONDS);
		}

		started = true;
	}

	/**
	 * 停止调度器
	 */
	public void stop() {
		if (executor != null && !executor.isShutdown()) {
			try {
				// After shutdown, the periodic crawler runs are not rescheduled, and a later
				// start() creates a new pool.
				executor.shutdown();
			} catch (Exception e) {
				LOGGER.error("Htmlized executor shutdonw error", e);
			}
		}
		// Each crawler's own pool is shut down too; the next start() makes new crawlers.
		for (Crawler crawler : crawlers) {
			crawler.stop();
		}
		crawlers.clear();
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 生成html文件(更新用)
	 * 
	 * @param from
	 * @param to
	 */
	public void convertUrlToFile(final String from, final String to) {
		// -1 means that the configured timeout is used.
		convertUrlToFile(from, to, -1);
	}

	public void convertUrlToFile(final String from, final String to, final int timeout) {
		if (htmlizedInfo == null) {
			LOGGER.error("`htmlizedInfo` is null");
			return;
		}

		final ConfigInfo configInfo = htmlizedInfo.getConfigInfo();
		// Source and target go through the same domain and path joins as scheduled jobs, but
		// change comparison is always off here, whereas scheduled jobs follow the config flag.
		new UrlFileConverter(timeout == -1 ? configInfo.getTimeout() : timeout).convert(configInfo.makeupUrl(from),
				configInfo.makeupPath(to), false);
	}

	/**
	 * 生成`片段`文件(更新用)
	 * 
	 * @param from
	 * @param to
	 */
	public void convertUrlToSegmentFile(final String from, final String to) {
		convertUrlToSegmentFile(from, to, -1);
	}

	public void convertUrlToSegmentFile(final String from, final String to, final int timeout) {
		if (htmlizedInfo == null) {
			LOGGER.error("`htmlizedInfo` is null");
			return;
		}

		final ConfigInfo configInfo = htmlizedInfo.getConfigInfo();
		// Any timeout other than -1, including 0, is passed to the converter as given.
		new UrlSegmentFileConverter(timeout == -1 ? configInfo.getTimeout() : timeout).convert(configInfo.makeupUrl(from),
				configInfo.makeupPath(to), false);
	}
}
