/*
 * Immutable pair of a living-cost type id and its name that can travel through Android Parcels.
 * writeToParcel writes the id and then the name, and the Parcel constructor reads them back in
 * that same order. Changing either order alone would misread the data. CREATOR is the entry the
 * platform uses to rebuild single instances and arrays.
 */
package com.brarato.modules.contract.ui.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 生活费用的类型：id 与名称
 */
public class LivingCostType implements Parcelable {
    private final int typeId;
    private final String name;

    public LivingCostType(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    protected LivingCostType(Parcel in) {
        typeId = in.readInt();
        name = in.readString();
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LivingCostType> CREATOR = new Creator<LivingCostType>() {
        @Override
        public LivingCostType createFromParcel(Parcel in) {
            return new LivingCostType(in);
        }

        @Override
        public LivingCostType[] newArray(int size) {
            return new LivingCostType[size];
        }
    };
}
