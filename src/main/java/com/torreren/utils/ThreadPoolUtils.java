/*
 * One shared cached pool for background work. Threads are created on demand and reused when idle,
 * and each is a daemon, so it never keeps the JVM alive.
 */
package com.torreren.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务线程池
 */
public class ThreadPoolUtils {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "torreren-pool");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
