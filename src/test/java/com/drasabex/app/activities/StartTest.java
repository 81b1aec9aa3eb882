/*
 * Covers the way into the app under Robolectric: the launch intro, login, signup with its guide,
 * password reset by SMS code, and the welcome path of a driver already stored. It also holds the
 * package-private helpers the other screen tests import statically. launch runs an activity's
 * whole setup, next takes a screen's next started intent, checks its target and launches it, and
 * type fills an EditText. Because next consumes the intent, tests that wait for a start poll with
 * peekNextStartedActivity and only then call next.
 */
package com.drasabex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.utils.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StandIns standIns = new StandIns();

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, so views and listeners are ready when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with "nothing started" when the screen has started nothing since the last read,
        // before the target check.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    private static Activity launcher() {
        // The intent comes from the package manager's launcher entry for this package and is then
        // launched as LaunchActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(LaunchActivity.class, intent);
    }

    /**
     * setText fires the field's text watchers, so screens that react to typing, such as search,
     * see the change.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theIntroShowsOnceAndItsLastPageLeadsToTheLoginChoice() {
        LaunchActivity first = (LaunchActivity) launcher();
        // The first launch saves the version code checked here, shows a three-page pager, and the
        // second launch below shows no pager but still offers login.
        assertEquals(1027, AppPrefs.getSavedVersionCode(first));
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Each of the login and signup taps is followed by next, which consumes its intent before
        // the following tap.
        first.page3.performClick();
        first.findViewById(R.id.login).performClick();
        next(first, LoginActivity.class);
        first.findViewById(R.id.signup).performClick();
        next(first, SignupActivity.class);

        Activity second = launcher();
        assertNull(second.findViewById(R.id.viewPager));
        assertNotNull(second.findViewById(R.id.login));
    }

    @Test
    public void loginStoresTheDriverAndOpensTheMainScreen() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.commitLogin).performClick();
        // An empty phone field is refused with the prompt_phone_is_null toast before any request
        // is made.
        assertEquals(login.getString(R.string.prompt_phone_is_null), ShadowToast.getTextOfLatestToast());

        type(login, R.id.mobile_phone, "13800000001");
        type(login, R.id.password, "000000");
        login.findViewById(R.id.commitLogin).performClick();
        // The wait ends on the exact toast text for a wrong password, and no user may be stored
        // after it.
        StandIns.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ZZQSApplication.getInstance().getUser());

        type(login, R.id.password, "123456");
        login.findViewById(R.id.commitLogin).performClick();
        // The user is read only once a start is pending, since login stores the user and then
        // starts MainActivity.
        StandIns.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("13800000001", ZZQSApplication.getInstance().getUser().getUsername());
        next(login, MainActivity.class);
    }

    @Test
    public void signUpRegistersLogsInAndGuidesToTheMainScreen() {
        SignupActivity signup = launch(SignupActivity.class, new Intent());
        type(signup, R.id.mobile_phone, "13900000009");
        type(signup, R.id.password, "abcdef");
        type(signup, R.id.password_again, "abcdeg");
        signup.findViewById(R.id.commit_signup).performClick();
        // Mismatched passwords are refused with a toast; the matching pair then registers the new
        // phone and logs it in.
        assertEquals(signup.getString(R.string.prompt_pwd_is_different), ShadowToast.getTextOfLatestToast());

        type(signup, R.id.password_again, "abcdef");
        signup.findViewById(R.id.commit_signup).performClick();
        StandIns.await(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals("13900000009", ZZQSApplication.getInstance().getUser().getUsername());
        GuideAfterSignupActivity guide = next(signup, GuideAfterSignupActivity.class);
        // The guide's fifth page leads to MainActivity.
        guide.page5.performClick();
        next(guide, MainActivity.class);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent());
        type(forget, R.id.mobile_phone, "13800000001");
        forget.findViewById(R.id.send_auth_code).performClick();
        // The code is read only after token is set, so the send request has completed first.
        StandIns.await(() -> forget.token != null);
        Matcher sms = Pattern.compile("您的验证码是(\\d{6})").matcher(standIns.serverOutput.toString("UTF-8"));
        assertTrue(sms.find());
        type(forget, R.id.auth_code, sms.group(1));
        type(forget, R.id.password, "newpass");
        type(forget, R.id.password_again, "newpass");
        forget.findViewById(R.id.retrieveBtn).performClick();
        StandIns.await(() -> shadowOf(forget).peekNextStartedActivity() != null);

        LoginActivity login = next(forget, LoginActivity.class);
        type(login, R.id.mobile_phone, "13800000001");
        type(login, R.id.password, "newpass");
        login.findViewById(R.id.commitLogin).performClick();
        // Logging in with the new password succeeds, proving the reset reached the server.
        StandIns.await(() -> ZZQSApplication.getInstance().getUser() != null);
    }

    @Test
    public void theSmsScreensStopWatchingTheInboxWhenTheyClose() {
        // Logged in first, so RetrievePwdActivity can start for a known driver.
        StandIns.login("13800000001", "123456");
        for (Class<? extends Activity> screen : Arrays.asList(SignupActivity.class, ForgetPwdActivity.class, RetrievePwdActivity.class)) {
            Robolectric.buildActivity(screen, new Intent()).setup().destroy();
            // Checked after every destroy, so a screen that leaves its inbox observer registered
            // fails on its own turn.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(AppPrefs.SMS_URI).isEmpty());
        }
    }

    @Test
    public void aStoredDriverIsWelcomedAndSeesTheSyncedOrders() {
        // The guide is turned off before login, so the welcome path below goes straight on to
        // MainActivity.
        AppPrefs.setShowGuide(RuntimeEnvironment.getApplication(), false);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.mobile_phone, "13800000001");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.commitLogin).performClick();
        StandIns.await(() -> ZZQSApplication.getInstance().getUser() != null);

        Activity launch = launcher();
        // With a stored user, the launch screen shows no login button.
        assertNull(launch.findViewById(R.id.login));
        // Advances the main looper 3000 ms, so tasks the launch screen posted within that time
        // have run before next reads the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        MainActivity main = next(launch, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The synced orders fill the three fragments with 3, 2 and 1 orders, and the pager is
        // visible.
        StandIns.await(() -> MainActivity.unPickupFragment.displayedOrders.size() == 3
                && MainActivity.executingFragment.displayedOrders.size() == 2
                && MainActivity.warehouseFragment.displayedOrders.size() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vPager).getVisibility());
    }
}
