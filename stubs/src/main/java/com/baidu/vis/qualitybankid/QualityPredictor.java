package com.baidu.vis.qualitybankid;

/**
 * STAND-IN for the card-quality model, the maker's closed native SDK, which can't be had. It
 * scores a frame from its pixels with plain rules, not with the real model:
 *
 * - Licence: checkLicense refuses every key, always. Loading the model needs no licence; scoring
 *   without a loaded model gives null.
 * - Pixels: 4 bytes each, read as A,R,G,B, the order that Bitmap.copyPixelsToBuffer writes under
 *   Robolectric, where this stand-in runs.
 * - The background is the colour of the frame's border (the median of each channel over the
 *   border pixels); the card is the box of the pixels unlike it (|dR|+|dG|+|dB| over 96), and
 *   coords are the box's corners, clockwise from the top left.
 * - types, from the card's mean colour: blue 6 (bank card), red 4 (ID card front), green 5 (ID
 *   card back); no channel 48 above both others, or no card at all, 0 (no card).
 * - clearConfidence: the colour step across the box's edge (the pixel just inside against the one
 *   just outside) as a share of the contrast between card and background; a blurred edge is low.
 * - intConfidence: 1, less 0.25 for each side of the frame that the box touches.
 * - coverConfidence: the share of the box that the card's pixels fill.
 */
public class QualityPredictor {

    private static final int UNLIKE = 96;
    private static final int DOMINANT = 48;

    private boolean loaded;

    public static boolean checkLicense(String apiKey) {
        return false;
    }

    public boolean loadModel() {
        loaded = true;
        return true;
    }

    public void release() {
        loaded = false;
    }

    public QualityResponse predict(byte[] pixels, int width, int height) {
        if (!loaded) {
            return null;
        }
        int[] background = borderColour(pixels, width, height);
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        int count = 0;
        long[] sum = new long[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] c = colour(pixels, y * width + x);
                if (difference(c, background) > UNLIKE) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    for (int i = 0; i < 3; i++) {
                        sum[i] += c[i];
                    }
                }
            }
        }
        QualityResponse response = new QualityResponse();
        if (count == 0) {
            return response;
        }
        int[] card = {(int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count)};
        response.types = type(card);
        response.coords = new float[]{left, top, right + 1, top, right + 1, bottom + 1, left, bottom + 1};

        // 边缘两侧的色差，相对卡片与背景的色差
        long step = 0;
        int pairs = 0;
        for (int y = top; y <= bottom; y++) {
            if (left > 0) {
                step += difference(pixels, y * width + left, y * width + left - 1);
                pairs++;
            }
            if (right < width - 1) {
                step += difference(pixels, y * width + right, y * width + right + 1);
                pairs++;
            }
        }
        for (int x = left; x <= right; x++) {
            if (top > 0) {
                step += difference(pixels, top * width + x, (top - 1) * width + x);
                pairs++;
            }
            if (bottom < height - 1) {
                step += difference(pixels, bottom * width + x, (bottom + 1) * width + x);
                pairs++;
            }
        }
        int contrast = Math.max(difference(card, background), 1);
        response.clearConfidence = pairs == 0 ? 0f : Math.min(1f, (float) step / pairs / contrast);

        int touched = (left == 0 ? 1 : 0) + (top == 0 ? 1 : 0)
                + (right == width - 1 ? 1 : 0) + (bottom == height - 1 ? 1 : 0);
        response.intConfidence = 1f - 0.25f * touched;
        response.coverConfidence = (float) count / ((right - left + 1) * (bottom - top + 1));
        return response;
    }

    private static int type(int[] c) {
        if (c[2] - DOMINANT > Math.max(c[0], c[1])) {
            return 6;
        }
        if (c[0] - DOMINANT > Math.max(c[1], c[2])) {
            return 4;
        }
        if (c[1] - DOMINANT > Math.max(c[0], c[2])) {
            return 5;
        }
        return 0;
    }

    private static int[] borderColour(byte[] pixels, int width, int height) {
        int[][] histogram = new int[3][256];
        int n = 0;
        for (int y = 0; y < height; y++) {
            // 首末行逐个取，其余行只取两端
            int step = y == 0 || y == height - 1 ? 1 : Math.max(width - 1, 1);
            for (int x = 0; x < width; x += step) {
                int[] c = colour(pixels, y * width + x);
                for (int i = 0; i < 3; i++) {
                    histogram[i][c[i]]++;
                }
                n++;
            }
        }
        int[] median = new int[3];
        for (int i = 0; i < 3; i++) {
            int seen = 0;
            while (seen + histogram[i][median[i]] <= n / 2) {
                seen += histogram[i][median[i]++];
            }
        }
        return median;
    }

    private static int[] colour(byte[] pixels, int index) {
        int p = index * 4;
        return new int[]{pixels[p + 1] & 0xff, pixels[p + 2] & 0xff, pixels[p + 3] & 0xff};
    }

    private static int difference(int[] a, int[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }

    private static int difference(byte[] pixels, int a, int b) {
        return difference(colour(pixels, a), colour(pixels, b));
    }
}
