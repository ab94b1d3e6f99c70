/*
 * Stand-in (with VadCheck) for the native voice-activity detector: its per-chunk output, the
 * endpoint status and a volume level 0-9.
 */
package com.iflytek.business.vad;

public class VadData {
	public int status;
	public int volumeLevel;
}
