package com.brarato.ui.fragment.account.bean

import com.brarato.form.helper.FormValue
import java.io.Serializable

/**
 * The fee items of a bookkeeping entry, the value of its "费用项" row; sent as "accountItems".
 */
class AccountItems : FormValue, Serializable {

    var accountItems: List<AccountItem>? = null

    override fun toServer(): HashMap<String, Any?> = hashMapOf("accountItems" to accountItems)
}
