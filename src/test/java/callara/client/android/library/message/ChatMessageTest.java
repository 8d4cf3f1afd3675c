package callara.client.android.library.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.server.ServerState;
import callara.client.android.server.StandInServer;
import callara.client.android.utils.code.MD5;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = MessagingTestApplication.class)
public class ChatMessageTest {

    private static final String MOBILE = "13800000002";
    private static final String PASSWORD = "Secret1";

    private MessagingApplication mApp;
    private ServerState.Account mSender;
    private ServerState.Account mAddressee;
    private SocketChannel mAddresseeChannel;
    private final ExecutorService mAddresseeReader = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AccountManager.getInstance().clearLoginAccount();
        mSender = StandInServer.state().addAccount(1, MOBILE, "86", MD5.md5(PASSWORD.toLowerCase() + MOBILE), newUserInfo("Lucky's owner"));
        mAddressee = StandInServer.state().addAccount(1, "13800000003", "86", "unused", newUserInfo("Mimi's owner"));

        // Plays the device's part: binds the two message services as Android would, here in the
        // one process there is.
        mApp = (MessagingApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(mApp);
        setService(shadowApp, MessageLooperService.class, Robolectric.setupService(MessageLooperService.class).onBind(null));
        setService(shadowApp, MessageReceiverService.class, Robolectric.setupService(MessageReceiverService.class).onBind(null));
        mApp.startLooperService();
        idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        MessageLooperImpl.getInstance().setupMessageReadThreadPre();
        if (mAddresseeChannel != null) {
            mAddresseeChannel.close();
        }
        mAddresseeReader.shutdownNow();
        StandInServer.stop();
    }

    @Test
    public void textMessageReachesItsAddressee() throws Exception {
        LoginListener loginListener = new LoginListener();
        UserController.getInstance().login(Account.newAccount(0L), 1, MOBILE, PASSWORD, null, 0L, "86", "", loginListener);
        waitFor(loginListener, 20000L);

        // What the ":message" process does when it starts: it binds the receiver service, and the
        // looper connects to the chat socket with the session of the log-in.
        mApp.startReceiverService();
        connectAddressee();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageReceiverImpl.getInstance().isLogin();
            }
        }, 30000L);

        UserBean addressee = new UserBean();
        addressee.uid = mAddressee.uid;
        addressee.nickName = "Mimi's owner";
        Account account = AccountManager.getInstance().getLoginAccount();
        assertTrue(MessagingController.getInstance().sendTextMessageToUser(account, addressee, "Hello from Lucky"));

        Future<SocketMessage> delivered = mAddresseeReader.submit(new Callable<SocketMessage>() {
            @Override
            public SocketMessage call() throws Exception {
                return SocketMessageParser.parserBytesToSocketMessage(mApp, mAddresseeChannel);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered.isDone();
            }
        }, 40000L);
        SocketMessage message = delivered.get();
        assertEquals(81003, message.getMessageID());
        ReceiveMessageRequestBody body = message.getContentBody(ReceiveMessageRequestBody.class);
        assertEquals("Hello from Lucky", body.content);
        assertEquals(mSender.uid, body.user.uid);
    }

    /**
     * The addressee's own client: connects to the chat socket and logs in with its session.
     */
    private void connectAddressee() throws Exception {
        String[] sessionHost = StandInServer.state().sessionHost().split(":");
        mAddresseeChannel = SocketChannel.open(new InetSocketAddress(sessionHost[0], Integer.parseInt(sessionHost[1])));
        String sessionId = StandInServer.state().newSession(mAddressee.uid);
        mAddresseeChannel.write(ByteBuffer.wrap(SocketMessage.getLoginRequestMessage(sessionId).getBytes(mApp)));
        SocketMessage answer = mAddresseeReader.submit(new Callable<SocketMessage>() {
            @Override
            public SocketMessage call() throws Exception {
                return SocketMessageParser.parserBytesToSocketMessage(mApp, mAddresseeChannel);
            }
        }).get(20, TimeUnit.SECONDS);
        assertEquals(82001, answer.getMessageID());
    }

    private static UserInfoBean newUserInfo(String nickName) {
        UserInfoBean info = new UserInfoBean();
        info.user = new UserBean();
        info.user.nickName = nickName;
        info.user.pets = new ArrayList<PetBean>();
        return info;
    }

    private void setService(ShadowApplication shadowApp, Class<?> serviceClass, IBinder binder) {
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, serviceClass),
                new ComponentName(mApp, serviceClass), binder);
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main thread's queue (the callbacks of the app's background work land there) until
     * the condition holds.
     */
    private static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static class LoginListener extends Listener<Boolean> implements Callable<Boolean> {
        private boolean isLoggedIn;

        @Override
        public void onComplete(Controller controller) {
            isLoggedIn = true;
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            throw new AssertionError("log-in failed: " + error.getDetail());
        }

        @Override
        public Boolean call() {
            return isLoggedIn;
        }
    }
}
