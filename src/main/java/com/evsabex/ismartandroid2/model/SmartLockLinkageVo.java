/*
 * Bundles a lock MAC and a user name with a helper object and a list of helper items, so the four
 * travel together, for example through Java serialization. Serializing it succeeds only if the
 * helper and every list item are serializable too.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;

import java.io.Serializable;
import java.util.List;

public class SmartLockLinkageVo implements Serializable {
    private String lockMac;
    private String userName;
    private List<SmartLockMagicHelperItem> smartLockMagicHelperItems;
    private SmartLockMagicHelper smartLockMagicHelper;

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setSmartLockMagicHelper(SmartLockMagicHelper smartLockMagicHelper) {
        this.smartLockMagicHelper = smartLockMagicHelper;
    }

    public SmartLockMagicHelper getSmartLockMagicHelper() {
        return smartLockMagicHelper;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * the getter.
     */
    public void setSmartLockMagicHelperItems(List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {
        this.smartLockMagicHelperItems = smartLockMagicHelperItems;
    }

    public List<SmartLockMagicHelperItem> getSmartLockMagicHelperItems() {
        return smartLockMagicHelperItems;
    }
}
