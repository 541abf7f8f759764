/*
 * Spring application event carrying a LatestPastDataEvent as its source for
 * LatestPastDataSaveListener.
 */
package com.valdanix.past.data.dto;

import com.valdanix.past.data.model.LatestPastDataEvent;

import org.springframework.context.ApplicationEvent;

public class SpringPastDataEvent extends ApplicationEvent {

	public SpringPastDataEvent(LatestPastDataEvent source) {
		super(source);
	}

}
