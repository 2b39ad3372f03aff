/*
 * Holds one living-cost entry of a contract and carries it between Android components through a
 * Parcel. The nested Server type is the flat form of the same entry, with the cost type reduced to
 * an integer id. toServer builds a Server from a LivingCost. Server.serverToLivingCost goes the
 * other way: it resolves the id against the LivingCostTypeData rows stored with LitePal and turns
 * each ServerImage into a URLImage. In both classes the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, because a Parcel stores values by position and not
 * by name.
 */
package com.brarato.modules.contract.ui.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarato.service.entity.litepal.LivingCostTypeData;
import com.brarato.service.image.Image;
import com.brarato.service.image.ServerImage;
import com.brarato.service.image.URLImage;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class LivingCost implements Parcelable {

    /**
     * 费用项
     */
    private LivingCostType type;

    /**
     * 缴费方式
     */
    private int paymentMode;

    /**
     * 抄表度数
     */
    private float feeMeter;

    /**
     * 余额
     */
    private float balance;

    /**
     * 户号
     */
    private String familyNo;

    /**
     * 图片
     */
    private List<Image> images;

    /**
     * 备注
     */
    private String remark;

    public LivingCost() {
    }

    public LivingCost(LivingCostType type, int paymentMode, float feeMeter, float balance, String familyNo, List<Image> images, String remark) {
        this.type = type;
        this.paymentMode = paymentMode;
        this.feeMeter = feeMeter;
        this.balance = balance;
        this.familyNo = familyNo;
        this.images = images;
        this.remark = remark;
    }

    public LivingCostType getType() {
        return type;
    }

    public void setType(LivingCostType type) {
        this.type = type;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    /**
     * Private, like the other setters for paymentMode, feeMeter, balance and familyNo, so outside
     * this class these four values are set only through a constructor or the Parcel.
     */
    private void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public float getFeeMeter() {
        return feeMeter;
    }

    private void setFeeMeter(float feeMeter) {
        this.feeMeter = feeMeter;
    }

    public float getBalance() {
        return balance;
    }

    private void setBalance(float balance) {
        this.balance = balance;
    }

    /**
     * Private, yet toServer calls it, so the account number still reaches the Server form.
     */
    private String getFamilyNo() {
        return familyNo;
    }

    private void setFamilyNo(String familyNo) {
        this.familyNo = familyNo;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering one method without the
     * other would put values into the wrong fields.
     */
    private LivingCost(Parcel in) {
        // A null type written by writeParcelable reads back here as null.
        this.type = in.readParcelable(LivingCostType.class.getClassLoader());
        this.paymentMode = in.readInt();
        this.feeMeter = in.readFloat();
        this.balance = in.readFloat();
        this.familyNo = in.readString();
        // A null list written by writeList reads back as null, not as an empty list.
        this.images = in.readArrayList(Image.class.getClassLoader());
        this.remark = in.readString();
    }

    /**
     * Android finds this field by reflection when it rebuilds a LivingCost from a Parcel.
     */
    public static Creator<LivingCost> CREATOR = new Creator<LivingCost>() {
        @Override
        public LivingCost createFromParcel(Parcel in) {
            return new LivingCost(in);
        }

        @Override
        public LivingCost[] newArray(int size) {
            return new LivingCost[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.type, flags);
        dest.writeInt(this.paymentMode);
        dest.writeFloat(this.feeMeter);
        dest.writeFloat(this.balance);
        dest.writeString(this.familyNo);
        dest.writeList(this.images);
        dest.writeString(this.remark);
    }

    /*
     *   Server
     */
    Server toServer() {
        // getType() must be non-null, or this throws NullPointerException. The local images go
        // into the Server's imageList field, so the Server's images field stays null.
        return new Server(getType().getTypeId(), getPaymentMode(), getFeeMeter(), getBalance(), getFamilyNo(), getImages(), getRemark());
    }

    /**
     * Carries two image lists. imageList holds local Image objects taken from a LivingCost. images
     * holds ServerImage entries, and only that list is read by serverToLivingCost.
     */
    public static class Server implements Parcelable {

        /**
         * 费用项
         */
        private int typeId;

        /**
         * 缴费方式
         */
        private int paymentMode;

        /**
         * 抄表度数
         */
        private float feeMeter;

        /**
         * 余额
         */
        private float balance;

        /**
         * 户号
         */
        private String familyNo;

        /**
         * 图片
         */
        private List<Image> imageList;

        /**
         * 图片
         */
        private List<ServerImage> images;

        /**
         * 备注
         */
        private String remark;

        /**
         * Leaves feeMeter and balance at 0.0 and familyNo, imageList and images at null.
         */
        public Server(int typeId, int paymentMode, String remark) {
            this.typeId = typeId;
            this.paymentMode = paymentMode;
            this.remark = remark;
        }

        public Server(int typeId, int paymentMode, float feeMeter, float balance, String familyNo, List<Image> imageList, String remark) {
            this.typeId = typeId;
            this.paymentMode = paymentMode;
            this.feeMeter = feeMeter;
            this.balance = balance;
            this.familyNo = familyNo;
            this.imageList = imageList;
            this.remark = remark;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        int getPaymentMode() {
            return paymentMode;
        }

        public void setPaymentMode(int paymentMode) {
            this.paymentMode = paymentMode;
        }

        float getFeeMeter() {
            return feeMeter;
        }

        public void setFeeMeter(float feeMeter) {
            this.feeMeter = feeMeter;
        }

        float getBalance() {
            return balance;
        }

        public void setBalance(float balance) {
            this.balance = balance;
        }

        String getFamilyNo() {
            return familyNo;
        }

        public void setFamilyNo(String familyNo) {
            this.familyNo = familyNo;
        }

        public List<Image> getImageList() {
            return imageList;
        }

        public void setImageList(List<Image> imageList) {
            this.imageList = imageList;
        }

        public List<ServerImage> getImages() {
            return images;
        }

        public void setImages(List<ServerImage> images) {
            this.images = images;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Loads every LivingCostTypeData row and keeps the first whose id, read as an integer,
         * equals typeId. For example, with typeId 3 and rows "1" and "3", the loop stops at the
         * second row and builds LivingCostType(3, its name). If no row matches, the returned entry
         * has a null type, and calling toServer on it would then throw.
         */
        public LivingCost serverToLivingCost() {
            LivingCostType costType = null;
            List<LivingCostTypeData> typeData = LitePal.findAll(LivingCostTypeData.class);
            for (LivingCostTypeData item : typeData) {
                if (getTypeId() == Integer.valueOf(item.getLivingCostTypeId())) {
                    costType = new LivingCostType(Integer.valueOf(item.getLivingCostTypeId()), item.getName());
                    break;
                }
            }
            // temp stays null when images is null or empty, so the resulting LivingCost has null
            // images rather than an empty list. Each ServerImage passes its name and then its file
            // name twice to URLImage.
            List<Image> temp = null;
            if (getImages() != null && !getImages().isEmpty()) {
                temp = new ArrayList<>();
                for (int i = 0; i < getImages().size(); i++) {
                    ServerImage serverImage = getImages().get(i);
                    temp.add(new URLImage(serverImage.getName(), serverImage.getFileName(), serverImage.getFileName()));
                }
            }
            // imageList is not used here, so images that came in through toServer are not carried
            // back.
            return new LivingCost(costType, getPaymentMode(), getFeeMeter(), getBalance(), getFamilyNo(), temp, getRemark());
        }

        /**
         * imageList is read before images, matching the write order in writeToParcel.
         */
        private Server(Parcel in) {
            this.typeId = in.readInt();
            this.paymentMode = in.readInt();
            this.feeMeter = in.readFloat();
            this.balance = in.readFloat();
            this.familyNo = in.readString();
            this.imageList = in.readArrayList(Image.class.getClassLoader());
            this.images = in.readArrayList(ServerImage.class.getClassLoader());
            this.remark = in.readString();
        }

        public static Creator<Server> CREATOR = new Creator<Server>() {
            @Override
            public Server createFromParcel(Parcel in) {
                return new Server(in);
            }

            @Override
            public Server[] newArray(int size) {
                return new Server[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.typeId);
            dest.writeInt(this.paymentMode);
            dest.writeFloat(this.feeMeter);
            dest.writeFloat(this.balance);
            dest.writeString(this.familyNo);
            dest.writeList(this.imageList);
            dest.writeList(this.images);
            dest.writeString(this.remark);
        }
    }
}
