/*
 * Serves one FTP client on its own thread. run opens the control streams in the configured
 * encoding, greets the client, and hands each line to execute until QUIT, end of stream, a stop
 * request or an I/O error; cleanup then closes the sockets. Only USER, PASS and QUIT work before a
 * login whose name and password match FileService. Client paths go through resolve, which keeps
 * them inside the chroot folder, and virtualPath shows a file as a path from that folder. Each
 * LIST, NLST, RETR or STOR uses the socket opened by the latest PASV and then closes it.
 */
package com.brarofen.comm.ftp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ftpcore.FtpLog;
import ftpcore.FtpStorage;

/**
 * One FTP client: reads its commands on the control socket and answers them over the
 * folder served, moving files on a passive data connection of the server's data port.
 */
public class SessionThread extends Thread {

    /**
     * Control connection. run sets its read timeout, and pasv copies that timeout as the accept
     * timeout of each passive socket.
     */
    private final Socket cmdSocket;

    /**
     * Top of the served tree, fixed for the session. resolve returns null for anything that
     * canonicalises outside it, and RMD refuses to remove it.
     */
    private final File rootDir;

    /**
     * Base for relative paths. It starts at rootDir, and only CWD and CDUP change it, each time to
     * a non-null result of resolve.
     */
    private File workingDir;

    /**
     * Listening socket from the latest PASV, or null. Each data command accepts one connection on
     * it and then closes it, so the client must send PASV before every transfer.
     */
    private ServerSocket pasvSocket;

    private BufferedReader in;

    private Writer out;

    private String encoding;

    /**
     * The name from the last USER, which PASS compares. A PASS with no earlier USER fails because
     * this is still null.
     */
    private String userName;

    /**
     * Source set by a successful RNFR and cleared by a failed one. The next RNTO uses it and then
     * clears it, whether or not the rename succeeds.
     */
    private File renameFrom;

    private boolean authenticated = false;

    /**
     * Volatile because requestStop may run on another thread. It is read only between commands, so
     * a session blocked in readLine ends only when a line arrives, the timeout fires or the socket
     * is closed.
     */
    private volatile boolean stopRequested = false;

