package com.valdanix.mps.api.service;

import com.valdanix.mps.api.dto.MyMsg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for MPS, the platform's message service, which can't be had here: it queues each
 * message and a daemon thread logs it as published.
 */
@Service
public class MpsApiServiceStandIn implements IMpsApiService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MpsApiServiceStandIn.class);

	private final BlockingQueue<MyMsg> queue = new LinkedBlockingQueue<>();

	public MpsApiServiceStandIn() {
		Thread publisher = new Thread(this::publish, "mps stand-in");
		publisher.setDaemon(true);
		publisher.start();
	}

	@Override
	public void putToQueue(MyMsg msg) {
		queue.add(msg);
	}

	private void publish() {
		try {
			while (true) {
				MyMsg msg = queue.take();
				LOGGER.info("published tag:{} sourceDeviceType:{} sourceDeviceId:{} params:{}", msg.getTag(),
						msg.getSourceDeviceType(), msg.getSourceDeviceId(), msg.getParams());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
