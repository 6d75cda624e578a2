// Stand-in for the car's wifi camera, a device: listens on a loopback port and sends raw RGB565
// frames (a header of width and height as ints, then the pixels), about 25 a second, to one
// client at a time, until stopped. Run: CarCamera PORT (FILE | RRGGBB) [WIDTH HEIGHT]
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CarCamera implements Runnable {
	private final int width, height;
	private final byte[] frame;
	private final ServerSocket server;
	private volatile Socket client;
	private volatile boolean running = true;

	/** Sends frame (width * height RGB565 pixels, little-endian) from port; 0 takes a free port. */
	public CarCamera(int port, int width, int height, byte[] frame) throws IOException {
		this.width = width;
		this.height = height;
		this.frame = frame;
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		new Thread(this, "car camera").start();
	}

	/** One colour, 0xRRGGBB, as a whole RGB565 frame. */
	public static byte[] solid(int width, int height, int rgb) {
		int v = (rgb >> 8 & 0xf800) | (rgb >> 5 & 0x07e0) | (rgb >> 3 & 0x001f);
		byte[] frame = new byte[width * height * 2];
		for (int i = 0; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) (v >> 8);
		}
		return frame;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void run() {
		while (running) {
			try (Socket s = server.accept()) {
				client = s;
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				while (running) {
					out.writeInt(width);
					out.writeInt(height);
					out.write(frame);
					out.flush();
					Thread.sleep(40);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away, or the camera was stopped: wait for the next one
			}
		}
	}

	public void stop() throws IOException {
		running = false;
		server.close();
		if (client != null) client.close();
	}

	/** Sends the frames of a file of raw RGB565 pixels, or of one colour RRGGBB. */
	public static CarCamera start(int port, String frames, int width, int height) throws IOException {
		return new CarCamera(port, width, height, Files.isRegularFile(Paths.get(frames))
				? Files.readAllBytes(Paths.get(frames)) : solid(width, height, Integer.parseInt(frames, 16)));
	}

	public static void main(String[] args) throws IOException {
		boolean sized = args.length > 3;
		CarCamera camera = start(Integer.parseInt(args[0]), args[1],
				sized ? Integer.parseInt(args[2]) : 640, sized ? Integer.parseInt(args[3]) : 432);
		System.out.println("car camera on port " + camera.port());
	}
}
