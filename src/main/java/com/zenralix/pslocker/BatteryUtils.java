/*
 * Reads the current battery percentage from the sticky battery-changed broadcast and applies a
 * voltage check that divides implausibly high readings by ten; a missing broadcast or any
 * exception yields 0.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryUtils {

    public static int getBatteryLevel(Context context) {
        int batteryLevel=100;
        try {
            // A null receiver registers nothing and only returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null if none has been sent.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to percent; for example, level 150 on scale 200 gives 75,
                // and a scale extra of 0 throws ArithmeticException, which the catch turns into 0.
                int modLevel = level*100/scale;
                float voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Some devices report the voltage in millivolts
                if (voltage > 3000 && voltage < 5000) {
                    voltage = voltage/1000;
                }
                // A level far above what the voltage suggests is scaled down
                if (voltage > 3.72f) {
                    // For example, 3.9 volts gives vol 50, so a modLevel of 300 gives odds 6 and
                    // becomes 30, while a modLevel of 80 gives odds 1.6 and is kept.
                    float vol = (voltage - 3.6f)/(4.2f - 3.6f) * 100;
                    float odds = modLevel/vol;
                    if (odds > 5) {
                        modLevel = modLevel/10;
                    }
                }
                batteryLevel = modLevel;
            } else {
                batteryLevel = 0;
            }
            // Clamps any result still above 100 after the voltage check.
            if (batteryLevel > 100) {
                batteryLevel = 100;
            }
            return  batteryLevel;
        }catch (Exception e) {
            return 0;
        }

    }
}
