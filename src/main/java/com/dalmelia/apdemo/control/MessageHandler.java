/*
 * Netty inbound handler for the long-lived message TCP channel built by MessageThread. Each frame
 * is copied and passed to ClientDataProcess.messageData, and the first heartbeat reply after a
 * connect decides whether the ClientDataProcess timer starts. Connection events set the static
 * isConnect flag, register or clear this context as ctx01, and record the state in DataBuffer. A
 * drop or error also sets the scan task's programme state to -1, and the optional static listener
 * is notified.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataBuffer;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class MessageHandler extends ChannelHandlerAdapter {
    /**
     * Gates the listener's disconnect callback: while this is false, drops are not reported.
     */
    public static boolean isReceive =false;
	public static boolean isConnect=false;//判断通道是否打开
	/**
	 * Per instance; channelActive sets it and the first heartbeat reply clears it, so the timer
	 * decision runs once per connection.
	 */
	private boolean isFirstConnect = false;
	
	private SocketAddress address;
	private InetSocketAddress socket;
	
	private static TCPConnectState connectState;

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        LogMgr.e(">>>> channelRead");
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address; 
		ByteBuf data = null;
		try {
			data = (ByteBuf) msg;
			byte[] receive = new byte[data.readableBytes()];
			data.readBytes(receive);
			
			ClientDataProcess.getDataProcess().messageData(receive);
			connetSuccess(receive);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ReferenceCountUtil.release(msg);
			data.clear();
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		isConnect=false;
		LogMgr.e("channelInactive");

		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		
		//释放发送管道
		ctx.channel().close();
		ClientDataProcess.getDataProcess().setCtx01(null);
		//保存连接状态
		DataBuffer.showtext="中断了";
		DataBuffer.showtext0+="0";
		LogMgr.e("端口号 "+socket.getPort()+" 中断连接了");
		// Stops the timer that connetSuccess may have started.
		ClientDataProcess.getDataProcess().closeTimer();
		
		ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
		LogMgr.e("中断连接了:"+TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
		// Unlike FileHandler, a disconnect reaches the listener only when isReceive is true, and
		// exceptionCaught never notifies the listener.
		if (connectState != null&&isReceive) {
			connectState.channelInactiveTCP(socket.getPort());
		}
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		super.exceptionCaught(ctx, cause);
		isConnect=false;
		LogMgr.e("exceptionCaught:"+cause.getMessage());
        cause.printStackTrace();
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		
		//释放发送管道
		ctx.channel().close();
		ClientDataProcess.getDataProcess().setCtx01(null);
		
		//保存连接状态
		DataBuffer.showtext="异常了";
		DataBuffer.showtext0+="0";
		LogMgr.e("端口号 "+socket.getPort()+" 连接异常");
		ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
		LogMgr.e("连接异常了:"+TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		LogMgr.d("channelActive");
		isConnect=true;
		isFirstConnect = true;
		
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		
		ClientDataProcess.getDataProcess().setCtx01(ctx);
		
		//保存连接状态
		DataBuffer.showtext="连接了";
		DataBuffer.showtext0+="1";
		
		
		LogMgr.d("端口号 "+socket.getPort()+" 连接上了");
		
		LogMgr.d("channelActive connectState:"+connectState);

		//重连需要
		GlobalConfig.IS_RECONNECT = true;

		if (connectState != null) {
			connectState.channelActiveTCP(socket.getPort());
		}
	}
	
	/**
	 * 设置TCP连接状态
	 * @param connectState
	 */
	public static void setTCPConnectState(TCPConnectState connectState) {
		MessageHandler.connectState = connectState;
	}

	/**
	 * Has no exception callback, unlike FileHandler's interface of the same name.
	 */
	public interface TCPConnectState {

		void channelInactiveTCP(int port);

		void channelActiveTCP(int port);

	}

	/**
	 * 首次连接后收到心跳数据，启动计时器
	 * @param msg
     */
	private void connetSuccess(byte[] msg){
		// Acts only while isFirstConnect is set, so later heartbeats are ignored here.
		if(isFirstConnect && msg != null && isHeartBearResp(msg)){
			isFirstConnect = false;
			//收到心跳，开始计时
			//启动计时器,开始主版本号\子版本号计时
			DalmeliaService.service.saveBrainVersion();
			if(ClientDataProcess.getDataProcess().getBrainVersion()){
				ClientDataProcess.getDataProcess().startTimer();
			}else{
				LogMgr.e("老版本心跳不计时");
				ClientDataProcess.getDataProcess().closeTimer();
			}

		}
	}
	
	private boolean isHeartBearResp(byte[] data){
		// True when byte 5 equals 0xA0 and byte 6 is 0x04, 0x06, 0x12, 0x22 or 0x52; the array
		// must hold at least 7 bytes.
		return (data[5] == (byte)0xA0 && data[6] == (byte)0x04)
		||(data[5] == (byte)0xA0 && data[6] == (byte)0x06)
		||(data[5] == (byte)0xA0 && data[6] == (byte)0x12)
		||(data[5] == (byte)0xA0 && data[6] == (byte)0x22)
		||(data[5] == (byte)0xA0 && data[6] == (byte)0x52);
	}
}
