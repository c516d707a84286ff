/*
 * Netty inbound handler for the file-transfer TCP channel, added by FileThread after the frame
 * decoder. Each frame is copied into a byte array and passed to ClientDataProcess.fileData.
 * Connect, disconnect and error events set the static isConnect flag, register or clear this
 * context as ctx02 in ClientDataProcess, record the state in DataBuffer, and pass the remote port
 * to the optional static TCPConnectState listener.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataBuffer;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 后台数据接收- 
 * 负责接收并处理服务端发送过来的数据。
 *  处理TCP通道关闭，连接缓冲区，以及异常断开连接等情况。
 * 
 */
public class FileHandler extends ChannelHandlerAdapter {
    
	/**
	 * Static, so every FileHandler shares it; FileThread.isOpen returns it, and it reflects the
	 * last event seen rather than the channel's own state.
	 */
	public static boolean isConnect=false;//判断通道是否打开
	public static TCPConnectState connectState;
	
	
	
	private SocketAddress address;
	private InetSocketAddress socket;

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		ByteBuf data = null;
		try {
			data = (ByteBuf) msg;
			// The frame decoder strips no bytes, so this copy includes the four header bytes as
			// well as the body.
			byte[] receive = new byte[data.readableBytes()];
			data.readBytes(receive);
			
			ClientDataProcess.getDataProcess().fileData(receive);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The frame is released on every path; only the copied array outlives this method.
			ReferenceCountUtil.release(msg);
			data.clear();
		}
		
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		LogMgr.e("channelInactive");
		isConnect=false;
		
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		
		ctx.channel().close();
		// Clears the context that channelActive registered.
		ClientDataProcess.getDataProcess().setCtx02(null);
		
		//保存连接状态
		DataBuffer.showtext="中断了";
		// showtext0 gains one character per event: "1" on connect and "0" on a drop or error, so a
		// connect followed by a drop appends "10".
		DataBuffer.showtext0+="0";
		LogMgr.e("端口号 "+socket.getPort()+" 中断连接了");
		
		if (connectState != null) {
			connectState.channelInactiveTCP(socket.getPort());
		}
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		super.exceptionCaught(ctx, cause);
		LogMgr.e("exceptionCaught:"+cause.getMessage());
		isConnect=false;
		cause.printStackTrace();
		
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		
		ctx.channel().close();
		ClientDataProcess.getDataProcess().setCtx02(null);
		
		//保存连接状态
		DataBuffer.showtext="异常了";
		DataBuffer.showtext0+="0";
		LogMgr.e("端口号 "+socket.getPort()+" 连接异常");
		
		if (connectState != null) {
			connectState.exceptionCaughtTCP(socket.getPort());
		}
		
		//如果是文件传输异常，关闭文件传输通道
		if(GlobalConfig.APP_TYPE==8){
			TCPAsyncTask.getAsyncTask().close();
		}
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		LogMgr.d("channelActive");
		isConnect=true;
		
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		
		ClientDataProcess.getDataProcess().setCtx02(ctx);
		
		//保存连接状态
		DataBuffer.showtext="连接了";
		DataBuffer.showtext0+="1";
		LogMgr.d("端口号 "+socket.getPort()+" 连接上了");

		//UI启动
		SendFileAsyncTask.getAsyncTask().sendFileMessage();

		if (connectState != null) {
			connectState.channelActiveTCP(socket.getPort());
		}
	}
	
	/**
	 * One listener serves every FileHandler; a later call replaces it, and null turns the
	 * callbacks off.
	 */
	public static void setTCPConnectState(TCPConnectState connectState) {
		FileHandler.connectState = connectState;
	}

	public interface TCPConnectState {
		public void channelInactiveTCP(int prot);
		
		public void channelActiveTCP(int prot);
		
		public void exceptionCaughtTCP(int prot);
	}
}
