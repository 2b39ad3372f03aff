package com.brarato.ui.form

/**
 * A deposit of a contract (押金) other than the normal one, read back from the server: a fee row
 * whose type is a deposit type and whose amount must be filled in.
 */
class DepositElement private constructor(tag: String) : FeeItemElement(tag) {

    init {
        setHint("必填")
    }

    companion object {
        fun createElement(tag: String): DepositElement = DepositElement(tag)
    }
}
