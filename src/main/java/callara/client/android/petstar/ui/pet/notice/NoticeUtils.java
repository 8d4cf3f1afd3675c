/*
 * Maps a PetNoticeBean reminder type constant to the drawable shown for that reminder, one fixed
 * icon for each listed type.
 */
package callara.client.android.petstar.ui.pet.notice;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.R;

public class NoticeUtils {

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private NoticeUtils() {

    }

    /**
     * Any type that no case lists falls back to the anti-worms icon, the same drawable that the
     * anti-worms case assigns explicitly.
     */
    public static int getNoticeResourceId(int type) {
        int id = R.drawable.ic_anti_worms;
        switch (type) {
            case PetNoticeBean.NOTICE_TYPE_IMMUNE:
                id = R.drawable.ic_immune;
                break;
            case PetNoticeBean.NOTICE_TYPE_ANTI_WORMS:
                id = R.drawable.ic_anti_worms;
                break;
            case PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE:
                id = R.drawable.ic_anti_worms_outside;
                break;
            case PetNoticeBean.NOTICE_TYPE_BATH:
                id = R.drawable.ic_bath;
                break;
            case PetNoticeBean.NOTICE_TYPE_PHYSICAL_EXAMINATION:
                id = R.drawable.ic_physical_examination;
                break;
            case PetNoticeBean.NOTICE_TYPE_ANUS_PUSH:
                id = R.drawable.ic_push_anus;
                break;
            case PetNoticeBean.NOTICE_TYPE_TRIM_NAILS:
                id = R.drawable.ic_trim_nails;
                break;
            case PetNoticeBean.NOTICE_TYPE_SHEARING:
                id = R.drawable.ic_cut_hair;
                break;
            case PetNoticeBean.NOTICE_TYPE_BRUSHING_TEETH:
                id = R.drawable.ic_brushing_teeth;
                break;
            case PetNoticeBean.NOTICE_TYPE_EAR_CLEANING:
                id = R.drawable.ic_clear_ear;
                break;
            case PetNoticeBean.NOTICE_TYPE_EYE_CLEANING:
                id = R.drawable.ic_clear_eyes;
                break;
            default:
                break;
        }
        return id;
    }
}
