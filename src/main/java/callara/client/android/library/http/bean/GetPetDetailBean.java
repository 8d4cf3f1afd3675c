/*
 * Bundles one pet with its food entry, notices, status entries, and like, share and weight
 * numbers.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetStatusBean;

import java.io.Serializable;
import java.util.List;

public class GetPetDetailBean implements Serializable{

	/**
	 * The fixed UID keeps serialized instances readable after compatible edits; serializing still
	 * requires every referenced bean and list to be serializable.
	 */
	private static final long serialVersionUID = 2960386143103551892L;

    public PetBean pet;

    public PetFoodBean food;//零食公告

    public List<PetNoticeBean> notices;

    public List<PetStatusBean> status;

    public int likeNum;

    public int shareCount;

    public int weight;
}
