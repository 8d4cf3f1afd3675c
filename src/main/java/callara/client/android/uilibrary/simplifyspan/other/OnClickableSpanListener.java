package callara.client.android.uilibrary.simplifyspan.other;

// SKELETON
public interface OnClickableSpanListener  {
    void onClick(android.widget.TextView tv, String clickText);
}
