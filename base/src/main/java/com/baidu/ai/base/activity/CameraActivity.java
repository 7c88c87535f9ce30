/*
 * Shared camera pipeline of the card screens. onResume opens the camera and registers this object
 * for preview frames, and onPause stops and releases it. The preview display is attached from
 * either onResume or surfaceCreated, whichever comes second. Each frame is converted from NV21 to
 * ARGB and cut to a centred card-shaped box. Both bitmaps go to the subclass's onPictureProcess.
 * The shutter either calls detect2TakePhotoListener or marks the next frame as manual, and in
 * photo mode only that marked frame gets through.
 */
package com.baidu.ai.base.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.ai.base.OCRParameter;
import com.baidu.ai.base.R;
import com.baidu.ai.base.listener.Detect2TakePhotoListener;
import com.baidu.ai.base.util.LogUtil;

import java.io.IOException;

/**
 * The camera pipeline that the card screens share. Each NV21 preview frame becomes an ARGB bitmap
 * (origin) and the card frame's region of it (cropped), which go to onPictureProcess: every frame
 * in scan mode, only the shutter's frame in photo mode.
 */
public abstract class CameraActivity extends Activity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {

    protected Context mContext;
    /**
     * Built in onCreate before onDispatchCreate, so subclass hooks can already read it. A missing
     * extra gives an empty bundle.
     */
    protected OCRParameter parameter;
    /**
     * When a subclass sets this listener, the shutter calls it instead of marking the next frame.
     */
    protected Detect2TakePhotoListener detect2TakePhotoListener;

    /**
     * Non-null only between onResume and onPause.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Read once in onResume. Every frame is decoded with these sizes, so it must hold w*h*3/2
     * bytes.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private TextView mTipView;
    /**
     * Set by the shutter, and read and cleared by the next preview frame.
     */
    private boolean mTakeNextFrame;

    protected abstract void initModel();

    protected abstract View getCustomizedTopView();

    protected abstract void onPictureProcess(Bitmap cropped, Bitmap origin, boolean isTriggerManual);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        parameter = new OCRParameter(getIntent().getBundleExtra("extra"));
        onDispatchCreate(savedInstanceState);
    }

    protected void onDispatchCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ocr_camera_activity);
        ((ViewGroup) findViewById(R.id.top_bar)).addView(getCustomizedTopView());
        mTipView = findViewById(R.id.tip_text);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detect2TakePhotoListener != null) {
                    detect2TakePhotoListener.detect2TakePhoto();
                } else {
                    mTakeNextFrame = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened anew on each resume, because onPause releases it.
        mCamera = Camera.open();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        mCamera.setPreviewCallback(this);
        // Does nothing if the surface does not exist yet. surfaceCreated attaches it later.
        setPreviewDisplay();
        mCamera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before release, so no frame reaches onPreviewFrame from a
        // released camera. Setting mCamera to null keeps setPreviewDisplay from using it.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    private void setPreviewDisplay() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            LogUtil.error("camera preview display: " + e.getMessage());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In scan mode every frame passes. The flag then only marks the frame as manual for
        // onPictureProcess.
        boolean manual = mTakeNextFrame;
        // 拍照模式只处理快门那一帧
        if (!manual && parameter.getType() == 1) {
            return;
        }
        // Cleared so that one shutter press yields exactly one frame.
        mTakeNextFrame = false;
        int w = mPreviewWidth;
        int h = mPreviewHeight;
        int[] argb = nv21ToArgb(data, w, h);
        Bitmap origin = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);

        // 卡片框：画面中央，卡片比例 85.6 x 54
        int cw = w * 4 / 5;
        // Width is 4/5 of the preview, and height follows the card's 86:54 ratio. For 640x480,
        // that gives 512 and 27648/86 = 321.
        int ch = cw * 54 / 86;
        // The box must fit a wide preview. For 1920x720, ch = 964 exceeds 576, so ch becomes 576
        // and cw = 576*86/54 = 917.
        if (ch > h * 4 / 5) {
            ch = h * 4 / 5;
            cw = ch * 86 / 54;
        }
        // Centred: for 640x480, left = 64 and top = 159/2 = 79, so the box is (64,79)-(576,400).
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        int[] crop = new int[cw * ch];
        // Copies the box row by row, because the source rows are w wide and the crop rows are cw
        // wide.
        for (int y = 0; y < ch; y++) {
            System.arraycopy(argb, (top + y) * w + left, crop, y * cw, cw);
        }
        Bitmap cropped = Bitmap.createBitmap(crop, cw, ch, Bitmap.Config.ARGB_8888);
        onPictureProcess(cropped, origin, manual);
    }

    /**
     * NV21 is a w*h luma plane followed by interleaved V,U bytes, one pair per 2x2 block of
     * pixels.
     */
    private static int[] nv21ToArgb(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            // Each chroma row has w bytes and serves two pixel rows, hence j>>1.
            int uv = w * h + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                // Fixed-point arithmetic scaled by 1024, which clamp's shift by 10 undoes.
                int y = Math.max((nv21[j * w + i] & 0xff) - 16, 0) * 1192;
                // i&~1 selects the pair for columns i and i+1, with V stored before U.
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        // 262143 >> 10 = 255, so each channel ends in 0..255, and negative sums become 0.
        return Math.min(Math.max(c, 0), 262143) >> 10;
    }

    /**
     * Tip changes are posted to the UI thread, so camera callbacks can call this method.
     */
    protected void setTextOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTipView.setText(text);
            }
        });
    }
}
