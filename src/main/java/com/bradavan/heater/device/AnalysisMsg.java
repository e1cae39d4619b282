/*
 * Decodes one status frame, given as a list of hex byte strings, into a DeviceStatus. The
 * constructor reads fixed indexes 0 to 14 through the private getters, and each getter parses its
 * entry as base 16. If the list has fewer entries than an index needs, the result becomes null
 * instead of a partly filled status.
 */
package com.bradavan.heater.device;

import com.bradavan.heater.bean.DeviceStatus;
import com.bradavan.heater.utils.Init;

import java.util.ArrayList;

public class AnalysisMsg {
    ArrayList<String> statuss = new ArrayList<>();
    DeviceStatus deviceStarus = new DeviceStatus();

    /**
     * Any list shorter than 15 entries ends in the catch below. An entry that is not valid hex
     * throws NumberFormatException, which this catch does not handle.
     */
    public AnalysisMsg(ArrayList<String> statuss) {
        try {
            this.statuss = statuss;
            deviceStarus.air = getAir();
            deviceStarus.naturalGas = getNaturalGas();

            deviceStarus.timeLeft = getTimeLeft();
            deviceStarus.currentDegree = getCurrentDegree();
            deviceStarus.isBackLightMode = getBacklightMode();
            deviceStarus.isSleepMode = getSleepMode();
            deviceStarus.setDegree = getSetDegree();
            deviceStarus.setTime = getSetTime();
            deviceStarus.swicth = getSwitch();
            deviceStarus.isLock = getLock();

        } catch (IndexOutOfBoundsException e) {
            Init.showLog(this, e.toString());
            // Null marks a failed decode, so callers of getDeviceStarus must check for it.
            deviceStarus = null;
        }
    }

    public DeviceStatus getDeviceStarus() {
        return deviceStarus;
    }

    private int getSetDegree() {
        return Integer.parseInt(statuss.get(0), 16);
    }

    private int getCurrentDegree() {
        // Indexes 1 and 2 are joined as high and low bytes before parsing, then divided by ten
        // with integer division: "01" and "2C" give 0x012C = 300, so 30.
        int degree = Integer.parseInt(statuss.get(1) + statuss.get(2), 16);
        return degree / 10;
    }

    private int getTimeLeft() {
        return Integer.parseInt(statuss.get(3), 16);
    }

    private boolean getSleepMode() {
        int mode = Integer.parseInt(statuss.get(10), 16);
        return mode == 2;
    }

    private boolean getBacklightMode() {
        int mode = Integer.parseInt(statuss.get(8), 16);
        // 01 is an int literal equal to 1, so only an entry that parses to 1 counts as on; the
        // switch and lock getters below test the same way.
        return mode == 01;
    }

    private String getNaturalGas() {
        int ts = Integer.parseInt(statuss.get(12), 16);
        return ts == 1 ? "安全" : "报警";

    }

    private String getAir() {
        return Integer.parseInt(statuss.get(11), 16) == 1 ? "优" : "差";

    }

    private int getSetTime() {
        return Integer.parseInt(statuss.get(14), 16);
    }

    private boolean getSwitch() {
        int mode = Integer.parseInt(statuss.get(13), 16);
        return mode == 01;
    }

    private boolean getLock() {
        int mode = Integer.parseInt(statuss.get(9), 16);
        return mode == 01;
    }
}
