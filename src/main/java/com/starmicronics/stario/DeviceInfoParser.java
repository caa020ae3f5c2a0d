/*
 * Builds a device-information request and turns the printer's reply into a map keyed by InfoKey.
 * parse finds the echoed 7-byte command and then the newline-plus-0x00 terminator. It splits the
 * bytes between them on commas and keeps each token whose prefix names a key. parsedInfo is
 * cleared at the start of each parse, so getParsedInfo reflects only the latest call.
 */
package com.starmicronics.stario;

import java.util.HashMap;
import java.util.Map;

final class DeviceInfoParser implements ResponseParser {

	private static final Map<InfoKey, String> prefixByType = new HashMap<InfoKey, String>() {
		{
			put(InfoKey.BluetoothAddress, "BtAdS=");
			put(InfoKey.MacAddress, "LaNmA=");
			put(InfoKey.UsbSerialNumber, "UsSrN=");
		}
	};

	private Map<InfoKey, String> parsedInfo = new HashMap<>();

	private String formatMacAddress(String value) {
		String result = null;
		if (StarPrinterUtils.isMacAddress(value)) {
			StringBuilder builder = new StringBuilder(value);
			// Each insert position counts the colons already added, so a 12-character
			// "0011223344AA" becomes "00:11:22:33:44:AA". A value rejected by isMacAddress yields
			// null, and that null is stored in the map.
			builder.insert(2, ":");
			builder.insert(5, ":");
			builder.insert(8, ":");
			builder.insert(11, ":");
			builder.insert(14, ":");
			result = builder.toString();
		}
		return result;
	}

	private String formatValue(InfoKey infoKey, String value) {
		switch (infoKey) {
			case BluetoothAddress:
			case MacAddress:
				value = formatMacAddress(value);
				break;

			default:
				break;
		}
		return value;
	}

	@Override
	public byte[] getCommand() {
		return new byte[]{0x1b, 0x1d, 0x29, 0x49, 0x01, 0x00, 0x31};
	}

	@Override
	public ResponseParser.ParseResult parse(byte[] data, int dataSize) {
		parsedInfo.clear();

		// 9 bytes is the 7-byte header plus the two-byte newline and 0x00 terminator.
		if (dataSize < 9) {
			return ParseResult.Invalid;
		}

		// Find the data start position.
		boolean isHeaderFound = false;
		int dataIndex = -1;
		for (int i = 0; i <= dataSize - 9; i++) {
			if (data[i] == 0x1B && data[i + 1] == 0x1D && data[i + 2] == 0x29 && data[i + 3] == 0x49
					&& data[i + 4] == 0x01 && data[i + 5] == 0x00 && data[i + 6] == 0x31) {
				isHeaderFound = true;
				dataIndex = i + 7;
				break;
			}
		}
		if (!isHeaderFound) {
			return ParseResult.Invalid;
		}

		// Find the data end position.
		boolean isEndFound = false;
		int endIndex = -1;
		int endIndexOffset = 2;
		for (int i = dataIndex; i < dataSize; i++) {
			if (data[i - 1] == '\n' && data[i] == 0x00) {
				isEndFound = true;
				// Stepping back by two excludes both the newline and the 0x00 from the decoded
				// text.
				endIndex = i - endIndexOffset;
				break;
			}
		}
		if (!isEndFound) {
			return ParseResult.Invalid;
		}

		// Convert the data binary to String.
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = dataIndex; i <= endIndex; i++) {
			stringBuilder.append(String.format("%c", data[i]));
		}
		String responseString = stringBuilder.toString();

		// Parse the response string.
		String[] splitArray = responseString.split(",", -1);
		// Tokens that match no prefix are ignored, and a repeated prefix overwrites the earlier
		// value.
		for (String token : splitArray) {
			for (InfoKey infoKey : prefixByType.keySet()) {
				String prefix = prefixByType.get(infoKey);
				if (token.startsWith(prefix)) {
					String value = formatValue(infoKey, token.substring(prefix.length()));
					parsedInfo.put(infoKey, value);
					break;
				}
			}
		}

		return ParseResult.Success;
	}

	public Map<InfoKey, String> getParsedInfo() {
		return parsedInfo;
	}
}
