/*
 * Holds one pet status with its icon, name, type and id.
 */
package callara.client.android.library.bean;

/**
 * 宠儿状态
 */
public class PetStatusBean {
    public String icon;
    public String name;
    public int type;
    public int id;

}
