/*
 * Turns a promotion's per-channel listing state into a status label or an enabled flag. Each
 * method picks one state field by flavor (SHOP reads tappAgentState, BEIKE lianjiaState, XIANYU
 * xianyuState, TAPP tappState, JINGDONG jingdongState) and singles out codes 2 and 4. The two
 * methods agree: isUseState is false exactly when getStateStr returns a non-null label.
 */
package com.brarato.modules.promotion.utils

import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep

class PromotionFlavorUtil {
    companion object {
        /**
         * Returns 上架中 for code 2 or 下架中 for code 4. Any other code leaves the inner when and
         * reaches the final null. A null flavor returns null at once. Example: BEIKE with
         * lianjiaState 4 gives 下架中, and with lianjiaState 1 gives null.
         */
        @JvmStatic
        fun getStateStr(data: PromotionOnlineOfflineRep, type: PromotionFlavorEnum?): String? {
            when (type) {
                PromotionFlavorEnum.SHOP -> when (data.tappAgentState) {
                    2 -> {
                        return "上架中"
                    }
                    4 -> {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.BEIKE -> when (data.lianjiaState) {
                    2 -> {
                        return "上架中"
                    }
                    4 -> {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.XIANYU -> when (data.xianyuState) {
                    2 -> {
                        return "上架中"
                    }
                    4 -> {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.TAPP -> when (data.tappState) {
                    2 -> {
                        return "上架中"
                    }
                    4 -> {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.JINGDONG -> when (data.jingdongState) {
                    2 -> {
                        return "上架中"
                    }
                    4 -> {
                        return "下架中"
                    }
                }
                else -> return null
            }
            // Reached when the chosen state is neither 2 nor 4.
            return null
        }

        /**
         * Returns false while the chosen state is 2 or 4. It returns true for any other code, and
         * also for a null flavor, which passes through the empty else branch. Example: TAPP with
         * tappState 2 gives false, and tappState 3 gives true.
         */
        @JvmStatic
        fun isUseState(data: PromotionOnlineOfflineRep, type: PromotionFlavorEnum?): Boolean {
            when (type) {
                PromotionFlavorEnum.SHOP -> when (data.tappAgentState) {
                    2 -> {
                        return false
                    }
                    4 -> return false
                }
                PromotionFlavorEnum.BEIKE -> when (data.lianjiaState) {
                    2 -> {
                        return false
                    }
                    4 -> return false
                }
                PromotionFlavorEnum.XIANYU -> when (data.xianyuState) {
                    2 -> {
                        return false
                    }
                    4 -> return false
                }
                PromotionFlavorEnum.TAPP -> when (data.tappState) {
                    2 -> {
                        return false
                    }
                    4 -> return false
                }
                PromotionFlavorEnum.JINGDONG -> when (data.jingdongState) {
                    2 -> {
                        return false
                    }
                    4 -> return false
                }
                else -> {}
            }
            return true
        }
    }
}
