package com.brarato.ui.form.model;

import com.brarato.service.entity.litepal.IdentifiableModel;

import java.io.Serializable;

/**
 * An extra fee of a contract (加收费用): its type, the payment cycle it is paid with (the ID of a
 * cycle option) and its amount, null while none is entered.
 */
public class FeeCon implements Serializable {

    private final IdentifiableModel feeType;
    private final int feeCycle;
    private final Float fee;
    private final boolean isOwner;

    public FeeCon(IdentifiableModel feeType, IdentifiableModel cycle, Float fee) {
        this(feeType, cycle.getID(), fee, false);
    }

    /**
     * @param isOwner whether the fee belongs to an owner contract (业主合同)
     */
    public FeeCon(IdentifiableModel feeType, int feeCycle, Float fee, boolean isOwner) {
        this.feeType = feeType;
        this.feeCycle = feeCycle;
        this.fee = fee;
        this.isOwner = isOwner;
    }

    public IdentifiableModel getFeeType() {
        return feeType;
    }

    public int getFeeCycle() {
        return feeCycle;
    }

    public Float getFee() {
        return fee;
    }

    public boolean isOwner() {
        return isOwner;
    }

    /** The same fee with another type, cycle or amount. */
    public FeeCon with(IdentifiableModel feeType, int feeCycle, Float fee) {
        return new FeeCon(feeType, feeCycle, fee, isOwner);
    }

    /** What the server stores for this fee (the list it sends back is read into the same shape). */
    public Server server() {
        return new Server(feeType.getID(), feeCycle, fee);
    }

    public static class Server implements Serializable {
        private final Integer feeType;
        private final int feeCycle;
        private final Float fee;

        public Server(Integer feeType, int feeCycle, Float fee) {
            this.feeType = feeType;
            this.feeCycle = feeCycle;
            this.fee = fee;
        }

        public Integer getFeeType() {
            return feeType;
        }

        public int getFeeCycle() {
            return feeCycle;
        }

        public Float getFee() {
            return fee;
        }
    }
}
