/*
 * Reads deposit and fee-item JSON from the server and inserts one form element per entry into a
 * Form. Each public method decodes its string with Gson and maps each item's numeric type onto the
 * matching model from the user's option list, taken from UserManager. Entries with no match are
 * dropped. The results then pass through a Flowable that inserts each element at the position the
 * form reports for the anchor key. Parse errors give an empty list, so nothing is inserted.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DepositElement
import com.brarato.ui.form.FeeOnElement
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeConRule
import io.reactivex.Flowable

/**
 * @Description 将服务端的押金与收费项数据插入表单
 */
class AddDepositAndFeeCon {
    companion object {
        /**
         * Only options with a non-empty description are kept. If none remain, the method returns
         * before parsing, so no deposit element is added even when the JSON is valid.
         */
        fun addDeposit(depositCon: String, isOwner: Boolean, form: Form) {
            val depositList = UserManager.depositList(isOwner).asSequence().filter { !it.description.isNullOrEmpty() }.toList()
            if (depositList.isEmpty()) {
                return
            }
            if (EmptyUtils.isNotEmpty(depositCon)) {
                getDeposits(depositCon, depositList)
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        // No scheduler is set, so this runs on the caller's thread. An exception
                        // while inserting is printed and ends the stream, so later items are not
                        // inserted.
                        Flowable.fromIterable(it)
                            //常规押金不在这里添加
                            .filter { it.type.description != "常规押金" }
                            .doOnNext { deposit ->
                                val position = form.elementPosition("deposit")
                                // The position is looked up again for each item rather than once,
                                // and it is embedded in the key: position 4 gives "deposit_v4".
                                form.insertElement(
                                    position,
                                    DepositElement
                                        .createElement("deposit_v$position")
                                        .setOptions(depositList)
                                        .setValue(deposit)
                                        .addRule(ConventDepositRule())
                                )
                            }
                            .subscribe({ }, { it.printStackTrace() })
                    }
            }

        }

        /**
         * Unlike addDeposit, this does not return early on an empty option list. Entries then find
         * no matching type and are dropped, so nothing is inserted.
         */
        fun addFeeCon(feeCon: String, isOwner: Boolean, form: Form) {
            if (EmptyUtils.isNotEmpty(feeCon)) {
                val addFeeList = UserManager.addFeeList(isOwner)
                val cycleList = UserManager.feeOnCycleList(isOwner)
                getFeeCons(feeCon, addFeeList, isOwner).takeIf { it.isNotEmpty() }?.let {
                    Flowable.fromIterable(it)
                        .doOnNext { consume ->
                            val position = form.elementPosition("feeCon")
                            // Each element gets the fee-type and cycle option lists, a required
                            // hint and FeeConRule. Its key is "feeCon_v" plus the position looked
                            // up for this item.
                            form.insertElement(
                                position,
                                FeeOnElement
                                    .createElement(
                                        "feeCon_v$position",
                                        true
                                    )
                                    .setLeftOption(addFeeList)
                                    .setRightOption(cycleList)
                                    .setHint("必填")
                                    .setValue(consume)
                                    .addRule(FeeConRule())
                            )
                        }
                        .subscribe({ }, { it.printStackTrace() })
                }

            }
        }

        private fun getDeposits(
            stringDeposit: String,
            depositList: List<IdentifiableModel>
        ): List<FeeItem> {
            val depositItems = arrayListOf<FeeItem>()

            // Malformed or mismatched JSON is caught and turned into null, so the caller gets an
            // empty list instead of an exception.
            val depositsServer = try {
                Gson().fromJson<List<FeeItem.Server>>(stringDeposit, object : TypeToken<List<FeeItem.Server>>() {}.type)
            } catch (e: Exception) {
                null
            }
            // Entries whose type is null or not found in depositList are skipped. Index and price
            // are carried over unchanged.
            depositsServer?.forEach { item ->
                val type = item.type?.let { getTypeModel(it, depositList) }
                type?.let {
                    depositItems.add(
                        FeeItem(
                            item.index,
                            type,
                            item.price
                        )
                    )
                }
            }
            return depositItems
        }

        private fun getFeeCons(
            stringFeeCon: String,
            addFeeList: List<IdentifiableModel>,
            isOwner: Boolean
        ): List<FeeCon> {
            val feeConItems = arrayListOf<FeeCon>()

            val feeConsServer = try {
                Gson().fromJson<List<FeeCon.Server>>(stringFeeCon, object : TypeToken<List<FeeCon.Server>>() {}.type)
            } catch (e: Exception) {
                null
            }
            // This is the same mapping as getDeposits: an entry is kept only if its feeType
            // matches an option ID. isOwner is copied into every FeeCon.
            feeConsServer?.forEach { item ->
                val type = item.feeType?.let { getTypeModel(it, addFeeList) }
                type?.let {
                    feeConItems.add(
                        FeeCon(
                            type,
                            item.feeCycle,
                            item.fee,
                            isOwner
                        )
                    )
                }
            }
            return feeConItems
        }

        /**
         * Returns the first model whose ID equals type, or null if there is none. With duplicate
         * IDs, the earlier one wins.
         */
        private fun getTypeModel(type: Int, types: List<IdentifiableModel>): IdentifiableModel? {
            return types.asSequence().filter { it.ID == type }.elementAtOrNull(0)
        }
    }
}
