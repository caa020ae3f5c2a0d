/*
 * Names the device-information fields that DeviceInfoParser extracts by prefix.
 */
package com.starmicronics.stario;

enum InfoKey {
	BluetoothAddress,
	MacAddress,
	UsbSerialNumber
}
