/*
 * Tests the two bank card screens through frames pushed into their cameras and results caught by a
 * listener on OCRManager. The scan screen is expected to send nothing until a model is present.
 * After that, it shows a tip for each faulty frame and returns the first good bank card once, then
 * finishes. Its shutter hands off to the photo screen. That screen returns the frame after its
 * shutter.
 */
package com.baidu.ai.bank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.ai.base.CardFrames;
import com.baidu.ai.base.R;
import com.baidu.ai.base.api.OCRManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.baidu.ai.base.CardFrames.BANK;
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
public class BankCardScreensTest {

    /**
     * A new list for each test, because JUnit builds a new instance per test method.
     */
    private final List<HashMap<String, String>> results = new ArrayList<>();

    @Before
    public void listen() {
        // OCRManager is a singleton, so this listener replaces the one the previous test
        // installed.
        OCRManager.getInstance().setResultListener((result, extra) -> results.add(result));
    }

    /**
     * Puts the bundle under "extra", the key CameraActivity reads into OCRParameter.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Bundle extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra", extra);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Bundle key(String bankCardKey) {
        Bundle extra = new Bundle();
        extra.putString("bankCardKey", bankCardKey);
        return extra;
    }

    private static String tip(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.tip_text)).getText().toString();
    }

    /**
     * The cropped image is the card frame of a 640x480 preview: cw = 640*4/5 = 512 and ch =
     * 512*54/86 = 321. The origin image keeps the full preview size.
     */
    private void assertImages(HashMap<String, String> result) {
        assertEquals("0", result.get("retCode"));
        assertEquals("采集成功", result.get("retMsg"));
        Bitmap cropped = CardFrames.decode(result.get("frontImage"));
        Bitmap origin = CardFrames.decode(result.get("frontOrigin"));
        assertEquals(512, cropped.getWidth());
        assertEquals(321, cropped.getHeight());
        assertEquals(640, origin.getWidth());
        assertEquals(480, origin.getHeight());
    }

    @Test
    public void scanScoresFramesBehindTheLicenceAndReturnsTheFirstGoodOne() throws Exception {
        OCRBankCardActivity screen = open(OCRBankCardActivity.class, key("bank-key"));
        // With "bank-key", the screen's predictorWrapper is expected to be null once its init
        // thread ends, so the good frame that follows yields nothing.
        assertNull(CardFrames.awaitInit(screen).get(screen));
        push(screen, good(BANK));
        assertTrue(results.isEmpty());

        CardFrames.giveModel(screen);
        push(screen, good(GREY));
        assertEquals("请将银行卡移入框内", tip(screen));
        // Card in place but blurred over 24 pixels, so the focus tip is expected.
        push(screen, frame(BANK, 96, 112, 544, 368, 24, false));
        assertEquals("对准焦点，避免出现模糊", tip(screen));
        // A 160x100 card inside the 512x321 frame is expected to get the align-edges tip.
        push(screen, frame(BANK, 240, 200, 400, 300, 0, false));
        assertEquals("请将银行卡边缘对齐扫描框", tip(screen));
        push(screen, good(GREY));
        // The card starts at x=40, left of the frame's edge at 64, so the align-edges tip is
        // expected again.
        push(screen, frame(BANK, 40, 112, 544, 368, 0, false));
        assertEquals("请将银行卡边缘对齐扫描框", tip(screen));
        assertTrue(results.isEmpty());

        push(screen, good(BANK));
        assertEquals(1, results.size());
        assertImages(results.get(0));
        assertTrue(screen.isFinishing());
        // The screen is finishing, and a second good frame must not produce a second result.
        push(screen, good(BANK));
        assertEquals(1, results.size());
    }

    @Test
    public void scanWithEmptyKeyLogsAndTakesNoFrame() throws Exception {
        OCRBankCardActivity screen = open(OCRBankCardActivity.class, key(""));
        // Polls for up to 500 x 10 ms, because the init thread writes its log entry under tag
        // "ocr" asynchronously.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("ocr").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("bank quality apikey is null", ShadowLog.getLogsForTag("ocr").get(0).msg);
        push(screen, good(BANK));
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shutterOnScanOpensPhotoScreen() {
        Bundle extra = key("bank-key");
        // noEdit is passed through to the photo screen. The other asserted values are set by the
        // scan screen itself.
        extra.putInt("noEdit", 1);
        OCRBankCardActivity screen = open(OCRBankCardActivity.class, extra);
        screen.findViewById(R.id.shutter).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OCRBankCardTakePhotoActivity.class.getName(), next.getComponent().getClassName());
        Bundle sent = next.getBundleExtra("extra");
        assertEquals("bank-key", sent.getString("bankCardKey"));
        assertEquals(1, sent.getInt("take_picture_type"));
        assertEquals(3, sent.getInt("mask_type"));
        assertEquals(1, sent.getInt("noInput"));
        assertEquals(1, sent.getInt("noEdit"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoScreenReturnsTheShuttersFrame() throws Exception {
        Bundle extra = key("bank-key");
        extra.putInt("take_picture_type", 1);
        OCRBankCardTakePhotoActivity screen = open(OCRBankCardTakePhotoActivity.class, extra);
        // In photo mode (take_picture_type 1), a frame before the shutter is dropped by
        // CameraActivity.
        push(screen, good(GREY));
        assertTrue(results.isEmpty());

        screen.findViewById(R.id.shutter).performClick();
        // The frame after the shutter is returned even though it shows a grey card.
        push(screen, good(GREY));
        assertEquals(1, results.size());
        assertImages(results.get(0));
        assertTrue(screen.isFinishing());
    }
}
