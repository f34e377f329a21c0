/*
 * Gson-mapped container for escrow counters and amounts. It holds a current set of values and a
 * matching prev_ set for an earlier period, and it has no logic of its own.
 */
package plus.marketplace.escrow;

import com.google.gson.annotations.SerializedName;

public class EscrowStatisticsModel {

    @SerializedName(value = "escrowed_count")
    public int escrowedCount;

    /**
     * This is the only key here spelled with a hyphen, so the JSON must use exactly escrowed-total
     * for this field to be filled.
     */
    @SerializedName(value = "escrowed-total")
    public double escrowedTotal;

    @SerializedName(value = "released_stat")
    public double releasedStat;

    @SerializedName(value = "released_count")
    public int releasedCount;

    @SerializedName(value = "prev_escrowed_count")
    public int prevEscrowedCount;

    @SerializedName(value = "prev_escrowed_total")
    public double prevEscrowedTotal;

    @SerializedName(value = "prev_released_stat")
    public double prevReleasedStat;

    @SerializedName(value = "prev_released_count")
    public int prevReleasedCount;
}
