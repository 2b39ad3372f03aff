/*
 * Mirrors the preferences answer as nested beans: one CommBean of switches, one ContractCheckBean,
 * two ContractBean instances (flContract and fmContract share the class), a ReceTypeBean with
 * three payment-method lists, and flat lists of BillListBean and Feature. Each option class below
 * extends OptionBean, which carries id, name, the show and hobby flags, status, type and level. It
 * implements IdentifiableModel so pickers can show it through getDescription. The getters return
 * the stored lists and beans themselves, so a caller that edits one edits this cached object. Only
 * OptionBean has setters; the other beans offer getters alone.
 */
package com.brarato.service.entity.response;

import com.brarato.service.entity.litepal.Feature;
import com.brarato.service.entity.litepal.IdentifiableModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The company's preferences (偏好设置): general switches, the options and defaults of owner (fl)
 * and tenant (fm) contracts, bill types, receipt types and the feature lists. Cached on disk, so
 * Serializable. A list the server left out is empty, not null.
 */
public class PreferencesResponse implements Serializable {

    /**
     * Each bean field starts as an empty instance, so a chain such as getComm().getCityId() yields
     * 0 rather than throwing while the field is unchanged.
     */
    private CommBean comm = new CommBean();
    private ContractCheckBean contractCheck = new ContractCheckBean();
    /**
     * Owner and tenant contracts share ContractBean, so the same option code serves both; the
     * getter a caller uses decides whose options it gets.
     */
    private ContractBean flContract = new ContractBean();
    private ContractBean fmContract = new ContractBean();
    private ReceTypeBean receType = new ReceTypeBean();
    /**
     * Bill fee types; besides the OptionBean fields, each entry carries a public signId.
     */
    private List<BillListBean> billList = new ArrayList<>();
    /**
     * These five lists hold Feature entries, not OptionBean subclasses.
     */
    private List<Feature> accountList = new ArrayList<>();
    private List<Feature> roomCommAmenity = new ArrayList<>();
    private List<Feature> bldCommAmenity = new ArrayList<>();
    private List<Feature> aptFeature = new ArrayList<>();
    private List<Feature> aptAmenity = new ArrayList<>();

    public CommBean getComm() {
        return comm;
    }

    public ContractCheckBean getContractCheck() {
        return contractCheck;
    }

    public ContractBean getFlContract() {
        return flContract;
    }

    public ContractBean getFmContract() {
        return fmContract;
    }

    public ReceTypeBean getReceType() {
        return receType;
    }

    public List<BillListBean> getBillList() {
        return billList;
    }

    public List<Feature> getAccountList() {
        return accountList;
    }

    public List<Feature> getRoomCommAmenity() {
        return roomCommAmenity;
    }

    public List<Feature> getBldCommAmenity() {
        return bldCommAmenity;
    }

    public List<Feature> getAptFeature() {
        return aptFeature;
    }

    public List<Feature> getAptAmenity() {
        return aptAmenity;
    }

    /** General switches (1 on, 0 off) and the company's city. */
    public static class CommBean implements Serializable {
        /**
         * Every switch here is a plain int, so one the object never received reads as 0.
         */
        private int cityId;
        private int incomePerLock;
        private int outcomePerLock;
        private int bestSign;
        private int meterReadingApproval;
        /**
         * Fee type ids kept as a list of Integer, empty until filled.
         */
        private List<Integer> shareFeeType = new ArrayList<>();

        public int getCityId() {
            return cityId;
        }

        public int getIncomePerLock() {
            return incomePerLock;
        }

        public int getOutcomePerLock() {
            return outcomePerLock;
        }

        public int getBestSign() {
            return bestSign;
        }

        public int getMeterReadingApproval() {
            return meterReadingApproval;
        }

        public List<Integer> getShareFeeType() {
            return shareFeeType;
        }
    }

    /** What signing a contract requires (1 required). */
    public static class ContractCheckBean implements Serializable {
        /**
         * Four int flags where 1 means required; one that was never set stays 0.
         */
        private int fmSpanFixed;
        private int idPhoto;
        private int pcsInfo;
        /** 租客合同是否需要审核 */
        private int fm;

        public int getFm() {
            return fm;
        }

        public int getFmSpanFixed() {
            return fmSpanFixed;
        }

        public int getIdPhoto() {
            return idPhoto;
        }

        public int getPcsInfo() {
            return pcsInfo;
        }
    }

    /** The options and defaults of one kind of contract. */
    public static class ContractBean implements Serializable {
        /**
         * There are nine option lists, each empty at the start, so looping over any of them needs
         * no null check for an object built here.
         */
        private List<CycleListBean> cycleList = new ArrayList<>();
        private List<SpanListBean> spanList = new ArrayList<>();
        private List<DepositListBean> depositList = new ArrayList<>();
        private List<AddFeeListBean> addFeeList = new ArrayList<>();
        private List<AdvanceListBean> advanceList = new ArrayList<>();
        /**
         * Default deposits and fees use HobbyFee, which adds a type, an amount and a cycle to the
         * plain option.
         */
        private List<HobbyFee> hobbyDepositList = new ArrayList<>();
        private List<HobbyFee> hobbyFeeList = new ArrayList<>();
        /**
         * Rent-included fees and deposit cycles use HobbyBean, which adds nothing to OptionBean.
         */
        private List<HobbyBean> rentFeeTypeList = new ArrayList<>();
        private List<HobbyBean> depositCycle = new ArrayList<>();
        /**
         * An int switch like those of CommBean, 0 until set.
         */
        private int unrentApproval;

