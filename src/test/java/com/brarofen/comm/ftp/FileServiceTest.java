/*
 * Starts FileService as an FTP server for the user, password and ports given in its start intent,
 * then drives it with a commons-net FTPClient. The client lists, uploads, downloads, makes,
 * renames and deletes files and folders in the temporary folder, and is refused on a wrong
 * password. Every test connects with retries, because the server comes up after startCommand
 * returns, and the service is destroyed after each test.
 */
package com.brarofen.comm.ftp;

import android.content.Intent;

import com.brarofen.base.config.GlobalConfig;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ftpcore.FtpConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {

    /**
     * Gives each test a fresh folder, which the server reaches by its absolute path.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<FileService> service;

    private int ctrlPort;

    @Before
    public void startServer() throws IOException {
        // The app context is set before the service is created.
        GlobalConfig.setAppContext(RuntimeEnvironment.getApplication());
        ctrlPort = freePort();
        // The extras carry the login and both ports. The data port is used by the server when the
        // client enters passive mode.
        Intent intent = new Intent()
                .putExtra(FtpConstants.EXTRA_USERNAME, "ann")
                .putExtra(FtpConstants.EXTRA_PASSWORD, "secret")
                .putExtra(FtpConstants.EXTRA_CTRL_PORT, ctrlPort)
                .putExtra(FtpConstants.EXTRA_DATA_PORT, freePort());
        // create() and then startCommand(0, 1) deliver the intent's extras to the service, which
        // starts serving on them.
        service = Robolectric.buildService(FileService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void stopServer() {
        // Destroying the service after each test lets the next test start a server on new ports.
        service.destroy();
    }

    /**
     * Returns the port the system picked for a throwaway socket bound to port 0.
     */
    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /**
     * Retries the connection up to 51 times, 100 ms apart, which is about 5 s. The last
     * IOException is rethrown.
     */
    private FTPClient connect() throws Exception {
        FTPClient client = new FTPClient();
        // Unix system type so that directory listings are parsed in the Unix format.
        client.configure(new FTPClientConfig(FTPClientConfig.SYST_UNIX));
        for (int i = 0; ; i++) {
            try {
                client.connect("127.0.0.1", ctrlPort);
                return client;
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void listsUploadsAndDownloadsForTheUserOfTheExtras() throws Exception {
        FTPClient client = connect();
        assertTrue(client.login("ann", "secret"));
        // Passive mode makes the client open each data connection to the server.
        client.enterLocalPassiveMode();
        // The canonical form, with links resolved, is the path sent to the server and compared
        // with its replies.
        File dir = folder.getRoot().getCanonicalFile();
        List<String> names = new ArrayList<String>();
        for (FTPFile file : client.listFiles()) {
            names.add(file.getName());
        }
        // The server's root is the file system root. For a folder at "/tmp/junit1", splitting on
        // "/" gives "", "tmp", "junit1", so index 1, "tmp", must be listed.
        assertTrue(names.toString(), names.contains(dir.getPath().split("/")[1]));

        assertTrue(client.changeWorkingDirectory(dir.getPath()));
        assertTrue(client.printWorkingDirectory().endsWith(dir.getName()));
        // Binary type keeps the bytes unchanged. The content includes 0xff and CR LF, which an
        // ASCII-mode transfer would alter.
        assertTrue(client.setFileType(FTP.BINARY_FILE_TYPE));
        byte[] content = {0, 1, 2, (byte) 0xff, '\r', '\n', 'x'};
        assertTrue(client.storeFile("up.bin", new ByteArrayInputStream(content)));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "up.bin").toPath()));
        // The reported size is the 7 bytes stored.
        assertEquals("7", client.getSize("up.bin"));

        ByteArrayOutputStream down = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("up.bin", down));
        assertArrayEquals(content, down.toByteArray());
        // Retrieving a file that does not exist fails rather than returning empty data.
        assertFalse(client.retrieveFile("none.bin", new ByteArrayOutputStream()));
        client.logout();
        client.disconnect();
    }

    @Test
    public void makesRenamesAndDeletesFoldersAndFiles() throws Exception {
        FTPClient client = connect();
        assertTrue(client.login("ann", "secret"));
        client.enterLocalPassiveMode();
        File dir = folder.getRoot().getCanonicalFile();
        assertTrue(client.changeWorkingDirectory(dir.getPath()));
        assertTrue(client.makeDirectory("made"));
        assertTrue(new File(dir, "made").isDirectory());
        // Stores through a relative path into the new folder.
        assertTrue(client.storeFile("made/a.txt", new ByteArrayInputStream(new byte[] {'a'})));
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(client.listNames("made")));
        assertTrue(client.rename("made/a.txt", "made/b.txt"));
        assertTrue(new File(dir, "made/b.txt").isFile());
        assertTrue(client.changeWorkingDirectory("made"));
        // Going into "made" and back up returns to the temporary folder.
        assertTrue(client.changeToParentDirectory());
        assertTrue(client.printWorkingDirectory().endsWith(dir.getName()));
        // A folder that still holds b.txt cannot be removed; it can once the file is deleted.
        assertFalse(client.removeDirectory("made"));
        assertTrue(client.deleteFile("made/b.txt"));
        assertTrue(client.removeDirectory("made"));
        assertFalse(new File(dir, "made").exists());
        // A NOOP checks that the session is still alive after the changes.
        assertTrue(client.sendNoOp());
        client.logout();
        client.disconnect();
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        FTPClient client = connect();
        // The wrong password gets reply 530, and the session stays unusable: even changing to "/"
        // is refused.
        assertFalse(client.login("ann", "wrong"));
        assertEquals(530, client.getReplyCode());
        assertFalse(client.changeWorkingDirectory("/"));
        client.disconnect();
    }
}
