package callara.client.android.uilibrary.simplifyspan.unit;

// SKELETON
public class SpecialImageUnit  {
}
