/*
 * Checks that a CommandRouter built with a UriDriver, the UserHandler below and the general value
 * converters maps a URI's host to a HandlerAlias, its path to a CommandAlias and its query keys to
 * ParamAlias parameters. Results are observed through fields that the inner handler writes, and
 * mCalls counts every invocation, so rejected URIs can be shown to reach no method. The last test
 * drives the app's own handler set under Robolectric and checks which screen is started.
 */
package callara.client.android.commandrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandRouterTest {

    /**
     * Written by UserHandler.chat; JUnit makes a new test instance for each test method, so every
     * test starts from default values.
     */
    private Object mTag;
    private long mUid;
    private int mType;
    private String mCallback;
    /**
     * Counts calls into both handler methods, including the one without an annotation.
     */
    private int mCalls;

    private CommandRouter mRouter;

    /**
     * A non-static inner class, so its methods can write the test's fields directly.
     */
    @HandlerAlias("user")
    public class UserHandler extends CommandHandler {

        /**
         * uid, type and callback come from query keys of the same names; tag is passed through
         * unchanged from executeCommand.
         */
        @CommandAlias("chat")
        public void chat(Object tag, @ParamAlias("uid") long uid, @ParamAlias("type") int type,
                         @ParamAlias("callback") String callback) {
            mTag = tag;
            mUid = uid;
            mType = type;
            mCallback = callback;
            mCalls++;
        }

        /**
         * Has no CommandAlias, so the router must not reach it even when a URI path names it.
         */
        public void notACommand(Object tag) {
            mCalls++;
        }
    }

    @Before
    public void setUp() {
        // A fresh router is built for each test; the value converters turn the query strings into
        // the long and int that chat takes.
        mRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new UserHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Test
    public void dispatchesUriToHandlerMethodWithConvertedParams() {
        Object tag = new Object();

        // uid 12345678901 is beyond the int range, so this proves a long conversion, and %20 in
        // callback must be decoded to a space.
        boolean handled = mRouter.executeCommand(tag, "youchong://user/chat?uid=12345678901&type=3&callback=onChat%20done");

        assertTrue(handled);
        assertEquals(1, mCalls);
        assertSame(tag, mTag);
        assertEquals(12345678901L, mUid);
        assertEquals(3, mType);
        assertEquals("onChat done", mCallback);
    }

    @Test
    public void missingParamsGiveZeroAndNull() {
        // Seeded with non-default values, so the asserts show that chat was called with 0 and null
        // rather than not called.
        mUid = -1;
        mCallback = "old";

        // A matched command with no query still runs, and absent parameters get 0 for numbers and
        // null for strings.
        assertTrue(mRouter.executeCommand(null, "youchong://user/chat"));

        assertEquals(0L, mUid);
        assertEquals(0, mType);
        assertNull(mCallback);
    }

    @Test
    public void unknownHandlerCommandOrUnmarkedMethodIsNotHandled() {
        assertFalse(mRouter.executeCommand(null, "youchong://pet/chat?uid=1"));
        assertFalse(mRouter.executeCommand(null, "youchong://user/info?uid=1"));
        assertFalse(mRouter.executeCommand(null, "youchong://user/notACommand"));
        // In order: an unknown handler, an unknown command, a method without CommandAlias, an
        // extra path segment and a web URL with another scheme; none may call any method.
        assertFalse(mRouter.executeCommand(null, "youchong://user/chat/more?uid=1"));
        assertFalse(mRouter.executeCommand(null, "http://www.web-release.example/app/info/agreement.html"));
        assertEquals(0, mCalls);
    }

    @Test
    public void unconvertibleParamIsNotHandled() {
        // A value that cannot be converted to long makes the whole command unhandled, rather than
        // calling chat with a default.
        assertFalse(mRouter.executeCommand(null, "youchong://user/chat?uid=abc"));
        assertEquals(0, mCalls);
    }

    @Test
    public void appCommandUriOpensItsScreenThroughTheAppsHandlers() {
        // A real Activity is needed to start a screen from; Robolectric records the started Intent
        // instead of launching it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(new YourPetCommandHandlers(activity).executeCommand("youchong://pet/device/index"));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HardwareMainActivity.class.getName(), started.getComponent().getClassName());
    }
}
