/*
 * A Robolectric test runs as a demo that walks the ID card screens in order and prints what it
 * sees. It opens the detect screen for both sides and pushes a front frame before the model is
 * given, then a back frame after. It presses the shutter and opens the photo screen from the
 * intent that the detect screen started. On that screen it takes a front and a back, one shutter
 * press each.
 */
package com.baidu.ai.idcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.ai.base.CardFrames;
import com.baidu.ai.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example host app (run it by name, see README.md): opens the ID card detect screen for both sides,
 * pushes camera frames, presses the shutter, takes a front and a back on the photo screen and
 * prints what its result callback received.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardDemo {

    @Test
    public void run() throws Exception {
        // Called before any screen opens, so it is in place before the first result callback can
        // fire.
        CardFrames.printResults();
        Bundle extra = new Bundle();
        extra.putString("idCardQualityKey", "demo-key");
        // A mask_type of 0 asks for both sides; the screens read the whole bundle under the single
        // key "extra".
        extra.putInt("mask_type", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRIDCardDetectUIActivity.class).putExtra("extra", extra);
        OCRIDCardDetectUIActivity detect = Robolectric.buildActivity(OCRIDCardDetectUIActivity.class, intent).setup().get();
        TextView tip = detect.findViewById(R.id.tip_text);

        CardFrames.awaitInit(detect);
        // This push comes before giveModel, so the printed tip shows what the screen does with a
        // frame it can't score.
        CardFrames.push(detect, CardFrames.good(CardFrames.FRONT));
        System.out.println("licence refused, frame skipped: tip='" + tip.getText() + "'");
        CardFrames.giveModel(detect);
        // The front has not been taken yet, so a back frame is the wrong side for now.
        CardFrames.push(detect, CardFrames.good(CardFrames.BACK));
        System.out.println("behind the licence, back while waiting for the front: tip='" + tip.getText() + "'");

        detect.findViewById(R.id.shutter).performClick();
        Intent next = shadowOf(detect).getNextStartedActivity();
        System.out.println("shutter opened " + next.getComponent().getShortClassName() + " with "
                + next.getBundleExtra("extra") + "; detect screen finishing=" + detect.isFinishing());

        // Built from the intent that the detect screen sent, so it keeps the key and mask and
        // carries take_picture_type 1.
        OCRIDCardTakePhotoUIActivity photo = Robolectric.buildActivity(OCRIDCardTakePhotoUIActivity.class, next).setup().get();
        for (int side : new int[]{CardFrames.FRONT, CardFrames.BACK}) {
            photo.findViewById(R.id.shutter).performClick();
            CardFrames.push(photo, CardFrames.good(side));
            // Six hundred ms lets the loading dialog show at 200 ms and close at 500 ms, before
            // the next press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        System.out.println("photo screen finishing=" + photo.isFinishing());
    }
}
