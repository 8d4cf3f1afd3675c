package callara.client.android.uilibrary.simplifyspan;

// SKELETON
public class SimplifySpanBuild  {
}
