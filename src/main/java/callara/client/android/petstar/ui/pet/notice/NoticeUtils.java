package callara.client.android.petstar.ui.pet.notice;

import callara.client.android.petstar.R;

public class NoticeUtils {

    private NoticeUtils() {

    }

    /**
     * Maps a notice type (1 to 11) to its icon. Any other type falls back to the anti-worms icon,
     * which is the same icon as type 2.
     */
    public static int getNoticeResourceId(int type) {
        int id = R.drawable.ic_anti_worms;
        switch (type) {
            case 1:
                id = R.drawable.ic_immune;
                break;
            case 2:
                id = R.drawable.ic_anti_worms;
                break;
            case 3:
                id = R.drawable.ic_anti_worms_outside;
                break;
            case 4:
                id = R.drawable.ic_bath;
                break;
            case 5:
                id = R.drawable.ic_physical_examination;
                break;
            case 6:
                id = R.drawable.ic_push_anus;
                break;
            case 7:
                id = R.drawable.ic_trim_nails;
                break;
            case 8:
                id = R.drawable.ic_cut_hair;
                break;
            case 9:
                id = R.drawable.ic_brushing_teeth;
                break;
            case 10:
                id = R.drawable.ic_clear_ear;
                break;
            case 11:
                id = R.drawable.ic_clear_eyes;
                break;
            default:
                break;
        }
        return id;
    }
}
