/*
 * Keeps one socket connection to a push server open. A single read thread connects, reads and
 * hands out messages, while write tasks on a cached thread pool send outgoing messages with
 * retries. A static generation key, sApplicationKey, ties each read thread and each connection
 * callback to the current setup. setupMessageReadThreadPre stamps a new key and tears down the old
 * threads, and setupMessageReadThread must follow to start new ones. Connect, disconnect, received
 * messages, send results and heartbeats are reported to an IMessageReceiverService, with a
 * broadcast and a wake-up alarm driving a heartbeat every five minutes.
 */
package callara.client.android.library.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.SocketChannelUtils;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

class MessageLooperImpl {

    public static final String TAG = "MessageLooperImpl";

    /**
     * The initial broadcast, the registered receiver and the alarm intent all use this action, and
     * they must match for the heartbeat chain to keep running.
     */
    private static final String ACTION_HEART = "com.callara.client.android.ippush.heart";
    /**
     * Fixed request code, so each new alarm PendingIntent replaces the previous one instead of
     * adding another.
     */
    private static final int REQUEST_CODE_HEART_ALARM = 38280;
    /**
     * Heartbeat period in milliseconds: 1000 × 60 × 5 = 300000, which is five minutes.
     */
    private static final long HEART_TIME = 1000 * 60 * 5;

    /**
     * Pause between write attempts. With SEND_RETRY_MAX_COUNT at 40, an ordinary message can spend
     * 40 × 3 s = 120 s sleeping before it is reported as failed.
     */
    private static final int RETRY_WRITE_TIME = 3000;
    /**
     * Pause in milliseconds between connection attempts, and before reconnecting after a read
     * error.
     */
    private static final int RETRY_CONNECT_TIME = 6000;

    /**
     * Retries after the first write attempt, so an ordinary message gets up to 41 attempts.
     */
    private static final int SEND_RETRY_MAX_COUNT = 40;

    /**
     * Generation key for the current setup, set to System.nanoTime() by setupMessageReadThreadPre.
     * Read tasks and callbacks keep the key they were created with, and they stop or stay silent
     * once it no longer equals this value.
     */
    private static long sApplicationKey;

    /**
     * Lazy holder: the instance, and with it the heartbeat receiver registration, is created on
     * the first getInstance call.
     */
    private static class SingletonHolder {
        public static final MessageLooperImpl INSTANCE = new MessageLooperImpl();
    }

    /**
     * Shared by all read and write tasks. It stays null until setMessageReceiver is called, and
     * while it is null the read loop waits and the callback helpers do nothing.
     */
    private static IMessageReceiverService mMessageReceiverService;

    /**
     * Runs one WriteRunnable per outgoing message. setupMessageReadThreadPre shuts it down, so new
     * sends return false until setupMessageReadThread creates a fresh pool.
     */
    private ExecutorService mWriteExecutor;

    /**
     * Read task of the current generation. It is null between setupMessageReadThreadPre and
     * setupMessageReadThread.
     */
    private ReadRunnable mReadRunnable;

    private MessageHeartCheckReceiver mMessageHeartReceiver = new MessageHeartCheckReceiver();

    /**
     * Held only while the heartbeat callback runs, and null otherwise.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Serialises channel writes, because the cached pool may run several WriteRunnables at once
     * against one channel.
     */
    private ReentrantLock mWriteReentrantLock = new ReentrantLock();

    /**
     * Gives the static WriteRunnable live access to this instance's fields. A retry therefore uses
     * the read task from a later setup, not the one present when the message was queued.
     */
    private final MessagingImplCallBack mMessagingImplCallBack = new MessagingImplCallBack() {
        @Override
        public ReadRunnable getReadRunnable() {
            return mReadRunnable;
        }

        @Override
        public ReentrantLock getWriteReentrantLock() {
            return mWriteReentrantLock;
        }
    };


    /**
     * The receiver must be registered before the broadcast is sent. That first broadcast triggers
     * an immediate heartbeat, which schedules the alarm that keeps the chain going.
     */
    private MessageLooperImpl() {
        initBroadListener();
        //应用启动，首次开启心跳广播
        BaseApplication.app.sendBroadcast(new Intent(ACTION_HEART));
    }

    public static MessageLooperImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setMessageReceiver(IMessageReceiverService messageReceiver) {
        mMessageReceiverService = messageReceiver;
    }

