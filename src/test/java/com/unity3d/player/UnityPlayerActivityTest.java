/*
 * Robolectric tests for UnityPlayerActivity, using a recording TwAPI singleton and a recording
 * UnityPlayer. TwAPI keeps its calls list, the stored callBack, agreementDialog, extraData and
 * payParams; UnityPlayer keeps its messages and calls lists. TestSupport.reset clears shared state
 * before each test, and most tests start from TestSupport.launchAccepted, an activity whose
 * agreement has already been accepted. Tests then either call the activity's Unity-facing methods
 * or drive the stored SDK callback directly, and check the SDK calls and Unity messages that
 * follow. This includes the flag that lets a logout notify Unity once until the next successful
 * login.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eltator.TestSupport;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.net.model.TwUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * The same singleton the activity uses; state left over from earlier tests is cleared by reset
     * in setUp.
     */
    private final TwAPI sdk = TwAPI.getInstance();

    @Before
    public void setUp() {
        // Must run before each launch because TwAPI and UnityPlayer keep singleton or static state
        // between tests.
        TestSupport.reset();
    }

    /**
     * Static list of messages sent to Unity, in order, each written as object.method:payload.
     */
    private static List<String> messages() {
        return UnityPlayer.messages;
    }

    @Test
    public void launchShowsAgreementAndBootsUnityOnlyAfterAccept() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        AlertDialog agreement = sdk.agreementDialog;
        // Before acceptance the dialog is showing, Unity has been sent nothing and the SDK has not
        // been initialised.
        assertTrue(agreement.isShowing());
        assertTrue(messages().isEmpty());
        assertFalse(sdk.calls.contains("initSDK"));

        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the click finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sdk.calls.contains("initSDK"));
        // Accepting initialises the SDK and sends exactly one boot message with an empty payload.
        assertEquals(Collections.singletonList("Boot.AndroidLoadMain:"), messages());
    }

    @Test
    public void successfulLoginSendsUidAndTokenToUnity() {
        UnityPlayerActivity activity = TestSupport.launchAccepted().get();
        // Drops the boot message so only the login result is compared.
        messages().clear();

        activity.ToLogin();
        assertTrue(sdk.calls.contains("login"));
        // The test acts as the SDK by calling the stored callback; uid 123 is sent to Unity as a
        // JSON string field.
        sdk.callBack.onLoginResult(new TwUser(true, 123, "abc"));

        assertEquals(Collections.singletonList("SDKManager.AndroidLogin:{\"uid\":\"123\",\"token\":\"abc\"}"), messages());
    }

    @Test
    public void failedLoginChangesNothing() {
        TestSupport.launchAccepted();
        messages().clear();
        TwSDKCallBack callBack = sdk.callBack;

        // An unsuccessful user sends nothing to Unity.
        callBack.onLoginResult(new TwUser(false, 9, "x"));
        assertTrue(messages().isEmpty());
        // the flag is still clear, so a logout still notifies Unity
        callBack.onLogoutResult(0);
        assertEquals(Collections.singletonList("SDKManager.DeleteAccount:"), messages());
    }

    @Test
    public void logoutSendsDeleteAccountOnceUntilNextLoginAndReopensLogin() {
        UnityPlayerActivity activity = TestSupport.launchAccepted().get();
        messages().clear();
        TwSDKCallBack callBack = sdk.callBack;

        // The second logout, with no login in between, sends no message, yet each logout asks the
        // SDK to log in again, giving two login calls.
        callBack.onLogoutResult(0);
        callBack.onLogoutResult(0);
        assertEquals(Collections.singletonList("SDKManager.DeleteAccount:"), messages());
        assertEquals(2, Collections.frequency(sdk.calls, "login"));

        // A successful login re-arms the flag, so the next logout notifies again.
        callBack.onLoginResult(new TwUser(true, 5, "t"));
        messages().clear();
        callBack.onLogoutResult(0);
        assertEquals(Collections.singletonList("SDKManager.DeleteAccount:"), messages());

        // The Unity-facing delete request only forwards to the SDK.
        activity.onDeleteAccount();
        assertTrue(sdk.calls.contains("deleteAccount"));
    }

    @Test
    public void deleteAccountResultNotifiesOnlyOnSuccessAndNotAfterLogout() {
        TestSupport.launchAccepted();
        messages().clear();
        TwSDKCallBack callBack = sdk.callBack;

        // Only a true result notifies; two successes notify once, and a later logout adds nothing
        // because the flag is already set.
        callBack.onDeleteAccountResult(false);
        assertTrue(messages().isEmpty());
        callBack.onDeleteAccountResult(true);
        callBack.onDeleteAccountResult(true);
        assertEquals(Collections.singletonList("SDKManager.DeleteAccount:"), messages());
        callBack.onLogoutResult(0);
        assertEquals(1, messages().size());
    }

    @Test
    public void submitExtDataHandsParsedRoleDataToSdk() {
        UnityPlayerActivity activity = TestSupport.launchAccepted().get();
        // Logs in so userID 77 is filled from the current user.
        sdk.callBack.onLoginResult(new TwUser(true, 77, "t"));

        // role_level and fight arrive as JSON numbers, and additional_parameters as an escaped
        // JSON string.
        activity.SubmitExtData("{\"data_type\":\"4\",\"server_id\":\"s1\",\"server_name\":\"一服\",\"role_id\":\"r9\","
                + "\"role_name\":\"勇者\",\"role_level\":35,\"event_type\":\"level_up\",\"fight\":123456,"
                + "\"vip_level\":3,\"additional_parameters\":\"{\\\"k\\\":1}\"}");

        TWUserExtraData data = sdk.extraData;
        assertEquals(4, data.dataType);
        assertEquals("level_up", data.eventType);
        assertEquals("s1", data.serverID);
        assertEquals("一服", data.serverName);
        assertEquals("r9", data.roleID);
        assertEquals("勇者", data.roleName);
        // The numeric level 35 is stored as a string.
        assertEquals("35", data.roleLevel);
        assertEquals(3, data.vip);
        // fight is copied into power as a long.
        assertEquals(123456L, data.power);
        assertEquals(77, data.userID);
        assertEquals("{\"k\":1}", data.additionalParameters);
        // Fields absent from the JSON take fixed defaults: the profession and balance strings
        // shown, and gender 1.
        assertEquals("无", data.profession);
        assertEquals("彩钻", data.balance);
        assertEquals(1, data.roleGender);
    }

    @Test
    public void submitExtDataWithoutNumericDataTypeSubmitsNothing() {
        UnityPlayerActivity activity = TestSupport.launchAccepted().get();
        // Cleared so any submission would show up as a non-null value.
        sdk.extraData = null;

        // A missing data_type, a non-numeric one and unparsable text all leave extraData
        // untouched.
        activity.SubmitExtData("{\"server_id\":\"s1\"}");
        activity.SubmitExtData("{\"data_type\":\"create\"}");
        activity.SubmitExtData("not json");
        assertNull(sdk.extraData);

        // An empty additional_parameters becomes null, and a missing role_level defaults to "0".
        activity.SubmitExtData("{\"data_type\":\"2\",\"additional_parameters\":\"\"}");
        assertNull(sdk.extraData.additionalParameters);
        assertEquals("0", sdk.extraData.roleLevel);
    }

    @Test
    public void tanWPayHandsPayParamsToSdkAndLogsTheUnpaidResult() {
        UnityPlayerActivity activity = TestSupport.launchAccepted().get();
        // User id 42 ends up in params.userId as a string.
        sdk.callBack.onLoginResult(new TwUser(true, 42, "t"));
        // Captures the clock so the generated order id can be checked as a time-based number.
        long before = System.currentTimeMillis();

        activity.TanWPay("{\"server_id\":\"s1\",\"server_name\":\"一服\",\"role_id\":\"r1\",\"role_name\":\"勇者\","
                + "\"role_level\":10,\"money\":6.5,\"game_fee\":60,\"product_id\":\"p1\",\"product_name\":\"60钻\","
                + "\"product_desc\":\"钻石\",\"ext\":\"e1\"}");

        TWPayParams params = sdk.payParams;
        assertEquals("42", params.userId);
        // money 6.5 is expected as price 6, so the fractional part is not kept.
        assertEquals(6f, params.price, 0f);
        // game_fee supplies the coin count.
        assertEquals(60, params.coinNum);
        assertEquals("p1", params.productId);
        assertEquals("60钻", params.productName);
        assertEquals("钻石", params.productDesc);
        assertEquals("e1", params.extension);
        assertEquals("r1", params.roleId);
        assertEquals(10, params.roleLevel);
        assertEquals("勇者", params.roleName);
        assertEquals("s1", params.serverId);
        assertEquals("一服", params.serverName);
        // vip is not read from the JSON and stays "0".
        assertEquals("0", params.vip);
        // The order id is a millisecond timestamp taken during the call, so it is at least the
        // time captured before it.
        assertTrue(Long.parseLong(params.orderID) >= before);
        // The unpaid-result message, trailing space included, must appear under the "eltator" tag
        // after paying.
        assertTrue(loggedByEltator("支付失败 "));
    }

    @Test
    public void payResultsAreLoggedByCode() {
        TestSupport.launchAccepted();
        // Codes 10 and 33 log the success and cancel messages; neither sends Unity anything, so
        // the one message left is the boot message.
        sdk.callBack.onPayResult(10);
        sdk.callBack.onPayResult(33);
        assertTrue(loggedByEltator("支付成功 "));
        assertTrue(loggedByEltator("支付取消 "));
        assertEquals(1, messages().size());
    }

    /**
     * Exact match, so the trailing space the activity writes must be present.
     */
    private static boolean loggedByEltator(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eltator")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showAgreementDialongShowsTheAgreementAgain() {
        UnityPlayerActivity activity = TestSupport.launchAccepted().get();
        AlertDialog first = sdk.agreementDialog;
        // After acceptance the first dialog is dismissed.
        assertFalse(first.isShowing());

        activity.ShowAgreementDialong();

        // A new dialog instance is built and shown; the old one is not reopened.
        assertNotSame(first, sdk.agreementDialog);
        assertTrue(sdk.agreementDialog.isShowing());
    }

    @Test
    public void lifecycleInputAndSystemCallsReachPlayerAndSdk() {
        ActivityController<UnityPlayerActivity> controller = TestSupport.launchAccepted();
        UnityPlayerActivity activity = controller.get();
        UnityPlayer player = activity.mUnityPlayer;
        // Cleared so only calls from the lifecycle steps below are compared.
        player.calls.clear();
        sdk.calls.clear();

        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("onPause", "onStop", "onStart", "onResume"), player.calls);
        // The SDK also gets onRestart, which the player does not, so the two lists differ by that
        // one entry.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), sdk.calls);

        player.calls.clear();
        sdk.calls.clear();
        Intent intent = new Intent().putExtra("deep", "link");
        controller.newIntent(intent);
        // The new intent replaces the activity's own intent.
        assertSame(intent, activity.getIntent());
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        assertEquals(Arrays.asList("newIntent", "configurationChanged", "windowFocusChanged:true"), player.calls);
        // containsAll checks membership only, not order.
        assertTrue(sdk.calls.containsAll(Arrays.asList("onNewIntent", "onConfigurationChanged", "onWindowFocusChanged:true")));

        player.calls.clear();
        long now = SystemClock.uptimeMillis();
        // Back returns true and asks the SDK to exit, while the player still records key code 4.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(sdk.calls.contains("exit"));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A key event built from a character string goes to the player's injectEvent.
        activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // Key codes are logged by number: BACK is 4 and A is 29.
        assertEquals(Arrays.asList("onKeyDown:4", "onKeyUp:29", "injectEvent", "onTouchEvent", "onGenericMotionEvent"), player.calls);

        player.calls.clear();
        // RUNNING_LOW does not reach the player, but RUNNING_CRITICAL does and is recorded as
        // lowMemory, the same as onLowMemory.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(player.calls.isEmpty());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        assertEquals(Arrays.asList("lowMemory", "lowMemory"), player.calls);

        // Unloading moves the task to the back without finishing; only the clear-files call
        // finishes the activity.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        activity.onClearAllYooAssetFiles();
        assertTrue(activity.isFinishing());

        player.calls.clear();
        sdk.calls.clear();
        // Destroy reaches the player, and the SDK's onDestroy is the last call recorded.
        controller.pause().stop().destroy();
        assertTrue(player.calls.contains("destroy"));
        assertEquals("onDestroy", sdk.calls.get(sdk.calls.size() - 1));
    }
}
