/*
 * Tests the recording screen that GetRecord starts for a page. open() registers results::add as
 * GetRecord's callback, starts recording, and builds the activity from the intent the application
 * last started. Robolectric's MediaRecorder writes nothing, so record() writes the bytes to
 * RECORD_PATH itself between the DOWN and UP touches. The results are JSON strings, parsed with
 * fastjson and checked for status, path and size.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestAccounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.js.GetRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordByJSActivityTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each test.
     */
    final List<String> results = new ArrayList<>();

    private RecordByJSActivity open() {
        // startRecord must run first, because the activity built next comes from the intent the
        // application last started.
        GetRecord.getInstance(RuntimeEnvironment.getApplication(), results::add).startRecord();
        return Robolectric.buildActivity(RecordByJSActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static void touch(RecordByJSActivity a, int action) {
        // A touch at (1, 1) with down and event time 0, so it lands inside the button.
        a.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /** Holds the button while the microphone gives that many bytes (Robolectric's MediaRecorder writes none). */
    private static void record(RecordByJSActivity a, int bytes) throws Exception {
        touch(a, MotionEvent.ACTION_DOWN);
        // The file is written after DOWN and before UP, so UP finds the bytes at RECORD_PATH.
        try (FileOutputStream out = new FileOutputStream(RecordByJSActivity.RECORD_PATH)) {
            out.write(new byte[bytes]);
        }
        touch(a, MotionEvent.ACTION_UP);
        // Its result is not asserted; the tests check the reported result instead.
        waitFor(a::isFinishing);
    }

    @Test
    public void heldButtonRecordsAndThePageGetsTheFile() throws Exception {
        record(open(), 321);
        JSONObject r = JSON.parseObject(results.get(0));
        // The three fields are joined into one string, so a mismatch shows all of them; status
        // "1", RECORD_PATH and "321" are expected.
        assertEquals("1|" + RecordByJSActivity.RECORD_PATH + "|321", r.getString("status") + "|" + r.getString("path")
                + "|" + r.getString("size"));
    }

    @Test
    public void noFileKeepsThePageAndBackReportsNothingRecorded() throws Exception {
        RecordByJSActivity a = open();
        // With the file deleted, UP finds no recording.
        new File(RecordByJSActivity.RECORD_PATH).delete();
        touch(a, MotionEvent.ACTION_DOWN);
        touch(a, MotionEvent.ACTION_UP);
        // Running the main looper's pending work first means the check below sees anything posted
        // by the touches.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!a.isFinishing() && results.isEmpty());
        // Back is what reports the empty result, with status "0".
        a.onBackPressed();
        waitFor(() -> !results.isEmpty());
        assertEquals("0", JSON.parseObject(results.get(0)).getString("status"));
    }

    @Test
    public void secondRecordingKeepsTheFileReturnedForTheFirst() throws Exception {
        record(open(), 321);
        String first = JSON.parseObject(results.get(0)).getString("path");
        // The second recording writes 5 bytes; the path given for the first must still hold its
        // 321 bytes.
        record(open(), 5);
        assertEquals(321, new File(first).length());
    }
}