    public SessionThread(Socket cmdSocket) {
        this.cmdSocket = cmdSocket;
        this.rootDir = FtpStorage.getChrootDir();
        this.workingDir = rootDir;
    }

    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Closing the control socket from another thread makes a blocked readLine in run throw. The
     * catch in run then ends the session.
     */
    public void cleanup() {
        closePasv();
        try {
            cmdSocket.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    @Override
    public void run() {
        try {
            encoding = FileService.getEncoding();
            // idleTimeout is in seconds. For example, 300 gives a 300000 ms read timeout; a client
            // silent that long makes readLine throw, which ends the session.
            cmdSocket.setSoTimeout(FileService.idleTimeout * 1000);
            in = new BufferedReader(new InputStreamReader(cmdSocket.getInputStream(), encoding));
            out = new BufferedWriter(new OutputStreamWriter(cmdSocket.getOutputStream(), encoding));
            reply("220 FTP server ready");
            String line;
            while (!stopRequested && (line = in.readLine()) != null) {
                if (!execute(line)) {
                    break;
                }
            }
        } catch (IOException e) {
            FtpLog.d("Session ends: " + e.getMessage());
        } finally {
            cleanup();
        }
    }

    /**
     * Runs one command line; false when the client quits.
     */
    private boolean execute(String line) throws IOException {
        // The verb is the text before the first space, upper-cased with Locale.US so matching does
        // not depend on the device locale. For example, "retr  a b.txt" gives verb RETR and param
        // "a b.txt".
        int space = line.indexOf(' ');
        String verb = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
        String param = space < 0 ? "" : line.substring(space + 1).trim();

        if ("QUIT".equals(verb)) {
            reply("221 Goodbye");
            return false;
        }
        // A new USER drops any earlier login, so a PASS must follow for this name.
        if ("USER".equals(verb)) {
            userName = param;
            authenticated = false;
            reply("331 Send password");
            return true;
        }
        if ("PASS".equals(verb)) {
            authenticated = userName != null && userName.equals(FileService.getUsername())
                    && param.equals(FileService.getPassword());
            reply(authenticated ? "230 Logged in" : "530 Login incorrect");
            return true;
        }
        if (!authenticated) {
            reply("530 Not logged in");
            return true;
        }

        File file;
        switch (verb) {
            case "PWD":
                reply("257 \"" + virtualPath(workingDir) + "\" is current directory");
                break;
            case "CWD":
                file = resolve(param);
                if (file != null && file.isDirectory()) {
                    workingDir = file;
                    reply("250 Directory changed to " + virtualPath(file));
                } else {
                    reply("550 No such directory");
                }
                break;
            case "TYPE":
                String type = param.toUpperCase(Locale.US);
                if (type.startsWith("A") || type.startsWith("I")) {
                    reply("200 Type set to " + type);
                } else {
                    reply("504 Unsupported type");
                }
                break;
            case "SIZE":
                file = resolve(param);
                if (file != null && file.isFile()) {
                    reply("213 " + file.length());
                } else {
                    reply("550 No such file");
                }
                break;
            case "PASV":
                pasv();
                break;
            case "LIST":
                // Strips leading option words that clients send with LIST. "-la docs" becomes
                // "docs"; "-a -l" becomes empty, which lists the working directory.
                while (param.startsWith("-")) {
                    int end = param.indexOf(' ');
                    param = end < 0 ? "" : param.substring(end + 1).trim();
                }
                file = param.length() == 0 ? workingDir : resolve(param);
                if (file == null || !file.exists()) {
                    reply("550 No such file or directory");
                } else {
                    list(file);
                }
                break;
            case "RETR":
                file = resolve(param);
                if (file == null || !file.isFile()) {
                    reply("550 No such file");
                } else {
                    transfer(file, true);
                }
                break;
            case "STOR":
                file = resolve(param);
                if (file == null || file.isDirectory()) {
                    reply("550 Can't write " + param);
                } else {
                    transfer(file, false);
                }
                break;
            case "SYST":
                reply("215 UNIX Type: L8");
                break;
            case "NOOP":
                reply("200 OK");
                break;
            case "CDUP":
                // From the root, ".." canonicalises outside the tree, so resolve gives null and
                // workingDir stays the same. The 250 reply is sent in both cases.
                file = resolve("..");
                if (file != null) {
                    workingDir = file;
                }
                reply("250 Directory changed to " + virtualPath(workingDir));
                break;
            case "NLST":
                file = param.length() == 0 || param.startsWith("-") ? workingDir : resolve(param);
                if (file == null || !file.exists()) {
                    reply("550 No such file or directory");
                } else {
                    nameList(file);
                }
                break;
            case "MKD":
                file = resolve(param);
                // mkdir makes one level only, so this also fails when the parent folder is
                // missing.
                if (file != null && !file.exists() && file.mkdir()) {
                    reply("257 \"" + virtualPath(file) + "\" created");
                } else {
                    reply("550 Can't create " + param);
                }
                break;
            case "RMD":
                file = resolve(param);
                // Compared with the canonical root because resolve returns canonical files.
                // File.delete removes only empty directories.
                if (file != null && file.isDirectory() && !file.equals(rootDir.getCanonicalFile())
                        && file.delete()) {
                    reply("250 Directory removed");
                } else {
                    reply("550 Can't remove " + param);
                }
                break;
            case "DELE":
                file = resolve(param);
                if (file != null && file.isFile() && file.delete()) {
                    reply("250 File deleted");
                } else {
                    reply("550 Can't delete " + param);
                }
                break;
            case "RNFR":
                file = resolve(param);
                renameFrom = file != null && file.exists() ? file : null;
                reply(renameFrom != null ? "350 Ready for RNTO" : "550 No such file or directory");
                break;
            case "RNTO":
                file = resolve(param);
                // The target must not exist, so RNTO does not replace an existing file.
                if (renameFrom != null && file != null && !file.exists() && renameFrom.renameTo(file)) {
                    reply("250 Renamed");
                } else {
                    reply("550 Can't rename to " + param);
                }
                renameFrom = null;
                break;
            default:
                reply("502 " + verb + " not implemented");
                break;
        }
        return true;
    }

    private void pasv() throws IOException {
        closePasv();
        // Every PASV binds the same configured port; SO_REUSEADDR lets it bind again soon after
        // the previous socket closes.
        int port = FileService.getDataPort();
        try {
            pasvSocket = new ServerSocket();
            pasvSocket.setReuseAddress(true);
            pasvSocket.setSoTimeout(cmdSocket.getSoTimeout());
            pasvSocket.bind(new InetSocketAddress(cmdSocket.getLocalAddress(), port));
        } catch (IOException e) {
            closePasv();
            reply("425 Can't open data port " + port);
            return;
        }
        // The 227 reply gives the IPv4 address with commas for dots, then the port's high and low
        // bytes. For example, port 2121 gives 8,73, since 8*256+73 = 2121.
        String host = cmdSocket.getLocalAddress().getHostAddress().replace('.', ',');
        reply("227 Entering Passive Mode (" + host + "," + (port >> 8) + "," + (port & 0xff) + ")");
    }

    /**
     * Returns the accepted socket, or null after a 425 reply. 150 goes out before the blocking
     * accept, and an accept failure or timeout also drops the passive socket.
     */
    private Socket openData() throws IOException {
        if (pasvSocket == null) {
            reply("425 Use PASV first");
            return null;
        }
        reply("150 Opening data connection");
        try {
            return pasvSocket.accept();
        } catch (IOException e) {
            closePasv();
            reply("425 Can't open data connection");
            return null;
        }
    }

    private void list(File file) throws IOException {
        Socket data = openData();
        if (data == null) {
            return;
        }
        // A plain file is listed as itself. If listFiles returns null, an empty listing is sent.
        File[] files = file.isDirectory() ? file.listFiles() : new File[] {file};
        SimpleDateFormat format = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
        try {
            Writer writer = new OutputStreamWriter(data.getOutputStream(), encoding);
            if (files != null) {
                for (File f : files) {
                    writer.write((f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 ftp ftp "
                            + f.length() + " " + format.format(new Date(f.lastModified())) + " "
                            + f.getName() + "\r\n");
                }
            }
            writer.flush();
        } finally {
            // The data socket is closed before the 226 reply, so the client sees the end of the
            // data. The passive socket is dropped on every path.
            data.close();
            closePasv();
        }
        reply("226 Transfer complete");
    }

    private void nameList(File file) throws IOException {
        Socket data = openData();
        if (data == null) {
            return;
        }
        File[] files = file.isDirectory() ? file.listFiles() : new File[] {file};
        try {
            Writer writer = new OutputStreamWriter(data.getOutputStream(), encoding);
            if (files != null) {
                for (File f : files) {
                    writer.write(f.getName() + "\r\n");
                }
            }
            writer.flush();
        } finally {
            data.close();
            closePasv();
        }
        reply("226 Transfer complete");
    }

    /**
     * send true copies the file to the client (RETR); false copies the client's data into the file
     * (STOR), which FileOutputStream creates or truncates. A copy error is logged and answered
     * 451, and the session goes on.
     */
    private void transfer(File file, boolean send) throws IOException {
        Socket data = openData();
        if (data == null) {
            return;
        }
        InputStream from = null;
        OutputStream to = null;
        boolean done = false;
        try {
            from = send ? new FileInputStream(file) : data.getInputStream();
            to = send ? data.getOutputStream() : new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = from.read(buffer)) != -1) {
                to.write(buffer, 0, count);
            }
            to.flush();
            done = true;
        } catch (IOException e) {
            FtpLog.w("Transfer of " + file + " failed: " + e.getMessage());
        } finally {
            if (from != null) {
                from.close();
            }
            if (to != null) {
                to.close();
            }
            data.close();
            closePasv();
        }
        reply(done ? "226 Transfer complete" : "451 Transfer aborted");
    }

    /**
     * The file a client path names, or null when it lies outside the folder served.
     */
    private File resolve(String param) throws IOException {
        // Absolute paths start from rootDir, others from workingDir. Canonicalising folds "." and
        // ".." before the check: with root /sd/ftp and working dir /sd/ftp/a, "../../x" becomes
        // /sd/x, which is outside the root, so null is returned.
        File base = param.startsWith("/") ? rootDir : workingDir;
        File file = new File(base, param).getCanonicalFile();
        String root = rootDir.getCanonicalPath();
        String path = file.getPath();
        // The separator is added before the prefix test, so a sibling such as /sd/ftp2 does not
        // count as inside /sd/ftp.
        if (path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator)) {
            return file;
        }
        return null;
    }

    private String virtualPath(File file) throws IOException {
        // Drops the canonical root prefix and makes sure there is a leading slash, so the root
        // itself shows as "/".
        String rest = file.getCanonicalPath().substring(rootDir.getCanonicalPath().length());
        return rest.startsWith("/") ? rest : "/" + rest;
    }

    private void reply(String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }

    /**
     * Nulling the field makes later data commands answer 425 until the next PASV.
     */
    private void closePasv() {
        if (pasvSocket != null) {
            try {
                pasvSocket.close();
            } catch (IOException e) {
                // Ignore
            }
            pasvSocket = null;
        }
    }
}
