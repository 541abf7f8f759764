/*
 * Keeps one past-data record per device and type when past.data.store is latest or unset. Past
 * records widen the open record's time range or start one. The first non-past record marks it
 * complete and queues it to MPS. Each change goes into LatestPastDataEventCache, then out as a
 * SpringPastDataEvent, which LatestPastDataSaveListener writes to the database asynchronously.
 */
package com.valdanix.past.data.service;

import com.valdanix.common.protocol.DateUtil;
import com.valdanix.device.util.bean.BeanUtil;
import com.valdanix.mps.api.dto.MyMsg;
import com.valdanix.mps.api.service.IMpsApiService;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.cache.LatestPastDataEventCache;
import com.valdanix.past.data.dto.SpringPastDataEvent;
import com.valdanix.past.data.model.LatestPastDataEvent;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(value = "past.data.store", havingValue = "latest", matchIfMissing = true)
public class LatestPastDataServiceImpl implements IPastDataService {
	private static final Logger LOGGER = LoggerFactory.getLogger(LatestPastDataServiceImpl.class);

	@Autowired
	private LatestPastDataEventCache cache;
	@Autowired
	private IMpsApiService mps;
	@Autowired
	private ApplicationEventPublisher eventPublisher;

	@Override
	public void process(BusinessData data) {
		long startTime = System.currentTimeMillis();
		String deviceId = data.getDeviceType() + data.getDeviceCode();
		boolean pastData = isPastData(data);

		if (pastData) {
			save(deviceId, data.getType(), data.getTimestamp());
			LOGGER.debug("judge + save cost : {}", System.currentTimeMillis() - startTime);
		} else {
			LatestPastDataEvent event = getNotCompletePastEvent(deviceId, data.getType());
			LOGGER.debug("judge + getNotComplete cost : {}", System.currentTimeMillis() - startTime);
			if (event != null) {
				complete(event);
				LOGGER.debug("judge + getNotComplete + save + publish cost : {}", System.currentTimeMillis() - startTime);
			}
		}
	}

	@Override
	public void process(List<BusinessData> dataList) {
		// Unlike the all-mode service, records run in order on the caller's thread; a failing one
		// is logged and skipped.
		for (BusinessData businessData : dataList) {
			try {
				process(businessData);
			} catch (Exception e) {
				LOGGER.error("process batch exception: " + e.toString(), e);
			}
		}
	}

	/**
	 * 计算业务数据的时间是否小于今天的零点（如果是的话，那么它是一条past数据）
	 */
	private boolean isPastData(BusinessData data) {
		Long timestamp = data.getTimestamp();
		Date todayBegin = DateUtil.getBeginOfDate(new Date());
		if (timestamp != null && timestamp < todayBegin.getTime()) {
			return true;
		}
		return false;
	}

	/**
	 * 保存 PastData
	 */
	private synchronized void save(String deviceId, String type, Long timestamp) {
		// 查找未完成的记录
		LatestPastDataEvent event = getNotCompletePastEvent(deviceId, type);
		// A completed record is not open, so past data arriving after completion builds a fresh
		// record under the same id, which replaces it. Synchronization stops two callers from both
		// building one or from interleaving range updates. Times here are epoch milliseconds.
		long time = System.currentTimeMillis();
		if (event == null) {
			// 记录不存在，新建
			event = new LatestPastDataEvent();
			event.setCreateTime(time);
			event.setId(getId(deviceId, type));
			event.setDeviceId(deviceId);
			event.setType(type);
			event.setBeginTimestamp(timestamp);
			event.setEndTimestamp(timestamp);
			event.setComplete(false);
		} else {
			event.setUpdateTime(time);
			// 更新时间范围
			if (timestamp < event.getBeginTimestamp()) {
				event.setBeginTimestamp(timestamp);
			}
			if (timestamp > event.getEndTimestamp()) {
				event.setEndTimestamp(timestamp);
			}
		}
		save(event);
	}

	/**
	 * 获取未完成（尚未收到非past数据）的记录
	 */
	private LatestPastDataEvent getNotCompletePastEvent(String deviceId, String type) {
		LatestPastDataEvent model = cache.findById(getId(deviceId, type));
		// The cache returns null for placeholders, so complete is non-null here and unboxing
		// cannot throw.
		if (model != null && !model.getComplete()) {
			return model;
		}
		return null;
	}

	private String getId(String deviceId, String type) {
		// Example: device ABCDE01 and type temp give the id ABCDE01-temp.
		return deviceId + "-" + type;
	}

	/**
	 * 完成past数据
	 */
	private void complete(LatestPastDataEvent event) {
		event.setComplete(true);
		// Saved before queueing, so later records no longer find it open.
		save(event);
		mps.putToQueue(data2PublishedMsg(event));
	}

	/**
	 * 将model转化成消息发送到mps
	 */
	private MyMsg data2PublishedMsg(LatestPastDataEvent event) {
		MyMsg myMsg = new MyMsg();
		String deviceId = event.getDeviceId();
		// The first five characters become the device type and the rest the device id; shorter ids
		// throw StringIndexOutOfBoundsException.
		myMsg.setSourceDeviceType(deviceId.substring(0, 5));
		myMsg.setSourceDeviceId(deviceId.substring(5));
		myMsg.setTag("PAST_" + event.getType());
		myMsg.setParams(BeanUtil.transBean2Map(event));
		return myMsg;
	}

	private void save(LatestPastDataEvent event) {
		// The cache is updated first so the next lookup sees the change at once; the same instance
		// is then sent to the listener for the database write.
		cache.save(event);
		eventPublisher.publishEvent(new SpringPastDataEvent(event));
	}

}
