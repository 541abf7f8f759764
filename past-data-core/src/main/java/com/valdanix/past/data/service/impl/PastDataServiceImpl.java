/*
 * Tracks late-arriving records per device and data type as open time ranges in MongoDB. Each
 * record goes through process: one stamped before the start of today opens or widens an open
 * event. A current record instead closes the oldest open event and publishes it through the
 * message service. Batches run on a worker pool created in init, which must run before
 * putToQueueBatch.
 */
package com.valdanix.past.data.service.impl;

import com.valdanix.common.protocol.DateUtil;
import com.valdanix.device.util.bean.BeanUtil;
import com.valdanix.device.util.thread.NamedThreadFactory;
import com.valdanix.mps.api.dto.MyMsg;
import com.valdanix.mps.api.service.IMpsApiService;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.dao.PastDataEventDao;
import com.valdanix.past.data.model.PastDataEvent;
import com.valdanix.past.data.service.IPastDataService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service(PastDataServiceImpl.BEAN_NAME)
public class PastDataServiceImpl implements IPastDataService {

    public final static String BEAN_NAME = "PastDataService";

    private final static Logger LOGGER = LoggerFactory.getLogger(PastDataServiceImpl.class);

    @Autowired
    private PastDataEventDao pastDataEventDao;

    @Autowired
    private IMpsApiService mpsApiService;

    /**
     * Assigned only in init, so it stays null until the container runs that method.
     */
    private ExecutorService executor;

    @PostConstruct
    public void init() {
        // Core and maximum sizes are equal, so 4 processors give a fixed pool of 8 threads. Up to
        // 200000 batches can wait in the queue.
        executor = new ThreadPoolExecutor(
                Runtime.getRuntime().availableProcessors() * 2, Runtime.getRuntime().availableProcessors() * 2,
                120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(200000),
                new NamedThreadFactory("process pastdata handler"),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // A batch arriving while the queue is full is discarded after this log
                        // line; it is neither retried nor run by the caller.
                        LOGGER.info("process pastdata handler has been full, the new task must be drop!");
                    }
                });
    }


    @Override
    public void process(BusinessData data) {

        long startTime = System.currentTimeMillis();

        // Plain concatenation, e.g. type "ABCDE" and code "42" give "ABCDE42", which
        // data2PublishedMsg later splits by position.
        String deviceId = data.getDeviceType() + data.getDeviceCode();

        boolean pastData = isPastData(data);
        LOGGER.info("judge cost : {}", System.currentTimeMillis() - startTime);

        if (pastData) {
            save(deviceId, data.getType(), data.getTimestamp());
            LOGGER.info("judge + save cost : {}", System.currentTimeMillis() - startTime);
        } else {
            // A current record closes any open event for its device and type; with none open,
            // nothing is written or published.
            PastDataEvent event = getNotCompletePastEvent(deviceId, data.getType());
            LOGGER.info("judge + getNotComplete cost : {}", System.currentTimeMillis() - startTime);
            if (event != null) {
                complete(event);
                LOGGER.info("judge + getNotComplete + save + publish cost : {}", System.currentTimeMillis() - startTime);
            }
        }

    }


    /**
     * The whole list becomes one task, so its records are processed in order on a single worker
     * thread. The list is read later on that thread.
     */
    public void putToQueueBatch(final List<BusinessData> dataList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (BusinessData businessData : dataList) {
                    // Catching per record keeps one failing record from stopping the rest of the
                    // batch.
                    try {
                        process(businessData);
                    } catch (Exception e) {
                        LOGGER.error(e.toString(), e);
                    }
                }
            }
        });

    }

    /**
     * Past means strictly before the start of the current day from DateUtil: 23:00 yesterday is
     * past, 00:00 today is not. A null timestamp is never past, so save never receives null.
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
     * Synchronized on this bean so that concurrent save calls from worker threads cannot
     * interleave their look-up and their create-or-extend steps.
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
            // Widens the range only outward: for an event spanning 1000 to 2000, timestamp 500
            // gives 500 to 2000. A timestamp inside the range only refreshes updateTime.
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
        Criteria criteria = Criteria.where("deviceId").is(deviceId).and("type").is(type).and("complete").is(false);

        Query query = Query.query(criteria);

        // Ascending createTime puts the earliest-created open event first, so that one is picked
        // when several match.
        Sort sort = new Sort(Sort.Direction.ASC, "createTime");
        query.with(sort);

        return pastDataEventDao.findOne(query);
    }


    private void complete(PastDataEvent event) {
        event.setComplete(true);
        // The event is stored as complete before publishing, so later look-ups no longer find it
        // as open.
        pastDataEventDao.save(event);
        long time = System.currentTimeMillis();
        mpsApiService.putToQueue(data2PublishedMsg(event));
        LOGGER.info("publish cost : {}", System.currentTimeMillis() - time);
    }


    private MyMsg data2PublishedMsg(PastDataEvent event) {
        MyMsg myMsg = new MyMsg();
        String deviceId = event.getDeviceId();
        // the device id is the 5-character device type followed by the device code
        myMsg.setSourceDeviceType(deviceId.substring(0, 5));
        myMsg.setSourceDeviceId(deviceId.substring(5));
        // The type is prefixed, e.g. type "TEMP" becomes tag "PAST_TEMP".
        myMsg.setTag("PAST_" + event.getType());
        myMsg.setParams(BeanUtil.transBean2Map(event));
        return myMsg;
    }


}
