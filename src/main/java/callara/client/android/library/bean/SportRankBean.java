/*
 * One sport ranking entry: a pet with its rank and score.
 */
package callara.client.android.library.bean;

public class SportRankBean {
    public PetBean pet;
    public int rank;
    public int score;
}
