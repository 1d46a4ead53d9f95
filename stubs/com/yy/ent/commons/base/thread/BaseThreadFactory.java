/*
 * Stand-in for the maker's com.yy.ent.commons.base.thread library, which cannot be had: only what
 * htmlized calls.
 */
package com.yy.ent.commons.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads prefix + a running number.
 */
public class BaseThreadFactory implements ThreadFactory {
	private final String prefix;

	private final AtomicInteger number = new AtomicInteger();

	public BaseThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, prefix + number.incrementAndGet());
	}
}
