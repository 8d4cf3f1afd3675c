package callara.client.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the SMS content provider and reports the body of the newest recent message whose address
 * is in a listen list. Call register before startListen, and call unregister when done.
 */
public class SMSUtils {

    private SmsObserver smsObserver;
    private MyHandler myHandler;

    private OnSmsChangeListener mProxyOnSmsChangeListener;

    private static final Uri SMS_INBOX= Uri.parse("content://sms/");

    private static final int MESSAGE_WHAT_SMSBODY = 1;

    public void register(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (myHandler == null) {
                // The handler holds only a weak reference to the proxy field below. That field is
                // strongly held by this instance, so it lives as long as this SMSUtils. The proxy
                // lets startListen swap the real listener without rebuilding the handler.
                myHandler = new MyHandler(OnSmsChangeListener);
            }
            // A Handler built without a Looper binds to the calling thread's looper. Call register
            // from a looper thread; otherwise the exception is caught and nothing is registered.
            smsObserver = new SmsObserver(context, myHandler);
            context.getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SmsObserver extends ContentObserver {

        private Context context;
        private Handler handler;
        private List<String> listenAddresses;

        public SmsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
            this.handler = handler;
        }

        public void setAddress(List<String> addresses) {
            if (addresses == null) {
                this.listenAddresses = new ArrayList<>();
            } else {
                this.listenAddresses = new ArrayList<>(addresses);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Nothing is queried until startListen has supplied a non-empty address list.
            if (listenAddresses == null || listenAddresses.isEmpty()) {
                return;
            }
            String[] msg = getSmsFromPhone(context);
            if (msg[0] != null) {
                // The address must match an entry exactly as a string.
                if (listenAddresses.contains(msg[0])) {
                    Message message = new Message();
                    message.what = MESSAGE_WHAT_SMSBODY;
                    message.obj = msg[1];
                    // Delivered through the handler, so the listener runs on the handler's thread.
                    handler.sendMessage(message);
                }
            }
        }

        // 读取最近一分钟内最新一条短信的发送地址和内容
        private String[] getSmsFromPhone(Context context) {
            // Both slots stay null when there is no row, the cursor is null, or the query fails.
            String[] smsInfo = new String[2];
            Cursor cur = null;
            try {
                ContentResolver cr = context.getContentResolver();
                String[] projection = new String[]{"address", "body"};
                // Only messages dated within the last 60 000 ms count. Newest first, and only the
                // first row is read.
                String where = " date >  " + (System.currentTimeMillis() - 1000 * 60);
                cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
                if (cur == null) {
                    return smsInfo;
                }
                if (cur.moveToNext()) {
                    smsInfo[0] = cur.getString(cur.getColumnIndex("address"));
                    smsInfo[1] = cur.getString(cur.getColumnIndex("body"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return smsInfo;
        }
    }

    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (smsObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(smsObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (myHandler != null) {
            myHandler.release();
            myHandler=null;
        }
        // After this, matches are dropped until startListen supplies a new listener.
        mProxyOnSmsChangeListener = null;
    }

    public void startListen(List<String> addresses, OnSmsChangeListener onSmsChangeListener) {
        // An empty or null list is ignored and leaves any previous list in place.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        // Has no effect until register has created the observer.
        if (smsObserver != null) {
            mProxyOnSmsChangeListener = onSmsChangeListener;
            smsObserver.setAddress(addresses);
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<OnSmsChangeListener> onSmsChangeListenerWeakReference;

        public MyHandler(OnSmsChangeListener onSmsChangeListener) {
            onSmsChangeListenerWeakReference = new WeakReference<>(onSmsChangeListener);
        }

        public void release() {
            if (onSmsChangeListenerWeakReference != null) {
                onSmsChangeListenerWeakReference.clear();
                onSmsChangeListenerWeakReference=null;
            }
        }

        //接收短信
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_WHAT_SMSBODY:
                        String smsBody = (String) msg.obj;//短信内容
                        // Reads the reference once for the check and again for the call.
                        if (onSmsChangeListenerWeakReference != null && onSmsChangeListenerWeakReference.get() != null) {
                            onSmsChangeListenerWeakReference.get().onSmsBody(smsBody);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private OnSmsChangeListener OnSmsChangeListener = new OnSmsChangeListener() {
        @Override
        public void onSmsBody(String smsBody) {
            if (mProxyOnSmsChangeListener != null) {
                mProxyOnSmsChangeListener.onSmsBody(smsBody);
            }
        }
    };

    public interface OnSmsChangeListener {
        public void onSmsBody(String smsBody);

    }
}
