package nl.quarara.license;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper for the programs that end in System.exit. As a main it runs the main class args[0]
 * with the other arguments and answers every dialog that shows: it prints "DIALOG title: texts",
 * types the property driver.text into an empty editable field and presses the first button.
 */
public class DialogDriver {

	public static void main(String[] args) throws Exception {
		final Set<Window> answered = new HashSet<Window>();
		Thread watcher = new Thread() {
			public void run() {
				for (int i = 0; i < 150; i++) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							for (Window w : Window.getWindows()) {
								if (w instanceof Dialog && w.isShowing() && answered.add(w)) {
									answer((Dialog) w);
								}
							}
						}
					});
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
				System.out.println("TIMEOUT");
				System.exit(99);
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		Class.forName(args[0]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	private static void answer(Dialog d) {
		StringBuffer texts = new StringBuffer();
		JButton first = null;
		for (Component c : components(d)) {
			if (c instanceof JLabel) {
				texts.append(((JLabel) c).getText()).append('|');
			} else if (c instanceof JTextComponent) {
				JTextComponent t = (JTextComponent) c;
				if (t.isEditable() && t.getText().length() == 0) {
					t.setText(System.getProperty("driver.text", ""));
				}
				texts.append(t.getText()).append('|');
			} else if (c instanceof JButton && first == null) {
				first = (JButton) c;
			}
		}
		System.out.println("DIALOG " + d.getTitle() + ": " + texts);
		if (first != null) {
			first.doClick();
		}
	}

	/** All components below c, depth first. */
	public static List<Component> components(Container c) {
		List<Component> all = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			all.add(child);
			if (child instanceof Container) {
				all.addAll(components((Container) child));
			}
		}
		return all;
	}

	/** The first button below c with the given text. */
	public static AbstractButton button(Container c, String text) {
		for (Component b : components(c)) {
			if (b instanceof AbstractButton && text.equals(((AbstractButton) b).getText())) {
				return (AbstractButton) b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Waits up to 10 s for a showing dialog with the given title. */
	public static Dialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
					return (Dialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Runs main class args[0] through this driver in a JVM of its own with the given user.home.
	 * @return its output followed by "EXIT" and the exit status.
	 */
	public static String fork(File home, String text, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + home,
				"-Ddriver.text=" + text, "-Duser.language=en", DialogDriver.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		if (!p.waitFor(90, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		return out.toString() + "EXIT " + p.exitValue();
	}
}
