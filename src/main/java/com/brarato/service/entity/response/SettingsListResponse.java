/*
 * Holds one response made of setting lists, with one typed list per kind of setting (banks,
 * cities, countries, jobs, room types, channels and more), each read and replaced through a plain
 * getter and setter. Every element type except CitylistBean is an empty subclass of
 * SettingItemParent, so those types share its fields and differ only in type. CitylistBean
 * declares its own id, name, chName, enName, parentId and sort. Getters hand back the stored list
 * itself rather than a copy, and a list that was never set stays null, so callers must null-check
 * before iterating.
 */
package com.brarato.service.entity.response;

import java.util.List;

/**
 * There is no explicit constructor, so the implicit no-argument one leaves every list null until a
 * setter or some other assignment fills it.
 */
public class SettingsListResponse {

    /**
     * banklist : [{"id":"adb6d8c89c8741be8a6a94f0a7cb98d8","type":"bank","code":"119","sort":0}]
     * citylist : [{"id":"ca5a59262999491a8f088be5ac28b80c","sort":10,"name":"北京市","chName":"北京市","enName":"Beijing","parentId":2},{"id":"35204dc0538e4665b53999d1155336f4","sort":20,"name":"北京","chName":"北京","enName":"Beijing","parentId":0},{"id":"ab466848206140d5a46945da9550adf9","sort":10,"name":"广州市","chName":"广州市","enName":"guangzhou","parentId":2}]
     * countrylist : [{"id":"ca5a59262999491a8f048be5ac28b80c","type":"integer","code":"CN","sort":0},{"id":"ca4a59262999491a8f048be5ac28b80c","type":"integer","code":"住宿","sort":0}]
     */


    private List<BanklistBean> banklist;
    /**
     * Its elements are CitylistBean, which does not extend SettingItemParent, so code written for
     * lists of SettingItemParent subclasses cannot accept this list.
     */
    private List<CitylistBean> citylist;
    private List<CountryListBean> countrylist;
    private List<JobListBean> jobList;
    private List<IDcarTypeListBean> idcardTypeList;
    private List<FlatmateTypeListBean> flatmateTypeList;
    private List<DemandHouseTypeListBean> demandHouseTypeList;
    private List<DemandPointListBean> demandPointList;
    private List<OrientationListBean> orientationList;
    private List<RoomTypeListBean> roomTypeList;
    private List<LivingCostTypeBean> livingCostTypeBeans;
    private List<HouseModelBean> houseModelList;
    private List<HouseStateBean> houseStateList;
    private List<ChannelBean> channelBeanList;
    private List<ConfigBean> configList;
    private List<RelationBean> relationBeanList;
    private List<ContractTagBean> contractTagList;

    /**
     * aptfeatureBeans, amenityBeans and actiontypesBeans are declared among the accessors instead
     * of with the other fields. Where a field is declared has no effect in Java, and they are part
     * of the same set of lists.
     */
    private List<AptfeatureBean> aptfeatureBeans;

    /**
     * Returns the same list object that countrylist holds, so adding to or clearing the returned
     * list changes this response too.
     */
    public List<CountryListBean> getCountrylist() {
        return countrylist;
    }

    private List<AmenityBean> amenityBeans;

    public void setBanklist(List<BanklistBean> banklist) {
        this.banklist = banklist;
    }

    /**
     * Refers to actiontypesBeans, which is declared just below; a field may be used in a method
     * before its declaration.
     */
    public List<ActionTypesBean> getActiontypesBeans() {
        return actiontypesBeans;
    }

    public void setActiontypesBeans(List<ActionTypesBean> actiontypesBeans) {
        this.actiontypesBeans = actiontypesBeans;
    }
    /**
     * A list that is never set stays null and is returned as null by getActiontypesBeans.
     */
    private List<ActionTypesBean> actiontypesBeans;

    public List<AmenityBean> getAmenityBeans() {
        return amenityBeans;
    }

    public void setAmenityBeans(List<AmenityBean> amenityBeans) {
        this.amenityBeans = amenityBeans;
    }

    public List<AptfeatureBean> getAptfeatureBeans() {
        return aptfeatureBeans;
    }

    public void setAptfeatureBeans(List<AptfeatureBean> aptfeatureBeans) {
        this.aptfeatureBeans = aptfeatureBeans;
    }

    public List<CitylistBean> getCitylist() {
        return citylist;
    }

    public void setCitylist(List<CitylistBean> citylist) {
        this.citylist = citylist;
    }

    /**
     * Returns the stored reference; a caller that sorts or filters it in place alters what every
     * later caller sees.
     */
    public List<BanklistBean> getBanklist() {
        return banklist;
    }

    public void setCountrylist(List<CountryListBean> countrylist) {
        this.countrylist = countrylist;
    }

    public List<JobListBean> getJobList() {
        return jobList;
    }

    public void setJobList(List<JobListBean> jobList) {
        this.jobList = jobList;
    }

    public List<IDcarTypeListBean> getIdcardTypeList() {
        return idcardTypeList;
    }

    public void setIdcardTypeList(List<IDcarTypeListBean> idcardTypeList) {
        this.idcardTypeList = idcardTypeList;
    }

    public List<FlatmateTypeListBean> getFlatmateTypeList() {
        return flatmateTypeList;
    }

