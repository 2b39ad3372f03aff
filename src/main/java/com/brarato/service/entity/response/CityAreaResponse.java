/*
 * Three levels nest here: the city list holds CityBean entries, each CityBean holds its
 * CityAreaBean list, and each area holds its DistinctListBean list. CityBean is built through its
 * constructor. The two inner classes have only the implicit no-argument constructor and getters,
 * so Gson fills their fields when the converter reads the areas.
 */
package com.brarato.service.entity.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas (区) of cities with their roads (商圈), as GsonResponseBodyConverterCityArea reads them.
 */
public class CityAreaResponse {

    /**
     * Starts as an empty list, so a new response reads as no cities rather than null until setCity
     * replaces it.
     */
    private List<CityBean> city = new ArrayList<>();

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    public static class CityBean {
        /** The city's server id (CityData.cityId). */
        private String id;
        private List<CityAreaBean> cityArea = new ArrayList<>();

        public CityBean(String id, List<CityAreaBean> cityArea) {
            this.id = id;
            this.cityArea = cityArea;
        }

        public String getId() {
            return id;
        }

        public List<CityAreaBean> getCityArea() {
            return cityArea;
        }

        public static class CityAreaBean {
            private String id;
            private String name;
            /**
             * There is no initializer, so an area without a distinctList makes
             * getDistinctListBeanList return null.
             */
            private List<DistinctListBean> distinctList;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<DistinctListBean> getDistinctListBeanList() {
                return distinctList;
            }

            public static class DistinctListBean {
                private String id;
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
