package callara.client.android.library.events;

/**
 * 账户信息完整度改变
 */
public class AccountInfoCompletenessEvent {
}
