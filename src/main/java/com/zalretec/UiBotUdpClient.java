package com.zalretec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UiBotUdpClient extends DispatchMessage implements Runnable
{
	private String address;
	private int port;
	/**
	 * "UTF8" is Java's alias for UTF-8 and is used for both encoding and decoding.
	 */
	private String charset = "UTF8";
	private DatagramSocket datagramSocket;
	private InetAddress inetAddress;

	/**
	 * A datagram longer than this is cut to the buffer size by receive.
	 */
	private static int READ_BUFF_SIZE = 2048;
	
	public UiBotUdpClient(UiBotJavaBridgeImpl bridge) {
		super(bridge);
		port = bridge.getUdpPort();
		address = "127.0.0.1";
	}
	
	public int getPort() {
		return port;
	}

	public String getAddress() {
		return address;
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public void run() {
		try {
			inetAddress = InetAddress.getByName(address);
			datagramSocket = new DatagramSocket();
			byte[] buf = null;
			
			// the server is considered running when its port cannot be bound
			boolean bServerEnabled = false;
			try 
			{
				// The probe socket is closed at once, so it does not hold the port.
				DatagramSocket testPort = new DatagramSocket(port);
				testPort.close();
			} 
			catch (IOException e) 
			{
				bServerEnabled = true;
			}
			
			if(bServerEnabled == true)
			{
				sendMessage("{\"initCode\":1}");
			}
			
			// One buffer is reused for every packet; readMessage decodes only getLength bytes, so
			// leftovers from an earlier, longer packet are never read.
			buf = new byte[READ_BUFF_SIZE]; // 数据缓冲区
			while(bServerEnabled == true) 
			{
				//receive
				final DatagramPacket readPacket = new DatagramPacket(buf, buf.length);
				datagramSocket.receive(readPacket);
				// only the local server's datagrams are commands
				if (inetAddress.equals(readPacket.getAddress()) && readPacket.getPort() == port) {
					readMessage(readPacket);
				}
			}	
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		} catch (SocketException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (datagramSocket != null) {
				datagramSocket.close();
			}
		}
	}

	private void sendMessage(final String message) throws IOException {		
		final byte[] buf = message.getBytes(charset);
		DatagramPacket sendPacket = new DatagramPacket(buf,buf.length, inetAddress, port);
		datagramSocket.send(sendPacket);
	}

	private void readMessage(final DatagramPacket readPacket) throws IOException 
	{
		final String message = new String(readPacket.getData(), 0, readPacket.getLength(), charset);
		String response = handleUdpMessage(message);
		if (response != null) {
			UiBotTrace.info("Response: " + response);
			sendMessage(response);
		}
	}

}
