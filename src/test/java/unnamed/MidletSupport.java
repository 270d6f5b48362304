package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet as the README starts it, under MicroEmulator's headless launcher, against the
 * data server stand-in on 127.0.0.1, and drives it with keys and soft-key commands. One MIDlet
 * runs per test JVM (surefire forks one for each test class).
 */
final class MidletSupport {
    static File home;
    static File serverData;
    static int port;
    private static Process server;

    private MidletSupport() {
    }

    /** Starts the data server stand-in, then the MIDlet with the repository's JAD pointed at it. */
    static void start() throws Exception {
        start("");
    }

    /** The same, with more JAD attribute lines. */
    static void start(String moreJad) throws Exception {
        start(moreJad, "memory");
    }

    /**
     * With the phone's folder and the data server of the run before, when the test names them
     * (system properties restart.home and restart.port; a home alone gets a new data server in it),
     * and the record store in files.
     */
    private static void start(String moreJad, String rms) throws Exception {
        String earlier = System.getProperty("restart.home");
        home = earlier != null ? new File(earlier) : Files.createTempDirectory("phone").toFile();
        serverData = new File(home, "dataserver");
        System.setProperty("user.home", home.getPath());
        System.setProperty("pim.dir", new File(home, "pim").getPath());
        System.setProperty("sms.dir", new File(home, "sms").getPath());
        new File(home, ".microemulator/filesystem/c").mkdirs();
        if (Integer.getInteger("restart.port") != null) {
            port = Integer.getInteger("restart.port");
        } else {
            try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/dataserver/DataServer.java", String.valueOf(port), serverData.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(home, "dataserver.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; !isListening(); i++) {
                if (i > 300) fail("no data server");
                Thread.sleep(100);
            }
        }
        String jad = new String(Files.readAllBytes(Paths.get("PleexMedia.jad")), "UTF-8")
                .replace("127.0.0.1:8080", "127.0.0.1:" + port) + moreJad;
        File jadFile = new File(home, "PleexMedia.jad");
        Files.write(jadFile.toPath(), jad.getBytes("UTF-8"));
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                "com.jalmeza.midp.pleexmedia.PleexMedia", "--propertiesjad", jadFile.getPath()});
    }

    /** Waits until the canvas shows a screen of the type, and returns it. */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            MainCanvas canvas = MainCanvas.getInstance();
            Screen current = canvas == null ? null : canvas.getCurrent();
            if (type.isInstance(current) && ((AbstractScreen) current).isShown()) {
                paint();
                return type.cast(current);
            }
            Thread.sleep(50);
        }
        Screen current = MainCanvas.getInstance().getCurrent();
        fail("no " + type.getSimpleName() + " shown; current: " + current
                + (current instanceof Controller ? " showing " + text(((Controller) current).body) : ""));
        return null;
    }

    /** What the screen shows, painted now on the caller's thread; the display paints only later. */
    static javax.microedition.lcdui.Image paint() {
        MainCanvas canvas = MainCanvas.getInstance();
        javax.microedition.lcdui.Image image =
                javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    static void key(int gameAction) {
        MainCanvas canvas = MainCanvas.getInstance();
        paint();
        onEventThread(() -> canvas.keyPressed(canvas.getKeyCode(gameAction)));
    }

    /**
     * Runs the action on the display's event thread, as the phone delivers its keys, and waits for
     * it. MicroEmulator's event queue fails (a NullPointerException in EventDispatcher.put) when a
     * repaint asked on another thread meets the paint it is serving.
     */
    static void onEventThread(Runnable action) {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        Display.getDisplay(App.midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
            done.countDown();
        });
        try {
            assertTrue(done.await(30, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] instanceof Error) throw (Error) thrown[0];
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(App.midlet).getDisplayAccess();
    }

    /** Presses the soft key of the current screen's command with the label. */
    static void command(String label) {
        AbstractScreen screen = (AbstractScreen) MainCanvas.getInstance().getCurrent();
        Object[] commands = screen.getCommands();
        for (int i = 0; commands != null && i < commands.length; i++) {
            if (commands[i] != null && label.equals(((MenuCommand) commands[i]).getLabel())) {
                MenuCommand command = (MenuCommand) commands[i];
                onEventThread(() -> display().commandAction(command, MainCanvas.getInstance()));
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Waits until the MIDlet has ended, and tells whether it has. */
    static boolean ended() throws InterruptedException {
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == App.midlet; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != App.midlet;
    }

    /**
     * Runs the test class in a new JVM with the system properties given (name=value), its output
     * in the log; returns its exit code.
     */
    static int runInNewJvm(File log, Class<?> testClass, String... properties) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        for (String property : properties) {
            command.add("-D" + property);
        }
        command.add("org.junit.runner.JUnitCore");
        command.add(testClass.getName());
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
    }

    /** The canvas's soft keys hold the very commands of the screen it shows, and no others. */
    static void assertSoftKeysAreOwn() throws Exception {
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        java.util.Set<Object> keys = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
        keys.addAll((java.util.Vector<?>) commands.invoke(MainCanvas.getInstance()));
        java.util.Set<Object> own = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
        for (Object command : ((AbstractScreen) MainCanvas.getInstance().getCurrent()).getCommands()) {
            if (command != null) own.add(command);
        }
        StringBuilder labels = new StringBuilder();
        for (Object command : keys) labels.append(((javax.microedition.lcdui.Command) command).getLabel()).append(' ');
        assertTrue(labels.toString(), keys.equals(own));
    }

    /** Picks the command from the phone's menu, which its Menu soft key opens over the canvas. */
    static void menu(String label) throws InterruptedException {
        onEventThread(() -> org.microemu.device.impl.ui.CommandManager.getInstance()
                .commandAction(org.microemu.device.impl.ui.CommandManager.CMD_MENU));
        Display display = Display.getDisplay(App.midlet);
        AbstractScreen screen = (AbstractScreen) MainCanvas.getInstance().getCurrent();
        for (int i = 0; i < 100 && (screen.isShown() || !(display.getCurrent() instanceof javax.microedition.lcdui.List)); i++) {
            Thread.sleep(20);
        }
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) display.getCurrent();
        for (int i = 0; i < list.size(); i++) {
            if (label.equals(list.getString(i))) list.setSelectedIndex(i, true);
        }
        assertTrue(label, label.equals(list.getString(list.getSelectedIndex())));
        // As the phone's Select key: the menu reads its selection before the canvas it goes back to can refill it.
        onEventThread(() -> display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list));
    }

    /** Moves the focus to the field (down, else up), opens its editor with FIRE, types the text and presses OK. */
    static void type(Controller screen, TextFieldItem field, String text) throws InterruptedException {
        for (int i = 0; i < 60 && !isFocused(screen.body, field); i++) {
            key(i < 30 ? Canvas.DOWN : Canvas.UP);
        }
        assertTrue(isFocused(screen.body, field));
        key(Canvas.FIRE);
        Display display = Display.getDisplay(App.midlet);
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) Thread.sleep(20);
        TextBox box = (TextBox) display.getCurrent();
        assertNotNull(box);
        onEventThread(() -> {
            box.setString(text);
            display().commandAction(Styles.okCommand, box);
        });
        for (int i = 0; i < 100 && display.getCurrent() == box; i++) Thread.sleep(20);
    }

    /** Moves the focus to the row whose text starts so, and presses FIRE on it. */
    static void select(Controller screen, String text) throws InterruptedException {
        // Rows may still be coming in (a browser adds them on its own thread): down, then up.
        for (int i = 0; i < 60 && !focusedText(screen.body).startsWith(text); i++) {
            key(i < 30 ? Canvas.DOWN : Canvas.UP);
            Thread.sleep(20);
        }
        assertTrue(focusedText(screen.body), focusedText(screen.body).startsWith(text));
        key(Canvas.FIRE);
    }

    private static String focusedText(Container container) {
        Item focused = container.focusedItem;
        if (focused instanceof Container) {
            return focusedText((Container) focused);
        }
        return focused instanceof TextItem ? String.valueOf(((TextItem) focused).getText()) : "";
    }

    /** The screen's text fields, in order. */
    static java.util.List<TextFieldItem> fields(Container container) {
        java.util.List<TextFieldItem> fields = new java.util.ArrayList<TextFieldItem>();
        for (int i = 0; i < container.size(); i++) {
            Item item = container.getItem(i);
            if (item instanceof TextFieldItem) {
                fields.add((TextFieldItem) item);
            } else if (item instanceof Container) {
                fields.addAll(fields((Container) item));
            }
        }
        return fields;
    }

    /** The texts the screen shows, one a line. */
    static String text(Container container) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.size(); i++) {
            Item item = container.getItem(i);
            if (item instanceof Container) {
                text.append(text((Container) item));
            } else if (item instanceof TextItem) {
                text.append(((TextItem) item).getText()).append('\n');
            }
        }
        return text.toString();
    }

    private static boolean isFocused(Container container, Item item) {
        Item focused = container.focusedItem;
        return focused == item || focused instanceof Container && isFocused((Container) focused, item);
    }

    /** Stores on the data server the account 1001 of the number 447700900123, password pw123. */
    static void seedAccount() throws java.io.IOException {
        seedAccount("");
    }

    /** The same, with the social networks the account has posted to with the right credentials. */
    static void seedAccount(String linked) throws java.io.IOException {
        java.util.Properties account = new java.util.Properties();
        account.setProperty("number", "447700900123");
        account.setProperty("password", "pw123");
        account.setProperty("key", "0123456789abcdef");
        account.setProperty("points", "50");
        if (linked.length() > 0) {
            account.setProperty("linked", linked);
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(serverData, "accounts/1001.properties"))) {
            account.store(out, null);
        }
    }

    /** Signs in with the seeded account from the login screen and waits for the main menu. */
    static void signIn() throws Exception {
        signIn("");
    }

    /** The same, with the account linked to the networks given. */
    static void signIn(String linked) throws Exception {
        seedAccount(linked);
        select(waitFor(LoginScreen.class), "Sign in");
        AccountScreen form = waitFor(AccountScreen.class);
        java.util.List<TextFieldItem> fields = fields(form.body);
        type(form, fields.get(0), "44");
        type(form, fields.get(1), "7700900123");
        type(form, fields.get(2), "pw123");
        command("Login");
        waitFor(MainMenu.class);
    }

    /** Taps the canvas at the point, where a text field opens its editor, types the text and presses OK. */
    static void tapAndType(int x, int y, String text) throws InterruptedException {
        paint();
        onEventThread(() -> MainCanvas.getInstance().pointerReleased(x, y));
        Display display = Display.getDisplay(App.midlet);
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) Thread.sleep(20);
        TextBox box = (TextBox) display.getCurrent();
        onEventThread(() -> {
            box.setString(text);
            display().commandAction(Styles.okCommand, box);
        });
    }

    /**
     * As start, but with the MIDlet's record store in files under home, so that a later run on
     * the same home finds it. A run in a JVM given the home and the server port of an earlier one
     * (the system properties restart.home and restart.port) uses both again.
     */
    static void startOnFileStore() throws Exception {
        start("", "file");
    }

    private static boolean isListening() {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
