/*
 * Stand-in for the native voice-activity detector, as an energy threshold over 16-bit 16 kHz
 * PCM. The first chunk whose RMS passes the threshold is the start point (status 5); after it,
 * the end-point time of quiet chunks gives the end point (8); the begin-point time without a
 * loud chunk gives "no speech" (10). Each is reported once; other chunks give 0. The volume
 * level is the chunk energy in steps of 6 dB.
 */
package com.iflytek.business.vad;

public class VadCheck {
	public static final int STATUS_CONTINUE = 0;
	public static final int STATUS_START = 5;
	public static final int STATUS_END = 8;
	public static final int STATUS_NO_SPEECH = 10;
	private static final int SAMPLES_PER_MS = 16;
	private static final double THRESHOLD = 500;

	private static int sBeginMs = 3000, sEndMs = 2000;
	private static long sSamples, sQuietSince;
	private static boolean sSpeech, sDone;

	public static boolean initialize() {
		reset();
		return true;
	}

	public static void uninitialize() {
	}

	public static synchronized void reset() {
		sSamples = 0;
		sQuietSince = 0;
		sSpeech = false;
		sDone = false;
	}

	public static void setBeginPointParam(int ms) {
		sBeginMs = ms;
	}

	public static void setEndPointParam(int ms) {
		sEndMs = ms;
	}

	public static synchronized int checkVAD(byte[] data, int len, VadData out) {
		int n = len / 2;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			double v = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
			sum += v * v;
		}
		double rms = n == 0 ? 0 : Math.sqrt(sum / n);
		boolean loud = rms > THRESHOLD;
		sSamples += n;
		out.volumeLevel = (int) Math.min(9, Math.log(rms + 1) / Math.log(2));
		out.status = STATUS_CONTINUE;
		if (loud) {
			sQuietSince = sSamples;
		}
		if (sDone) {
			return out.status;
		}
		if (loud && !sSpeech) {
			sSpeech = true;
			out.status = STATUS_START;
		} else if (sSpeech && (sSamples - sQuietSince) / SAMPLES_PER_MS >= sEndMs) {
			sDone = true;
			out.status = STATUS_END;
		} else if (!sSpeech && sSamples / SAMPLES_PER_MS >= sBeginMs) {
			sDone = true;
			out.status = STATUS_NO_SPEECH;
		}
		return out.status;
	}
}
