/*
 * Starts the bridge by both of its entry points and checks each one's answer to a getElementValue
 * request that has an empty hierarchy, which must fail with the argument error in ANSWER. On the
 * native path, UiBotJavaBridge must return zero bytes until OnProductVersionChanged names a
 * target, and zero bytes again for any other target. On the UDP path, the port comes from a system
 * property; the constructor must greet a local server, and only datagrams from the server's own
 * port may be answered. versionCompare is checked on three pairs.
 */
package com.zalretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/**
 * The bridge started the way UiBot starts it: loaded from its folder, answering on both channels
 */
public class StartTest {

	/**
	 * With an empty hierarchy the command is expected to fail with the argument error, so its
	 * answer is known in advance.
	 */
	private static final String REQUEST = "{\"functionCall\":\"getElementValue\",\"nWnd\":0,\"hierarchy\":[]}";
	private static final String ANSWER = "{\"retError\":\"参数错误\",\"retCode\":2}";

	@Test
	public void theLoadedFolderAnswersOnTheNativeChannel() throws Exception {
		UiBotJavaBridge loader = new UiBotJavaBridge();
		byte[] request = REQUEST.getBytes("UTF-8");
		// Before any version change names the target, the loader answers with zero bytes.
		assertEquals(0, loader.OnMessageProxy("target", request, request.length).length);
		loader.OnProductVersionChanged("target");
		assertEquals(ANSWER, new String(loader.OnMessageProxy("target", request, request.length), "UTF-8"));
		assertEquals(0, loader.OnMessageProxy("elsewhere", request, request.length).length);
	}

	@Test
	public void theUdpClientGreetsTheServerAndAnswersIt() throws Exception {
		DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		// The constructor is expected to send its greeting to this port; the property is cleared
		// in finally so it does not reach later tests.
		System.setProperty("uibot.udp.port", String.valueOf(server.getLocalPort()));
		try {
			new UiBotJavaBridgeImpl();
			DatagramPacket greeting = new DatagramPacket(new byte[2048], 2048);
			server.receive(greeting);
			assertEquals("{\"initCode\":1}", new String(greeting.getData(), 0, greeting.getLength(), "UTF-8"));
			// a datagram from any other port than the server's is no command
			DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			// Were this datagram answered, the server's next receive would return that reply
			// instead of ANSWER.
			byte[] foreign = "{\"functionCall\":\"isSameElement\",\"nWnd\":0}".getBytes("UTF-8");
			other.send(new DatagramPacket(foreign, foreign.length, greeting.getSocketAddress()));
			other.close();
			byte[] request = REQUEST.getBytes("UTF-8");
			server.send(new DatagramPacket(request, request.length, greeting.getSocketAddress()));
			DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
			server.receive(answer);
			assertEquals(ANSWER, new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
		} finally {
			System.clearProperty("uibot.udp.port");
			server.close();
		}
	}

	@Test
	public void versionCompare() {
		// The update part after the underscore is ignored against a shorter version: 1.4.2_19 is
		// below 1.5, 17.0.21 above it, and 1.5.0_22 equal to it.
		assertTrue(UiBotJavaBridge.versionCompare("1.4.2_19", "1.5") < 0);
		assertTrue(UiBotJavaBridge.versionCompare("17.0.21", "1.5") > 0);
		assertEquals(0, UiBotJavaBridge.versionCompare("1.5.0_22", "1.5"));
	}
}
