/*
 * Describes one schedule: its name and description, the start delay and repeat period in seconds,
 * an optional timeout that overrides the global one, the stop and parallel flags, and the ordered
 * list of jobs it runs. It is iterable over those jobs, which is how Crawler builds its tasks.
 * Numeric setters fall back to a default or to 0 on non-positive input instead of throwing, while
 * addDoInfo throws on an invalid job.
 */
package com.yy.ent.commons.htmlized.conf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 队列配置
 *
 */
public class ScheduleInfo implements Iterable<DoInfo> {
	private static final Logger LOGGER = Logger.getLogger(ScheduleInfo.class);

	/**
	 * Both are in seconds, as Htmlized schedules them: the first run comes 10 s after start, then
	 * 10 s pass between runs.
	 */
	private static final int DEFAULT_DELAY = 10;
	private static final int DEFAULT_PERIOD = 10;

	private String name; // 队列名称

	private String description; // 描述

	private int delay; // 延迟

	private int period; // 间隔

	/**
	 * 0 means unset, and Crawler then uses ConfigInfo's timeout.
	 */
	private int timeout; // 超时时间

	/**
	 * Htmlized.start() skips a stopped schedule, so it gets no Crawler.
	 */
	private boolean stop; // 是否停止

	/**
	 * Defaults to true, so a schedule gets its own thread pool unless parallel is turned off.
	 */
	private boolean parallel; // 是否并行

	private List<DoInfo> dos; // 任务集合

	public ScheduleInfo() {
		this.name = "";
		this.description = "";
		this.delay = DEFAULT_DELAY;
		this.period = DEFAULT_PERIOD;
		this.timeout = 0;
		this.stop = false;
		this.parallel = true;
		this.dos = new ArrayList<DoInfo>();
	}

	public String getName() {
		return name;
	}

	/**
	 * Null is stored as "". Crawler falls back to hashCode when the name is empty.
	 */
	public ScheduleInfo setName(String name) {
		this.name = StringUtils.defaultString(name);
		return this;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Null is stored as "", so Crawler's log label falls back to the crawler name when no
	 * description is set.
	 */
	public ScheduleInfo setDescription(String description) {
		this.description = StringUtils.defaultString(description);
		return this;
	}

	public int getDelay() {
		return delay;
	}

	public ScheduleInfo setDelay(int delay) {
		// Non-positive values restore the 10-second default rather than keeping the previous
		// setting: setDelay(30) followed by setDelay(0) gives 10.
		if (delay <= 0) {
			LOGGER.warn("`schedule delay` must be greater than 0. Ignored!");
			this.delay = DEFAULT_DELAY;
		} else {
			this.delay = delay;
		}
		return this;
	}

	public int getPeriod() {
		return period;
	}

	public ScheduleInfo setPeriod(int period) {
		if (period <= 0) {
			LOGGER.warn("`schedule period` must be greater than 0. Ignored!");
			this.period = DEFAULT_PERIOD;
		} else {
			this.period = period;
		}
		return this;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Unlike delay and period, non-positive input becomes 0, the unset value, so the global
	 * timeout applies.
	 */
	public ScheduleInfo setTimeout(int timeout) {
		if (timeout <= 0) {
			LOGGER.warn("`schedule timeout` must be greater than 0. Ignored!");
			this.timeout = 0;
		} else {
			this.timeout = timeout;
		}
		return this;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	@Override
	public Iterator<DoInfo> iterator() {
		// Iteration follows insertion order, which is also the order in which a serial schedule
		// runs its jobs.
		return dos.iterator();
	}

	/**
	 * A null job is dropped silently, but an invalid one throws IllegalArgumentException carrying
	 * the job's own message, and the exception reaches whoever is building the schedule.
	 */
	public ScheduleInfo addDoInfo(final DoInfo doInfo) {
		if (doInfo == null) {
			return this;
		}
		if (!doInfo.isValid()) {
			throw new IllegalArgumentException(doInfo.getErrorMessage());
		}
		dos.add(doInfo);
		return this;
	}

	public int getDoSize() {
		return dos.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + delay;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		// The job list is part of the hash, so adding a job changes it; Crawler reads the hash
		// only once, when it builds its name.
		result = prime * result + ((dos == null) ? 0 : dos.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (parallel ? 1231 : 1237);
		result = prime * result + period;
		result = prime * result + (stop ? 1231 : 1237);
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
		 ScheduleInfo other = (ScheduleInfo)obj;
		 // Compares every field, with the job list compared element by element through
		 // List.equals, matching the fields that hashCode uses.
		 if (delay != other.delay)
		 return false;
		 if (description == null) {
		 if (other.description != null)
		 return false;
		 } else if (!description.equals(other.description))
		 return false;
		 if (dos == null) {
		 if (other.dos != null)
		 return false;
		 } else if (!dos.equals(other.dos))
		 return false;
		 if (name == null) {
		 if (other.name != null)
		 return false;
		 } else if (!name.equals(other.name))
		 return false;
		 if (parallel != other.parallel)
		 return false;
		 if (period != other.period)
		 return false;
		 if (stop != other.stop)
		 return false;
		 if (timeout != other.timeout)
		 return false;
		 return true;
		 }
	 
	@Override
	public String toString() {
		return "ScheduleInfo [" //
				+ "name=" + name //
				+ ", description=" + description //
				+ ", delay=" + delay //
				+ ", period=" + period//
				+ ", timeout=" + timeout//
				+ ", stop=" + stop//
				+ ", parallel=" + parallel//
				+ ", dos=" + dos//
				+ "]";
	}
}
