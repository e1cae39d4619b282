/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud.push;

/**
 * Result codes: 1 a newer version exists, 2 already the latest, 3 download started, 4 downloading,
 * 5 upgraded, 6 upgrade failed, -2 no permission.
 */
public class DTFirmwareUpgradeResult {
    private final int result;

    public DTFirmwareUpgradeResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "firmware result " + result;
    }
}
