package callara.client.android.uilibrary.ratioview;

// SKELETON
public enum RatioDatumMode  {
    DATUM_WIDTH, DATUM_HEIGHT;
}
