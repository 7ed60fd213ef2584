package ftpcore;

import com.brarofen.comm.ftp.FileService;
import com.brarofen.comm.ftp.SessionThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Accepts FTP clients on the server's control port and starts a session for each.
 */
public class WifiListenerThread extends Thread {

    private ServerSocket listenSocket;

    private FileService ftpServerService;

    public WifiListenerThread(ServerSocket listenSocket, FileService ftpServerService) {
        this.listenSocket = listenSocket;
        this.ftpServerService = ftpServerService;
    }

    public void close() {
        try {
            listenSocket.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            Socket clientSocket;
            try {
                clientSocket = listenSocket.accept();
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                FtpLog.w("Listener thread exits: " + e.getMessage());
                return;
            }
            FtpLog.i("New connection from " + clientSocket.getInetAddress());
            SessionThread newSession = new SessionThread(clientSocket);
            ftpServerService.registerSessionThread(newSession);
            newSession.start();
        }
    }
}
