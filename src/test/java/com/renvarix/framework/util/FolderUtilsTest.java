/*
 * Checks FolderUtils in a temporary folder: getSaveFolder creates and returns root/year/month/day
 * for today, and copyFile copies the bytes under the source's name lower-cased or under a given
 * name kept as is.
 */
package com.renvarix.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveFolderAndCopies() throws Exception {
		Calendar c = Calendar.getInstance();
		File folder = FolderUtils.getSaveFolder(tmp.getRoot().getPath());
		assertTrue(folder.isDirectory());
		// Calendar months start at 0, hence the + 1, and the numbers are not zero-padded, so a
		// month is 2 rather than 02.
		assertEquals(new File(tmp.getRoot(), c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/"
				+ c.get(Calendar.DAY_OF_MONTH)).getCanonicalPath(), folder.getCanonicalPath());

		File source = tmp.newFile("Photo.JPG");
		Files.write(source.toPath(), "data".getBytes());
		// This form returns the copy's path, with the name lower-cased, Photo.JPG to photo.jpg.
		File lower = new File(FolderUtils.copyFile(source.getPath(), folder.getPath()));
		assertEquals("photo.jpg", lower.getName());
		assertEquals("data", new String(Files.readAllBytes(lower.toPath())));

		File kept = new File(FolderUtils.copyFile(source, "Kept.JPG", folder));
		assertEquals("Kept.JPG", kept.getName());
		assertTrue(kept.isFile());
	}
}
