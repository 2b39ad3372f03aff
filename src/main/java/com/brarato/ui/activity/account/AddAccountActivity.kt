/*
 * Hosts the account screen: when created, it loads a new AccountFragment as the root fragment into
 * the frameLayout container, using the fragment-activity base class.
 */
package com.brarato.ui.activity.account

import android.os.Bundle
import com.brarato.R
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.ui.fragment.account.AccountFragment
import me.yokeyword.fragmentation.ISupportFragment

class AddAccountActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadRootFragment(R.id.frameLayout, AccountFragment.newInstance() as ISupportFragment)
    }
}
