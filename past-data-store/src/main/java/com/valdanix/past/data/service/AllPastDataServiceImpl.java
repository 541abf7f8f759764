/*
 * Keeps each past-data episode as its own PastDataEvent document when past.data.store is all.
 * Records stamped before the start of today widen the open event for their device and type, or
 * start one. The first record that is not past data closes the oldest open event, saves it and
 * queues it to MPS. Batches run on the pool built in init.
 */
package com.valdanix.past.data.service;

import com.valdanix.common.protocol.DateUtil;
import com.valdanix.device.util.bean.BeanUtil;
import com.valdanix.device.util.thread.NamedThreadFactory;
import com.valdanix.mps.api.dto.MyMsg;
import com.valdanix.mps.api.service.IMpsApiService;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.dao.PastDataEventDao;
import com.valdanix.past.data.model.PastDataEvent;

import jakarta.annotation.PostConstruct;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(value = "past.data.store", havingValue = "all")
public class AllPastDataServiceImpl implements IPastDataService {
	private static final Logger LOGGER = LoggerFactory.getLogger(AllPastDataServiceImpl.class);
	
	@Autowired
	private PastDataEventDao pastDataEventDao;
	@Autowired
	private IMpsApiService mpsApiService;
	
	private ExecutorService executor;
	
	@PostConstruct
	public void init(){
		// Core and maximum size are both twice the processor count, so the 120-second keep-alive
		// never shrinks the pool; up to 200000 batches can wait in the queue.
		executor = new ThreadPoolExecutor(
				Runtime.getRuntime().availableProcessors()*2,
				Runtime.getRuntime().availableProcessors()*2,
				120L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(200_000),
				new NamedThreadFactory("process pastdata handler"),
				new RejectedExecutionHandler() {
					
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						LOGGER.info("process pastdata handler has been full, the new task must be drop!");
					}
				});
	}

	@Override
	public void process(BusinessData data) {
		long startTime = System.currentTimeMillis();
		// data2PublishedMsg later splits this concatenated id at the fifth character.
		String deviceId = data.getDeviceType()+data.getDeviceCode();
		boolean pastData = isPastData(data);
		LOGGER.debug("judge cost : {}",System.currentTimeMillis()-startTime);
		
		if(pastData){
			save(deviceId,data.getType(),data.getTimestamp());
			LOGGER.debug("judge + save cost : {}",System.currentTimeMillis()-startTime);
		}else{
			// Data that is not past only closes an existing open event; it never creates one.
			PastDataEvent event = getNotCompletePastEvent(deviceId,data.getType());
			LOGGER.debug("judge + getNotComplete cost : {}",System.currentTimeMillis()-startTime);
			if(event != null){
				complete(event);
				LOGGER.debug("judge + getNotComplete + save + publish cost : {}",System.currentTimeMillis()-startTime);
			}
		}
	}

	@Override
	public void process(List<BusinessData> dataList) {
		// The list runs in order as one task on one pool thread, and this call returns before any
		// record is processed.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (BusinessData businessData : dataList) {
					try {
						process(businessData);
					} catch (Exception e) {
						LOGGER.error("putToQueueBatch error "+e.toString(),e);
					}
				}
			}
		});
	}
	
	
	private boolean isPastData(BusinessData data){
		Long timestamp = data.getTimestamp();
		Date todayBegin = DateUtil.getBeginOfDate(new Date());
		// A null timestamp never counts as past, so save always gets a non-null timestamp.
		if(timestamp != null && timestamp < todayBegin.getTime()){
			return true;
		}
		return false;
	}
	
	/**
	 * Synchronized so that concurrent pool threads cannot both find no open event and create two,
	 * or lose each other's range updates. Example: an open event spanning 100 to 200 becomes 50 to
	 * 200 for timestamp 50, then 50 to 250 for timestamp 250.
	 */
	private synchronized void save(String deviceId, String type, Long timestamp) {
		PastDataEvent event = getNotCompletePastEvent(deviceId, type);
		if (event == null) {
			event = new PastDataEvent();
			event.setCreateTime(new Date());
			event.setDeviceId(deviceId);
			event.setType(type);
			event.setBeginTimestamp(timestamp);
			event.setEndTimestamp(timestamp);
			event.setComplete(false);
		} else {
			event.setUpdateTime(new Date());
			if (timestamp < event.getBeginTimestamp()) {
				event.setBeginTimestamp(timestamp);
			}
			if (timestamp > event.getEndTimestamp()) {
				event.setEndTimestamp(timestamp);
			}
		}
		pastDataEventDao.save(event);
	}
	
	private PastDataEvent getNotCompletePastEvent(String deviceId, String type) {
		// Sorting by createTime ascending puts the earliest-created open event first when several
		// match.
		Criteria criteria = Criteria.where("deviceId").is(deviceId).and("type").is(type).and("complete").is(false);
		Query query = Query.query(criteria);
		Sort sort = Sort.by(Sort.Direction.ASC, "createTime");
		query.with(sort);
		return pastDataEventDao.findOne(query);
	}
	
	private void complete(PastDataEvent event) {
		// The event is saved as complete before queueing, so later records no longer find it open.
		event.setComplete(true);
		pastDataEventDao.save(event);
		
		long time = System.currentTimeMillis();
		mpsApiService.putToQueue(data2PublishedMsg(event));
		LOGGER.info("publish cost : {}",System.currentTimeMillis()-time);
	}
	
	private MyMsg data2PublishedMsg(PastDataEvent event) {
		MyMsg myMsg = new MyMsg();
		String deviceId = event.getDeviceId();
		// An id shorter than five characters throws StringIndexOutOfBoundsException here.
		myMsg.setSourceDeviceType(deviceId.substring(0, 5));
		myMsg.setSourceDeviceId(deviceId.substring(5));
		myMsg.setTag("PAST_" + event.getType());
		myMsg.setParams(BeanUtil.transBean2Map(event));
		return myMsg;
	}

}
