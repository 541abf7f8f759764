package com.valdanix.dto;

import java.io.Serializable;

/**
 * Stub of the maker's common answer: a code (0 is success) and a message.
 */
public class Result<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 0;

	public static final int FAILED = -1;

	private int code;

	private String message;

	public Result() {
	}

	private Result(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static <T> Result<T> newSuccess() {
		return new Result<>(SUCCESS, "success");
	}

	public static <T> Result<T> newFaild() {
		return new Result<>(FAILED, "failed");
	}

	public static <T> Result<T> newFaild(int code, String message) {
		return new Result<>(code, message);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
