/*
 * Answers whether the current user, as held by the UserManager singleton, holds account-related
 * permission codes. The codes come in four pairs, FM, FL, H and O, each with an _I and an _O code.
 * hasAddAccountPermission is true when any of the eight codes is held. That happens exactly when
 * hasIncomePermission (any _I code) or hasPayPermission (any _O code) is true, and also exactly
 * when any of the four hasRelate methods is true.
 */
package com.brarato.service.permission;

import com.brarato.common.UserManager;

public class AddAccountPermission {
    public static boolean hasAddAccountPermission() {
        // Each || stops at the first code that is held, so one call makes between one and eight
        // hasPermission lookups; if no code is held, all eight are made.
        return UserManager.getInstance().hasPermission("JBILLFM_I") || UserManager.getInstance().hasPermission("JBILLFM_O") ||
                UserManager.getInstance().hasPermission("JBILLFL_I") || UserManager.getInstance().hasPermission("JBILLFL_O") ||
                UserManager.getInstance().hasPermission("JBILLH_I") || UserManager.getInstance().hasPermission("JBILLH_O") ||
                UserManager.getInstance().hasPermission("JBILLO_I") || UserManager.getInstance().hasPermission("JBILLO_O");
    }

    public static boolean hasIncomePermission() {
        return UserManager.getInstance().hasPermission("JBILLFM_I") || UserManager.getInstance().hasPermission("JBILLFL_I") ||
                UserManager.getInstance().hasPermission("JBILLH_I") || UserManager.getInstance().hasPermission("JBILLO_I");
    }

    public static boolean hasPayPermission() {
        return UserManager.getInstance().hasPermission("JBILLFM_O") || UserManager.getInstance().hasPermission("JBILLFL_O") ||
                UserManager.getInstance().hasPermission("JBILLH_O") || UserManager.getInstance().hasPermission("JBILLO_O");
    }

    public static boolean hasRelateTenantPermission() {
        return UserManager.getInstance().hasPermission("JBILLFM_I") || UserManager.getInstance().hasPermission("JBILLFM_O");
    }

    public static boolean hasRelateOwnerPermission() {
        return UserManager.getInstance().hasPermission("JBILLFL_I") || UserManager.getInstance().hasPermission("JBILLFL_O");
    }

    public static boolean hasRelateHousePermission() {
        return UserManager.getInstance().hasPermission("JBILLH_I") || UserManager.getInstance().hasPermission("JBILLH_O");
    }

    public static boolean hasRelateOtherPermission() {
        return UserManager.getInstance().hasPermission("JBILLO_I") || UserManager.getInstance().hasPermission("JBILLO_O");
    }
}
