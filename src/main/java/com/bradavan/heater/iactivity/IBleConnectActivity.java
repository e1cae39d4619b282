/*
 * Callbacks a Bluetooth LE view implements to show scanning, connection, failure and default
 * states.
 */
package com.bradavan.heater.iactivity;

public interface IBleConnectActivity {

    void scanBleIngShowView();

    void ScanBleSuccessShowView();

    void ScanBleFailureShowView();

    void connectIngShowView();

    void connectSuccessShowView();

    void connectFailure();

    void defaultShowView();
}
