package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import yourpet.client.android.controller.R;

/**
 * A care reminder for one pet; type holds one of the NOTICE_TYPE_ constants.
 */
public class PetNoticeBean implements Serializable {
    private static final long serialVersionUID = 31893831745377259L;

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

    /**
     * Label strings by type: index 0 is the immune label (type 1), so type n maps to entry n - 1.
     */
    private static int[] sNoticeDesArray = new int[]{R.string.vaccinated,R.string.pet_text_1386,R.string.pet_text_2219,R.string.pet_text_2225,
            R.string.pet_text_2226,R.string.pet_text_2227,R.string.pet_text_2228,R.string.pet_text_2229,R.string.pet_text_2230,R.string.pet_text_2231,
            R.string.pet_text_2232};


    public long lastTime;
    public int type;
    public long petId;
    public long nextTime;
    public boolean isOpen;
    public String icon;
    private String name;

    public String getName() {
        // A stored name wins. Otherwise the label is looked up by type, and "" is returned when
        // type is past the table's end. A type below 1 is not checked and would throw.
        return !TextUtils.isEmpty(name) ? name : type <= sNoticeDesArray.length ? PetStringUtil.getString(sNoticeDesArray[type - 1]) : "";
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * 进行时分秒为零的处理
     */
    public long getNextTime() {
        // Formats nextTime as a date string and parses it back with the pattern yyyy-MM-dd,
        // dropping the time of day in the default time zone. If parsing fails, the raw value is
        // returned.
        String mTime = null;
        long timvalue = 0;
        try {
            mTime = TimeUtils.timeFormat3(nextTime);
            timvalue = new SimpleDateFormat("yyyy-MM-dd").parse(mTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            timvalue = nextTime;
        }
        return timvalue;
    }



}
