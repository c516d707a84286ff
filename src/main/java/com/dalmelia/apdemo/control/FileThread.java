/*
 * Opens the file-transfer TCP connection to the given host on GlobalConfig.TCP_FILE_PORT, using a
 * pipeline of a length-field frame decoder followed by a new FileHandler. buildConnect blocks its
 * thread for the whole session. The connected channel is kept in a static field so that
 * closeChannel can end it.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.TCPAsyncTask;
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
 * 
 * 后台数据连接 
 * 初始化与服务端连接的线程，初始化TCP通道。
 *	并且设置连接时的一些参数，保存了TCP通道的Socket，
 * 关闭TCP通道，以及获取TCP通道打开状态。
 * 
 */
public class FileThread {
	
	private static final int PORT = GlobalConfig.TCP_FILE_PORT;
	private String host;
	
	/**
	 * Static, so it holds only the most recent connection across all instances.
	 */
	private static SocketChannel socketChannel;

	/**
	 * 构造 
	 */
	public FileThread(String host){
		this.host = host;
	}
	
	/**
	 * 启动TCP通道，SocketChannel，创建连接线程
	 **/
	public void buildConnect(){
		LogMgr.d(">>>> FileThread buildConnect");
		// A new event loop group is created on each call, and the finally block shuts it down.
		EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
		
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		
		bootstrap.group(eventLoopGroup);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {

			@Override
			protected void initChannel(SocketChannel socketChannel)
					throws Exception {
				// Frames are capped at 1048576 bytes, with the body length in bytes 2-3 and
				// nothing added or stripped; for example, a length of 10 yields a 14-byte frame of
				// 4 header bytes plus 10 body bytes.
				socketChannel.pipeline().addFirst("framedecoder", new LengthFieldBasedFrameDecoder(1048576, 2, 2, 0, 0));
				socketChannel.pipeline().addLast(new FileHandler());
			}
		});
		
		try {
			// sync() rethrows a failed connect, so failures go to the catch block.
			ChannelFuture channelFuture = bootstrap.connect(new InetSocketAddress(host, PORT)).sync();
			if (channelFuture.isSuccess()) {
				socketChannel = (SocketChannel) channelFuture.channel();
				LogMgr.d("connect server  成功---------");
			} else {
				LogMgr.e("connect server  失败---------");
			}
			// Blocks until the channel closes.
			channelFuture.channel().closeFuture().sync();
		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.e("无法连接:"+e);
			TCPAsyncTask.getAsyncTask().close();

			if (FileHandler.connectState != null) {
				// No socket exists here, so the listener is given the configured port instead.
				FileHandler.connectState.channelInactiveTCP(PORT);
			}
		} finally {
			
			eventLoopGroup.shutdownGracefully();
		}
	}


	/**
	 * 关闭TCP通道
	 */
	public synchronized static void closeChannel(){
		
			if (null != socketChannel) {

	        		LogMgr.e("文件传输主动断开");
	        		socketChannel.close();

	        	socketChannel=null;
	        }
	}

	/**
	 * 获取TCP通道状态
	 * @return
     */
	public static boolean isOpen() {
		
		// Returns FileHandler's event flag rather than checking socketChannel.
		return FileHandler.isConnect;
	}
}
