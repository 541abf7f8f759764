/*
 * Runs the service with past.data.store=all. It checks that two past records share one open event
 * and that a current record completes and publishes it. It also checks that a batch arriving after
 * completion opens a second document instead of reusing the first.
 */
package com.valdanix.past.data.deploy;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.valdanix.dto.Result;
import com.valdanix.past.data.model.PastDataEvent;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.context.TestPropertySource;

/**
 * Store "all": every event is a PastDataEvent document, batches run on the pool.
 */
@TestPropertySource(properties = "past.data.store=all")
class AllPastDataStoreTest extends PastDataTestBase {

	List<PastDataEvent> events(String deviceId) {
		return mongo.find(Query.query(Criteria.where("deviceId").is(deviceId)), PastDataEvent.class);
	}

	@Test
	void everyEventIsKeptAndABatchRunsOnThePool() {
		long now = System.currentTimeMillis();
		// Yesterday, then two days ago. The second record only lowers the begin, so the event
		// spans now - 2*DAY to now - DAY.
		post("process", record("ABCDE", "1", now - DAY));
		post("process", record("ABCDE", "1", now - 2 * DAY));
		assertThat(events("ABCDE1")).singleElement().satisfies(event -> {
			assertThat(event.getBeginTimestamp()).isEqualTo(now - 2 * DAY);
			assertThat(event.getEndTimestamp()).isEqualTo(now - DAY);
			assertThat(event.getComplete()).isFalse();
		});
		assertThat(post("process", record("ABCDE", "1", now))).isEqualTo(Result.SUCCESS);
		verify(mps).putToQueue(argThat(msg -> "PAST_X".equals(msg.getTag()) && "1".equals(msg.getSourceDeviceId())));

		// The batch answers SUCCESS at once, and its records are handled later, hence the await
		// and the verify timeout below.
		assertThat(post("processBatch", List.of(record("ABCDE", "1", now - DAY), record("AB", "2", now - DAY),
				record("AB", "2", now), record("ABCDE", "1", now)))).isEqualTo(Result.SUCCESS);
		await().until(() -> events("ABCDE1").size() == 2 && events("ABCDE1").stream().allMatch(PastDataEvent::getComplete));
		// There are two ABCDE publishes in all: one from the single current record above and one
		// from the batch's last record.
		verify(mps, timeout(5000).times(2)).putToQueue(argThat(msg -> "ABCDE".equals(msg.getSourceDeviceType())));
	}

}
