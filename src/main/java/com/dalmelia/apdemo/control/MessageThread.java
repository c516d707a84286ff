/*
 * Opens the long-lived message TCP connection to the given host on
 * GlobalConfig.TCP_LONG_LINKS_PORT, with the same framing as the file channel and a new
 * MessageHandler in each pipeline. buildConnect blocks until the channel closes. When a
 * user-scanned connect fails, it reports the failure. The static channel lets either close method
 * end the session.
 */
package com.dalmelia.apdemo.control;

import android.os.Bundle;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;

/**
 * 后台数据连接 
 * 初始化与服务端连接的线程，初始化TCP通道。
 *	并且设置连接时的一些参数，保存了TCP通道的Socket，
 * 关闭TCP通道，以及获取TCP通道打开状态。
 * 
 */
public class MessageThread {

	private static final int PORT = GlobalConfig.TCP_LONG_LINKS_PORT;
	private String host;
	
	private static SocketChannel socketChannel;
	/**true:为用户选择模式扫到二维码的行为，但是扫码后连接失败时需要显示失败，其他模式不需要显示*/
	public static boolean isScanConnectByUser=false;
	/**
	 * 构造 
	 */
	public MessageThread(String host) {
		this.host = host;
	}

	/**
	 * 创建TCP通道的连接
	 **/
	public void buildConnect() {
		LogMgr.e("开始连接");
		LogMgr.d(">>>> IS_CANCEL_CONNECT : " + GlobalConfig.IS_CANCEL_CONNECT);
		// A cancel request stops the call before any network resources are created.
		if (GlobalConfig.IS_CANCEL_CONNECT) {
			LogMgr.d(">>>> 终止连接");
			return;
		}

		EventLoopGroup eventLoopGroup = new NioEventLoopGroup();

		Bootstrap bootstrap = new Bootstrap();
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

		bootstrap.group(eventLoopGroup);
		// connect below receives the same address explicitly, and that address is the one used.
		bootstrap.remoteAddress(host, PORT);
		LogMgr.d("#### buildConnect host = " + host + ":" + PORT);

		bootstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel socketChannel)
					throws Exception {
				socketChannel.pipeline().addFirst("framedecoder",
						new LengthFieldBasedFrameDecoder(1048576, 2, 2, 0, 0));
				socketChannel.pipeline().addLast(new MessageHandler());
			}
		});
		try {
			ChannelFuture channelFuture = bootstrap.connect(
					new InetSocketAddress(host, PORT)).sync();
			if (channelFuture.isSuccess()) {
				socketChannel = (SocketChannel) channelFuture.channel();
				LogMgr.d("connect server  成功---------");
			} else {
				LogMgr.e("connect server  失败---------");
			}
			channelFuture.channel().closeFuture().sync();
		} catch (Exception e) {
			LogMgr.e(">>>> buildConnect 无法连接:"+ e);
			LogMgr.e(">>>> buildConnect isScanConnectByUser:"+ isScanConnectByUser);
			// Failures are shown to the user only for a user-scanned connect; otherwise they are
			// only logged.
			if (isScanConnectByUser) {

				showConnFailedDialog();

				LogMgr.d(">>>> QRCallBack buildConnect:onFailure ");
				ScanQRAsyncTask.getAsyncTask().onFailure(1, "无法连接");
				UDPAsyncTask.getAsyncTask().closeAllSocket();
			}

		} finally {
			eventLoopGroup.shutdownGracefully();
		}
	}

	/**
	 * 提示连接失败
	 */
	private void showConnFailedDialog(){
		// Turns off auto-reconnect before broadcasting the failure, with the host under
		// BUNDLE_KEY_ROBOT_IP.
		ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
		Bundle bundle = new Bundle();
		bundle.putString(ActivityConfigs.BUNDLE_KEY_ROBOT_IP,host);
		ActivityUtils.sendBroadCast(ScanQRAsyncTask.getAsyncTask().mContext,
				ActivityConfigs.BROADCAST_EVENT_SHOW_CONNECT_FAILED, bundle);
	}

	/**
	 * 关闭TCP通道
	 */
	public synchronized static void closeChannel() {
		try {
			// Does nothing if no channel is held or the channel is already closed.
			if (null != socketChannel && socketChannel.isOpen()) {
				LogMgr.e("主动断开");
				GlobalConfig.IS_RECONNECT=false;
				socketChannel.close();
				socketChannel = null;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same as closeChannel, except that GlobalConfig.IS_RECONNECT stays true from the last
	 * channelActive.
	 */
	public synchronized static void closeChannelAndReconnect() {
		try {
			if (null != socketChannel && socketChannel.isOpen()) {
				LogMgr.e("主动断开");
				socketChannel.close();
				socketChannel = null;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * 获取TCP连接状态
	 * 
	 * @return true为启动
	 */
	public synchronized static boolean isOpen() {

		// Returns MessageHandler's last connect or disconnect event, not socketChannel's state.
		return MessageHandler.isConnect;
	}
}
