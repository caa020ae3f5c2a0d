package com.starmicronics.stario;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

final class UsbPermissionHelper {
    static final int TIMEOUT_MILLIS = 10000;
    static final int LEGACY_TIMEOUT_MILLIS = 20000;
    private static final int PERMISSION_WAIT_MILLIS = 3000;
    private static final String USB_PERMISSION_ACTION = "com.StarMicronics.StarIO.USB_PERMISSION";
    private static long lastRequestTime;
    private Context context;
    private long timeoutMillis;
    private boolean cancelled = false;


    /**
     * Initializes instance with context and the default permission timeout.
     */
    UsbPermissionHelper(Context context) {
        int defaultTimeoutMillis = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? LEGACY_TIMEOUT_MILLIS : TIMEOUT_MILLIS;
        this.context = context;
        this.timeoutMillis = defaultTimeoutMillis;
    }


    /**
     * Cancels waiting for permission.
     */
    void cancel() {
        cancelled = true;
    }


    /**
     * Initializes instance by giving context and timeout in Millis.
     */
    UsbPermissionHelper(Context context, int timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
        if (timeoutMillis < 0) {
            this.timeoutMillis = 0L;
        }
    }


    /**
     * Whether USB permission is granted or not.
     * @param device USB device instance object.
     */
    private boolean hasPermission(Object device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return false;
        }

        boolean hasPermission = false;
        if (device instanceof UsbDevice) {
            hasPermission = manager.hasPermission((UsbDevice) device);
        } else if (device instanceof UsbAccessory) {
            hasPermission = manager.hasPermission((UsbAccessory) device);
        }

        return hasPermission;
    }


    /**
     * Requests USB permission.
     * @param device USB device instance object.
     * @param permissionIntent Pending intent controlling with broadcasting about permission of USB devices.
     */
    private void requestPermission(Object device, PendingIntent permissionIntent) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return;
        }

        if (device instanceof UsbDevice) {
            manager.requestPermission((UsbDevice) device, permissionIntent);
        } else if (device instanceof UsbAccessory) {
            manager.requestPermission((UsbAccessory) device, permissionIntent);
        }
    }

    /**
     * specializes waitForPermission for UsbAccessory
     * @return Indicates USB permission or not depending on whether timeout exceeds.
     */
    boolean checkAccessoryPermission(UsbAccessory accessory) {
        return waitForPermission(accessory);
    }

    /**
     * specializes waitForPermission for UsbDevice
     * @return Indicates USB permission or not depending on whether timeout exceeds.
     */
    boolean checkDevicePermission(UsbDevice device) {
        return waitForPermission(device);
    }

    private boolean waitForPermission(Object device) {
        cancelled = false;

        if (device == null) {
            return false;
        }
        if (hasPermission(device)) {
            return true;
        }

        PendingIntent permissionIntent;
        if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), PendingIntent.FLAG_IMMUTABLE);
        } else {
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), 0);
        }

        boolean permissionIntentSuppressed = false;
        // requests are throttled to one per PERMISSION_WAIT_MILLIS
        if (PERMISSION_WAIT_MILLIS < System.currentTimeMillis() - lastRequestTime) {
            lastRequestTime = System.currentTimeMillis();
            requestPermission(device, permissionIntent);
        } else {
            permissionIntentSuppressed = true;
        }

        long startAt = System.currentTimeMillis();
        while (!hasPermission(device) && !permissionIntentSuppressed) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }

            if (cancelled || hasPermission(device) || timeoutMillis < System.currentTimeMillis() - startAt) {
                // permission granted: clear the request throttle
                if (hasPermission(device)) {
                    lastRequestTime = 0;
                }
                break;
            }
        }

        return hasPermission(device);
    }
}
