package callara.client.android.library.events;

/**
 * 账号宠物信息改变
 */
public class AccountPetInfoChangeEvent {
}
