/*
 * Holds a pet food entry and gives the pinyin of its name for sorted lists.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.support.PinyinUtils;

import java.io.Serializable;

public class PetFoodBean implements Serializable, PinyinUtils.IPinyinSort {
    private static final long serialVersionUID = -1123960532455703669L;

    public int id;
    public String name;
    public String icon;
    public String content;
    public String brand;//品牌
    public String origin;

    public String letter;
    @Override
    public String getLetter() {
        // Computes the pinyin of name on the first call and keeps it in letter, so later calls
        // reuse it until letter is cleared.
        if(TextUtils.isEmpty(letter)){
            letter = PinyinUtils.getPinyin(name);
        }
        return letter;
    }
}
