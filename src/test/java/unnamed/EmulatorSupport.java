/*
 * Installs a headless MicroEmulator device once per JVM, so that lcdui images, graphics and fonts
 * can be created in tests. init returns early when DeviceFactory already holds a device, and it is
 * synchronized, so repeated or concurrent calls from several test classes leave a single device in
 * place. The anonymous EmulatorContext gives the device one display component, input method,
 * device display and font manager for its whole life, and it loads resources relative to this
 * class.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's default device without a window, so that lcdui images, graphics and
 * fonts work in tests. Resources load from the test class path.
 */
public final class EmulatorSupport {
    private EmulatorSupport() {
    }

    public static synchronized void init() throws Exception {
        // A device set by an earlier call is kept as is, so everything already drawn against it
        // keeps the same display and fonts.
        if (DeviceFactory.getDevice() != null) return;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            // The device display is handed this very context, which is the same one the device is
            // created with below.
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Class.getResourceAsStream resolves a name without a leading slash against this
                // class's package, and a name with one against the class path root.
                return EmulatorSupport.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Every platform request is reported as not handled.
                return false;
            }
        };
        // Loads the device description at DEFAULT_LOCATION through this class's loader, builds it
        // as a J2SEDevice and makes it the global device that DeviceFactory.getDevice returns from
        // then on.
        DeviceFactory.setDevice(DeviceImpl.create(context, EmulatorSupport.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }
}
