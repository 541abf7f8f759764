package com.valdanix.device.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stub of the maker's thread factory: names each thread after the pool and a number.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String name;

	private final AtomicInteger number = new AtomicInteger();

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, name + "-" + number.incrementAndGet());
	}

}
