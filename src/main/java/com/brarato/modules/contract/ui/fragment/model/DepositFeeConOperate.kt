/*
 * Turns contract preferences and stored deposit and surcharge JSON strings into form elements for
 * a contract screen. The createDefault methods read the hobby fee or hobby deposit list for the
 * chosen side and insert editable rows into a Form at the position it reports for an anchor key.
 * The create*Element methods parse JSON with Gson and resolve each numeric type against preference
 * lists. They append read-only rows to a caller-owned element list, and a parse failure yields no
 * rows. isOwner selects flContract or fmContract when preferences are read directly, and is passed
 * to UserManager helpers otherwise. The deposit described as 常规押金 is treated apart: it is found by
 * its description and excluded from default deposit rows and options.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.FeeOnElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeConRule

import io.reactivex.Flowable

class DepositFeeConOperate {

    companion object {
        //创建默认的拼接费用
        fun createDefaultFeeCon(isOwner: Boolean, form: Form) {
            // isOwner picks the flContract hobby fee list, otherwise fmContract; each entry
            // becomes one pre-filled surcharge row.
            val feeConFlow: Flowable<PreferencesResponse.HobbyFee> = if (isOwner) {
                Flowable.fromIterable(
                    UserManager.getInstance().preference?.flContract?.hobbyFeeList
                )
            } else {
                Flowable.fromIterable(
                    UserManager.getInstance().preference?.fmContract?.hobbyFeeList
                )
            }

            val feeConTypeList = UserManager.addFeeList(isOwner)
            val feeCycleList = UserManager.feeOnCycleList(isOwner)

            // No scheduler is applied, so fromIterable emits on the calling thread during
            // subscribe and every row is inserted before this method returns; the empty handlers
            // discard completion and any error.
            feeConFlow
                .doOnNext { feeCon ->
                    val position = form.elementPosition("feeCon")
                    // The position is read again for each item and embedded in the key, e.g.
                    // feeCon_d4 when the anchor is reported at 4.
                    val element = FeeOnElement.createElement("feeCon_d$position", isOwner)
                        .setLeftOption(feeConTypeList)
                        .setRightOption(feeCycleList)
                        .setHint("必填")

                    // The HobbyFee entry itself, cast to IdentifiableModel, becomes the selected
                    // fee type, with its cycle and amount as preset values; FeeConRule is attached
                    // as the row's rule.
                    form.insertElement(
                        position, element.setValue(
                            FeeCon(
                                feeCon as IdentifiableModel,
                                feeCon.feeCycle,//缴费周期
                                feeCon.fee,  //费用
                                isOwner
                            )
                        ).addRule(FeeConRule())
                    )
                }
                .subscribe(
                    {
                    }, {
                    }
                )
        }

        /**
         * Extracts the normal deposit from a stored deposit list. An entry with type 7 and price
         * 500, where the normal deposit's ID is 7, gives FeeItem(0, normal deposit, 500). A parse
         * exception, a null parse result or no matching entry gives null.
         */
        fun getDepositsFromCon(depositCon: String, isOwner: Boolean): FeeItem? {
            val gson = Gson()
            var list: List<FeeItem.Server>? = null
            try {
                list = gson.fromJson<List<FeeItem.Server>>(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)
            } catch (e: Exception) {
                // unparsable content is treated as no deposits
            }

            if (list != null) {
                val depositList = UserManager.depositList(isOwner)
                // elementAt(0) throws when UserManager lists no deposit described as 常规押金, so this
                // path depends on that entry existing.
                val normalDeposit = depositList.asSequence().filter { it.description == "常规押金" }.elementAt(0)
                val server = list.asSequence()
                    .filter {
                        it.type != null && it.type == normalDeposit.ID
                    }
                    .firstOrNull()
                if (server != null) {
                    return FeeItem(
                        0, normalDeposit, server.price
                    )
                }
            }
            return null
        }


        /**
         * 创建押金控件
         */
        fun createDepositElement(
            depositCon: String,
            elements: MutableList<Element<*>>,
            isOwner: Boolean,
            isIncludeNormal: Boolean
        ) {
            // When isIncludeNormal is false the normal deposit is dropped before rows are built.
            // Any exception while parsing or filtering leaves list null, so nothing is appended.
            val gson = Gson()
            var list: List<FeeItem.Server>? = null
            try {
                if (isIncludeNormal) {
                    list = gson.fromJson(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)
                } else {
                    list = gson.fromJson<List<FeeItem.Server>>(depositCon, object : TypeToken<List<FeeItem.Server>>() {}.type)
                        .asSequence()
                        .filter {
                            // Entries without a type pass this filter but are skipped in the loop
                            // below because they cannot be resolved; getNormalDepositId is
                            // evaluated once per entry.
                            it.type != getNormalDepositId(isOwner) || it.type == null
                        }.toList()
                }

            } catch (e: Exception) {
                // unparsable content is treated as no deposits
            }

            if (list != null) {
                val depositList = if (isOwner) {
                    UserManager.getInstance().preference?.flContract?.depositList
                } else {
                    UserManager.getInstance().preference?.fmContract?.depositList
                }

                // The 押金 heading is added before the rows, and only for a non-empty parsed list.
                if (list.isNotEmpty())
                    elements.add(TxtElement.lightTitle("押金"))

                for (item in list) {
                    // Items whose type is not in the preference deposit list produce no row; each
                    // row that is added is disabled and shows the price followed by 元.
                    val depositType = item.type?.let { getDepositTypeModel(depositList, it) }
                    if (depositType != null)
                        elements.add(
                            TextElement.createInstance(null).disable(true)
                                .setTitle(depositType.description)
                                .setValue("${item.price} 元")
                        )
                }
            }


        }


        /**
         * 创建加收费用控件
         */
        fun createFeeConElement(
            feeCon: String,
            elements: MutableList<Element<*>>,
            isOwner: Boolean
        ) {
            // Follows the same parse-then-append flow as createDepositElement, under a 加收费用
            // heading. Rows are disabled, non-deletable FeeOnElements with a null key, and entries
            // whose feeType is missing or unknown are skipped.
            val gson = Gson()
            var list: List<FeeCon.Server>? = null
            try {
                list = gson.fromJson<List<FeeCon.Server>>(feeCon, object : TypeToken<List<FeeCon.Server>>() {}.type)
            } catch (e: Exception) {
                // unparsable content is treated as no fees
            }

            if (list != null) {

                if (list.isNotEmpty())
                    elements.add(TxtElement.lightTitle("加收费用"))

                for (item in list) {
                    val depositType = item.feeType?.let { getFeeConTypeModel(it, isOwner) }
                    if (depositType != null)
                        elements.add(
                            FeeOnElement
                                .createElement(null, isOwner)
                                .setCanDelete(false)
                                .disable(true)
                                .setValue(
                                    FeeCon(
                                        depositType,
                                        item.feeCycle, item.fee, isOwner
                                    )
                                )
                        )
                }
            }


        }


        /**
         * Looks up a surcharge type by matching its id property in the owner or non-owner
         * addFeeList. It returns null when the preference, the list or a match is missing.
         */
        private fun getFeeConTypeModel(type: Int, isOwner: Boolean): IdentifiableModel? {
            val addFeeList = if (isOwner) {
                UserManager.getInstance().preference?.flContract?.addFeeList
            } else {
                UserManager.getInstance().preference?.fmContract?.addFeeList
            }

            if (addFeeList != null) {
                val filter = addFeeList.asSequence().filter {
                    it.id == type
                }
                return filter.firstOrNull()
            }
            return null
        }


        /**
         * Matches on the ID property and returns the first match, or null for a null list or when
         * nothing matches.
         */
        private fun getDepositTypeModel(depositList: List<IdentifiableModel>?, type: Int): IdentifiableModel? {
            if (depositList != null) {
                return depositList.asSequence()
                    .filter {
                        it.ID == type

                    }.firstOrNull()
            }
            return null
        }



        //创建默认的押金
        fun createDefaultDeposit(isOwner: Boolean, form: Form) {

            // Default deposits come from the hobby deposit list. The normal deposit is excluded
            // both from the selectable options and from the inserted rows.
            val depositFeesFlow: Flowable<PreferencesResponse.HobbyFee> = if (isOwner) {
                Flowable.fromIterable(
                    UserManager.getInstance().preference?.flContract?.hobbyDepositList
                )
            } else {
                Flowable.fromIterable(
                    UserManager.getInstance().preference?.fmContract?.hobbyDepositList
                )
            }

            val depositOptions = UserManager.depositList(isOwner)
                .asSequence()
                .filter { it.description != "常规押金" }.toList()


            // With no non-normal deposit types to choose from, no default deposit rows are
            // inserted.
            if (depositOptions.isEmpty()) return


            depositFeesFlow
                .filter { "常规押金" != it.description }
                .doOnNext { fee ->
                    val position = form.elementPosition("depositCon")
                    // Rows are deletable and keyed by the depositCon anchor position read for that
                    // item, e.g. deposit_d6. Each starts with id 0 and uses the entry's own type
                    // and amount.
                    val element = FeeItemElement.createElement("deposit_d$position")
                        .setOptions(depositOptions)
                        .setHint("必填")
                        .setCanDelete(true)
                        .addRule(ConventDepositRule())

                    form.insertElement(
                        position,
                        element.setValue(
                            FeeItem(
                                0, fee as IdentifiableModel,
                                fee.fee
                            )
                        )
                    )
                }
                .subscribe(
                    {
                    }, {
                    }
                )
        }

        /**
         * Returns the ID of the first deposit described as 常规押金; indexing [0] throws
         * IndexOutOfBoundsException when there is none.
         */
        internal fun getNormalDepositId(isOwner: Boolean): Int {
            val depositList = UserManager.depositList(isOwner).filter {
                it.description == "常规押金"
            }
            return depositList[0].ID
        }
    }
}
