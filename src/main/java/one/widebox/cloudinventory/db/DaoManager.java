/*
 * Hands out one shared instance of each database helper, created lazily on first request. Each
 * getter uses double-checked locking: an unsynchronized null check for the common case, then a
 * second check inside a block locked on that helper's Class object. Concurrent first calls
 * therefore build the helper only once, and different getters never contend for the same lock.
 */
package one.widebox.cloudinventory.db;

public class DaoManager {
    /**
     * Each field is null until its getter's first call, and from then on it holds the one instance
     * that getter returns.
     */
    private static CompanyHelper companyHelper;
    private static ProductEPCHelper productEPCHelper;
    private static ProductHelper productHelper;
    private static AppHelper appHelper;
    private static ProductEPCLocalHelper productEPCLocalHelper;
    private static UserHelper userHelper;
    private static PurchaseOrderHelper purchaseOrderHelper;
    private static PurchaseItemHelper purchaseItemHelper;
    private static SaleOrderHelper saleOrderHelper;
    private static SaleItemHelper saleItemHelper;


    /**
     * Private so the class is never instantiated; callers use only the static getters.
     */
    private DaoManager() {

    }

    public static CompanyHelper getCompanyHelper() {
        // Fast path: once the helper exists, the getter returns it without taking the lock.
        if (companyHelper == null) {
            synchronized (CompanyHelper.class) {
                // Rechecked under the lock because another thread may have created the helper
                // between the first check and acquiring the lock; without this check two instances
                // could be made.
                if (companyHelper == null) {
                    companyHelper = new CompanyHelper();
                }
            }
        }
        return companyHelper;
    }

    public static ProductEPCHelper getProductEPCHelper() {
        if (productEPCHelper == null) {
            synchronized (ProductEPCHelper.class) {
                if (productEPCHelper == null) {
                    productEPCHelper = new ProductEPCHelper();
                }
            }
        }
        return productEPCHelper;
    }

    public static ProductHelper getProductHelper() {
        if (productHelper == null) {
            synchronized (ProductHelper.class) {
                if (productHelper == null) {
                    productHelper = new ProductHelper();
                }
            }
        }
        return productHelper;
    }


    /**
     * Returns the helper for the ConfigParam row, created with the same double-checked steps as
     * getCompanyHelper.
     */
    public static AppHelper getAppHelper() {
        if (appHelper == null) {
            synchronized (AppHelper.class) {
                if (appHelper == null) {
                    appHelper = new AppHelper();
                }
            }
        }
        return appHelper;
    }

    public static ProductEPCLocalHelper getProductEPCLocalHelper() {
        if (productEPCLocalHelper == null) {
            synchronized (ProductEPCLocalHelper.class) {
                if (productEPCLocalHelper == null) {
                    productEPCLocalHelper = new ProductEPCLocalHelper();
                }
            }
        }
        return productEPCLocalHelper;
    }


    public static UserHelper getUserHelper() {
        if (userHelper == null) {
            synchronized (UserHelper.class) {
                if (userHelper == null) {
                    userHelper = new UserHelper();
                }
            }
        }
        return userHelper;
    }

    /**
     * The purchase item and purchase order helpers each lock on their own class, so creating one
     * never waits on the other.
     */
    public static PurchaseItemHelper getPurchaseItemHelper() {
        if (purchaseItemHelper == null) {
            synchronized (PurchaseItemHelper.class) {
                if (purchaseItemHelper == null) {
                    purchaseItemHelper = new PurchaseItemHelper();
                }
            }
        }
        return purchaseItemHelper;
    }

    public static PurchaseOrderHelper getPurchaseOrderHelper() {
        if (purchaseOrderHelper == null) {
            synchronized (PurchaseOrderHelper.class) {
                if (purchaseOrderHelper == null) {
                    purchaseOrderHelper = new PurchaseOrderHelper();
                }
            }
        }
        return purchaseOrderHelper;
    }

    public static SaleOrderHelper getSaleOrderHelper() {
        if (saleOrderHelper == null) {
            synchronized (SaleOrderHelper.class) {
                if (saleOrderHelper == null) {
                    saleOrderHelper = new SaleOrderHelper();
                }
            }
        }
        return saleOrderHelper;
    }

    public static SaleItemHelper getSaleItemHelper() {
        if (saleItemHelper == null) {
            synchronized (SaleItemHelper.class) {
                if (saleItemHelper == null) {
                    saleItemHelper = new SaleItemHelper();
                }
            }
        }
        return saleItemHelper;
    }
}
