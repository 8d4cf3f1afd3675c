package callara.client.android.uilibrary.utils;

// SKELETON
public class ToastUtils  {
}
