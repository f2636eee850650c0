/*
 * Checks how FileUtility reads a five-int trailer at the end of a file, which files it treats as
 * lacking one, and that copy replaces a file's contents.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.stream.IntStream;

public class FileUtilityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Ten bytes of data, then the given little-endian ints.
	String file(int... ints) throws Exception {
		// The size is 10 plus 4 per int, so five ints make a 30-byte file.
		ByteBuffer bytes = ByteBuffer.allocate(10 + 4 * ints.length).order(ByteOrder.LITTLE_ENDIAN).position(10);
		for (int i : ints) {
			bytes.putInt(i);
		}
		return Files.write(folder.newFile().toPath(), bytes.array()).toString();
	}

	@Test
	public void trailerIsRead() throws Exception {
		// A trailer that starts with 20 and ends with its complement gives model 7, major 3 and
		// minor 1.
		FileUtility info = new FileUtility(file(20, 7, 3, 1, ~20));
		assertTrue(info.is_valid && info.has_info);
		assertEquals(7, info.model);
		assertEquals(3, info.major);
		assertEquals(1, info.minor);
	}

	@Test
	public void filesWithoutTrailerHaveNoInfo() throws Exception {
		String tooShort = Files.write(folder.newFile().toPath(), new byte[] { 1, 2 }).toString();
		// Three ints, a two-byte file, a leading 21 and only four ints all lack a valid trailer,
		// yet each file still counts as valid.
		for (String name : new String[] { file(0, 0, 0), tooShort, file(21, 7, 3, 1, ~20), file(7, 3, 1, ~200) }) {
			FileUtility info = new FileUtility(name);
			assertTrue(info.is_valid);
			assertFalse(name, info.has_info);
			// -999999 is the model left when a file has no info.
			assertEquals(-999999, info.model);
		}
		// Only a missing file is invalid.
		assertFalse(new FileUtility(folder.getRoot() + "/missing").is_valid);
	}

	@Test
	public void copyReplacesTheFile() throws Exception {
		String src = file(IntStream.range(0, 600).toArray());
		// des starts larger than src, 3610 bytes against 2410, so equal contents afterwards show
		// the copy also shortens the file.
		String des = file(new int[900]);
		FileUtility.copy(des, src);
		assertArrayEquals(Files.readAllBytes(new File(src).toPath()), Files.readAllBytes(new File(des).toPath()));
	}
}
