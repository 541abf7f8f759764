/*
 * Exercises the default latest store through REST and Dubbo. In this store a device and type keep
 * one document with the id deviceId-type, e.g. "ABCDE123-X", which is reopened when a new past
 * period starts. Reads go through await because a record's effect can reach the store after the
 * response.
 */
package com.valdanix.past.data.deploy;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.valdanix.dto.Result;
import com.valdanix.mps.api.dto.MyMsg;
import com.valdanix.past.data.api.dto.BusinessData;
import com.valdanix.past.data.api.service.IPastDataApiService;
import com.valdanix.past.data.model.LatestPastDataEvent;

import java.util.List;

import org.apache.dubbo.config.ReferenceConfig;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * Store "latest" (the default), through REST and Dubbo.
 */
class LatestPastDataStoreTest extends PastDataTestBase {

	LatestPastDataEvent stored(String id) {
		return mongo.findById(id, LatestPastDataEvent.class);
	}

	@Test
	void pastRecordsOpenAndWidenTheEventAndACurrentOneCompletesAndPublishes() {
		long now = System.currentTimeMillis();
		// No event is open yet, so this current record has nothing to complete, and the never()
		// check below confirms that nothing was published.
		post("process", record("ABCDE", "123", now));
		assertThat(post("process", record("ABCDE", "123", now - DAY))).isEqualTo(Result.SUCCESS);
		await().until(() -> stored("ABCDE123-X") != null);
		assertThat(stored("ABCDE123-X").getComplete()).isFalse();

		post("process", record("ABCDE", "123", now - 3 * DAY));
		post("process", record("ABCDE", "123", now - 2 * DAY));
		// Two days ago after three days ago: begin falls to now - 3*DAY, while end stays at now -
		// DAY from the first past record.
		await().until(() -> stored("ABCDE123-X").getBeginTimestamp() == now - 3 * DAY);
		assertThat(stored("ABCDE123-X").getEndTimestamp()).isEqualTo(now - DAY);
		verify(mps, never()).putToQueue(any());

		// no timestamp counts as current
		assertThat(post("process", record("ABCDE", "123", null))).isEqualTo(Result.SUCCESS);
		await().until(() -> stored("ABCDE123-X").getComplete());
		ArgumentCaptor<MyMsg> msg = ArgumentCaptor.forClass(MyMsg.class);
		verify(mps).putToQueue(msg.capture());
		assertThat(msg.getValue().getTag()).isEqualTo("PAST_X");
		assertThat(msg.getValue().getSourceDeviceType()).isEqualTo("ABCDE");
		assertThat(msg.getValue().getSourceDeviceId()).isEqualTo("123");
		// The message params carry the event's fields, so the widened begin reaches the published
		// message.
		assertThat(msg.getValue().getParams()).containsEntry("beginTimestamp", now - 3 * DAY);

		// a new past period starts over under the same id
		post("process", record("ABCDE", "123", now - DAY));
		await().until(() -> !stored("ABCDE123-X").getComplete());
		// Begin is now - DAY, not now - 3*DAY, because the reopened event starts from the new
		// record instead of widening the old range.
		assertThat(stored("ABCDE123-X").getBeginTimestamp()).isEqualTo(now - DAY);
	}

	@Test
	void aRecordThatFailsToCompleteAnswersAFailedResultAndTheServiceGoesOn() {
		long now = System.currentTimeMillis();
		post("process", record("AB", "1", now - DAY));
		// The id "AB1" is shorter than the five characters split off for the published message, so
		// completing fails and the call answers FAILED. The next call shows the service keeps
		// serving.
		assertThat(post("process", record("AB", "1", now))).isEqualTo(Result.FAILED);
		assertThat(post("process", record("FGHIJ", "1", now - DAY))).isEqualTo(Result.SUCCESS);
	}

	@Test
	void aBatchRunsInOrderAndSkipsAFailingRecord() {
		long now = System.currentTimeMillis();
		post("process", record("AB", "2", now - DAY));
		// The middle AB2 record fails the same way, yet the batch answers SUCCESS and goes on to
		// complete KLMNO1.
		List<BusinessData> batch = List.of(record("KLMNO", "1", now - DAY), record("AB", "2", now),
				record("KLMNO", "1", now));
		assertThat(post("processBatch", batch)).isEqualTo(Result.SUCCESS);
		await().until(() -> stored("KLMNO1-X") != null && stored("KLMNO1-X").getComplete());
		verify(mps).putToQueue(argThat(msg -> "KLMNO".equals(msg.getSourceDeviceType())));
	}

	@Test
	void dubboCallsReachTheSameStore() {
		ReferenceConfig<IPastDataApiService> reference = new ReferenceConfig<>();
		reference.setInterface(IPastDataApiService.class);
		// A direct URL to the test's Dubbo port, so no registry is needed.
		reference.setUrl("dubbo://127.0.0.1:" + DUBBO_PORT);
		IPastDataApiService service = reference.get();
		long now = System.currentTimeMillis();
		assertThat(service.process(record("PQRST", "1", now - DAY)).getCode()).isEqualTo(Result.SUCCESS);
		// The list overload of process is the batch call.
		assertThat(service.process(List.of(record("PQRST", "2", now - DAY))).getCode()).isEqualTo(Result.SUCCESS);
		await().until(() -> stored("PQRST1-X") != null && stored("PQRST2-X") != null);
		reference.destroy();
	}

}
