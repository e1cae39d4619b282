/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulated heater. The heaters in range of the phone are the first heater.nearby (a system
 * property, 1 when unset) of the MACs ACCF23000001, ACCF23000002, ...; only those are online.
 * Each keeps its state and answers commands as the real one does: a 1001 query with the 15-byte
 * 1801 status frame, a set command (1002 to 1009, one byte) with its 18xx one-byte reply.
 */
class Heater {
    static final int LATEST_FIRMWARE = 2;
    private static final Map<String, Heater> HEATERS = new HashMap<>();

    int setDegree = 22;
    int currentTenths = 185;
    int timeLeft;
    int setTime;
    int backlight = 1;
    int lock = 2;
    int mode = 1;
    int air = 1;
    int gas = 1;
    int power = 2;
    int firmware = 1;

    static List<String> nearby() {
        int count = Integer.parseInt(System.getProperty("heater.nearby", "1"));
        List<String> macs = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            macs.add(String.format("ACCF23%06X", i));
        }
        return macs;
    }

    /**
     * The heater with this MAC when it is in range, else null (offline).
     */
    static synchronized Heater get(String mac) {
        if (!nearby().contains(mac)) {
            return null;
        }
        Heater heater = HEATERS.get(mac);
        if (heater == null) {
            heater = new Heater();
            HEATERS.put(mac, heater);
        }
        return heater;
    }

    /**
     * Applies one command; returns the reply type and its body, or null for an unknown type.
     */
    synchronized Object[] apply(String type, String hex) {
        if ("1001".equals(type)) {
            return new Object[]{"1801", new byte[]{(byte) setDegree, (byte) (currentTenths >> 8), (byte) currentTenths,
                    (byte) timeLeft, 0, 0, 0, 0, (byte) backlight, (byte) lock, (byte) mode, (byte) air, (byte) gas,
                    (byte) power, (byte) setTime}};
        }
        if (hex.length() != 2) {
            throw new NumberFormatException("one byte is two hex digits: " + hex);
        }
        int value = Integer.parseInt(hex, 16);
        switch (type) {
            case "1002":
                setDegree = value;
                break;
            case "1003":
                setTime = value;
                timeLeft = value;
                break;
            case "1004":
                mode = value;
                break;
            case "1005":
                lock = value;
                break;
            case "1006":
                power = value;
                break;
            case "1009":
                backlight = value;
                break;
            default:
                return null;
        }
        return new Object[]{"18" + type.substring(2), new byte[]{(byte) value}};
    }
}
