/*
 * Stand-in for a printer attached as a USB accessory, for tests under Robolectric. It attaches
 * itself to the shadow UsbManager with permission granted; Robolectric opens the accessory as the
 * file "usb-accessory-file" under its temp directory, so what the port writes lands in that file
 * and what this printer sends is appended to it, where the port's reader picks it up.
 */
package com.starmicronics.stario;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class UsbAccessoryPrinter {
    public final UsbAccessory accessory;
    private final File file;

    public UsbAccessoryPrinter(Context context, String manufacturer, String model, String serial) throws IOException {
        accessory = new UsbAccessory(manufacturer, model, "printer", "1.0", "", serial);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(manager).setAttachedUsbAccessory(accessory);
        Shadows.shadowOf(manager).grantPermission(accessory);
        file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
        Files.write(file.toPath(), new byte[0]);
    }

    /** Everything the host has written so far, with what this printer sent in between. */
    public byte[] received() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public void send(byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        }
    }
}
