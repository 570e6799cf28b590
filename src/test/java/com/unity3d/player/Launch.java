package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltator.gamesdk.TwAPI;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts UnityPlayerActivity under Robolectric, outside the normal suite (the name matches none of
 * surefire's default includes), prints what the screen shows, accepts the agreement as the player
 * would, and prints each message Unity receives. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("launched " + controller.get().getClass().getName());
        dump(controller.get().getWindow().getDecorView(), "  ");
        AlertDialog agreement = TwAPI.getInstance().agreementDialog;
        System.out.println("dialog: " + ((TextView) agreement.findViewById(android.R.id.message)).getText()
                + " [" + agreement.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String message : UnityPlayer.messages) {
            System.out.println("Unity received " + message);
        }
        controller.pause().stop().destroy();
    }

    private static void dump(View view, String indent) {
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Same thing as a plain main(): java -cp <test class path> com.unity3d.player.Launch */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
