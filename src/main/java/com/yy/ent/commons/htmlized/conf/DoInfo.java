package com.yy.ent.commons.htmlized.conf;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务配置: 一个页面生成一个文件
 *
 */
public class DoInfo {
	private String name; // 任务名称

	private String description; // 描述

	private String from; // 页面URL(拼接在DOMAIN之后)

	private String to; // 文件路径(拼接在PATH之后)

	private boolean segment; // 是否只生成片段

	public String getName() {
		return name;
	}

	public DoInfo setName(String name) {
		this.name = name;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public DoInfo setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getFrom() {
		return from;
	}

	public DoInfo setFrom(String from) {
		this.from = from;
		return this;
	}

	public String getTo() {
		return to;
	}

	public DoInfo setTo(String to) {
		this.to = to;
		return this;
	}

	public boolean isSegment() {
		return segment;
	}

	public void setSegment(boolean segment) {
		this.segment = segment;
	}

	/**
	 * `from` and `to` must both be not blank.
	 */
	public boolean isValid() {
		return getErrorMessage() == null;
	}

	/**
	 * Says which of `from` and `to` is blank, or null when the DoInfo is valid.
	 */
	public String getErrorMessage() {
		if (StringUtils.isBlank(from)) {
			return "`do from` must be not blank";
		}
		if (StringUtils.isBlank(to)) {
			return "`do to` must be not blank";
		}
		return null;
	}

	@Override
	public String toString() {
		return "DoInfo [" //
				+ "name=" + name //
				+ ", description=" + description //
				+ ", from=" + from //
				+ ", to=" + to //
				+ ", segment=" + segment //
				+ "]";
	}
}
