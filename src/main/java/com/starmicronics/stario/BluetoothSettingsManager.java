package com.starmicronics.stario;

import android.os.SystemClock;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSecurity;
import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Bluetooth settings of a printer on a "BT:" port. Setters only change fields
 * here. Nothing reaches the printer until apply, which writes each supported setting and then
 * sends the commit command. Methods that talk to the printer need open() first.
 */
class BluetoothSettingsManager implements BluetoothSettings {
	private StarIOPort port = null;
	/**
	 * These are static, so constructing another instance replaces the port name and settings that
	 * every instance opens and reports.
	 */
	private static String portName;
	private static String portSettings;
	/**
	 * Used both as the open timeout and as the deadline for each response read.
	 */
	private int timeoutMillis = 10000;
	private String bluetoothDeviceName = null;
	private String iosPortName = null;
	/**
	 * Holds the model name read from the printer, and apply writes it back as the model name.
	 * setBluetoothDeviceName overwrites it with the device name.
	 */
	private String modelName = null;
	private String pinCode = null;

	private boolean opened = false;

	private boolean autoConnect = false;
	private boolean pairingPermission = true;
	private boolean discoveryPermission = true;
	private boolean bluetoothDiagnosticMode = true;
	private StarBluetoothManager.StarBluetoothSecurity securityType = StarBluetoothManager.StarBluetoothSecurity.DISABLE;
	private StarBluetoothManager.StarDeviceType deviceType = StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter;

	/**
	 * Set once settings have been read, after which apply skips its own query. It is never
	 * cleared, not even by close.
	 */
	private boolean settingsLoaded = false;

	/** Settings capabilities */
	private StarBluetoothManager.StarBluetoothSettingCapability pinCodeCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, bluetoothDeviceNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, iosPortNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, modelNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, securityTypeCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, autoConnectCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, pairingPermissionCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, discoveryPermissionCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT, bluetoothDiagnosticModeCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;

