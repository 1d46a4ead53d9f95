/*
 * Holds the whole parsed configuration: one ConfigInfo plus the schedules in the order they were
 * added. XmlParser builds it, and iterating yields the schedules in that order.
 */
package com.yy.ent.commons.htmlized.conf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 爬虫配置: 整体配置和队列集合
 *
 */
public class HtmlizedInfo implements Iterable<ScheduleInfo> {
	private ConfigInfo configInfo; // 整体配置

	private List<ScheduleInfo> schedules; // 队列集合

	/**
	 * Starts with a default ConfigInfo, so a config without a configure element still has one.
	 */
	public HtmlizedInfo() {
		this.configInfo = new ConfigInfo();
		this.schedules = new ArrayList<ScheduleInfo>();
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public HtmlizedInfo setConfigInfo(ConfigInfo configInfo) {
		this.configInfo = configInfo;
		return this;
	}

	@Override
	public Iterator<ScheduleInfo> iterator() {
		return schedules.iterator();
	}

	public HtmlizedInfo addScheduleInfo(final ScheduleInfo scheduleInfo) {
		schedules.add(scheduleInfo);
		return this;
	}

	public int getScheduleSize() {
		return schedules.size();
	}

}
