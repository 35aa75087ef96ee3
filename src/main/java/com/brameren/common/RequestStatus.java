/*
 * Status values handed to the asynchronous request callbacks of the chat and express services.
 */
package com.brameren.common;

/**
 * Status for an asynchronous request.
 */
public enum RequestStatus {



	OK,

	NO_STREAM_PLAYING,

	BAD_REQUEST,

	UNAUTHORIZED,

	CONFLICT,

	GONE,

	NOT_INITIALIZED,

	NOT_STARTED,

	UPGRADE_REQUIRED,

	FAILED,

	CAPACITY,

	TIMEOUT,

	NOT_READY;
}
