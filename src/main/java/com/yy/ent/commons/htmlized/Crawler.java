/*
 * Runs one schedule's list of page-to-file jobs, either one after another on the calling thread or
 * handed to a thread pool that belongs to this crawler. Each run rebuilds the job list from the
 * schedule. Every entry gets its source joined to the configured domain, its target joined to the
 * base path, and a timeout. Each entry then becomes a task that picks a whole-page or segment
 * converter and writes the result. The pool exists only for parallel schedules and is built once
 * in the constructor, so stop() is what releases it, while run() can be called repeatedly.
 */
package com.yy.ent.commons.htmlized;

import com.yy.ent.commons.base.thread.TaskItem;
import com.yy.ent.commons.base.thread.ThreadTaskExecutor;
import com.yy.ent.commons.htmlized.conf.ConfigInfo;
import com.yy.ent.commons.htmlized.conf.DoInfo;
import com.yy.ent.commons.htmlized.conf.ScheduleInfo;
import com.yy.ent.commons.htmlized.converter.Converter;
import com.yy.ent.commons.htmlized.converter.UrlFileConverter;
import com.yy.ent.commons.htmlized.converter.UrlSegmentFileConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 以任务的形式执行 `爬虫(Crawler)`
 */
public class Crawler implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(Crawler.class);

	private ConfigInfo configInfo; // 配置信息

	private ScheduleInfo scheduleInfo; // 队列配置信息

	/**
	 * Used both as the pool name and as the log label; an empty schedule name falls back to the
	 * schedule's hashCode, giving a name such as "Crawler-12345".
	 */
	private String scheduleName; // 执行队列名

	/**
	 * Stays null for serial schedules, which is why stop() checks it before shutting down.
	 */
	private ThreadTaskExecutor executor;

	public Crawler(ConfigInfo configInfo, ScheduleInfo scheduleInfo) {
		this.configInfo = configInfo;
		this.scheduleInfo = scheduleInfo;
		// `Crawler-`+`队列名(名称为空时使用HashCode)`
		this.scheduleName = "Crawler-" + StringUtils.defaultIfEmpty(scheduleInfo.getName(), scheduleInfo.hashCode() + "");

		if (scheduleInfo.isParallel()) { // 如果是并行任务，则启动任务执行器
			final int corePoolSize = getCorePoolSize();
			final int maxPoolSize = getMaxPoolSize();
			// Sizes come from the shared ConfigInfo, so every parallel schedule gets its own pool
			// with the same core and max counts.
			executor = new ThreadTaskExecutor(scheduleName, corePoolSize, maxPoolSize);
		}
	}

	@Override
	public void run() {
		LOGGER.debug("run the crawler : " + StringUtils.defaultIfEmpty(scheduleInfo.getDescription(), scheduleName)
				+ (scheduleInfo.isParallel() ? " Parallelly" : " Serially"));

		// 并行 或 串行
		if (scheduleInfo.isParallel()) {
			runParallelly(scheduleName);
		} else {
			runSerially(scheduleName);
		}
	}

	/**
	 * 关闭并行任务执行器，已提交的任务会执行完
	 */
	public void stop() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * 串行执行任务项
	 * 
	 * @param scheduleName
	 */
	private void runSerially(final String scheduleName) {
		final Collection<TaskItem<DoInfo, Object>> tasks = createTasks();
		for (final TaskItem<DoInfo, Object> task : tasks) {
			// Catching per task lets the remaining jobs still run after one fails, and keeps the
			// exception from escaping run(), where it would end the scheduled repeats of this
			// crawler.
			try {
				task.run();
			} catch (Exception e) {
				LOGGER.error("run the task : " + StringUtils.defaultString(task.getParam().getName())
						+ " error :" + e.getMessage());
			}
		}
	}

	/**
	 * 并行执行任务项
	 * 
	 * @param scheduleName
	 */
	private void runParallelly(final String scheduleName) {
		LOGGER.info("Crawler ThreadTaskExecutor poolName=" + scheduleName + " corePoolSize=" + getCorePoolSize() + " maxPoolSize="
				+ getMaxPoolSize());
		executor.execute(createTasks());
	}

	private int getCorePoolSize() {
		return configInfo.getCoreThreads();
	}

	private int getMaxPoolSize() {
		return configInfo.getMaxThreads();
	}

	private Collection<TaskItem<DoInfo, Object>> createTasks() {
		final List<TaskItem<DoInfo, Object>> tasks = new ArrayList<TaskItem<DoInfo, Object>>();
		// A new DoInfo is built for each entry, so the schedule's own entries keep their unjoined
		// from/to values and are joined afresh on every run.
		for (DoInfo doInfo : scheduleInfo) {
			// A null description falls back to the entry's toString, and a null name becomes "".
			final String description = StringUtils.defaultString(doInfo.getDescription(), doInfo.toString());
			final String name = StringUtils.defaultString(doInfo.getName());
			final String url = configInfo.makeupUrl(doInfo.getFrom()); // 拼接DOMAIN和URL
			final String path = configInfo.makeupPath(doInfo.getTo()); // 拼接PATH和文件路径

			final int scheduleTimeout = scheduleInfo.getTimeout(); // 超时时间(schedule>configure)
			final int configTimeout = configInfo.getTimeout();
			// The schedule timeout wins unless it is 0 (unset): schedule 0 with config 30 gives
			// 30, and schedule 5 with config 30 gives 5.
			final int timeout = (scheduleTimeout == 0 ? configTimeout : scheduleTimeout);

			DoInfo doer = new DoInfo();
			doer.setName(name).setDescription(description);
			doer.setFrom(url).setTo(path);
			doer.setSegment(doInfo.isSegment());

			TaskItem<DoInfo, Object> task = new TaskItem<DoInfo, Object>(doer) {
				@Override
				public Object execute(DoInfo doer) {
					LOGGER.debug("crawler do : (" + doer.getName() + ") " + doer.getDescription());
					// A new converter is made on each execution, using the timeout captured when
					// the task was built; the segment flag picks the kind, and the global compare
					// flag is passed through.
					Converter converter = null;
					if (doer.isSegment()) {
						converter = new UrlSegmentFileConverter(timeout);
					} else {
						converter = new UrlFileConverter(timeout);
					}
					converter.convert(doer.getFrom(), doer.getTo(), configInfo.isNeedCompare());
					return null;
				}
			};
			tasks.add(task);
		}
		return tasks;
	}
}
