/*
 * Holds one float dosage value.
 */
package callara.client.android.library.bean;

public class MedicineCalculateBean {
    public float dosage;
}