	/**
	 * Only records whether a PIN code is supported. The PIN code itself is never read back.
	 */
	private void queryPinCodeCapability() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x31;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		// A query reply echoes the 5-byte command, then the value, then 0x00. A 0x00 at index 5
		// means an empty value and is read as not supported. readResponse only returns once it
		// holds at least 6 bytes, so index 5 exists.
		if (readBuffer[5] == 0x00) {
			pinCodeCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			pinCodeCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
		}
	}

	private boolean queryAutoConnect() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];
		boolean enabled = false;

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x35;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x00) {
			autoConnectCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			autoConnectCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;

			// 0x30 means enabled and any other non-zero byte means disabled, matching the
			// 0x30/0x31 that writeAutoConnect sends.
			if (readBuffer[5] == 0x30) {
				enabled = true;
			}
		}

		return enabled;
	}

	private String queryModelName() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];
		String value = null;

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x36;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x00) {
			modelNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			modelNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
			// The value runs from index 5 to the byte before the last, which is taken as the 0x00
			// end code. For a 12-byte reply that is the 6 bytes at indices 5 to 10. It is decoded
			// with the platform default charset.
			value = new String(readBuffer, 5, readBuffer.length - 5 - 1);
		}

		return value;
	}

	private boolean queryBluetoothDiagnosticMode() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];
		boolean enabled = false;

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x3a;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x00) {
			bluetoothDiagnosticModeCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			bluetoothDiagnosticModeCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;

			if (readBuffer[5] == 0x30) {
				enabled = true;
			}
		}

		return enabled;
	}

	private void openPort(String portName, String portSettings)
			throws StarIOPortException {
		port = StarIOPort.getPort(portName, portSettings, timeoutMillis);
	}

	/**
	 * A boolean write is the 5-byte command, a 2-byte little-endian length of 1, and the value
	 * byte: 0x30 enables and 0x31 disables.
	 */
	private void writeAutoConnect(boolean autoConnect) throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[8];

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x53;
		writeBuffer[4] = 0x35;
		writeBuffer[5] = 0x01;
		writeBuffer[6] = 0x00;
		writeBuffer[7] = 0x31;
		if (autoConnect) {
			writeBuffer[7] = 0x30;
		}

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		// The last byte read is taken as the status: 0x32 means not supported, 0x31 means error,
		// and anything else counts as success.
		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void writeBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode) throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[8];

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x53;
		writeBuffer[4] = 0x3a;
		writeBuffer[5] = 0x01;
		writeBuffer[6] = 0x00;
		writeBuffer[7] = 0x31;
		if (bluetoothDiagnosticMode) {
			writeBuffer[7] = 0x30;
		}

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void writeDiscoveryPermission(boolean discoveryPermission)
			throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[8];

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x53;
		writeBuffer[4] = 0x39;
		writeBuffer[5] = 0x01;
		writeBuffer[6] = 0x00;
		writeBuffer[7] = 0x31;
		if (discoveryPermission)
			writeBuffer[7] = 0x30;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException(
					"Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException(
					"Returned the error response from printer.");
		}
	}

	/**
	 * Joins the arrays in list order, so a 7-byte header and a 5-byte name give 12 bytes.
	 */
	private static byte[] concatBytes(List<byte[]> byteList)
	{
	  int totalLength = 0;
	  for(int i = 0; i < byteList.size(); i++)
	  {
	    totalLength += byteList.get(i).length;
	  }

	  byte[] byteArray = new byte[totalLength];
	  int offset = 0;
	  for(int i = 0; i < byteList.size(); i++)
	  {
	    System.arraycopy(byteList.get(i), 0, byteArray, offset, byteList.get(i).length);
	    offset += byteList.get(i).length;
	  }

	  return byteArray;
	}

	private void writeBluetoothDeviceName(String bluetoothDeviceName)
			throws StarIOPortException {
		byte[] readBuffer, header, writeBuffer;
		List<byte[]> list = new ArrayList<byte[]>();

		header = new byte[7];
		header[0] = 0x1b;
		header[1] = 0x1c;
		header[2] = 0x26;
		header[3] = 0x53;
		header[4] = 0x32;
		// The length goes low byte first, then high byte. A length of 300 would give 0x2C, 0x01,
		// but the setter's 16-character limit keeps the high byte at 0. The count is of
		// characters, which equals the byte count only for single-byte characters such as those
		// the setter allows.
		header[5] = (byte)((bluetoothDeviceName.length()) % 256);
		header[6] = (byte)((bluetoothDeviceName.length()) / 256);
		list.add(header);

		list.add(bluetoothDeviceName.getBytes());

		writeBuffer = concatBytes(list);

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException(
					"Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException(
					"Returned the error response from printer.");
		}
	}

	private void writePinCode(String pinCode) throws StarIOPortException {
		byte[] readBuffer, header, writeBuffer;
		List<byte[]> list = new ArrayList<byte[]>();

		header = new byte[7];
		header[0] = 0x1B;
		header[1] = 0x1C;
		header[2] = 0x26;
		header[3] = 0x53;
		header[4] = 0x31;
		header[5] = (byte) ((pinCode.length()) % 256);
		header[6] = (byte) ((pinCode.length()) / 256);

		list.add(header);

		byte[] pinCodeBytes = pinCode.getBytes();
		list.add(pinCodeBytes);

		writeBuffer = concatBytes(list);

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException(
					"Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException(
					"Returned the error response from printer.");
		}
	}

	private void writeIosPortName(String iosPortName) throws StarIOPortException {
		byte[] readBuffer, header, writeBuffer;
		List<byte[]> list = new ArrayList<byte[]>();

		header = new byte[7];
		header[0] = 0x1b;
		header[1] = 0x1c;
		header[2] = 0x26;
		header[3] = 0x53;
		header[4] = 0x34;
		header[5] = (byte)((iosPortName.length()) % 256);
		header[6] = (byte)((iosPortName.length()) / 256);
		list.add(header);

		list.add(iosPortName.getBytes());

		writeBuffer = concatBytes(list);

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException(
					"Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException(
					"Returned the error response from printer.");
		}
	}

	/**
	 * Polls the port every 100 ms into a 256-byte buffer until a complete reply arrives or
	 * timeoutMillis passes. readSize is not used. The returned array holds exactly the bytes read
	 * so far.
	 */
	private byte[] readResponse(byte[] command, byte endCode, int readSize)
			throws StarIOPortException {
		int readPos, readRet;
		byte[] response;
		byte[] readBuffer = new byte[256];

		readPos = 0;

		// Start the state update.
		long startAt;

		startAt = System.currentTimeMillis();

		// Looping until getting a state or occured an error,
		// communication errors with time-out value.
		while (System.currentTimeMillis() - startAt <= timeoutMillis) {
			// Switching timing for reading from printer.
			SystemClock.sleep(100);
			// Read the state of printer.
			readRet = port.readPort(readBuffer, readPos, readBuffer.length - readPos);
			if (readRet < 0) {
				throw new StarIOPortException(
						"Could not read the response data.");
			}

			readPos += readRet;
			response = new byte[readPos];
			System.arraycopy(readBuffer, 0, response, 0, readPos);

			// Waits for the echo plus at least the end code before checking anything.
			if (response.length < command.length + 1) {
				// Check the time-out error.
				if (System.currentTimeMillis() - startAt <= timeoutMillis) {
					// Redo if does not time-out.
					continue;
				} else {
					// Occured the time-out.
					throw new StarIOPortException(
							"Occured the timeout during reading the response data.");
				}
			}

			// Confirm the command echoback and get a position of response data.
			boolean isStart = true;
			// Any mismatch in the echoed command fails at once instead of waiting for more data.
			for (int i = 0; i < command.length; i++) {
				if (command[i] == response[i]) {
					continue;
				}
				isStart = false;
				break;
			}
			if (isStart == false) {
				throw new StarIOPortException(
						"Read unexpected response data.");
			}

			// Confirm the end code of response data.
			boolean isEnd = false;
			// Scans backwards from the newest byte down to the first byte after the echo. A 0xFF
			// byte ends the scan without a match, so more data is awaited. Because index 5 is
			// included, a reply made of the echo plus 0x00 already counts as complete.
			for (int i = readPos - 1; i >= command.length; i--) {
				if (response[i] == endCode) {
					isEnd = true;
					break;
				} else if (response[i] == -1) {
					break;
				}
			}

			if (isEnd) {
				// Checking data end code.
				return response;
			} else {
				// Check the time-out error.
				if (System.currentTimeMillis() - startAt <= timeoutMillis) {
					// Redo if does not time-out.
					continue;
				} else {
					// Occured the time-out.
					throw new StarIOPortException(
							"Occured the timeout during reading the response data.");
				}
			}
		}

		// Occured the time-out.
		throw new StarIOPortException(
				"Occured the timeout during reading the response data.");
	}

	/**
	 * Reads a write reply into a 128-byte buffer. It sleeps 100 ms only while fewer than 4 bytes
	 * have arrived, then returns whatever has been read. It throws when the first four bytes
	 * are not 1B 1C 26 followed by 0x30, 0x31 or 0x32. readSize is not used.
	 */
	private byte[] readResponseHeader(int readSize) throws StarIOPortException {
		int readPos, readRet;
		byte[] response;
		byte[] readBuffer = new byte[128];

		readPos = 0;

		// Start the state update.
		long startAt;

		startAt = System.currentTimeMillis();

		// Looping until getting a state or occured an error,
		// communication errors with time-out value.
		while (System.currentTimeMillis() - startAt <= timeoutMillis) {
			// Read the state of printer.
			readRet = port.readPort(readBuffer, readPos, readBuffer.length - readPos);
			if (readRet < 0) {
				throw new StarIOPortException(
						"Could not read the response data.");
			}

			readPos += readRet;

			if (readPos < 4) {
				// Switching timing for reading from printer.
				SystemClock.sleep(100);

				// Check the time-out error.
				if (System.currentTimeMillis() - startAt <= timeoutMillis) {
					// Redo if does not time-out.
					continue;
				} else {
					// Occured the time-out.
					throw new StarIOPortException(
							"Occured the timeout during reading the response data.");
				}
			}

			// Confirm the command echoback and get a position of response data.
			boolean isStart = true;
			if (readBuffer[0] == 0x1b && readBuffer[1] == 0x1c && readBuffer[2] == 0x26) { 
				if (readBuffer[3] == 0x30 || readBuffer[3] == 0x31 || readBuffer[3] == 0x32) {
					isStart = true;
				} else {
					isStart = false;
				}
			} else {
				isStart = false;
			}

			if (isStart == false) {
				throw new StarIOPortException(
						"Read unexpected response data.");
			} else {
				response = new byte[readPos];
				System.arraycopy(readBuffer, 0, response, 0, readPos);
				return response;
			}
		}

		// Occured the time-out.
		throw new StarIOPortException(
				"Occured the timeout during reading the response data.");
	}

	/**
	 * True, used by apply, sends every query only to learn capabilities and drops the returned
	 * values, so pending setter values survive. False, used by loadSetting,
	 * replaces the local values with the printer's.
	 */
	private void refreshSettings(boolean capabilitiesOnly) throws StarIOPortException {
		if (!isOpened()) {
			throw new StarIOPortException("Do not open a port.");
		}
		queryPinCodeCapability();
		if (capabilitiesOnly) {
			queryBluetoothDeviceName();
			queryIosPortName();
			queryModelName();
			queryAutoConnect();
			querySecurityType();
			queryPairingPermission();
			queryDiscoveryPermission();
			queryBluetoothDiagnosticMode();
		} else {
			bluetoothDeviceName = queryBluetoothDeviceName();
			iosPortName = queryIosPortName();
			modelName = queryModelName();
			autoConnect = queryAutoConnect();
			securityType = querySecurityType();
			pairingPermission = queryPairingPermission();
			discoveryPermission = queryDiscoveryPermission();
			bluetoothDiagnosticMode = queryBluetoothDiagnosticMode();
		}
		settingsLoaded = true;
	}

	/**
	 * called privately by apply method
	 */
	private void writeModelName(String modelName) throws StarIOPortException {
		byte[] readBuffer, header, writeBuffer;
		List<byte[]> list = new ArrayList<byte[]>();

		header = new byte[7];
		header[0] = 0x1b;
		header[1] = 0x1c;
		header[2] = 0x26;
		header[3] = 0x53;
		header[4] = 0x36;
		header[5] = (byte)((modelName.length()) % 256);
		header[6] = (byte)((modelName.length()) / 256);

		list.add(header);
		list.add(modelName.getBytes());

		writeBuffer = concatBytes(list);

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * called privately by apply method
	 */
	private void writeSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType) throws StarIOPortException {
		byte[] readBuffer, writeBuffer;

		writeBuffer = new byte[8];
		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x53;
		writeBuffer[4] = 0x33;
		writeBuffer[5] = 0x01;
		writeBuffer[6] = 0x00;
		writeBuffer[7] = 0x31;

		// Any other value, including DISABLE and null, leaves 0x31 in place.
		if (securityType == StarBluetoothManager.StarBluetoothSecurity.PINCODE) {
			writeBuffer[7] = 0x33;
		}
		if (securityType == StarBluetoothManager.StarBluetoothSecurity.SSP) {
			writeBuffer[7] = 0x34;
		}
		if (securityType == StarBluetoothManager.StarBluetoothSecurity.SSP_NUMERIC_COMPARISON) {
			writeBuffer[7] = 0x35;
		}

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	BluetoothSettingsManager(String portName, String portSettings,
			int timeoutMillis, StarDeviceType type) throws StarIOPortException {
		// The prefix check is case-sensitive. A null portName throws NullPointerException here.
		if (portName.startsWith("BT:") == false) {
			throw new StarIOPortException(
					"This fuction is available form the bluetooth interface.");
		} else {
			BluetoothSettingsManager.portName = portName;
		}

		BluetoothSettingsManager.portSettings = portSettings;

		this.timeoutMillis = timeoutMillis;

		this.deviceType = type;
	}

	private String queryBluetoothDeviceName() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];
		String value = null;

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x32;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x00) {
			bluetoothDeviceNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			bluetoothDeviceNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
			value = new String(readBuffer, 5, readBuffer.length - 5 - 1);
		}

		return value;
	}

	private boolean queryDiscoveryPermission() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];
		boolean enabled = false;

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x39;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x00) {
			discoveryPermissionCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			discoveryPermissionCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
			if (readBuffer[5] == 0x30) {
				enabled = true;
			}
		}

		return enabled;
	}

	/**
	 * Sends no command. Pairing permission is always reported as unsupported and enabled, so apply
	 * never writes it.
	 */
	private boolean queryPairingPermission() throws StarIOPortException {
		pairingPermissionCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		return true;
	}

	private StarBluetoothManager.StarBluetoothSecurity querySecurityType() throws StarIOPortException {
		StarBluetoothManager.StarBluetoothSecurity security = StarBluetoothManager.StarBluetoothSecurity.DISABLE;
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x33;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x0) {
			securityTypeCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			securityTypeCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;

			// Any other non-zero value stays DISABLE, so the result mirrors what writeSecurityType
			// sends.
			if (readBuffer[5] == 0x33) {
				security = StarBluetoothManager.StarBluetoothSecurity.PINCODE;
			} else if (readBuffer[5] == 0x34) {
				security = StarBluetoothManager.StarBluetoothSecurity.SSP;
			} else if (readBuffer[5] == 0x35) {
				security = StarBluetoothManager.StarBluetoothSecurity.SSP_NUMERIC_COMPARISON;
			}
		}

		return security;
	}

	private String queryIosPortName() throws StarIOPortException {
		byte[] readBuffer;
		byte[] writeBuffer = new byte[5];
		String value = null;

		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x52;
		writeBuffer[4] = 0x34;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponse(writeBuffer, (byte) 0x00, timeoutMillis);

		if (readBuffer[5] == 0x00) {
			iosPortNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			iosPortNameCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
			value = new String(readBuffer, 5, readBuffer.length - 5 - 1);
		}

		return value;
	}

	private void noOp() throws StarIOPortException {
	}

	/**
	 * Four bytes with no length or value. apply sends it last, even when no setting was written.
	 */
	private void writeCommit() throws StarIOPortException {
		byte[] readBuffer, writeBuffer;

		writeBuffer = new byte[4];
		writeBuffer[0] = 0x1b;
		writeBuffer[1] = 0x1c;
		writeBuffer[2] = 0x26;
		writeBuffer[3] = 0x57;

		// Write the data.
		port.writePort(writeBuffer, 0, writeBuffer.length);

		// Read response
		readBuffer = readResponseHeader(timeoutMillis);

		if (readBuffer[readBuffer.length - 1] == 0x32) {
			throw new StarIOPortException("Returned write non-supported response from printer.");
		}

		if (readBuffer[readBuffer.length - 1] == 0x31) {
			throw new StarIOPortException("Returned write error response from printer.");
		}
	}

	/**
	 * Apply configuration settings to printer
	 * 
	 * @exception StarIOPortException
	 *                This exception is thrown when this method needs to notify
	 *                about an error.
	 */
	@Override
	public void apply() throws StarIOPortException {
		if (!isOpened()) {
			throw new StarIOPortException("Do not open a port.");
		}

		// Fetch all settings from printer unless settings have already been read.
		if (settingsLoaded == false) {
			// Without an earlier loadSetting, this reads only capabilities and keeps the local
			// values. Supported settings that were never set are then written with their defaults:
			// autoConnect false, discoveryPermission true, diagnostic mode true, security DISABLE.
			refreshSettings(true);
		}

		// String settings are written only when non-null, so null leaves the printer's value
		// unchanged. Boolean and security settings are always written when supported.
		if (bluetoothDeviceNameCapability == StarBluetoothSettingCapability.SUPPORT && bluetoothDeviceName != null) {
			writeBluetoothDeviceName(bluetoothDeviceName);
		}

		if (iosPortNameCapability == StarBluetoothSettingCapability.SUPPORT && iosPortName != null) {
			writeIosPortName(iosPortName);
		}

		if (modelNameCapability == StarBluetoothSettingCapability.SUPPORT && modelName != null) {
			writeModelName(modelName);
		}

		if (autoConnectCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeAutoConnect(autoConnect);
		}

		if (securityTypeCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeSecurityType(securityType);
		}

		if (pinCodeCapability == StarBluetoothSettingCapability.SUPPORT && pinCode != null) {
			writePinCode(pinCode);
		}

		if (discoveryPermissionCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeDiscoveryPermission(discoveryPermission);
		}

		if (bluetoothDiagnosticModeCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeBluetoothDiagnosticMode(bluetoothDiagnosticMode);
		}

		writeCommit();
	}

	/**
	 * close settings port.
	 * 
	 * @exception StarIOPortException
	 *                This exception is thrown when this method needs to notify
	 *                about an error.
	 */
	@Override
	public void close() throws StarIOPortException {
		// Capabilities, loaded values and settingsLoaded stay as they are after closing.
		StarIOPort.releasePort(port);
		port = null;
		opened = false;
	}

	/**
	 * returns status of autoConnect property
	 * 
	 * @return If the method returns true, autoConnect is enabled, false is
	 *         disabled
	 */
	@Override
	public boolean getAutoConnect() {
		return autoConnect;
	}

	/**
	 * returns capability of autoConnect
	 * 
	 * @return autoConnect not supported returns NOSUPPORT, otherwise returns SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getAutoConnectCapability() {
		return autoConnectCapability;
	}

	/**
	 * returns bluetooth device name
	 * 
	 * @return Bluetooth device name
	 */
	@Override
	public String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

	/**
	 * returns capability of bluetoothDeviceName
	 * 
	 * @return bluetoothDeviceName not supported returns NOSUPPORT, otherwise returns
	 *         SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
		return bluetoothDeviceNameCapability;
	}

	/**
	 * returns status of BluetoothDiagnosticMode property
	 * 
	 * @return If the method returns true, BluetoothDiagnosticMode is enabled,
	 *         false is disabled
	 */
	@Override
	public boolean getBluetoothDiagnosticMode() {
		return bluetoothDiagnosticMode;
	}

	/**
	 * returns capability of BluetoothDiagnosticMode
	 * 
	 * @return BluetoothDiagnosticMode not supported returns NOSUPPORT, otherwise returns
	 *         SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability() {
		return bluetoothDiagnosticModeCapability;
	}

	/**
	 * Return value deviceType
	 * 
	 * @return DeviceType type defined in upper layer
	 */
	@Override
	public StarDeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * returns status of discoveryPermission property
	 * 
	 * @return If the method returns true, discoveryPermission is enabled, false
	 *         is disabled
	 */
	@Override
	public boolean getDiscoveryPermission() {
		return discoveryPermission;
	}

	/**
	 * returns capability of discoveryPermission
	 * 
	 * @return discoveryPermission not supported returns NOSUPPORT, otherwise returns
	 *         SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getDiscoveryPermissionCapability() {
		return discoveryPermissionCapability;
	}

	/**
	 * returns status of pairingPermission property
	 * 
	 * @return always true
	 */
	@Override
	public boolean getPairingPermission() {
		return true;
	}

	/**
	 * returns capability of pairingPermission
	 * 
	 * @return pairingPermission not supported returns NOSUPPORT, otherwise returns
	 *         SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getPairingPermissionCapability() {
		return pairingPermissionCapability;
	}

	/**
	 * returns PINCODE
	 * 
	 * @return PINCODE
	 */
	@Override
	public String getPinCode() {
		return pinCode;
	}

	/**
	 * returns pincode capability
	 * 
	 * @return PIN codes are not supported returns NOSUPPORT, otherwise returns SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getPinCodeCapability() {
		return pinCodeCapability;
	}

	/**
	 * return portName of instance
	 * 
	 * @return portName string of portName
	 */
	@Override
	public String getPortName() {
		return portName;
	}

	/**
	 * return portSettings of instanse
	 * 
	 * @return portSettings string of portSettings
	 */
	@Override
	public String getPortSettings() {
		return portSettings;
	}

	/**
	 * returns securityType
	 * 
	 * @return securitytype enum values
	 */
	@Override
	public StarBluetoothSecurity getSecurityType() {
		return securityType;
	}

	/**
	 * returns capability of securityType
	 * 
	 * @return securityType not supported returns NOSUPPORT, otherwise returns SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getSecurityTypeCapability() {
		return securityTypeCapability;
	}

	/**
	 * return value of timeoutMillis of instance
	 * 
	 * @return timeoutMillis
	 */
	@Override
	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * get iOS port name
	 * 
	 * @return iOS port name string
	 */
	@Override
	public String getiOSPortName() {
		return iosPortName;
	}

	/**
	 * returns capability of iOS port name
	 * 
	 * @return iOS port names are not supported returns NOSUPPORT, otherwise returns
	 *         SUPPORT
	 */
	@Override
	public StarBluetoothSettingCapability getiOSPortNameCapability() {
		return iosPortNameCapability;
	}

	/**
	 * returns status of port
	 * 
	 * @return if the method returns true, the port is open, false is close
	 */
	@Override
	public boolean isOpened() {
		return opened;
	}

	/**
	 * set autoConnect property
	 * 
	 * @param autoConnect value of the auto-connect setting
	 */
	@Override
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	/**
	 * set bluetoothDeviceName property
	 * 
	 * @param bluetoothDeviceName Bluetooth device name of 1 to 16 characters, or null
	 * @exception StarIOPortException
	 *                This exception is thrown when this method needs to notify
	 *                about an error.
	 */
	@Override
	public void setBluetoothDeviceName(String bluetoothDeviceName)
			throws StarIOPortException {

		// Null clears the name. Otherwise only letters, digits, space and the punctuation listed
		// in the pattern are accepted.
		if (bluetoothDeviceName == null) {
			this.bluetoothDeviceName = null;
		} else if (bluetoothDeviceName.length() < 1
				|| bluetoothDeviceName.length() > 16) {
			throw new StarIOPortException(
					"Invalid bluetooth device name length. length = " + bluetoothDeviceName.length());
		} else if (bluetoothDeviceName
				.matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
			this.bluetoothDeviceName = bluetoothDeviceName;
		} else {
			throw new StarIOPortException(
					"Invalid bluetooth device name characters.");
		}

		// This runs for null too, so clearing the device name also stops apply from writing a
		// model name. An invalid name throws before this line and leaves both fields unchanged.
		this.modelName = this.bluetoothDeviceName;
	}

	/**
	 * set bluetoothDiagnosticMode property
	 * 
	 * @param bluetoothDiagnosticMode value of the Bluetooth diagnostic mode setting
	 */
	@Override
	public void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode) {
		this.bluetoothDiagnosticMode = bluetoothDiagnosticMode;
	}

	/**
	 * set discoveryPermission property
	 * 
	 * @param discoveryPermission Use discoveryPermission property, setting the true to
	 *            the port can be discoverd from bluetooth device
	 */
	@Override
	public void setDiscoveryPermission(boolean discoveryPermission) {
		this.discoveryPermission = discoveryPermission;
	}

	/**
	 * set pairingPermission property
	 * 
	 * @param pairingPermission ignored; pairing permission is always enabled
	 */
	@Override
	public void setPairingPermission(boolean pairingPermission) {
	}
	
	/**
	 * set pincode property
	 * 
	 * @param pinCode PIN code of 4 to 16 alphanumeric characters, or null
	 * @exception StarIOPortException
	 *                This exception is thrown when this method needs to notify
	 *                about an error.
	 */
	@Override
	public void setPinCode(String pinCode) throws StarIOPortException {
		// With null, apply sends no PIN code and the previously set one is dropped.
		if (pinCode == null) {
			this.pinCode = null;
			return;
		}
		if (pinCode.length() < 4 || pinCode.length() > 16) {
			throw new StarIOPortException(
					"Invalid pincode characters length. length = " + pinCode.length());
		} else if (pinCode.matches("^[0-9a-zA-Z]+$")) {
			this.pinCode = pinCode;
		} else {
			throw new StarIOPortException("Invalid pincode characters.");
		}
	}

	/**
	 * set securityType property
	 * 
	 * @param securityType SecurityType defined in upper layer
	 */
	@Override
	public void setSecurityType(StarBluetoothSecurity securityType) {
		this.securityType = securityType;
	}

	/**
	 * Set an iOS port name for bluetooth devices.
	 * 
	 * @param iosPortName iOS port name of 1 to 16 characters, or null
	 * @exception StarIOPortException
	 *                This exception is thrown when this method needs to notify
	 *                about an error.
	 */
	@Override
	public void setiOSPortName(String iosPortName) throws StarIOPortException {

		if (iosPortName == null) {
			this.iosPortName = null;
			return;
		}
		if (iosPortName.length() < 1 || iosPortName.length() > 16) {
			throw new StarIOPortException("Invalid iOS port name length. length = " + iosPortName.length());
		} else {
			// Uses the same character set as the Bluetooth device name.
			if (iosPortName.matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
				this.iosPortName = iosPortName;
			} else {
				throw new StarIOPortException("Invalid iOS port name characters.");
			}
		}

	}

	/**
	 * Open settings port.
	 * 
	 * @exception StarIOPortException
	 *                This exception is thrown when this method needs to notify
	 *                about an error.
	 */
	@Override
	public void open() throws StarIOPortException {
		// Opening an already open manager does nothing.
		if (isOpened()) {
			return;
		}

		try {
			openPort(portName, portSettings);
			opened = true;

		} catch (StarIOPortException e) {
			// On failure the port is released and cleared and the exception is passed on, leaving
			// the manager closed.
			StarIOPort.releasePort(port);
			port = null;
			opened = false;
			throw e;
		}
	}

	/**
	 * Load configuration that has already been written
	 * 
	 * @exception StarIOPortException This exception is thrown when this method
	 * needs to notify about an error.
	 * 
	 */
	@Override
	public void loadSetting() throws StarIOPortException {
		// Overwrites the local values with the printer's, discarding setter values not yet
		// applied. The PIN code is not read and keeps its local value.
		refreshSettings(false);
	}
}
