package callara.client.android.library.events;

/**
 * 账户信息改变
 */
public class AccountInfoChangeEvent {
}
