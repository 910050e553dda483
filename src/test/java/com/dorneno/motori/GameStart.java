/*
 * Runs the game from a calls file under Robolectric: play starts the ad server from its JSON data,
 * starts a GameHost with echo on and prints the visible screen. Each line that is not blank and
 * does not start with # is split on whitespace and passed to call, which finds the plug-in class
 * by trying PACKAGES in order, picks a public method by name and argument count, converts each
 * word and invokes it statically or on getInstance(). The host then settles and the screen is
 * printed again; GameHost.call reuses the same call.
 */
package com.dorneno.motori;

import ir.tapsell.adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Starts the game as Unity would: the game's activity under Robolectric with the ad-server
 * stand-in running, then each line of a calls file, "Class.method arg ...", as the game's scripts
 * call the plug-ins. Run by surefire on request: mvn test -Dtest=GameStart -Dcalls=&lt;calls file&gt;.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	/**
	 * Tried in order, so a class name found in two packages resolves to the earlier one.
	 */
	static final String[] PACKAGES = { "com.ixmeno.BazaarIAB.", "ir.quavilin.iranapps.billing.unityhelper.",
			"ir.tapsell.tapselldevelopersdk.developer.", "ir.tapsell.tapselldevelopersdk." };

	@Test
	public void play() throws Exception {
		AdServer server = AdServer.start(new File("stubs/adserver-data.json"));
		try {
			GameHost host = GameHost.start(true);
			System.out.println(host.screen());
			// The calls system property must name the file; lines are read as UTF-8.
			for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				System.out.println("> " + line.trim());
				call(line.trim().split("\\s+"));
				host.settle();
				System.out.println(host.screen());
			}
		} finally {
			// In finally so the server stops even when a call throws.
			server.stop();
		}
	}

	/** Calls "Class.method" with the given arguments: a static method, or one of getInstance(). */
	static Object call(String... words) throws Exception {
		// The class is everything before the last dot and the method everything after;
		// IABPlugin.PurchaseSku gives IABPlugin and PurchaseSku.
		String name = words[0].substring(0, words[0].lastIndexOf('.'));
		String method = words[0].substring(name.length() + 1);
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		Class<?> type = null;
		for (String pkg : PACKAGES) {
			try {
				type = Class.forName(pkg + name);
				break;
			} catch (ClassNotFoundException e) {
				// try the next plug-in
			}
		}
		if (type == null)
			throw new IllegalArgumentException("no plug-in class " + name);
		// The first public method, inherited ones included, with a matching name and parameter
		// count is used.
		for (Method candidate : type.getMethods()) {
			if (!candidate.getName().equals(method) || candidate.getParameterTypes().length != args.length)
				continue;
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				values[i] = convert(args[i], candidate.getParameterTypes()[i]);
			// Instance methods run on the object from the class's static getInstance().
			Object target = Modifier.isStatic(candidate.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
			Object result = candidate.invoke(target, values);
			if (candidate.getReturnType() != void.class)
				System.out.println("= " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
			return result;
		}
		throw new IllegalArgumentException("no method " + words[0] + " with " + args.length + " arguments");
	}

	/**
	 * Only int, long, boolean and String take text; the word null passes null for any other type.
	 * Boolean.valueOf gives false for anything but true in any case, and bad numbers throw
	 * NumberFormatException.
	 */
	static Object convert(String word, Class<?> type) {
		if (type == int.class)
			return Integer.valueOf(word);
		if (type == long.class)
			return Long.valueOf(word);
		if (type == boolean.class)
			return Boolean.valueOf(word);
		if (type == String.class)
			return word;
		if (word.equals("null"))
			return null;
		throw new IllegalArgumentException("cannot pass " + word + " as " + type.getSimpleName());
	}
}
