/*
 * Three levels of the same shape (id, name and children): SettingItem holds ChListBeanX entries,
 * and each of those holds ChListBean leaves, which have no children. The lists have no
 * initializer, so a level the data lacks returns null from getChList, and callers must check
 * before iterating.
 */
package com.brarato.service.entity.response;

import java.io.Serializable;
import java.util.List;

/**
 * The room item catalogue (物品配置): categories, their sub-categories and the items of those.
 */
public class SettingItem implements Serializable {

    private int id;
    private String name;
    private List<ChListBeanX> chList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ChListBeanX> getChList() {
        return chList;
    }

    public static class ChListBeanX implements Serializable {
        private int id;
        private String name;
        private List<ChListBean> chList;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ChListBean> getChList() {
            return chList;
        }

        public static class ChListBean implements Serializable {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
