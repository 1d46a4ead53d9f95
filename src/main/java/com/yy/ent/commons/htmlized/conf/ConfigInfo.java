/*
 * Holds the global settings shared by every schedule: thread pool sizes, the base domain prefixed
 * to source URLs, the base path prefixed to target files, a default timeout and the change-compare
 * flag. Most setters return this for chaining and deal with out-of-range input by logging a
 * warning and keeping or resetting the value instead of throwing. Crawler reads it for its pool
 * sizes and, for each job, to build the full URL and file path.
 */
package com.yy.ent.commons.htmlized.conf;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 整体配置
 *
 */
public class ConfigInfo {
	private static final Logger LOGGER = Logger.getLogger(ConfigInfo.class);

	private static final int CORE_THREADS = Runtime.getRuntime().availableProcessors();
	/**
	 * The defaults scale with the machine: with 4 processors, the pool gets 4 core and 40 max
	 * threads.
	 */
	private static final int MAX_THREADS = Runtime.getRuntime().availableProcessors() * 10;

	private String description; // 描述信息

	private int coreThreads; // 线程池核心个数

	private int maxThreads; // 线程池最大个数

	private String path; // 基础文件路径

	private String domain; // url基础域名

	private int timeout; // 超时时间

	private boolean isNeedCompare; // 是否需要文件变更对比

	public ConfigInfo() {
		this.description = "";
		this.coreThreads = CORE_THREADS;
		this.maxThreads = MAX_THREADS;
		this.path = "";
		this.domain = "";
		this.timeout = 0;
		this.isNeedCompare = false;
	}

	public String getDescription() {
		return description;
	}

	public ConfigInfo setDescription(String description) {
		this.description = description;
		return this;
	}

	public int getCoreThreads() {
		return coreThreads;
	}

	/**
	 * The check uses the current maxThreads, so the order of calls matters: with a default max of
	 * 40, setCoreThreads(50) is ignored unless max was raised first.
	 */
	public ConfigInfo setCoreThreads(int coreThreads) {
		if (coreThreads <= 0) {
			LOGGER.warn("`thread core` must be greater than 0. Ignored!");
			return this;
		}
		if (coreThreads > maxThreads) {
			LOGGER.warn("`thread core` must be less than `max`. Ignored!");
			return this;
		}
		this.coreThreads = coreThreads;
		return this;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public ConfigInfo setMaxThreads(int maxThreads) {
		if (maxThreads <= 0) {
			LOGGER.warn("`thread max` must be greater than 0. Ignored!");
			return this;
		}
		this.maxThreads = maxThreads;
		return this;
	}

	public String getPath() {
		return path;
	}

	public ConfigInfo setPath(String path) {
		// Blank input keeps the previous value (empty by default); otherwise surrounding
		// whitespace is trimmed before makeupPath uses it.
		if (StringUtils.isBlank(path)) {
			LOGGER.warn("`thread path` must be not blank. Ignored!");
			return this;
		}
		this.path = StringUtils.trim(path);
		return this;
	}

	public String getDomain() {
		return domain;
	}

	public ConfigInfo setDomain(String domain) {
		if (StringUtils.isBlank(domain)) {
			LOGGER.warn("`thread domain` must be not blank. Ignored!");
			return this;
		}
		this.domain = StringUtils.trim(domain);
		return this;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Non-positive input resets the value to 0 instead of keeping the old one; 0 is the unset
	 * value that gets passed on when neither a schedule timeout nor an explicit timeout applies.
	 */
	public ConfigInfo setTimeout(int timeout) {
		if (timeout <= 0) {
			LOGGER.warn("`timeout` must be greater than 0. Ignored!");
			this.timeout = 0;
			return this;
		}
		this.timeout = timeout;
		return this;
	}
	
	public boolean isNeedCompare() {
		return isNeedCompare;
	}

	public void setNeedCompare(boolean isNeedCompare) {
		this.isNeedCompare = isNeedCompare;
	}

	/**
	 * 拼接出完整的URL
	 * 
	 * @param url
	 * @return
	 */
	public String makeupUrl(final String url) {
		// Plain concatenation with no separator added: domain "D" and url "/a" give "D/a", so the
		// slashes must come from the config or the entry. An empty domain returns url unchanged.
		if (StringUtils.isEmpty(domain)) {
			return url;
		}
		return domain + url;
	}

	/**
	 * 解析出完整的文件路径
	 * 
	 * @param file
	 * @return
	 */
	public String makeupPath(final String file) {
		// Follows the same rule as makeupUrl: path "P/" and file "x.html" give "P/x.html".
		if (StringUtils.isEmpty(path)) {
			return file;
		}
		return path + file;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields that equals compares, so equal objects hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + coreThreads;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((domain == null) ? 0 : domain.hashCode());
		result = prime * result + maxThreads;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + timeout;
		return result;
	}

	@Override
	 public boolean equals(Object obj) {
		 if (this == obj)
		 return true;
		 if (obj == null)
		 return false;
		 if (getClass() != obj.getClass())
		 return false;
		 ConfigInfo other = (ConfigInfo)obj;
		 if (coreThreads != other.coreThreads)
		 return false;
		 if (description == null) {
		 if (other.description != null)
		 return false;
		 } else if (!description.equals(other.description))
		 return false;
		 if (domain == null) {
		 if (other.domain != null)
		 return false;
		 } else if (!domain.equals(other.domain))
		 return false;
		 if (maxThreads != other.maxThreads)
		 return false;
		 if (path == null) {
		 if (other.path != null)
		 return false;
		 } else if (!path.equals(other.path))
		 return false;
		 if (timeout != other.timeout)
		 return false;
		 return true;
		 }
	 
	@Override
	public String toString() {
		return "ConfigInfo ["//
				+ "description=" + description //
				+ ", coreThreads=" + coreThreads //
				+ ", maxThreads=" + maxThreads //
				+ ", path=" + path //
				+ ", domain=" + domain //
				+ ", timeout=" + timeout //
				+ "]";
	}

}
