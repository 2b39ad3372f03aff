package com.brarato.ff

/**
 * The Flutter pages the native side opens, by the route (url) the Flutter module registers them
 * under.
 */
enum class Page(val url: String) {
    HomeFragment("home"),                               //首页(Tab)
    ContractList("contract_list"),                      //合同列表(Tab)
    ContractDetail("contract_detail"),                  //合同详情
    ContractSignCode("contract_sign_code"),             //签约码
    UnConfirmContractDetail("unconfirm_contract_detail"), //待确认合同详情
    Purchase("purchase"),                               //购买服务
    TrackCustomerDetail("track_customer_detail"),       //客户跟进详情
    PromptRent("prompt_rent"),                          //催租提醒设置(弹窗)
    BindingContract("binding_contract"),                //绑定合同
    EmployeePicker("employee_picker"),                  //选择员工
    Wallet("wallet"),                                   //钱包
    PromotionHistory("promotion_history");              //推广记录

    companion object {
        fun of(url: String?): Page? = values().firstOrNull { it.url == url }
    }
}
