/*
 * Describes one item recorded for a room, picked through three nested SettingItem levels (type,
 * subtype, item) together with a way, a count and a remark. toServer flattens the three selections
 * into their ids. Server.serverToRoomItem rebuilds the selections from the SettingItem tree held
 * by UserManager. Each level is searched only inside the match found one level up.
 */
package com.brarato.modules.contract.ui.fragment.model;

import com.brarato.common.UserManager;
import com.brarato.service.entity.response.SettingItem;

import java.io.Serializable;
import java.util.List;

public class RoomItem implements Serializable {

    /**
     * 类型
     */
    private SettingItem settingItem;

    /**
     * 子类型
     */
    private SettingItem.ChListBeanX chListBeanX;

    /**
     * 名称
     */
    private SettingItem.ChListBeanX.ChListBean chListBean;

    /**
     * 领取方式
     */
    private int way;

    /**
     * 数量
     */
    private int count = 1;

    /**
     * 备注
     */
    private String remark;

    public RoomItem() {
    }

    public RoomItem(SettingItem settingItem, SettingItem.ChListBeanX chListBeanX, SettingItem.ChListBeanX.ChListBean chListBean, int way, int count, String remark) {
        this.settingItem = settingItem;
        this.chListBeanX = chListBeanX;
        this.chListBean = chListBean;
        this.way = way;
        this.count = count;
        this.remark = remark;
    }

    public SettingItem getSettingItem() {
        return settingItem;
    }

    public void setSettingItem(SettingItem settingItem) {
        this.settingItem = settingItem;
    }

    public SettingItem.ChListBeanX getChListBeanX() {
        return chListBeanX;
    }

    public void setChListBeanX(SettingItem.ChListBeanX chListBeanX) {
        this.chListBeanX = chListBeanX;
    }

    public SettingItem.ChListBeanX.ChListBean getChListBean() {
        return chListBean;
    }

    public void setChListBean(SettingItem.ChListBeanX.ChListBean chListBean) {
        this.chListBean = chListBean;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /*
     *   Server
     */
    public Server toServer() {
        // All three selections must be set, or this throws NullPointerException.
        return new Server(getSettingItem().getId(), getChListBeanX().getId(), getChListBean().getId(), getWay(), getCount(), getRemark());
    }

    /**
     * Unlike its outer class, this type is not Serializable, and it offers getters only.
     */
    public static class Server {
        /**
         * 类型
         */
        private int typeId;

        /**
         * 子类型
         */
        private int subTypeId;

        /**
         * 名称
         */
        private int itemId;

        /**
         * 领取方式
         */
        private int way;

        /**
         * 数量
         */
        private int count;

        /**
         * 备注
         */
        private String remark;

        public Server(int typeId, int subTypeId, int itemId, int way, int count, String remark) {
            this.typeId = typeId;
            this.subTypeId = subTypeId;
            this.itemId = itemId;
            this.way = way;
            this.count = count;
            this.remark = remark;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getSubTypeId() {
            return subTypeId;
        }

        public int getItemId() {
            return itemId;
        }

        public int getWay() {
            return way;
        }

        public int getCount() {
            return count;
        }

        public String getRemark() {
            return remark;
        }

        public RoomItem serverToRoomItem() {
            // The list from UserManager must be non-null, or the for-each throws; an empty list
            // leaves every level null.
            List<SettingItem> settingItems = UserManager.getInstance().getSettingItems();
            SettingItem settingItem = null;
            for (SettingItem item : settingItems) {
                if (item.getId() == getTypeId()) {
                    settingItem = item;
                    break;
                }
            }

            SettingItem.ChListBeanX chListBeanX = null;
            if (settingItem != null) {
                // A null child list from getChList() would throw here.
                List<SettingItem.ChListBeanX> chListBeanXES = settingItem.getChList();
                for (SettingItem.ChListBeanX item : chListBeanXES) {
                    if (item.getId() == getSubTypeId()) {
                        chListBeanX = item;
                        break;
                    }
                }
            }

            SettingItem.ChListBeanX.ChListBean chListBean = null;
            if (chListBeanX != null) {
                List<SettingItem.ChListBeanX.ChListBean> chListBeans = chListBeanX.getChList();
                // Unlike the two loops above, this one has no break, so if ids repeat, the last
                // matching entry wins.
                for (SettingItem.ChListBeanX.ChListBean item : chListBeans) {
                    if (item.getId() == getItemId()) {
                        chListBean = item;
                    }
                }
            }

            // Any level that was not found stays null. A miss at one level also leaves every level
            // below it null, because the lower search is skipped.
            return new RoomItem(settingItem, chListBeanX, chListBean, getWay(), getCount(), getRemark());
        }
    }
}
