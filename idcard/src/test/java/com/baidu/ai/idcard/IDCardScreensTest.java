/*
 * Robolectric tests of the ID card detect and photo screens, driven by frames from CardFrames.
 * Each test opens a screen with an "extra" bundle (quality key, take_picture_type, mask_type,
 * needComplete) and pushes frames into it. It runs the main looper, then checks the results that
 * the OCRManager listener collected. Results fill only after idle, and assertOneResult removes
 * what it checks, so each step starts from an empty list.
 */
package com.baidu.ai.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.ai.base.CardFrames;
import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.IDcardCardActivity;
import com.baidu.ai.base.api.OCRManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.baidu.ai.base.CardFrames.BACK;
import static com.baidu.ai.base.CardFrames.FRONT;
import static com.baidu.ai.base.CardFrames.GREY;
import static com.baidu.ai.base.CardFrames.frame;
import static com.baidu.ai.base.CardFrames.good;
import static com.baidu.ai.base.CardFrames.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDCardScreensTest {

    /**
     * Image keys a result carries besides retCode and retMsg: one pair per side taken.
     */
    private static final String[] FRONT_KEYS = {"frontImage", "frontOrigin"};
    private static final String[] BACK_KEYS = {"backImage", "backOrigin"};
    private static final String[] ALL_KEYS = {"frontImage", "frontOrigin", "backImage", "backOrigin"};

    /**
     * Filled by the listener set in listen, which JUnit runs before each test; each test instance
     * gets a fresh list.
     */
    private final List<HashMap<String, String>> results = new ArrayList<>();

    @Before
    public void listen() {
        OCRManager.getInstance().setResultListener((result, extra) -> results.add(result));
    }

    /**
     * Builds the screen through setup, so it is created, started and resumed before the caller
     * pushes frames.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, int type, int mask, int needComplete) {
        Bundle extra = new Bundle();
        extra.putString("idCardQualityKey", key);
        extra.putInt("take_picture_type", type);
        extra.putInt("mask_type", mask);
        extra.putInt("needComplete", needComplete);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra", extra);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static OCRIDCardDetectUIActivity detect(int mask, int needComplete) throws Exception {
        OCRIDCardDetectUIActivity screen = open(OCRIDCardDetectUIActivity.class, "id-key", 0, mask, needComplete);
        CardFrames.giveModel(screen);
        return screen;
    }

    /** Lets the loading dialog show (after 200 ms) and close (after 500 ms). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Besides the given keys, a result holds only retCode and retMsg, hence keys.length + 2. For
     * example, FRONT_KEYS gives a size of 4, with frontOrigin decoding 640 wide and frontImage 512
     * wide.
     */
    private void assertOneResult(String... keys) {
        assertEquals(1, results.size());
        HashMap<String, String> result = results.remove(0);
        assertEquals("0", result.get("retCode"));
        assertEquals("采集成功", result.get("retMsg"));
        assertEquals(keys.length + 2, result.size());
        for (String key : keys) {
            Bitmap image = CardFrames.decode(result.get(key));
            assertEquals(key.endsWith("Origin") ? 640 : 512, image.getWidth());
        }
    }

    /**
     * The screen keeps the rejection code in a private errorCode field of IDcardCardActivity, so
     * reflection reads it.
     */
    private static void assertRejected(IDcardCardActivity screen, byte[] frame, int code, String tip) throws Exception {
        push(screen, frame);
        idle();
        Field errorCode = IDcardCardActivity.class.getDeclaredField("errorCode");
        errorCode.setAccessible(true);
        assertEquals(code, errorCode.getInt(screen));
        assertEquals(tip, ((TextView) screen.findViewById(R.id.tip_text)).getText().toString());
    }

    @Test
    public void detectTakesTheSidesThatMaskTypeAsksFor() throws Exception {
        OCRIDCardDetectUIActivity screen = detect(1, 0);
        push(screen, good(FRONT));
        // Nothing arrives before the looper runs, so delivery waits on the main thread.
        assertTrue(results.isEmpty());
        idle();
        assertOneResult(FRONT_KEYS);
        assertTrue(screen.isFinishing());

        screen = detect(2, 0);
        push(screen, good(BACK));
        idle();
        assertOneResult(BACK_KEYS);
        assertTrue(screen.isFinishing());

        // With mask 0 a front alone gives no result; the one result comes after the back and holds
        // all four images.
        screen = detect(0, 0);
        push(screen, good(FRONT));
        idle();
        assertTrue(results.isEmpty());
        push(screen, good(BACK));
        idle();
        assertOneResult(ALL_KEYS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detectRejectsBadFramesAndTakesTheNextGoodOne() throws Exception {
        // With needComplete 1, each bad frame sets its own errorCode (1, 2, 4, 6, 7) and tip, and
        // delivers nothing. The next good front is still taken.
        OCRIDCardDetectUIActivity screen = detect(1, 1);
        assertRejected(screen, good(GREY), 1, "请将身份证移入框内");
        assertRejected(screen, frame(FRONT, 96, 112, 544, 368, 24, false), 2, "对准焦点，避免出现模糊");
        assertRejected(screen, good(BACK), 4, "请将身份证翻到另一面");
        assertRejected(screen, frame(FRONT, 240, 200, 400, 300, 0, false), 6, "请将身份证靠近一些");
        assertRejected(screen, frame(FRONT, 96, 112, 544, 368, 0, true), 7, "请保持身份证完整，避免遮挡");
        assertTrue(results.isEmpty());
        push(screen, good(FRONT));
        idle();
        assertOneResult(FRONT_KEYS);

        // without needComplete an incomplete card is taken
        screen = detect(1, 0);
        push(screen, frame(FRONT, 96, 112, 544, 368, 0, true));
        idle();
        assertOneResult(FRONT_KEYS);
    }

    @Test
    public void detectTakesNoFrameWithoutKeyOrLicence() throws Exception {
        // With an empty key, this waits up to 500 × 10 ms until the "ocr" tag has a log line, and
        // stops as soon as one appears.
        OCRIDCardDetectUIActivity screen = open(OCRIDCardDetectUIActivity.class, "", 0, 1, 0);
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("ocr").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("idcard quality apikey is null", ShadowLog.getLogsForTag("ocr").get(0).msg);
        push(screen, good(FRONT));
        idle();

        screen = open(OCRIDCardDetectUIActivity.class, "id-key", 0, 1, 0);
        // A key is given but no model, so the value read through what awaitInit returns is null. A
        // good front then yields no result and the screen stays open.
        assertNull(CardFrames.awaitInit(screen).get(screen));
        push(screen, good(FRONT));
        idle();
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shutterOnDetectOpensPhotoScreen() {
        OCRIDCardDetectUIActivity screen = open(OCRIDCardDetectUIActivity.class, "id-key", 0, 2, 1);
        screen.findViewById(R.id.shutter).performClick();

        // The shutter forwards the same key, mask and needComplete and sets take_picture_type to
        // 1. It then finishes the detect screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OCRIDCardTakePhotoUIActivity.class.getName(), next.getComponent().getClassName());
        Bundle sent = next.getBundleExtra("extra");
        assertEquals("id-key", sent.getString("idCardQualityKey"));
        assertEquals(1, sent.getInt("take_picture_type"));
        assertEquals(2, sent.getInt("mask_type"));
        assertEquals(1, sent.getInt("needComplete"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoScreenTakesTheShuttersFramesUnchecked() throws Exception {
        // Indexed by mask: 0 both sides, 1 front only, 2 back only.
        String[][] keys = {ALL_KEYS, FRONT_KEYS, BACK_KEYS};
        for (int mask = 0; mask <= 2; mask++) {
            OCRIDCardTakePhotoUIActivity screen = open(OCRIDCardTakePhotoUIActivity.class, "", 1, mask, 1);
            // Pushed before any shutter press, so it gives no result.
            push(screen, good(FRONT));
            idle();
            // Mask 0 needs two shutter presses and the others need one; no result comes before the
            // last.
            for (int side = mask == 0 ? 2 : 1; side > 0; side--) {
                assertTrue(results.isEmpty());
                screen.findViewById(R.id.shutter).performClick();
                // A grey frame passed with 24 and true is taken anyway, since the photo screen
                // takes the frame after each press without the checks that detect applies.
                push(screen, frame(GREY, 240, 200, 400, 300, 24, true));
                idle();
            }
            assertOneResult(keys[mask]);
            assertTrue(screen.isFinishing());
        }
    }
}
