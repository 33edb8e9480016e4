/*
 * Runs aapt dump resources on target/resources.ap_, parses each spec resource line into an id, a
 * type and an entry name, and reads the matching static field of the nested R$type class by
 * reflection. Every entry that has no field, or whose field holds another id, is collected, and
 * all of them are reported together in one assertion.
 */
package com.alletec.ppk365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt packaged has the id that the committed R.java gives its name. */
public class ResourceTableTest {
	/**
	 * Groups are the eight hex digits of the id, the type after the package and colon, and the
	 * name; MULTILINE lets ^ match at the start of each dump line.
	 */
	private static final Pattern SPEC = Pattern.compile(
			"^\\s*spec resource 0x([0-9a-fA-F]{8}) [^:\\s]+:([^/\\s]+)/(\\S+): flags", Pattern.MULTILINE);

	@Test
	public void packagedTableMatchesR() throws Exception {
		Process p = new ProcessBuilder("aapt", "dump", "resources", "target/resources.ap_")
				.redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		String dump = out.toString(StandardCharsets.UTF_8);
		// The whole dump is the failure message, so a nonzero exit shows aapt's output, stderr
		// included.
		assertEquals(dump, 0, p.waitFor());

		List<String> wrong = new ArrayList<String>();
		int entries = 0;
		Matcher m = SPEC.matcher(dump);
		while (m.find()) {
			entries++;
			// Ids of 0x80000000 and above overflow Integer.parseInt, so the value is parsed as a
			// long and cast, which keeps the same 32 bits.
			int id = (int) Long.parseLong(m.group(1), 16);
			String type = m.group(2), name = m.group(3);
			String field = name.replace('.', '_');
			Integer rId;
			try {
				rId = Class.forName("com.alletec.ppk365.R$" + type).getField(field).getInt(null);
			} catch (ClassNotFoundException | NoSuchFieldException e) {
				rId = null;
			}
			if (rId == null) {
				wrong.add(type + "/" + name + " 0x" + Integer.toHexString(id) + ": not in R");
			} else if (rId != id) {
				wrong.add(type + "/" + name + " 0x" + Integer.toHexString(id)
						+ ": R." + type + "." + field + " is 0x" + Integer.toHexString(rId));
			}
		}
		// Without this check, a dump that the pattern never matches would pass with an empty
		// mismatch list.
		assertTrue("no entries read from the aapt dump:\n" + dump, entries > 0);
		assertEquals(entries + " entries; mismatches:\n" + String.join("\n", wrong), 0, wrong.size());
	}
}
