package com.bradavan.heater;

import android.app.Application;

import com.bradavan.heater.bean.DeviceBean;
import com.bradavan.heater.db.User;
import com.bradavan.heater.utils.Init;
import com.bradavan.heater.utils.ObjectSaveUtils;

import java.util.ArrayList;

/**
 * The application: holds the logged-in user and the device chosen from the saved device list.
 */
public class App extends Application {
    private static App instance;
    private static DeviceBean.DataBean currentDevice;
    private User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Init.init, so getInstance is non-null for everything that runs after it.
        instance = this;
        Init.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The cached user, else the one saved as logged in (type 1), else null.
     */
    public User getCurrentUser() {
        // Setting the user to null through setCurrentUser makes the next call read the database
        // again.
        if (currentUser == null) {
            currentUser = User.getLoggedInUser();
        }
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * The list DeviceFragment saved under "currentDevice"; null before the first load.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<DeviceBean.DataBean> getDeviceList() {
        return (ArrayList<DeviceBean.DataBean>) ObjectSaveUtils.getObject(instance, "currentDevice");
    }

    public static void setCurrentDevice(int position) {
        // Throws before the first load, because getDeviceList is null then; position must lie
        // within the saved list.
        currentDevice = getDeviceList().get(position);
    }

    public static DeviceBean.DataBean getCurrentDevice() {
        return currentDevice;
    }
}