    public void setFlatmateTypeList(List<FlatmateTypeListBean> flatmateTypeList) {
        this.flatmateTypeList = flatmateTypeList;
    }

    public List<DemandHouseTypeListBean> getDemandHouseTypeList() {
        return demandHouseTypeList;
    }

    public void setDemandHouseTypeList(List<DemandHouseTypeListBean> demandHouseTypeList) {
        this.demandHouseTypeList = demandHouseTypeList;
    }

    public List<DemandPointListBean> getDemandPointList() {
        return demandPointList;
    }

    public void setDemandPointList(List<DemandPointListBean> demandPointList) {
        this.demandPointList = demandPointList;
    }

    public List<OrientationListBean> getOrientationList() {
        return orientationList;
    }

    public void setOrientationList(List<OrientationListBean> orientationList) {
        this.orientationList = orientationList;
    }

    public List<RoomTypeListBean> getRoomTypeList() {
        return roomTypeList;
    }

    public void setRoomTypeList(List<RoomTypeListBean> roomTypeList) {
        this.roomTypeList = roomTypeList;
    }

    public List<LivingCostTypeBean> getLivingCostTypeBeans() {
        return livingCostTypeBeans;
    }

    public void setLivingCostTypeBeans(List<LivingCostTypeBean> livingCostTypeBeans) {
        this.livingCostTypeBeans = livingCostTypeBeans;
    }

    public List<HouseModelBean> getHouseModelList() {
        return houseModelList;
    }

    public void setHouseModelList(List<HouseModelBean> houseModelList) {
        this.houseModelList = houseModelList;
    }

    public List<HouseStateBean> getHouseStateList() {
        return houseStateList;
    }

    public void setHouseStateList(List<HouseStateBean> houseStateList) {
        this.houseStateList = houseStateList;
    }

    public List<ChannelBean> getChannelBeanList() {
        return channelBeanList;
    }

    public void setChannelBeanList(List<ChannelBean> channelBeanList) {
        this.channelBeanList = channelBeanList;
    }

    public List<ConfigBean> getConfigList() {
        return configList;
    }

    public void setConfigList(List<ConfigBean> configList) {
        this.configList = configList;
    }

    public List<RelationBean> getRelationBeanList() {
        return relationBeanList;
    }

    public void setRelationBeanList(List<RelationBean> relationBeanList) {
        this.relationBeanList = relationBeanList;
    }

    public List<ContractTagBean> getContractTagList() {
        return contractTagList;
    }

    public void setContractTagList(List<ContractTagBean> contractTagList) {
        this.contractTagList = contractTagList;
    }

    /**
     * 房源标签
     */
    public static class AptfeatureBean extends SettingItemParent {}

    /**
     * 配置家居
     */
    public static class AmenityBean extends SettingItemParent {}

    /**
     * 事件类型
     */
    public static class ActionTypesBean extends SettingItemParent {}

    /**
     * Each empty subclass below adds nothing to SettingItemParent. The separate type only keeps
     * each list's elements apart at compile time, so, for example, a bank item cannot be placed in
     * the job list.
     */
    public static class BanklistBean extends SettingItemParent {
    }

    /**
     * Unlike the other element types, this one keeps its own six fields rather than inheriting
     * them, and its id and name are Strings while parentId and sort are ints.
     */
    public static class CitylistBean {
        /**
         * id : ca5a59262999491a8f088be5ac28b80c
         * sort : 10
         * name : 北京市
         * chName : 北京市
         * enName : Beijing
         * parentId : 2
         */

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getChName() {
            return chName;
        }

        public void setChName(String chName) {
            this.chName = chName;
        }

        public String getEnName() {
            return enName;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        /**
         * parentId and sort are ints, so when no value has been set they read as 0 rather than
         * null.
         */
        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        /**
         * These fields are declared after the accessors that use them; for fields, declaration
         * order does not matter.
         */
        private String chName;
        private String enName;
        private int parentId;
        private int sort;
    }

    /**
     * Items of this type are reached through getCountrylist and setCountrylist.
     */
    public static class CountryListBean extends SettingItemParent {

    }

    public static class JobListBean extends SettingItemParent {
    }

    public static class IDcarTypeListBean extends SettingItemParent {
    }

    public static class FlatmateTypeListBean extends SettingItemParent {
    }

    public static class DemandHouseTypeListBean extends SettingItemParent {
    }

    public static class DemandPointListBean extends SettingItemParent {
    }

    public static class OrientationListBean extends SettingItemParent {
    }

    public static class RoomTypeListBean extends SettingItemParent {
    }

    public static class LivingCostTypeBean extends SettingItemParent {
    }

    public static class HouseModelBean extends SettingItemParent {
    }

    public static class HouseStateBean extends SettingItemParent {
    }

    /**
     * 房源推送渠道
     */
    public static class ChannelBean extends SettingItemParent {
    }

    /**
     * ConfigBean, RelationBean and ContractTagBean follow the same pattern: SettingItemParent's
     * fields under a type of their own, with each list typed to one of them.
     */
    public static class ConfigBean extends SettingItemParent {
    }

    public static class RelationBean extends SettingItemParent {
    }

    public static class ContractTagBean extends SettingItemParent {};
}
