package com.starmicronics.stario;

/**
 * Provide callback for scan function of StarProxiPRNTManager.
 */
public interface StarProxiPRNTManagerCallback {

	/** Device Type */
	public enum StarDeviceType {
		/** desktop printer */
		StarDeviceTypeDesktopPrinter,
		
		/** portable printer */
		StarDeviceTypePortablePrinter
	}

	/**
	 * Call back method notifying discovered information of device.
     * @param portName Portname.
     * @param type Device type.
     * @param address MAC address. (Example:"00:11:22:AA:BB:CC")
     * @param rssi RSSI.
	 */
	void onPortDiscovered(String portName, StarDeviceType type, String address, int rssi);
	
	/**
	 * Call back method notifying state update of device.
	 * That is, notifying device was disconnected.
	 * @param portName Port name.
     * @param address MAC address. (Example:"00:11:22:AA:BB:CC")
	 */
	void onStateUpdated(String portName, String address);
	
	/**
     * Call back method notifying the nearest detected cash drawer.
     * @param address Port name of the cash drawer.
     * (Example:"bluetooth:00:11:22:AA:BB:CC")
     */
    void onClosestCashDrawerFound(String address);
    
    /**
     * Call back method notifying the nearest detected printer.
     * @param address Port name of the printer.
     * (Example:"bluetooth:00:11:22:AA:BB:CC")
     */
    void onClosestPrinterFound(String address);
}
