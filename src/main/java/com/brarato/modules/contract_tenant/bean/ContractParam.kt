package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 租客合同的提交参数：动作（1 新签 2 修改 3 续租 4 重签 5 预订转签约 6 从预订单签约）、合同类型（1 电子 3 纸质）、合同与住客
 */
class ContractParam(
    var action: Int = 1,
    var contractType: Int = 3,
    var contract: ContractInfo = ContractInfo(),
    var flatmate: FlatMateInfo = FlatMateInfo()
) : Serializable {
    /** 续签：标签 5 且有原合同 */
    val isRenew: Boolean
        get() = contract.tagId == 5 && contract.parentId > 0
}
