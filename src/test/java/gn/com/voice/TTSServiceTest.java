/*
 * Drives the speech service under Robolectric by starting it with an intent that carries message,
 * id, type and timestamp extras, then checks when it stops itself and which stop broadcasts it
 * sends. Each test starts the service through start, and stops collects the recorded broadcasts
 * whose action is STOP. The latch shared with the audio listener from holdSpeech keeps synthesized
 * audio stuck in its first write, so only a call or a sensor event can end the speech; tearDown
 * releases it. setUp gives the ringer a nonzero volume before every test, because a muted ringer
 * makes the service finish at once.
 */
package gn.com.voice;

import static gn.voice.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import gn.voice.TestHost;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The speech announcer other apps start with a message; it reports the end with the same extras. */
@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {
    /**
     * Action of the broadcast the service sends when it ends; stops() keeps only broadcasts whose
     * action matches it exactly.
     */
    private static final String STOP = "gn.voice.service.TTSService.stop";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A count of one, so the single countDown in tearDown frees every audio write blocked in
     * holdSpeech at once.
     */
    private final CountDownLatch playing = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Ring volume 5 counts as not muted, so speech is played; the first test later sets it to
        // 0 to reach the muted path.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @After
    public void tearDown() {
        // Releases any audio write still held by holdSpeech, so the synthesis thread does not sit
        // out its 10-second timeout after the test.
        playing.countDown();
    }

    /** Holds the speech in its first sound until the test ends, so only the event under test can stop it. */
    private void holdSpeech() {
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            try {
                // The timeout bounds the block even if tearDown never runs; an interrupt is
                // swallowed because only the pause matters.
                playing.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
    }

    private ServiceController<TTSService> start(String message, String type) {
        Intent intent = new Intent(app, TTSService.class).putExtra("message", message).putExtra("id", "7")
                .putExtra("type", type).putExtra("timestamp", 1234L);
        // create then startCommand(0, 1) runs onCreate and onStartCommand on the controller's
        // service, so speaking has begun before this returns.
        return Robolectric.buildService(TTSService.class, intent).create().startCommand(0, 1);
    }

    private List<Intent> stops() {
        // Reads every broadcast sent since the test began, so the count grows across the steps of
        // one test: after the muted start it is 2, not 1.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> STOP.equals(i.getAction())).collect(java.util.stream.Collectors.toList());
    }

    /** The message is spoken, then the stop broadcast carries its extras; a muted ringer answers at once. */
    @Test
    public void speaksTheMessageThenBroadcastsStop() throws Exception {
        final AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        ServiceController<TTSService> c = start("该开会了", "alarm");
        // Speech runs off the main thread, so the test polls until the service stops itself
        // instead of asserting right away.
        waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
        assertTrue(played.get() > 0);
        assertEquals(1, stops().size());
        Intent stop = stops().get(0);
        assertEquals("该开会了", stop.getStringExtra("message"));
        assertEquals("7", stop.getStringExtra("id"));
        assertEquals("alarm", stop.getStringExtra("type"));
        assertEquals(1234L, stop.getLongExtra("timestamp", 0));
        c.destroy();

        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        ServiceController<TTSService> muted = start("该开会了", "alarm");
        // No wait is needed here: with ring volume 0 the service has already stopped by the time
        // startCommand returns.
        assertTrue(shadowOf(muted.get()).isStoppedBySelf());
        assertEquals(2, stops().size());
    }

    /** An outgoing call and ringing (unless the message is about the call) stop it; once destroyed it hears no calls. */
    @Test
    public void callsStopIt() throws Exception {
        holdSpeech();
        ServiceController<TTSService> c = start("该开会了", "alarm");
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
        // Idling the main looper delivers the outgoing-call broadcast to the service's receiver
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        c.destroy();

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ServiceController<TTSService> phone = start("张三来电", "phone");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call does not stop a message of type phone, since that message is itself about
        // the call.
        assertFalse(shadowOf(phone.get()).isStoppedBySelf());
        phone.destroy();
        // Back to idle, so the alarm step below starts from the same call state as this one.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

        ServiceController<TTSService> alarm = start("该开会了", "alarm");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(shadowOf(alarm.get()).isStoppedBySelf());
        alarm.destroy();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // A service that is gone no longer hears calls.
        ServiceController<TTSService> done = start("该开会了", "alarm").destroy();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(shadowOf(done.get()).isStoppedBySelf());
    }

    /** With the flip preference on, lifting the phone face up and laying it face down stops it. */
    @Test
    public void turningThePhoneFaceDownStopsIt() throws Exception {
        // commit writes the flip preference synchronously, so it is in place before the service is
        // created.
        app.getSharedPreferences("gn_voice_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("stop_when_turn_phone", true).commit();
        SensorManager sm = app.getSystemService(SensorManager.class);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering an accelerometer gives the service a sensor to listen on;
        // sendSensorEventToListeners later reaches every listener on it.
        shadowOf(sm).addSensor(accel);
        holdSpeech();
        ServiceController<TTSService> c = start("该开会了", "alarm");
        // Five face-up readings (z = +9.8), one tilted reading, then four face-down ones (z =
        // -9.8); none of these ten may stop the service, which the check inside the loop asserts
        // after each.
        float[][] moves = {{0, 0, 9.8f}, {0, 0, 9.8f}, {0, 0, 9.8f}, {0, 0, 9.8f}, {0, 0, 9.8f},
            {8, 0, 5}, {0, 0, -9.8f}, {0, 0, -9.8f}, {0, 0, -9.8f}, {0, 0, -9.8f}};
        for (float[] v : moves) {
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accel).setValues(v).build());
            assertFalse(shadowOf(c.get()).isStoppedBySelf());
        }
        // This fifth face-down reading in a row is the one expected to stop it; four were not
        // enough.
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {0, 0, -9.8f}).build());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
