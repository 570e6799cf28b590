package com.eltator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.eltator.gamesdk.TwAPI;
import com.eltator.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.velrilio.sdk.WindMillAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: the app as the player starts it, and waiting for the network. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears what the stand-ins kept from an earlier test (Robolectric keeps static state). */
    public static void reset() {
        UnityPlayer.messages.clear();
        TwAPI.getInstance().calls.clear();
        TwAPI.getInstance().payResult = TwAPI.PAY_FAILED;
        WindMillAd.fills.clear();
    }

    /** Launches the game activity and accepts the agreement, as the player does. */
    public static ActivityController<UnityPlayerActivity> launchAccepted() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TwAPI.getInstance().agreementDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The ad event reports the server got with this code, as their form fields. */
    public static List<Map<String, String>> reports(StubServer server, String code) {
        List<Map<String, String>> found = new ArrayList<>();
        for (StubServer.Request request : server.requestsTo("/ad/report")) {
            if (code.equals(request.fields.get("code"))) {
                found.add(request.fields);
            }
        }
        return found;
    }
}
