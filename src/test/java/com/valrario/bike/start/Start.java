package com.valrario.bike.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The README's start: the app in Robolectric, driven by typed commands from standard input or
 * from the file named by -Dstart.commands. After each command it prints the current activity and
 * the texts on screen, and saves a PNG of the window under target/start/.
 */
@RunWith(BackendRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Screen.BackShadow.class, Screen.BindShadow.class})
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String commands = System.getProperty("start.commands");
		BufferedReader in = new BufferedReader(commands != null ? new FileReader(commands) : new InputStreamReader(System.in));
		Screen screen = new Screen();
		screen.launch();
		new Bike("C0FFEE000001", "1.0");// a bike near the phone, as it leaves the factory line
		print(screen, "start");
		screen.settle();
		print(screen, "show");
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank()) {
				continue;
			}
			try {
				if (!screen.run(line)) {
					System.out.println("commands: click <id-name> [text], press <id-name> [text], type <id-name> <text>, wheel <id-name> <text>, ime <id-name>, scroll <id-name> [text], back, show, start <Activity class>, gps <lat> <lng> [speed m/s]");
					continue;
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			print(screen, line);
		}
	}

	private static void print(Screen screen, String command) throws Exception {
		System.out.println("> " + command);
		System.out.println("activity: " + (screen.current() == null ? "none (the app has closed)" : screen.current().getClass().getName()));
		for (String text : screen.texts()) {
			System.out.println("  " + text);
		}
		if (screen.current() != null) {
			System.out.println("png: " + screen.snapshot(new File("target/start")));
		}
	}
}
