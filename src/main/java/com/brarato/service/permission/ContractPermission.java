/*
 * Maps a contract type to the permission codes the current user needs, as reported by the
 * UserManager singleton. Each method that takes contractType checks the FL-prefixed codes for 5
 * and the FM-prefixed codes for 1. For any other value it returns false, or an empty list from
 * payNowOrBookPayPermission. The unrent checks also read the unrentApproval preference for that
 * contract type: when it equals 1, only the T code counts; otherwise either the C code or the T
 * code does.
 */
package com.brarato.service.permission;

import com.brarato.common.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ContractPermission {
    /**
     * 是否有查看合同权限
     */
    public static boolean hasContractPermission(int contractType) {
        // Only the values 5 and 1 match; for example, a contractType of 3 falls through to false.
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLCONINFO_R");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMCONINFO_R");
        }
        return false;
    }

    /**
     * 编辑合同人员信息
     */
    public static boolean hasEditPersonInfoPermission(int contractType) {
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLINFO_E");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMINFO_E");
        }
        return false;
    }

    public static boolean hasDeleteContractPermission(int contractType) {
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLCONINFO_D");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMCONINFO_D");
        }
        return false;
    }

    public static boolean hasResetContractPermission(int contractType) {
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLCONINFO_S");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMCONINFO_S");
        }
        return false;
    }

    public static boolean hasRenewContractPermission(int contractType) {
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLCONINFO_N");
        } else if (1 == contractType) {
            // For type 1, either FMCONINFO_N or FMCONINFO_NO grants renewal, while type 5 accepts
            // only FLCONINFO_N.
            return UserManager.getInstance().hasPermission("FMCONINFO_N") ||
                    UserManager.getInstance().hasPermission("FMCONINFO_NO");
        }
        return false;
    }

    public static boolean hasCheckOutContactPermission(int contractType) {
        // This check does not read unrentApproval. For type 5, C or T is enough in every case, and
        // type 1 uses the separate FMCONINFO_UR code.
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLCONINFO_C") ||
                    UserManager.getInstance().hasPermission("FLCONINFO_T");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMCONINFO_UR");
        }
        return false;
    }

    public static boolean hasUnrentContactPermission(int contractType) {
        if (5 == contractType) {
            // The preference chain is read again on each call, so a changed unrentApproval value
            // takes effect on the very next check.
            if (UserManager.getInstance().getPreference().getFlContract().getUnrentApproval() == 1) {
                return UserManager.getInstance().hasPermission("FLCONINFO_T");
            } else {
                return UserManager.getInstance().hasPermission("FLCONINFO_C") ||
                        UserManager.getInstance().hasPermission("FLCONINFO_T");
            }
        } else if (1 == contractType) {
            if (UserManager.getInstance().getPreference().getFmContract().getUnrentApproval() == 1) {
                // Example: with approval 1 and only FMCONINFO_C held this returns false, while
                // with approval 0 the same user gets true.
                return UserManager.getInstance().hasPermission("FMCONINFO_T");
            } else {
                return UserManager.getInstance().hasPermission("FMCONINFO_C") ||
                        UserManager.getInstance().hasPermission("FMCONINFO_T");
            }
        }
        return false;
    }

    /**
     * 是否拥有查看合同账单权限
     */
    public static boolean hasViewBillPermission(int contractType) {
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLCONPAY_R");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMCONPAY_R");
        }
        return false;
    }

    /**
     * 是否拥有查看合同人员信息权限
     */
    public static boolean hasViewPersonInfoPermission(int contractType) {
        if (5 == contractType) {
            return UserManager.getInstance().hasPermission("FLINFO_R");
        } else if (1 == contractType) {
            return UserManager.getInstance().hasPermission("FMINFO_R");
        }
        return false;
    }

    /**
     * 按权限返回可选方式：1（无需审批且有 C 权限）、2（有 T 权限）
     */
    public static List<Integer> payNowOrBookPayPermission(int contractType) {
        // A new list is built on each call, and 1 is always added before 2, so the result is [],
        // [1], [2] or [1, 2]. Example: approval 1 with both C and T held gives [2]; approval 0
        // with both held gives [1, 2].
        List<Integer> permissions = new ArrayList<>();
        if (5 == contractType) {

            if (UserManager.getInstance().getPreference().getFlContract().getUnrentApproval() != 1) {
                if (UserManager.getInstance().hasPermission("FLCONINFO_C")) {
                    permissions.add(1);
                }
            }
            if (UserManager.getInstance().hasPermission("FLCONINFO_T")) {
                permissions.add(2);
            }
        } else if (1 == contractType) {
            if (UserManager.getInstance().getPreference().getFmContract().getUnrentApproval() != 1) {
                if (UserManager.getInstance().hasPermission("FMCONINFO_C")) {
                    permissions.add(1);
                }
            }
            if (UserManager.getInstance().hasPermission("FMCONINFO_T")) {
                permissions.add(2);
            }
        }
        return permissions;
    }

    /**
     * 是否拥有订房权限
     */
    public static boolean hasBookPermission() {
        // Takes no contractType and checks only FM codes; holding either A or AO is enough.
        return UserManager.getInstance().hasPermission("FMCONINFOY_A") ||
                UserManager.getInstance().hasPermission("FMCONINFOY_AO");
    }

    /**
     * 是否拥有创建租客权限
     */
    public static boolean hasCreateTenantPermission() {
        return UserManager.getInstance().hasPermission("FMCONINFO_A") ||
                UserManager.getInstance().hasPermission("FMCONINFO_AO");
    }

    /**
     * Checks FMCONINFO_C or FMCONINFO_T without reading unrentApproval. So with approval 1 and
     * only C held, this returns true while hasUnrentContactPermission(1) returns false.
     */
    public static boolean hasUnRentPermission() {
        return UserManager.getInstance().hasPermission("FMCONINFO_C") ||
                UserManager.getInstance().hasPermission("FMCONINFO_T");
    }



    /**
     * Applies the same branches and codes as hasUnrentContactPermission, so both give the same
     * answer for every input.
     */
    public static boolean hasUnrentPayPermission(int contractType) {
        if (5 == contractType) {
            if (UserManager.getInstance().getPreference().getFlContract().getUnrentApproval() == 1) {
                return UserManager.getInstance().hasPermission("FLCONINFO_T");
            } else {
                return UserManager.getInstance().hasPermission("FLCONINFO_C") ||
                        UserManager.getInstance().hasPermission("FLCONINFO_T");
            }
        } else if (1 == contractType) {
            if (UserManager.getInstance().getPreference().getFmContract().getUnrentApproval() == 1) {
                return UserManager.getInstance().hasPermission("FMCONINFO_T");
            } else {
                return UserManager.getInstance().hasPermission("FMCONINFO_C") ||
                        UserManager.getInstance().hasPermission("FMCONINFO_T");
            }
        }
        return false;
    }
}
