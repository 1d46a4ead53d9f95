/*
 * Stand-in for the maker's com.yy.ent.commons.base.thread library, which cannot be had: only what
 * htmlized calls.
 */
package com.yy.ent.commons.base.thread;

/**
 * 任务项: 带参数执行的任务
 */
public abstract class TaskItem<P, R> implements Runnable {
	private final P param;

	public TaskItem(P param) {
		this.param = param;
	}

	public P getParam() {
		return param;
	}

	public abstract R execute(P param);

	@Override
	public void run() {
		execute(param);
	}
}
