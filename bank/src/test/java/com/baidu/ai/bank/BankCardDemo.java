/*
 * Drives the bank card scan and photo screens end to end under Robolectric and prints what happens
 * instead of asserting it. Frames are pushed through the scan screen's own camera, first before a
 * model is loaded and then after one is handed in. The shutter's Intent is then used to build the
 * photo screen. A frame pushed after that screen's shutter comes back through the printing result
 * listener.
 */
package com.baidu.ai.bank;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.ai.base.CardFrames;
import com.baidu.ai.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example host app (run it by name, see README.md): opens the bank card scan screen with a key,
 * pushes camera frames, presses the shutter, takes the photo on the photo screen and prints what
 * its result callback received.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardDemo {

    @Test
    public void run() throws Exception {
        // Installed before any screen opens, so the photo screen's result is printed when it
        // arrives.
        CardFrames.printResults();
        Bundle extra = new Bundle();
        extra.putString("bankCardKey", "demo-key");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRBankCardActivity.class).putExtra("extra", extra);
        // setup() runs the screen through onResume, which opens its camera, so push() has a camera
        // to feed.
        OCRBankCardActivity scan = Robolectric.buildActivity(OCRBankCardActivity.class, intent).setup().get();
        TextView tip = scan.findViewById(R.id.tip_text);

        // Waits for the screen's init thread, so the next frame arrives after the licence check
        // with the demo key has run.
        CardFrames.awaitInit(scan);
        CardFrames.push(scan, CardFrames.good(CardFrames.BANK));
        System.out.println("licence refused, frame skipped: tip='" + tip.getText() + "'");
        // Replaces the screen's predictorWrapper with one whose model is loaded.
        CardFrames.giveModel(scan);
        // Same box as good(), but with edges faded over 24 pixels.
        CardFrames.push(scan, CardFrames.frame(CardFrames.BANK, 96, 112, 544, 368, 24, false));
        System.out.println("behind the licence, blurred card: tip='" + tip.getText() + "'");

        scan.findViewById(R.id.shutter).performClick();
        // Robolectric records the Intent that the shutter started instead of launching it.
        Intent next = shadowOf(scan).getNextStartedActivity();
        System.out.println("shutter opened " + next.getComponent().getShortClassName() + " with "
                + next.getBundleExtra("extra") + "; scan screen finishing=" + scan.isFinishing());

        // Built from that very Intent, so the photo screen reads the same "extra" bundle that the
        // scan screen sent.
        OCRBankCardTakePhotoActivity photo = Robolectric.buildActivity(OCRBankCardTakePhotoActivity.class, next).setup().get();
        // Shutter before frame: in photo mode CameraActivity drops every frame that does not
        // follow a shutter press.
        photo.findViewById(R.id.shutter).performClick();
        CardFrames.push(photo, CardFrames.good(CardFrames.BANK));
        System.out.println("photo screen finishing=" + photo.isFinishing());
    }
}
