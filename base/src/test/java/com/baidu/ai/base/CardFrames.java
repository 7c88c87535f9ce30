package com.baidu.ai.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;

import com.baidu.ai.base.activity.CameraActivity;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.api.PredictorWrapper;

import java.lang.reflect.Field;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the card screens: draws 640x480 NV21 camera frames (a card on a dark
 * background), pushes them through a screen's own camera, and hands a screen a model.
 */
public final class CardFrames {

    public static final int BANK = 0xff1e3cc8;
    public static final int FRONT = 0xffc83228;
    public static final int BACK = 0xff28a03c;
    public static final int GREY = 0xffa0a0a0;
    private static final int BACKGROUND = 0xff3c3c3c;
    private static final int W = 640;
    private static final int H = 480;

    private CardFrames() {
    }

    /** A card that fills most of the card frame (64,79)-(576,400), sharp and whole. */
    public static byte[] good(int colour) {
        return frame(colour, 96, 112, 544, 368, 0, false);
    }

    /**
     * A card of the given colour over [left,right) x [top,bottom), its edges blurred over blur
     * pixels, and when covered, a background-coloured patch over its middle quarter.
     */
    public static byte[] frame(int colour, int left, int top, int right, int bottom, int blur, boolean covered) {
        int[] px = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                float d = Math.min(Math.min(x - left, right - 1 - x), Math.min(y - top, bottom - 1 - y));
                float f = blur == 0 ? (d >= 0 ? 1 : 0) : Math.max(0, Math.min(1, (d + blur / 2f) / blur));
                boolean patch = covered && Math.abs(2 * x - left - right) < (right - left) / 2
                        && Math.abs(2 * y - top - bottom) < (bottom - top) / 2;
                px[y * W + x] = patch ? BACKGROUND : mix(BACKGROUND, colour, f);
            }
        }
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int c = px[y * W + x];
                int r = c >> 16 & 0xff;
                int g = c >> 8 & 0xff;
                int b = c & 0xff;
                nv21[y * W + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = W * H + y / 2 * W + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int mix(int a, int b, float f) {
        int c = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            c |= Math.round((a >> shift & 0xff) * (1 - f) + (b >> shift & 0xff) * f) << shift;
        }
        return c;
    }

    /** Pushes a frame through the screen's own camera, as a preview frame. */
    public static void push(Activity screen, byte[] nv21) throws Exception {
        Field camera = CameraActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(screen)).invokePreviewCallback(nv21);
    }

    /** The screen's predictorWrapper field, once its init thread (an unnamed Thread) has ended. */
    public static Field awaitInit(Activity screen) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+")) {
                thread.join(5000);
            }
        }
        Field field = screen.getClass().getDeclaredField("predictorWrapper");
        field.setAccessible(true);
        return field;
    }

    /** Behind the licence: hands the screen a wrapper whose model is loaded. */
    public static void giveModel(Activity screen) throws Exception {
        PredictorWrapper wrapper = new PredictorWrapper();
        wrapper.initModel(screen);
        awaitInit(screen).set(screen, wrapper);
    }

    /** For the examples: prints each result that reaches the opening app's callback. */
    public static void printResults() {
        OCRManager.getInstance().setResultListener((result, extra) -> {
            System.out.println("callback: retCode=" + result.get("retCode") + " retMsg=" + result.get("retMsg"));
            for (String name : new TreeSet<>(result.keySet())) {
                if (!name.startsWith("ret")) {
                    Bitmap image = decode(result.get(name));
                    System.out.println("  " + name + ": " + result.get(name).length() + " base64 chars, JPEG "
                            + image.getWidth() + "x" + image.getHeight());
                }
            }
        });
    }

    public static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