    /**
     * Queues an ordinary message with up to 40 retries. True only means the task was queued; the
     * outcome arrives later through onSendMessageSuccess or onSendMessageFail. Returns false when
     * no running executor exists.
     */
    public boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) {
        WriteRunnable writeRunnable = new WriteRunnable(messageFlag, socketMessage, SEND_RETRY_MAX_COUNT, mMessagingImplCallBack, mMessageReceiverService);
        return executeToWriteExecutor(writeRunnable);
    }

    /**
     * Sends a control message with flag 0 and a retry count of zero, so one failed write is
     * reported as failure at once.
     */
    public void sendControllerSocketMessage(SocketMessage socketMessage) {
        WriteRunnable writeRunnable = new WriteRunnable(0, socketMessage, 0, mMessagingImplCallBack, mMessageReceiverService);
        executeToWriteExecutorAutoRetry(writeRunnable);
    }

    /**
     * Closes the current channel and reports onDisConnect. The read loop then sees the lost
     * connection and reconnects after its retry pause.
     */
    public void disConnect(String msg) {
        if (mReadRunnable != null) {
            mReadRunnable.disConnect(msg);
        }
    }

    /**
     * First half of a restart. The new key is stamped before anything is stopped, so the old read
     * thread and any late callbacks from it already count as stale. Synchronized so that two calls
     * cannot interleave their teardown.
     */
    public synchronized void setupMessageReadThreadPre() {
        sApplicationKey = System.nanoTime();
        log("setupMessageReadThreadPre--->" + sApplicationKey);
        // shutdownNow interrupts running write tasks. A task sleeping between retries ignores the
        // interrupt and carries on counting down its retries.
        if (mWriteExecutor != null) {
            mWriteExecutor.shutdownNow();
        }

        if (mReadRunnable != null) {
            mReadRunnable.stop();
            mReadRunnable = null;
        }
        // A null receiver or a failing reset is swallowed, so the teardown above always completes.
        try {
            mMessageReceiverService.reset();
        } catch (Exception e) {

        }
    }

    /**
     * Second half of a restart; call it after setupMessageReadThreadPre so the new read task gets
     * a fresh key. The write pool is created first, so sends are accepted as soon as this returns.
     */
    public void setupMessageReadThread() {
        log("setupMessageReadThread--->" + sApplicationKey);
        //工作线程KeepAlive为一分钟
        mWriteExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pool thread lowers itself to background priority before running its
                        // write task.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                },"MessagingApplication Write Thread. CreateTime:+ System.currentTimeMillis()"+System.currentTimeMillis());
            }
        });

        // The read task captures the key and receiver as they are now, and later changes to either
        // do not reach this thread.
        mReadRunnable = new ReadRunnable(sApplicationKey, mMessageReceiverService);
        Thread readThread = new Thread(mReadRunnable);
        readThread.setName("MessagingApplication Read Thread. CreateTime:" + System.currentTimeMillis());
        readThread.setPriority(Thread.NORM_PRIORITY);
        // Daemon, so this thread alone does not keep the JVM alive.
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * Runs the task at once if the pool is live. Otherwise, for example between the two setup
     * calls, it posts one more attempt to the main thread after 1000 ms, and the result of that
     * attempt is not checked.
     */
    private void executeToWriteExecutorAutoRetry(final WriteRunnable writeRunnable) {
        if (mWriteExecutor != null && !mWriteExecutor.isShutdown()) {
            mWriteExecutor.execute(writeRunnable);
        } else {
            //重试
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    executeToWriteExecutor(writeRunnable);
                }
            }, 1000);
        }
    }

    /**
     * Returns true only when the task was handed to a live executor.
     */
    private boolean executeToWriteExecutor(WriteRunnable writeRunnable) {
        boolean success = false;
        if (mWriteExecutor != null && !mWriteExecutor.isShutdown()) {
            mWriteExecutor.execute(writeRunnable);
            success = true;
        }
        return success;
    }

    /**
     * Owns the socket channel for one generation. It waits for a network and a usable account,
     * connects, then reads and dispatches messages until the connection drops. It repeats this for
     * as long as its key is current.
     */
    private static class ReadRunnable implements Runnable {

        private SocketChannel mSocketChannel;
        private long mApplicationKey;
        private IMessageReceiverService mMessageReceiver;

        public ReadRunnable(long applicationKey, IMessageReceiverService messageReceiver) {
            mApplicationKey = applicationKey;
            mMessageReceiver = messageReceiver;
        }

        /**
         * Returns null once a newer setup exists. Writers then fail and retry instead of writing
         * to a channel from an old generation.
         */
        public SocketChannel getSocketChannel() {
            return mApplicationKey == sApplicationKey ? mSocketChannel : null;
        }

        public long getApplicationKey() {
            return mApplicationKey;
        }

        @Override
        public void run() {
            log("开启新的ReadRunnable:" + mApplicationKey);
            try {
                // The loop ends when setupMessageReadThreadPre stamps a new key or stop() sets
                // this one to 0.
                while (mApplicationKey == sApplicationKey) {
                    // Waits in 6 s steps while the network is down, no receiver is set, or the
                    // receiver reports no usable account. accountAvailable is never called on a
                    // null receiver.
                    while (!NetworkUtils.isNetworkAvailable(BaseApplication.app) || mMessageReceiver == null || !mMessageReceiver.accountAvailable()) {
                        try {
                            if (!NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                log("连接Socket服务器时网络不可用，等候:" + (RETRY_CONNECT_TIME / 1000) + "s");
                            } else if (mMessageReceiver != null && !mMessageReceiver.accountAvailable()) {
                                log("连接Socket服务器时无可用的账号，等候:" + (RETRY_CONNECT_TIME / 1000) + "s");
                            }
                            Thread.sleep(RETRY_CONNECT_TIME);
                            // Checked after each sleep, so a task stopped during the wait exits
                            // within one pause.
                            if (mApplicationKey != sApplicationKey) {
                                log("应用已重启 不再连接");
                                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }

                    try {
                        log("开始连接Socket服务器");
                        connect();
                        log("连接Socket服务器成功");
                        // Reported asynchronously and filtered by key; see callOnConnected.
                        callOnConnected(mApplicationKey, mMessageReceiver);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        // On any connect failure, including a malformed address or a non-numeric
                        // port, the partial channel is closed. The task then waits 6 s and starts
                        // again from the wait step.
                        SocketChannelUtils.closeSocketChannel(mSocketChannel);
                        log("连接Socket服务器时发生异常:" + throwable.getMessage());
                        try {
                            Thread.sleep(RETRY_CONNECT_TIME);
                        } catch (Exception e) {
                        }
                        // Leaves the loop instead of retrying once this task is stale.
                        if (mApplicationKey != sApplicationKey) {
                            log("应用已重启 不再连接");
                            break;
                        }
                        continue;
                    }

                    try {
                        // Reads one message per pass while the channel is connected and a network
                        // is available. The key is checked before each read.
                        while (SocketChannelUtils.isConnect(mSocketChannel)&&NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                            if (mApplicationKey != sApplicationKey) {
                                log("应用已重启 终止接收数据");
                                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                                return;
                            }
                            log("Socket连接正常,开始监听数据读取通道...");
                            log("read mSocketChannel:" + mSocketChannel.hashCode());
                            SocketMessage socketMessage = SocketMessageParser.parserBytesToSocketMessage(BaseApplication.app, mSocketChannel);
                            // A message ID of zero or below counts as a broken read and ends the
                            // connection through the catch below.
                            if (socketMessage.getMessageID() > 0) {
                                callOnReceive(mApplicationKey, mMessageReceiver, socketMessage);
                            } else {
                                throw new ClientException("SocketChannel 读取消息实体时发生异常!");
                            }
                        }
                        // Reaching here means the channel or the network went away. Throwing sends
                        // this case down the same disconnect path as a read error.
                        throw new ClientException("SocketChannel 失去连接!");
                    } catch (Throwable throwable) {
                        // Closes the channel, reports onDisConnect for the current key, and waits
                        // 6 s before the outer loop reconnects.
                        try {
                            disConnect("读取服务器数据时发生异常");
                            Thread.sleep(RETRY_CONNECT_TIME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                log("Runnable 被关闭" + sApplicationKey);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        private void connect() throws Throwable {
            String session = mMessageReceiver.getSessionHost();
            if (TextUtils.isEmpty(session)) {
                throw new ClientException("sessionHost or sessionPort is error");
            }
            String[] sessionStrs = session.split(":");
            if (sessionStrs.length != 2) {
                throw new ClientException("sessionHost or sessionPort is error");
            }
            String sessionHost = sessionStrs[0];
            int sessionPort = Integer.valueOf(sessionStrs[1]);
            mSocketChannel = SocketChannelUtils.connect(sessionHost, sessionPort);
            log("new mSocketChannel:" + mSocketChannel.hashCode());
        }

        /**
         * Setting the key to 0 makes the loop condition false. Closing the channel makes a read on
         * it fail, so the thread takes its error path and then exits; the onDisConnect report
         * there is skipped because the key no longer matches.
         */
        public void stop() {
            mApplicationKey = 0;
            SocketChannelUtils.closeSocketChannel(mSocketChannel);
        }

        /**
         * Errors from closing or from the callback are ignored, so this can be called in any
         * state, even before a connection exists.
         */
        public void disConnect(String msg) {
            try {
                log("断开Socket连接:" + msg);
                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                callOnDisConnect(mApplicationKey, mMessageReceiver);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Sends one message. It retries every 3 s until a write succeeds or the retry count reaches
     * zero, then reports success or failure to the receiver.
     */
    private static class WriteRunnable implements Runnable {

        private long mMessageFlag;
        private SocketMessage mSocketMessage;
        private MessagingImplCallBack mMessagingImplCallBack;
        private IMessageReceiverService mMessageReceiver;

        /**
         * Remaining retries. A failed attempt with a nonzero count decrements it and sleeps; a
         * failure at zero ends the task.
         */
        private int mRetryCount;

        public WriteRunnable(long messageFlag, SocketMessage socketMessage, int maxTryCount, MessagingImplCallBack messagingImplCallBack, IMessageReceiverService messageReceiverService) {
            mMessageFlag = messageFlag;
            mSocketMessage = socketMessage;
            mMessagingImplCallBack = messagingImplCallBack;
            mMessageReceiver = messageReceiverService;
            // Negative counts are clamped to 0, which means a single attempt.
            mRetryCount = Math.max(0, maxTryCount);
        }

        public long getMessageFlag() {
            return mMessageFlag;
        }

        @Override
        public void run() {
            // The message field doubles as the loop flag: it is set to null once the outcome has
            // been reported.
            while (mSocketMessage != null) {
                // With no network, or no read task during a restart, no write is tried, and this
                // counts as a failed attempt.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.app) || mMessagingImplCallBack.getReadRunnable() == null) {
                    if (mRetryCount == 0) {
                        log("无网络 发送数据失败:" + mSocketMessage.getContentBody());
                        callonSendMessageFail(mMessageReceiver, mSocketMessage);
                        // A final failure also reports onDisConnect, but callOnDisConnect drops it
                        // if the read task belongs to an older generation.
                        if (mMessagingImplCallBack.getReadRunnable() != null) {
                            callOnDisConnect(mMessagingImplCallBack.getReadRunnable().getApplicationKey(), mMessageReceiver);
                        }
                        mSocketMessage = null;
                        continue;
                    } else {
                        log("无网络 发送数据失败，稍候重试:" + mSocketMessage.getContentBody());
                        mRetryCount--;
                        try {
                            Thread.sleep(RETRY_WRITE_TIME);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }

                try {
                    boolean writeable = false;
                    if (mMessageReceiver != null) {
                        writeable = mMessageReceiver.writeable(mSocketMessage);
                    }
                    // Fetched on every attempt, so a retry uses the channel of whichever read task
                    // is current. A stale task yields null.
                    SocketChannel channel = mMessagingImplCallBack.getReadRunnable().getSocketChannel();
                    // A receiver that refuses the message, or a missing channel, is handled like a
                    // write error and retried.
                    if (writeable && channel != null) {
                        try {
                            // The lock keeps concurrent write tasks from interleaving their bytes
                            // on the shared channel.
                            mMessagingImplCallBack.getWriteReentrantLock().lock();
                            log("write mSocketChannel:" + channel.hashCode());
                            channel.write(ByteBuffer.wrap(mSocketMessage.getBytes(BaseApplication.app)));
                            log("发送数据成功:" + mSocketMessage.getContentBody());
                            callonSendMessageSuccess(mMessageReceiver, mSocketMessage);
                            mSocketMessage = null;
                        } finally {
                            mMessagingImplCallBack.getWriteReentrantLock().unlock();
                        }
                    } else {
                        throw new ClientException("channel is null");
                    }
                } catch (Throwable e){
                    e.printStackTrace();
                    // Same rule as the no-network branch: report the failure at zero retries,
                    // otherwise decrement and wait.
                    if (mRetryCount == 0) {
                        log("连接异常 发送数据失败:" + mSocketMessage.getContentBody());
                        callonSendMessageFail(mMessageReceiver, mSocketMessage);
                        if (mMessagingImplCallBack.getReadRunnable() != null) {
                            callOnDisConnect(mMessagingImplCallBack.getReadRunnable().getApplicationKey(), mMessageReceiver);
                        }
                        mSocketMessage = null;
                    } else {
                        log("连接异常 发送数据失败，稍候重试:" + mSocketMessage.getContentBody());
                        mRetryCount--;
                        try {
                            Thread.sleep(RETRY_WRITE_TIME);
                        } catch (InterruptedException e1) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Handles every heartbeat broadcast, the initial one and each one from the alarm. It runs on
     * the main thread because registerReceiver was given no handler.
     */
    private class MessageHeartCheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log("收到心跳广播");
            final String action = intent.getAction();
            if (ACTION_HEART.equals(action)) {
                try {
                    sendHeartPackage();
                    // Scheduling the next alarm after each heartbeat keeps the five-minute chain
                    // going.
                    resetHeartCounter();
                } catch (Exception e) {
                }
            }
        }
    }

    private void initBroadListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HEART);
        BaseApplication.app.registerReceiver(mMessageHeartReceiver, intentFilter);
    }

    /**
     * Sets an alarm that fires HEART_TIME from now and wakes the device if it is asleep. The Group
     * extra differs each time, but FLAG_CANCEL_CURRENT with the fixed request code cancels the
     * previous PendingIntent, so only the newest alarm delivers.
     */
    private void resetHeartCounter() {
        AlarmManager alarmManager = (AlarmManager) BaseApplication.app.getSystemService(BaseApplication.app.ALARM_SERVICE);
        Intent i = new Intent(ACTION_HEART)
                .putExtra("Alarm", true)
                .putExtra("Group", System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.app, REQUEST_CODE_HEART_ALARM, i, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEART_TIME, pendingIntent);
        log("设置心跳时间：" + HEART_TIME);
    }

    /**
     * A partial wake lock keeps the CPU running while the receiver handles the heartbeat. The
     * finally block releases it even if acquiring or the callback throws.
     */
    private void sendHeartPackage() {
        try {
            acquireWakeLock();
            callOnHeartTime(mMessageReceiverService);
        } finally {
            releaseWakeLock();
        }
    }

    /**
     * Creates and acquires a lock only when none is held, so the lock is never acquired twice.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) BaseApplication.app.getSystemService(BaseApplication.app.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MessagingApplication");
            mWakeLock.acquire();
        }
    }

    /**
     * Releases the lock and forgets it, so the next heartbeat creates a fresh one.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Connection events are delivered only for the current generation. Errors from the receiver
     * are swallowed so they never break the read or write loops.
     */
    private static void callOnDisConnect(final long applicationKey, IMessageReceiverService messageReceiver) {
        try {
            if (applicationKey == sApplicationKey && messageReceiver != null) {
                messageReceiver.onDisConnect();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Runs 50 ms later on AsyncQueueExecutor, off the read thread. The key is checked again at
     * that point, so a restart in between suppresses the call.
     */
    private static void callOnConnected(final long applicationKey, final IMessageReceiverService messageReceiver) {
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (applicationKey == sApplicationKey && messageReceiver != null) {
                        messageReceiver.onConnected();
                    }
                } catch (Throwable e) {
                }
            }
        }, 50L);
    }

    /**
     * Called on the read thread, so the next read does not start until the receiver's onReceive
     * returns.
     */
    private static void callOnReceive(long applicationKey, IMessageReceiverService messageReceiver, SocketMessage socketMessage) {
        try {
            if (applicationKey == sApplicationKey && messageReceiver != null) {
                messageReceiver.onReceive(socketMessage);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Heartbeats are not tied to a generation; they go to whatever receiver is set.
     */
    private static void callOnHeartTime(IMessageReceiverService messageReceiver) {
        if (messageReceiver != null) {
            try {
                messageReceiver.onHeartTime();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Send results are not filtered by generation, unlike connection events.
     */
    private static void callonSendMessageFail(IMessageReceiverService messageReceiver, SocketMessage socketMessage) {
        if (messageReceiver != null) {
            try {
                messageReceiver.onSendMessageFail(socketMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static void callonSendMessageSuccess(IMessageReceiverService messageReceiver, SocketMessage socketMessage) {
        if (messageReceiver != null) {
            try {
                messageReceiver.onSendMessageSuccess(socketMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Each message goes to both the debug log and the file log.
     */
    private static void log(String message) {
        LogUtils.d(TAG, message);
        FileLogUtils.wtf(TAG, message);
    }

    /**
     * Implemented by the anonymous mMessagingImplCallBack above.
     */
    interface MessagingImplCallBack {
        ReadRunnable getReadRunnable();

        ReentrantLock getWriteReentrantLock();
    }
}
