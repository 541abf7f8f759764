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

/**
 * Exposed both as a Dubbo service and as a Spring bean named BEAN_NAME.
 */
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
        // Device type followed by code; data2PublishedMsg splits it back assuming a 5-character
        // type.
        String deviceId = data.getDeviceType() + data.getDeviceCode();
        boolean pastData = isPastData(data);

        // Past data opens or widens the open event; current data closes it.
        if (pastData) {
            save(deviceId, data.getType(), data.getTimestamp());
        } else {
            PastDataEvent event = getNotCompletePastEvent(deviceId,data.getType());
            if (event != null) {
                complete(event);
            }
        }
    }

    /**
     * True only when the timestamp lies before the start of today; a null timestamp counts as
     * current data.
     */
    private boolean isPastData(BusinessData data){
        Long timestamp = data.getTimestamp();
        Date todayBegin = DateUtil.getBeginOfDate(new Date());
        if(timestamp!=null && timestamp < todayBegin.getTime()){
            return true;
        }
        return false;
    }

    private synchronized void save(String deviceId, String type, Long timestamp) {
        PastDataEvent main = getNotCompletePastEvent(deviceId,type);
        if (main == null) {
            main = new PastDataEvent();
            main.setCreateTime(new Date());
            main.setDeviceId(deviceId);
            main.setType(type);
            main.setBeginTimestamp(timestamp);
            main.setEndTimestamp(timestamp);
            main.setComplete(false);
        } else {
            main.setUpdateTime(new Date());
            // Widen the range to cover this timestamp, e.g. range 100–200 plus 50 gives 50–200.
            if (timestamp < main.getBeginTimestamp()) {
                main.setBeginTimestamp(timestamp);
            }

            if (timestamp > main.getEndTimestamp()) {
                main.setEndTimestamp(timestamp);
            }
        }
        pastDataEventDao.save(main);
    }

    /**
     * Returns the oldest open event for this device and type, or null if none.
     */
    private PastDataEvent getNotCompletePastEvent(String deviceId,String type) {
        Criteria criteria = Criteria.where("deviceId").is(deviceId).and("type").is(type).and("complete").is(false);
        Query query = Query.query(criteria);
        Sort sort = new Sort(Sort.Direction.ASC, "createTime");
        query.with(sort);
        PastDataEvent main = pastDataEventDao.findOne(query);
        return main;
    }

    private void complete(PastDataEvent main) {
        // Saved as complete before publishing, so later past data starts a new event.
        main.setComplete(true);
        pastDataEventDao.save(main);
        pastConfig.getMps().putToQueue(data2PublishedMsg(main));
    }

    private IMsg data2PublishedMsg(PastDataEvent data) {
        // 转化为需要发送的消息
        MyMsg msg = new MyMsg();

        // deviceType 占5位长度
        String deviceId = data.getDeviceId();
        msg.setSourceDeviceType(deviceId.substring(0, 5));
        msg.setSourceDeviceId(deviceId.substring(5));
        msg.setTag("PAST_" + data.getType());
        msg.setParams(Utils.transBean2Map(data));
        return msg;
    }

}
