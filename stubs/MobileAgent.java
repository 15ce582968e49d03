/*
 * Stand-in for the phone's native agent (a separate native program on the phone that the computer
 * side starts). It is not the agent: it only listens where the app talks to it, 127.0.0.1:6665,
 * and logs each command it gets ("touch" from the input calibration). ShellExecutor finds it
 * running by its name, MobileAgent, in the process list.
 *
 * Run: java stubs/MobileAgent.java
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MobileAgent {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(6665, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("MobileAgent listening on 127.0.0.1:6665");
			while (true) {
				try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
					ByteArrayOutputStream command = new ByteArrayOutputStream();
					in.transferTo(command);
					System.out.println("MobileAgent command: " + command.toString("UTF-8"));
				} catch (Exception e) {
					System.out.println("MobileAgent client failed: " + e);
				}
			}
		}
	}
}
