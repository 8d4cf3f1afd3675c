/*
 * Message type that takes every PetBean field by inheritance and adds none of its own.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

public class PetCardMessage extends PetBean {
    //内容是PetBean结构
}
