/*
 * Stand-in for the maker's com.yy.ent.commons.base.thread library, which cannot be had: only what
 * htmlized calls.
 */
package com.yy.ent.commons.base.thread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A pool that runs a collection of tasks and returns when every one has ended.
 */
public class ThreadTaskExecutor extends ThreadPoolExecutor {
	private static final Logger LOGGER = Logger.getLogger(ThreadTaskExecutor.class);

	public ThreadTaskExecutor(String name, int corePoolSize, int maxPoolSize) {
		super(corePoolSize, maxPoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new BaseThreadFactory(name));
	}

	/**
	 * A task that throws is logged with its message; the others go on and nothing is thrown.
	 */
	public void execute(Collection<? extends TaskItem<?, ?>> tasks) {
		final List<Future<?>> futures = new ArrayList<Future<?>>();
		for (TaskItem<?, ?> task : tasks) {
			futures.add(submit(task));
		}
		for (Future<?> future : futures) {
			try {
				future.get();
			} catch (ExecutionException e) {
				LOGGER.error("run the task error :" + e.getCause().getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
