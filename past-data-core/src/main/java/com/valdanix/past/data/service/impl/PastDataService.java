/*
 * Tracks, per device and data type, runs of business data whose timestamps fall before the start
 * of the current day. Each past record either opens a new incomplete event or widens the begin and
 * end range of the oldest incomplete one. The next record for that device and type that is not
 * past marks the event complete, stores it and publishes it as a message tagged PAST_ plus the
 * type. The device id joins type and code, and message conversion splits it back assuming a
 * five-character device type.
 */
package com.valdanix.past.data.service.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.valdanix.das.common.DateUtil;
import com.valdanix.das.msg.IMsg;
import com.valdanix.device.data.util.Utils;
import com.valdanix.mps.MyMsg;
import com.valdanix.past.data.config.PastConfig;
import com.valdanix.past.data.dao.PastDataEventDao;
import com.valdanix.past.data.dto.BusinessData;
import com.valdanix.past.data.model.PastDataEvent;
import com.valdanix.past.data.service.IPastDataService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

@Service
@org.springframework.stereotype.Service(PastDataService.BEAN_NAME)
public class PastDataService implements IPastDataService{
    public static final String BEAN_NAME = "PastDataDubboService";

    private static final Logger LOGGER = LoggerFactory.getLogger(PastDataService.class);

    @Autowired
    private PastDataEventDao pastDataEventDao;

    @Autowired
    private PastConfig pastConfig;

    @Override
    public void process(BusinessData data) {
        // Joined with no separator, so type "AB123" and code "9" give "AB1239", which
        // data2PublishedMsg splits back into "AB123" and "9".
        String deviceId = data.getDeviceType() + data.getDeviceCode();
        boolean pastData = isPastData(data);

        if (pastData) {
            save(deviceId, data.getType(), data.getTimestamp());
        } else {
            PastDataEvent event = getNotCompletePastEvent(deviceId,data.getType());
            if (event != null) {
                complete(event);
            }
        }
    }

    private boolean isPastData(BusinessData data){
        Long timestamp = data.getTimestamp();
        Date todayBegin = DateUtil.getBeginOfDate(new Date());
        // A null timestamp counts as current, so it can complete an open event but never opens
        // one; a non-null timestamp is therefore guaranteed in save.
        if(timestamp!=null && timestamp < todayBegin.getTime()){
            return true;
        }
        return false;
    }

    /**
     * Synchronized so two concurrent past records in this instance cannot both see no open event
     * and create two; the completion path in process takes no lock.
     */
    private synchronized void save(String deviceId, String type, Long timestamp) {
        PastDataEvent event = getNotCompletePastEvent(deviceId,type);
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
            // Example: an open range 100 to 200 given timestamp 50 becomes 50 to 200, and given
            // 150 stays unchanged.
            if (timestamp < event.getBeginTimestamp()) {
                event.setBeginTimestamp(timestamp);
            }

            if (timestamp > event.getEndTimestamp()) {
                event.setEndTimestamp(timestamp);
            }
        }
        pastDataEventDao.save(event);
    }

    private PastDataEvent getNotCompletePastEvent(String deviceId,String type) {
        Criteria criteria = Criteria.where("deviceId").is(deviceId).and("type").is(type).and("complete").is(false);
        Query query = Query.query(criteria);
        // When several incomplete events match, the oldest by createTime is used.
        Sort sort = new Sort(Sort.Direction.ASC, "createTime");
        query.with(sort);
        return pastDataEventDao.findOne(query);
    }

    private void complete(PastDataEvent event) {
        event.setComplete(true);
        // Stored as complete before publishing, so later past records for this device and type
        // start a fresh event.
        pastDataEventDao.save(event);
        pastConfig.getMps().putToQueue(data2PublishedMsg(event));
    }

    private IMsg data2PublishedMsg(PastDataEvent event) {
        // 转化为需要发送的消息
        MyMsg msg = new MyMsg();

        // deviceType 占5位长度
        String deviceId = event.getDeviceId();
        // Throws if the stored device id is shorter than five characters.
        msg.setSourceDeviceType(deviceId.substring(0, 5));
        msg.setSourceDeviceId(deviceId.substring(5));
        msg.setTag("PAST_" + event.getType());
        msg.setParams(Utils.transBean2Map(event));
        return msg;
    }

}
