/*
 * Carries one introduction URL.
 */
package callara.client.android.library.bean;

/**
 * 宠儿议题介绍
 */
public class PetIntroduceBean {
    public String introduceUrl;
}
