/*
 * Builds a one-line ESC/POS receipt, writes it over a "BT:" port, and asks the same open port for
 * firmware information. It then renames the printer through StarBluetoothManager in the order
 * open, loadSetting, set, apply, loadSetting, close. The port is released before the printer's
 * recorded bytes are shown.
 */
package example;

import com.starmicronics.stario.BluetoothPrinterStub;
import com.starmicronics.stario.StarBluetoothManager;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.starioextension.CommandBuilderFactory;
import com.starmicronics.starioextension.ICommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An app's part, run under Robolectric against the Bluetooth stand-in printer of stubs/:
 * print a receipt, read the firmware information, then rename the printer.
 * Run: mvn -q test -Dtest=ReceiptExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {
    /**
     * One address is used for both the printer object and the "BT:" port names, so the port and
     * the manager reach that printer.
     */
    private static final String ADDRESS = "00:11:62:0A:0B:0C";

    @Test
    public void run() throws Exception {
        BluetoothPrinterStub printer = new BluetoothPrinterStub(ADDRESS, "PR-BT1", "1.0", "SN0001");

        ICommandBuilder builder = CommandBuilderFactory.createCommandBuilder(CommandBuilderFactory.CommandSet.EscPos);
        builder.appendInitialization(ICommandBuilder.InitializationType.Command);
        // US-ASCII gives one byte per character; the trailing newline ends the line before the cut
        // is appended.
        builder.appendAlignment("Coffee   3.50\n".getBytes(StandardCharsets.US_ASCII), ICommandBuilder.AlignmentPosition.Center);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        byte[] receipt = builder.getCommands();

        // The three-argument getPort passes a null Context. That is enough for a "BT:" name, which
        // selects BluetoothPort, but a "USB:" name would throw.
        StarIOPort port = StarIOPort.getPort("BT:" + ADDRESS, "", 10000);
        try {
            port.writePort(receipt, 0, receipt.length);
            // The firmware request is sent after the receipt on the same port and waits at least
            // 10000 ms for the reply; the map holds ModelName and FirmwareVersion.
            Map<String, String> firmware = port.getFirmwareInformation();
            System.out.println("Firmware: " + firmware);
        } finally {
            StarIOPort.releasePort(port);
        }
        System.out.println("Printer received: " + toHex(printer.printed.toByteArray()));

        StarBluetoothManager manager = new StarBluetoothManager("BT:" + ADDRESS, "", 10000,
                StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter);
        manager.open();
        manager.loadSetting();
        System.out.println("Device name: " + manager.getBluetoothDeviceName());
        manager.setBluetoothDeviceName("Counter2");
        manager.apply();
        // Reloading after apply shows the name as read back from the printer, not only the value
        // held since the setter.
        manager.loadSetting();
        System.out.println("Device name after apply: " + manager.getBluetoothDeviceName());
        manager.close();
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, taken unsigned: 0x1B gives "1B" and
     * (byte) -1 gives "FF". trim drops the last space, and an empty array gives "".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b));
        }
        return hex.toString().trim();
    }
}
