/*
 * Result event that reports, through one boolean, whether the message service login succeeded.
 */
package callara.client.android.library.events.message;

/**
 * isSuccess 是否登录成功
 */
public class LoginMessageServiceEvent {
    public boolean isSuccess;

    public LoginMessageServiceEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
