/*
 * Holds a pet breed and gives the pinyin of its name for sorted lists.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import callara.client.android.support.PinyinUtils;

import java.io.Serializable;

public class PetBreedBean implements Serializable, PinyinUtils.IPinyinSort {
    private static final long serialVersionUID = -2264998849417092085L;

    public static final int RACE_ID_DOG = 1;
    public static final int RACE_ID_CAT = 2;

    @Expose
    public int raceId;
    @Expose
    public long id;

    @Expose
    public String name;
    @Expose
    public String icon;
    @Expose
    public String color;


    public String letter;

    @Override
    public String getLetter() {
        // A null or empty cache is refilled from name, so the first call computes and later calls
        // reuse it.
        if(TextUtils.isEmpty(letter)){
            letter = PinyinUtils.getPinyin(name);
        }
        return letter;
    }

    public boolean hasNotice(){
        // True only for raceId 1 or 2, dog or cat; hasSterilization applies the same test.
        return raceId == RACE_ID_DOG||raceId==RACE_ID_CAT;
    }

    public boolean hasSterilization(){
        return raceId == RACE_ID_DOG||raceId==RACE_ID_CAT;
    }
}
