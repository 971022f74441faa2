package com.ixrezo.www.commons.io;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each datagram to an executor so callers never wait on the network. Without a supplied
 * executor, a single thread drains a queue of at most 1000 pending sends.
 */
public class AsynchronousDatagramWriter implements DatagramWriter {
	private static final Logger LOGGER = LoggerFactory.getLogger(AsynchronousDatagramWriter.class);

	private final DatagramWriter writer;
	private final ExecutorService executorService;
	private final boolean ownsExecutorService;

	public AsynchronousDatagramWriter(DatagramWriter writer) {
		this(writer, null);
	}

	public AsynchronousDatagramWriter(DatagramWriter writer, ExecutorService executorService) {
		Validate.notNull(writer);
		this.writer = writer;
		this.ownsExecutorService = (executorService == null);
		this.executorService = ownsExecutorService ? getDefaultExecutorService() : executorService;
	}

	private static ExecutorService getDefaultExecutorService() {
		// One fixed thread keeps sends in submission order. Once 1000 tasks are queued, further
		// sends are logged and dropped instead of blocking or throwing.
		return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1000),
				new ThreadFactory() {
					final ThreadFactory factory = Executors.defaultThreadFactory();

					@Override
					public Thread newThread(Runnable r) {
						Thread result = factory.newThread(r);
						// The prefix makes the worker thread recognisable in thread dumps.
						result.setName("statsdwriter-" + result.getName());
						return result;
					}
				}, new RejectedExecutionHandler() {
					/**
					 * Callback for rejected datagram (queue is overflowing). The datagram is discarded.
					 * 
					 * @param r
					 *            The runnable that was rejected (the actual work to do)
					 * @param executor
					 *            The executor that did the rejecting (which pool did it)
					 */
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						LOGGER.warn("Datagram writer blocked? Queue is full. Discarding datagram message");
					}
				});
	}

	@Override
	public void close() throws IOException {
		// A default executor created here is shut down; a supplied one belongs to the caller and is
		// left running.
		if (ownsExecutorService) {
			executorService.shutdown();
		}
		writer.close();
	}

	@Override
	public void send(final byte[] data) {
		// Sends are queued, so any exception thrown by the wrapped writer surfaces on the worker
		// thread, not to the caller.
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				writer.send(data);
			}
		});
	}
}
