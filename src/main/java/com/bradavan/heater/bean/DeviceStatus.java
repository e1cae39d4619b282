package com.bradavan.heater.bean;

import java.io.Serializable;

/**
 * A heater's status as AnalysisMsg reads it; saved per MAC by DeviceMainActivity.
 */
public class DeviceStatus implements Serializable {
    /**
     * No serialVersionUID, so changing fields makes saved statuses unreadable.
     */
    public String air;
    public String naturalGas;
    public int timeLeft;
    public int currentDegree;
    public boolean isBackLightMode;
    public boolean isSleepMode;
    public int setDegree;
    public int setTime;
    public boolean swicth;
    public boolean isLock;
}
