// Launcher of the stand-ins for the outside servers: an RMI registry on 127.1.1.1 holding the
// login server (LoginServer) with a stand-in client logged in for each user named, and the
// database interface server "DBI" (DbiServer), which keeps its data in $CWMS_HOME/dated/dbi
// (CWMS_HOME a system property, default ".") for the office -Ddbi.office (default OFFICE), left
// out with -Ddbi=off (a DBI that is stopped), the file servers "FileManager" and
// "DssFileManager" (FileServer) on the files under $CWMS_HOME, and, given -Dmail.port, a mail
// sink (MailSink) on 127.1.1.1 at that port, which prints each mail.
//   java standin.StandInServers [port [user ...]]     (default port 1099, user cwmsuser)
package standin;

import hec.model.UserLoginStatus;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class StandInServers {

  static final String HOST = "127.1.1.1";

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
    System.setProperty("java.rmi.server.hostname", HOST);
    Registry registry = LocateRegistry.createRegistry(port, null, new RMIServerSocketFactory() {
      public ServerSocket createServerSocket(int p) throws java.io.IOException {
        return new ServerSocket(p, 50, InetAddress.getByName(HOST));
      }
    });

    LoginServer loginServer = new LoginServer();
    registry.rebind("LoginServer", UnicastRemoteObject.exportObject(loginServer, 0));
    for (int i = 1; i < args.length || i == 1; i++) {
      String user = i < args.length ? args[i] : "cwmsuser";
      registry.rebind(user, UnicastRemoteObject.exportObject(new LoginClient(user), 0));
      loginServer.login(new UserLoginStatus(user, "//" + HOST + ":" + port + "//" + user, "CWMS"));
    }
    File dbiDir = new File(System.getProperty("CWMS_HOME", "."), "dated/dbi");
    if (!"off".equals(System.getProperty("dbi"))) {
      registry.rebind("DBI", UnicastRemoteObject.exportObject(new DbiServer(dbiDir, System.getProperty("dbi.office", "OFFICE")), 0));
      System.out.println("DBI keeps its data in " + dbiDir.getAbsolutePath());
    }
    File root = new File(System.getProperty("CWMS_HOME", "."));
    java.rmi.Remote files = UnicastRemoteObject.exportObject(new FileServer(root), 0);
    registry.rebind("FileManager", files);
    registry.rebind("DssFileManager", files);
    System.out.println("FileManager and DssFileManager serve the files under " + root.getAbsolutePath());
    if (System.getProperty("mail.port") != null) {
      MailSink.start(HOST, Integer.getInteger("mail.port").intValue());
      System.out.println("Mail sink on " + HOST + ":" + System.getProperty("mail.port"));
    }
    System.out.println("Stand-in servers ready on //" + HOST + ":" + port + "/");
  }
}
