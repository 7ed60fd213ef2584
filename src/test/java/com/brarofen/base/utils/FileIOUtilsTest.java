/*
 * Checks IOUtils.copyLarge with an offset and a length. It also checks FileUtil writing,
 * appending, sizing a folder, renaming over an existing file and deleting a directory tree.
 */
package com.brarofen.base.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileIOUtilsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void copyLargeServesTheAskedRange() throws Exception {
    byte[] data = "0123456789".getBytes("UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Offset 3 and length 4 over 0123456789 copy 3456 and return 4.
    assertEquals(4, IOUtils.copyLarge(new ByteArrayInputStream(data), out, 3, 4));
    assertEquals("3456", out.toString("UTF-8"));

    out.reset();
    // A range past the end stops at the end.
    assertEquals(2, IOUtils.copyLarge(new ByteArrayInputStream(data), out, 8, 5));
    assertEquals("89", out.toString("UTF-8"));
  }

  @Test
  public void writesAppendsRenamesAndDeletes() throws Exception {
    // The parent folders a/b don't exist yet, and the first write creates them.
    String path = new File(tmp.getRoot(), "a/b/log.txt").getPath();
    assertTrue(FileUtil.write(path, "one", false));
    assertTrue(FileUtil.write(path, "two", true));
    assertEquals("onetwo", IOUtils.readString(new File(path)));
    // The size of folder a counts its nested file: the six bytes of onetwo.
    assertEquals(6, FileUtil.getFileSize(new File(tmp.getRoot(), "a").getPath()));

    String target = new File(tmp.getRoot(), "main.db").getPath();
    FileUtil.write(target, "old", false);
    // The rename replaces the old content of the existing target.
    assertTrue(FileUtil.renameFile(path, target));
    assertEquals("onetwo", IOUtils.readString(new File(target)));
    assertFalse(FileUtil.exists(path));

    // Folder a still holds b, so deletePath removes a non-empty tree.
    assertTrue(FileUtil.deletePath(new File(tmp.getRoot(), "a").getPath()));
    assertFalse(new File(tmp.getRoot(), "a").exists());
  }
}
