package com.brarato.ff.utils

/**
 * Events the native side sends to the Flutter pages (the event name is the constant's name).
 */
enum class NotificationKey {
    UpdateBillList,         //账单列表刷新
    CloseContractDetail,    //关闭合同详情
    RefreshReserveList,     //预定列表刷新
    OpenBankGuide,          //首页银行卡引导
    UpdateContractDetail,   //合同详情刷新
    UpdateUnConfirmDetail,  //待确认合同详情刷新
    FillContractInfo,       //补充合同信息
    UpdateHeadPhoto,        //头像已更新
    Upgrade                 //版本信息
}
