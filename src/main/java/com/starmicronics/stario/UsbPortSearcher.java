package com.starmicronics.stario;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Searches USB ports.
 */
class UsbPortSearcher extends PortSearcher {
    private Context context;
    private static final String devicePrefix = "";
    private static final String STAR_MANUFACTURER = "STAR";
    private static final String STAR_MANUFACTURER_NAME = "Star Micronics";
    private static final String serialPrefix = "";


    /**
     * Repeatedly reports the USB accessory ports while the search is running.
     * @param callback Receives the found ports.
     */
    @Override
    protected void search(SearchCallback callback) {

        while (isRunning()) {
            Map<PortInfo, UsbAccessory> portAccessoryMap = getAccessoryPorts();
            for (Map.Entry<PortInfo, UsbAccessory> entry : portAccessoryMap.entrySet()) {
                notifyFound(entry.getKey(), callback);
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Initializes the instance with Android context to get the system service.
     * @param context
     */
    public UsbPortSearcher(Context context) {
        super();
        this.context = context;
    }


    /**
     * List of UsbAccessory objects of STAR devices.
     */
    private UsbAccessory[] listStarAccessories() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return new UsbAccessory[]{ };
        }

        List<UsbAccessory> accessories = new ArrayList<>();
        UsbAccessory[] listed = manager.getAccessoryList();
        if (listed != null) {
            for (UsbAccessory accessory : listed) {
                if (accessory.getManufacturer().equals(STAR_MANUFACTURER) || accessory.getManufacturer().equals(STAR_MANUFACTURER_NAME)) {
                    accessories.add(accessory);
                }
            }
        }

        UsbAccessory[] res = new UsbAccessory[accessories.size()];
        return accessories.toArray(res);
    }


    /**
     * Maps the port info of each permitted STAR accessory to the accessory.
     */
    public Map<PortInfo, UsbAccessory> getAccessoryPorts() {
        Map<PortInfo, UsbAccessory> portInfoDeviceMap = new HashMap<>();

        int id = 1;
        for (UsbAccessory accessory : listStarAccessories()) {
            UsbPermissionHelper permissionHelper = new UsbPermissionHelper(context);
            if (!permissionHelper.checkAccessoryPermission(accessory)) {
                continue;
            }

            String modelName = accessory.getModel();
            String serialNumber = extractSerial(accessory);
            String portName = serialNumber == null ? "USB:" + id : "USB:SN:" + serialNumber;
            PortInfo info = new PortInfo(portName, "", modelName, serialNumber == null ? "" : serialPrefix + serialNumber);

            portInfoDeviceMap.put(info, accessory);
            id++;
        }

        return portInfoDeviceMap;
    }


    /**
     * Parses serial number of accessory or, if it does not meet the criteria, null is returned.
     * @param accessory
     */
    private String extractSerial(UsbAccessory accessory) {
        String serial = accessory.getSerial();

        if (serial != null && serial.startsWith("")) {
            return serial.substring(6);
        }

        return null;
    }


    /**
     * Searches the desired STAR accessory by its port name.
     * @param portName USB port name, or "USB:" for the first accessory found.
     */
    public UsbAccessory findAccessory(String portName) {
        Map<PortInfo, UsbAccessory> portInfoDeviceMap = getAccessoryPorts();

        for (Map.Entry<PortInfo, UsbAccessory> entry : portInfoDeviceMap.entrySet()) {
            PortInfo info = entry.getKey();
            UsbAccessory accessory = entry.getValue();

            if (!Objects.equals(portName.toUpperCase(), "USB:") && !portName.equalsIgnoreCase(info.getPortName())) {
                continue;
            }

            return accessory;
        }

        return null;
    }
}
