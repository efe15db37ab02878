/*
 * Tells whether the running device matches one of a fixed set of model, brand, product and SDK
 * combinations. isInList builds a DeviceInfo from android.os.Build values. It then relies on
 * ArrayList.contains, which calls the value-based equals in DeviceInfo, so a match needs all four
 * fields to be equal.
 */
package com.zenralix.pslocker;

import android.os.Build;

import java.util.ArrayList;

public final class DeviceFilter {
    /**
     * The list is public and not final, so other code can add entries or replace it. isInList
     * reads whatever it holds at call time.
     */
    public static ArrayList DEVICES;

    static {
        DEVICES = new ArrayList();
        DEVICES.add(new DeviceInfo("E2363", "Sony", "E2363", 21));
        DEVICES.add(new DeviceInfo("vivo Xplay3S", "vivo", "msm8974", 18));
    }

    public static boolean isInList() {
        // For example, a device reporting "E2363", "Sony", "E2363" and SDK 21 matches the first
        // entry. The same phone on SDK 22, or with brand "sony", returns false because string
        // comparison is case-sensitive.
        return DEVICES.contains(new DeviceInfo(Build.MODEL, Build.BRAND, Build.PRODUCT, Build.VERSION.SDK_INT));
    }

    static final class DeviceInfo {
        // Build.MODEL
        final String model;
        // Build.BRAND
        final String brand;
        // Build.PRODUCT
        final String product;
        // Build.VERSION.SDK_INT
        final int sdkInt;

        public DeviceInfo(String model, String brand, String product, int sdkInt) {
            this.model = model;
            this.brand = brand;
            this.product = product;
            this.sdkInt = sdkInt;
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                // Uses getClass instead of instanceof, so only exact DeviceInfo instances can be
                // equal.
                if (other == null || getClass() != other.getClass()) return false;
                DeviceInfo device = (DeviceInfo) other;
                if (sdkInt != device.sdkInt) return false;
                // Null-safe: two null models count as equal, while one null and one non-null do
                // not.
                if ((model != null ? !model.equals(device.model) : device.model != null))
                    return false;
                if ((brand != null ? !brand.equals(device.brand) : device.brand != null))
                    return false;
                return (product != null ? product.equals(device.product)
                        : device.product == null);
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Uses the same four fields as equals, so equal objects get equal hashes. A null field
            // contributes 0.
            int result = (model != null ? model.hashCode() : 0);
            result = 31 * result + (brand != null ? brand.hashCode() : 0);
            result = 31 * result + (product != null ? product.hashCode() : 0);
            result = 31 * result + sdkInt;
            return result;
        }
    }
}
