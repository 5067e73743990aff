/*
 * Holds one mutable int that any class in the package can read or change through a static field.
 */
package com.garridex.sam.device;

/**
 * The device's state flag. DeviceInfo.updateFlagFromPackage sets it to 1 while the target package
 * is installed and valid for the date, keeping the earlier value in ServiceConfig.lastStatus, and
 * puts that value back once the package is gone.
 */
class DeviceState {

    static int status = 0;

}
