package com.brarato.service.api;

import com.brarato.service.entity.response.CommonResponse;
import com.brarato.service.entity.response.ContractResource;
import com.brarato.service.entity.response.SettingItemResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 交付管理配置相关（物品交割等）
 */
public interface GoodsDeliveryService {
    /**
     * 获取房间配置项
     *
     * @param params 房间id
     * @return 请求
     */
    @GET("house-asset-info-details/obtain-resource")
    Observable<CommonResponse<ContractResource>> getRoomItems(@QueryMap Map<String, Object> params);


    /**
     * 获取系统配置项
     *
     * @return 配置
     */
    @GET("commons/settings_list?typeList=settingitem")
    Observable<SettingItemResponse> getSettingItems();
}
