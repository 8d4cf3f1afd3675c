/*
 * Opens, configures, checks and closes blocking TCP socket channels to a given host and port.
 * connect returns a channel that is already connected. isConnect and closeSocketChannel accept a
 * null channel.
 */
package callara.client.android.utils.java;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.security.Security;

import org.apache.commons.io.IOUtils;

public class SocketChannelUtils {

	private SocketChannelUtils() {
	}

	public static SocketChannel connect(String sessionHost, int sessionPort) throws Throwable {
		if (TextUtils.isEmpty(sessionHost) || sessionPort <= 0) {
			throw new ClientException("sessionHost or sessionPort is error");
		}
		SocketChannel socketChannel = null;
		// 关闭 dns 域名解析成功结果的缓存
		Security.setProperty("networkaddress.cache.ttl", "0");
		// 关闭 dns 域名解析失败结果的缓存
		Security.setProperty("networkaddress.cache.negative.ttl", "0");
		// Name resolution happens here, after the cache settings above, which are JVM-wide and so
		// affect every later lookup in the process.
		InetSocketAddress addr = new InetSocketAddress(sessionHost, sessionPort);
		// Blocks until the connection is made or fails with an IOException.
		socketChannel = SocketChannel.open(addr);
		socketChannel.socket().setSoTimeout(5000); // 设置超时
		socketChannel.socket().setKeepAlive(true); // 设置保持活动连接
		socketChannel.socket().setTcpNoDelay(true); // 设置 socket 不延迟
		// A zero linger makes close discard unsent data and reset the connection.
		socketChannel.socket().setSoLinger(true, 0); // 设置关闭socket时立即关闭
		socketChannel.configureBlocking(true); // 设置阻塞
		return socketChannel;
	}

	public static void closeSocketChannel(SocketChannel socketChannel) {
		if (socketChannel != null) {
			IOUtils.closeQuietly(socketChannel.socket());
			IOUtils.closeQuietly(socketChannel);
		}
	}

	public static boolean isConnect(SocketChannel socketChannel) {
		boolean connected = false;
		try {
			// Only local socket state is checked, so a peer that has closed its end is not
			// detected here. Any exception counts as disconnected.
			if (socketChannel != null && socketChannel.socket() != null && socketChannel.socket().isConnected() && !socketChannel.socket().isClosed()
					&& !socketChannel.socket().isInputShutdown() && !socketChannel.socket().isOutputShutdown()) {
				connected = true;
			}
		} catch (Exception e) {
			connected = false;
		}

		return connected;
	}

}
