package com.valdanix.mps.api.service;

import com.valdanix.mps.api.dto.MyMsg;

/**
 * Stub of MPS's publishing API.
 */
public interface IMpsApiService {

	void putToQueue(MyMsg msg);

}
