/*
 * Robolectric tests of ReplayDebugLogger's replay log. A debug.open file in x-pro/music, present
 * when the application is created, sets the static debugReplayEnabled flag. With the flag set,
 * logReplay counts calls in DEBUG_REPLAY_COUNT and writes one log file under
 * x-pro/exception/debug. Without it, logReplay throws IllegalArgumentException. LazyApplication
 * defers creating the application until getApplication is first called, which lets a test make the
 * flag file first.
 */
package com.fennomex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.application.TMApplicationTest;
import com.fennomex.common.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReplayDebugLoggerTest {

    @Test
    public void aDebugFlagFileTurnsOnTheReplayLog() throws Exception {
        // The flag is static and outlives a test, so it is reset before the application is
        // created.
        ReplayDebugLogger.debugReplayEnabled = false;
        // The flag file is there before the app starts.
        File flag = new File(Environment.getExternalStorageDirectory(), "x-pro/music/debug.open");
        // Both calls must return true, proving neither the folder nor the flag file was left by an
        // earlier run.
        assertTrue(flag.getParentFile().mkdirs());
        assertTrue(flag.createNewFile());
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ReplayDebugLogger.debugReplayEnabled);

        VideoClipItemNode clip = new VideoClipItemNode();
        clip.filePath = "/sdcard/x-pro/sample/sample/clip.png";
        // One call with firstPlayIndex and one with nextIndex raise the count to 2 yet still
        // produce a single log file.
        ReplayDebugLogger.logReplay(ReplayDebugLogger.firstPlayIndex, context, List.of(clip));
        ReplayDebugLogger.logReplay(ReplayDebugLogger.nextIndex, context, List.of(clip));
        assertEquals(2, PrefsManager.getInstance(context).getInt("DEBUG_REPLAY_COUNT", 0));

        File[] logs = new File(Environment.getExternalStorageDirectory(), "x-pro/exception/debug").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("VideoClipActivityDebug-"));
        String log = new String(TMApplicationTest.read(new FileInputStream(logs[0])));
        assertTrue(log.startsWith("versionName"));
        assertTrue(log.contains(clip.toString()));
        assertTrue(log.contains("Start play time:"));
        // The text is matched exactly as written, double space included.
        assertTrue(log.contains("Successful completion  time:2"));
    }

    @Test
    public void withoutTheFlagTheReplayLogRefuses() {
        ReplayDebugLogger.debugReplayEnabled = false;
        // No flag file exists here, so creating the application must leave the flag false.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ReplayDebugLogger.debugReplayEnabled);
        try {
            ReplayDebugLogger.logReplay(0, context, null);
            throw new AssertionError("logged while disabled");
        } catch (IllegalArgumentException expected) {
        }
    }
}
