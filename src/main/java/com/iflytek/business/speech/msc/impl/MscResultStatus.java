/*
 * Outcome of one cloud result poll.
 */
package com.iflytek.business.speech.msc.impl;

public enum MscResultStatus {
	noResult, hasResult, resultOver, error
}