        public List<CycleListBean> getCycleList() {
            return cycleList;
        }

        public List<SpanListBean> getSpanList() {
            return spanList;
        }

        public List<DepositListBean> getDepositList() {
            return depositList;
        }

        public List<AddFeeListBean> getAddFeeList() {
            return addFeeList;
        }

        public List<AdvanceListBean> getAdvanceList() {
            return advanceList;
        }

        public List<HobbyFee> getHobbyDepositList() {
            return hobbyDepositList;
        }

        public List<HobbyFee> getHobbyFeeList() {
            return hobbyFeeList;
        }

        public List<HobbyBean> getRentFeeTypeList() {
            return rentFeeTypeList;
        }

        public List<HobbyBean> getDepositCycle() {
            return depositCycle;
        }

        public int getUnrentApproval() {
            return unrentApproval;
        }
    }

    /** 收款方式 of owner contracts, tenant contracts and bills. */
    public static class ReceTypeBean implements Serializable {
        /**
         * There is one list each for owner contracts, tenant contracts and bills, all of
         * ReceTypeListBean, so the same picker code can show any of them.
         */
        private List<ReceTypeListBean> flReceTypeList = new ArrayList<>();
        private List<ReceTypeListBean> fmReceTypeList = new ArrayList<>();
        private List<ReceTypeListBean> billReceTypeList = new ArrayList<>();

        public List<ReceTypeListBean> getFlReceTypeList() {
            return flReceTypeList;
        }

        public List<ReceTypeListBean> getFmReceTypeList() {
            return fmReceTypeList;
        }

        public List<ReceTypeListBean> getBillReceTypeList() {
            return billReceTypeList;
        }
    }

    /**
     * An option: shown in the pickers (show), the company's default (hobby), and its state.
     */
    public static class OptionBean implements IdentifiableModel, Serializable {
        // Public: Kotlin reads `id` as this field, since getId() and getID() would both be `id`.
        public int id;
        /**
         * The flags default to false and the ints to 0. Neither constructor sets them, so a new
         * option has show and hobby false until a setter or the data sets them.
         */
        private String name;
        private boolean show;
        private boolean hobby;
        private int status;
        private int type;
        private int level;

        /**
         * Without it, the two-argument constructor would leave the class with no no-argument
         * constructor. Subclasses such as SpanListBean rely on one through their implicit super().
         */
        public OptionBean() {
        }

        public OptionBean(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Returns the same field as getId, so IdentifiableModel users and plain callers always
         * agree on the id.
         */
        @Override
        public int getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * A null name yields an empty string, so toString and pickers never print the word null.
         */
        @Override
        public String getDescription() {
            return name == null ? "" : name;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public boolean isHobby() {
            return hobby;
        }

        public void setHobby(boolean hobby) {
            this.hobby = hobby;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        /**
         * Delegates to getDescription, so an adapter that shows toString shows the name, or an
         * empty string for a null name.
         */
        @Override
        public String toString() {
            return getDescription();
        }
    }

    /** 账单周期 (付1 … 一次付清). */
    public static class CycleListBean extends OptionBean {
        public CycleListBean() {
        }

        /**
         * Builds a cycle option by hand with only id and name set; show, hobby, status, type and
         * level keep their defaults.
         */
        public CycleListBean(int id, String name) {
            super(id, name);
        }
    }

    /** 租约周期 */
    public static class SpanListBean extends OptionBean {
    }

    /** 押金 */
    public static class DepositListBean extends OptionBean {
    }

    /** 附加费用 */
    public static class AddFeeListBean extends OptionBean {
    }

    /** 账单提前生成 */
    public static class AdvanceListBean extends OptionBean {
        /** 提前的天数 */
        private int advance;

        public int getAdvance() {
            return advance;
        }
    }

    /** 收款方式 */
    public static class ReceTypeListBean extends OptionBean {
    }

    /** 账单费用类型 */
    public static class BillListBean extends OptionBean {
        /**
         * A public field with no getter or setter, so callers read and write it directly.
         */
        public int signId;
    }

    /** A fee included in the rent, or a deposit cycle. */
    public static class HobbyBean extends OptionBean {
    }

    /** A default fee or deposit of new contracts: its type, amount and payment cycle. */
    public static class HobbyFee extends OptionBean {
        /**
         * Getters only: a default fee can be read but not changed through this class. Unset,
         * feeType and feeCycle are 0 and fee is 0.0.
         */
        private int feeType;
        private float fee;
        private int feeCycle;

        public int getFeeType() {
            return feeType;
        }

        public float getFee() {
            return fee;
        }

        public int getFeeCycle() {
            return feeCycle;
        }
    }
}
