/*
 * One step ranking entry: a pet with its rank and step count.
 */
package callara.client.android.library.bean;

public class StepRankBean {
    public PetBean pet;
    public int rank;
    public int step;
}
