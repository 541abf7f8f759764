/*
 * Tracks backfill episodes per device and data type in MongoDB. A reading stamped before today's
 * midnight opens an incomplete event or widens its time range. The next reading that is not older
 * closes that event and publishes a message. process runs at once for a single reading, while
 * putToQueueBatch hands a whole list to the thread pool built in init. save is synchronized so
 * that threads of this instance cannot create duplicate open events.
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

@Service
public class PastDataService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PastDataService.class);

    @Autowired
    private PastDataEventDao pastDataEventDao;

    @Autowired
    private IMpsApiService mpsApiService;

    private ExecutorService executor;

    @PostConstruct
    public void init(){
        // Core and maximum size are both twice the processor count, so the pool never changes
        // size. Up to 200000 tasks can wait in the queue; beyond that the handler below only logs,
        // so the task is discarded and no exception reaches the caller.
        executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors()*2, Runtime.getRuntime().availableProcessors()*2,
                120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(200000),
                new NamedThreadFactory("process pastdata handler"),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        LOGGER.info("process pastdata handler has been full, the new task must be drop!");
                    }
                });
    }

    public void process(final BusinessData data) {
        long startTime = System.currentTimeMillis();
        // The device key is the device type followed by the code; data2PublishedMsg later splits
        // it again, assuming the type has five characters.
        String deviceId = data.getDeviceType() + data.getDeviceCode();

        // 1.判断是否是补发数据
        boolean pastDataFlag = this.isPastData(data);

        LOGGER.debug("judge cost : {}", System.currentTimeMillis()-startTime);

        // 2.如果是补发数据，判断补发任务是否已经存在，若存在则更新任务，若不存在则创建任务。
        if(pastDataFlag){
            this.save(deviceId, data.getType(), data.getTimestamp());
            LOGGER.debug("judge + save cost : {}", System.currentTimeMillis()-startTime);
        } else {
            // 3.如果不是补发数据，表示补发数据补发完毕， 则查看补发任务是否存在，若有则将其关闭并发布消息
            PastDataEvent pastDataEvent = this.getNotCompletePastEvent(deviceId, data.getType());
            LOGGER.debug("judge + getNotComplete cost : {}", System.currentTimeMillis()-startTime);

            // Null means this device and type have no open event, so an ordinary current reading
            // changes nothing.
            if(pastDataEvent != null){
                complete(pastDataEvent);
                LOGGER.debug("judge + getNotComplete + save + publish cost : {}", System.currentTimeMillis()-startTime);
            }
        }
    }

    public void putToQueueBatch(final List<BusinessData> dataList){
        // The whole list becomes one pool task and runs in order on a single thread; a failing
        // item is logged and the loop continues.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for(BusinessData businessData : dataList){
                    try{
                        process(businessData);
                    }catch (Exception e){
                        LOGGER.error("putToQueueBatch error " + e.toString(), e);
                    }
                }
            }
        });
    }

    private boolean isPastData(BusinessData data){
        Long timestamp = data.getTimestamp();

        Date todayBegin = DateUtil.getBeginOfDate(new Date());

        // 时间戳小于当天0点，即认为是以前的数据
        if(timestamp != null && timestamp < todayBegin.getTime()) {
            return true;
        }

        return false;
    }

    /**
     * This is reached only with a non-null timestamp, because isPastData checked it, and the
     * unboxing comparisons below rely on that. The lookup and the save share this object's lock,
     * so two threads cannot both find nothing and insert two events.
     */
    private synchronized void save(String deviceId, String type, Long timestamp){
        PastDataEvent pastDataEvent = this.getNotCompletePastEvent(deviceId, type);

        if(pastDataEvent == null){
            pastDataEvent = new PastDataEvent();
            pastDataEvent.setCreateTime(new Date());
            pastDataEvent.setDeviceId(deviceId);
            pastDataEvent.setType(type);
            pastDataEvent.setBeginTimestamp(timestamp);
            pastDataEvent.setEndTimestamp(timestamp);
            pastDataEvent.setComplete(false);
        } else {
            pastDataEvent.setUpdateTime(new Date());

            // Widens the range: with begin 1000 and end 2000, a timestamp of 500 moves begin to
            // 500 and leaves end at 2000.
            if(timestamp < pastDataEvent.getBeginTimestamp()){
                pastDataEvent.setBeginTimestamp(timestamp);
            }

            if(timestamp > pastDataEvent.getEndTimestamp()){
                pastDataEvent.setEndTimestamp(timestamp);
            }
        }

        pastDataEventDao.save(pastDataEvent);
    }

    private PastDataEvent getNotCompletePastEvent(String deviceId, String type){
        // If several incomplete events match, the sort makes findOne return the one created first.
        Criteria condition = Criteria.where("deviceId").is(deviceId).and("type").is(type).and("complete").is(false);
        Query query = Query.query(condition);
        Sort sort = Sort.by(Sort.Direction.ASC, "createTime");
        query.with(sort);
        return pastDataEventDao.findOne(query);
    }

    private void complete(PastDataEvent pastDataEvent){
        // The event is saved as closed before publishing, so it stays closed even if queuing the
        // message throws.
        pastDataEvent.setComplete(true);
        pastDataEventDao.save(pastDataEvent);

        long time = System.currentTimeMillis();
        mpsApiService.putToQueue(data2PublishedMsg(pastDataEvent));
        LOGGER.info("publish cost : {}", System.currentTimeMillis()-time);
    }

    private MyMsg data2PublishedMsg(PastDataEvent pastDataEvent){
        MyMsg myMsg = new MyMsg();

        String deviceId = pastDataEvent.getDeviceId();

        // 设备ID = 5位设备类型 + 设备编码
        myMsg.setSourceDeviceType(deviceId.substring(0, 5));
        myMsg.setSourceDeviceId(deviceId.substring(5));
        // The tag is PAST_ plus the data type, so type TEMP gives PAST_TEMP; the params are the
        // event converted to a map by BeanUtil.
        myMsg.setTag("PAST_" + pastDataEvent.getType());

        myMsg.setParams(BeanUtil.transBean2Map(pastDataEvent));
        return myMsg;
    }
}
