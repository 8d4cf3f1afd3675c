/*
 * Immutable description of a pet care reminder: the breed it applies to, the kind of care, its
 * name, a scheme string, a cycle, an expire value and a description. All fields are final and set
 * once by the constructor.
 */
package callara.client.android.library.entity;

public class NoticeBean {
    /**
     * Values for breedId: 1 for dogs, 2 for cats.
     */
    public static final int BREED_ID_DOG = 1;
    public static final int BREED_ID_CAT = 2;
    /**
     * Values for noticeType, numbered 1 to 11, one for each kind of care such as immunization,
     * deworming, bathing or grooming.
     */
    public static final int NOTICE_TYPE_IMMUNE = 1;
    public static final int NOTICE_TYPE_ANTI_WORMS = 2;
    public static final int NOTICE_TYPE_ANTI_WORMS_OUTSIDE = 3;
    public static final int NOTICE_TYPE_BATH = 4;
    public static final int NOTICE_TYPE_PHYSICAL_EXAMINATION = 5;
    public static final int NOTICE_TYPE_ANUS_PUSH = 6;
    public static final int NOTICE_TYPE_TRIM_NAILS = 7;
    public static final int NOTICE_TYPE_SHEARING = 8;
    public static final int NOTICE_TYPE_BRUSHING_TEETH = 9;
    public static final int NOTICE_TYPE_EAR_CLEANING = 10;
    public static final int NOTICE_TYPE_EYE_CLEANING = 11;
    public final int breedId;
    public final int noticeType;
    public final String noticeName;
    public final String scheme;
    public final int cycle;
    public final int expire;
    public final String description;
    public NoticeBean(int breedId, int noticeType, String noticeName, String scheme, int cycle, int expire, String description) {
        super();
        this.breedId = breedId ;
        this.noticeType = noticeType;
        this.noticeName = noticeName;
        this.scheme = scheme;
        this.cycle = cycle;
        this.expire = expire;
        this.description = description;
    }
}
