/*
 * Runs one shared background thread that receives UDP datagrams on a socket bound to a fixed local
 * port. Each datagram is decrypted with DataTooler, parsed into a ProtocolPacket, then parsed by
 * its type byte into a PacketData subclass; results and parse errors are posted to an Android
 * Handler. The same socket also sends: sendPacket encrypts a serialized packet and sends it to the
 * server on a short-lived thread, and beginBroadcast sends an encrypted type-0 packet to the
 * broadcast address. setmHandler must be called before any datagram arrives or any send finishes,
 * because every path posts to mHandler without a null check.
 */
package com.wm.realname.network.communication;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wm.realname.network.modle.PacketData;
import com.wm.realname.network.modle.PacketData00;
import com.wm.realname.network.modle.PacketData01;
import com.wm.realname.network.modle.PacketData02;
import com.wm.realname.network.modle.PacketData03;
import com.wm.realname.network.modle.ProtocolPacket;
import com.wm.realname.network.system.CommonVariables;
import com.wm.realname.network.system.DataTooler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Extends Thread, so the instance returned by getInstance is started once with start(), which runs
 * the receive loop in run.
 */
public class UdpServer extends Thread {

    /**
     * Built eagerly at class load; removeInstance sets it to null, and the next getInstance call
     * builds a new instance with a new socket.
     */
    private static UdpServer udpServer = new UdpServer();
    /**
     * Holds only the most recent broadcast thread; it is set to null on stop but never joined or
     * interrupted.
     */
    private static Thread tdBroadcast = null;
    private static final int TIMEOUT = 600;
    private int out = 0;//超时次数

    private DatagramSocket udpSocket = null;
    private DatagramPacket sendPacket = null;
    private DatagramPacket receiverPacket = null;
    private Handler mHandler = null;

    public boolean isRunning = false;
    public boolean isBroadcasting = false;

    public ProtocolPacket protocolPacket;
    public ProtocolPacket sendProtocolPacket;

    /**
     * The socket is created unbound (null address) so SO_REUSEADDR can be set, since that option
     * only takes effect before bind. Exceptions are only printed, so a failed bind also leaves
     * protocolPacket and sendProtocolPacket null, because they are built afterwards.
     */
    private UdpServer() {
        try {
            if (udpSocket == null) {
                udpSocket = new DatagramSocket(null);

                udpSocket.setReuseAddress(true);
                udpSocket.bind(new InetSocketAddress(CommonVariables.LOCAL_PORT));
            }

            protocolPacket = new ProtocolPacket();
            sendProtocolPacket = new ProtocolPacket();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After removeInstance this returns a fresh, unstarted thread, and a stopped Thread object
     * cannot be started again.
     */
    public static UdpServer getInstance() {
        if (udpServer == null) {
            udpServer = new UdpServer();
        }

        return udpServer;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Clearing isRunning ends the receive loop. Closing the socket makes a blocked receive throw,
     * and run catches that, rechecks the flag and exits. The 2 s sleep gives that time before the
     * reference is dropped.
     */
    public static void removeInstance() {
        if (udpServer != null) {
            udpServer.isRunning = false;
            udpServer.isBroadcasting = false;
            if (udpServer.udpSocket != null) {
                udpServer.udpSocket.close();
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            udpServer = null;

            if (tdBroadcast != null) {
                tdBroadcast = null;
            }
        }
    }

    @Override
    public void run() {
        isRunning = true;

        while (isRunning) {
            try {
                // Pauses 100 ms before each receive, which limits how often the loop goes round
                // after errors.
                sleep(100);

                // Each receive gets a new 1024-byte buffer; the bytes of a longer datagram that do
                // not fit are discarded by DatagramSocket.
                byte buff[] = new byte[1024];
                receiverPacket = new DatagramPacket(buff, buff.length);
                //receive包中的数据，该方法调用堵塞，直到接收到数据

                if (udpSocket != null) {
                    // Blocks until a datagram arrives or the socket is closed.
                    udpSocket.receive(receiverPacket);
                }

                int len = receiverPacket.getLength();
                //数据不为空且不是本机发出的
                if (len >= 1 && !receiverPacket.getAddress().getHostAddress().equals(CommonVariables.LOCAL_IP)) {
                    // Copies only the received length out of the buffer, so the parsers never see
                    // unused trailing zeros.
                    byte[] tmpBuff = new byte[len];
                    buff = receiverPacket.getData();
                    int offset = receiverPacket.getOffset();
                    for (int i = 0; i < len; i++) {
                        tmpBuff[i + offset] = buff[i];
                    }

                    DataTooler.bytesToHexString(tmpBuff);
                    //解密
                    tmpBuff = DataTooler.decryptData(tmpBuff);
                    DataTooler.bytesToHexString(tmpBuff);

                    // protocolPacket is a single field reused for every datagram, so its type and
                    // data are overwritten by each one received.
                    boolean retDes = protocolPacket.deserialize(tmpBuff);
                    if (retDes) {
                        byte[] sendBytes = new byte[1];
                        sendBytes[0] = protocolPacket.type;
                        // Type 0 is parsed and only logged on failure, and type 2 is parsed and
                        // ignored. Types 1 and 3 are posted to the handler with their own message
                        // codes. Any other type is dropped.
                        switch (protocolPacket.type) {
                            case 0:
                                PacketData packet = new PacketData00();
                                if (!packet.deserialize(protocolPacket.data)) {
                                    Log.e("deserialize", "解析PacketData00数据出错");
                                }
                                break;
                            case 1:
                                packet = new PacketData01();
                                if (!packet.deserialize(protocolPacket.data)) {
                                    Message msg = new Message();
                                    msg.what = CommonVariables.HANDLER_OTHER;
                                    msg.obj = "解析PacketData01数据出错";
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = CommonVariables.HANDLER_RECV_01;
                                    msg.obj = packet;
                                    mHandler.sendMessage(msg);
                                }
                                break;
                            case 2:
                                packet = new PacketData02();
                                packet.deserialize(protocolPacket.data);
                                break;
                            case 3:
                                packet = new PacketData03();
                                if (!packet.deserialize(protocolPacket.data)) {
                                    Message msg = new Message();
                                    msg.what = CommonVariables.HANDLER_OTHER;
                                    msg.obj = "解析PacketData03数据出错";
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = CommonVariables.HANDLER_USER_Answer;
                                    msg.obj = packet;
                                    mHandler.sendMessage(msg);
                                    // A successful type-3 answer resets out to 0.
                                    out = 0;
                                }

                                break;
                            default:
                                break;
                        }
                    } else {
                        // If the outer packet fails to parse, HANDLER_OTHER is posted with a fixed
                        // text and the same text is logged.
                        Message msg = new Message();
                        msg.what = CommonVariables.HANDLER_OTHER;
                        msg.obj = "解析protocolPacket数据出错";
                        mHandler.sendMessage(msg);

                        Log.e("protocolPacket", msg.obj.toString());
                    }
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.e("Err", "SocketTimeoutException" + e.toString());
            } catch (Exception e) {
                // Any other failure, including the exception from a socket closed by
                // removeInstance, is logged, and the loop goes on while isRunning is still true.
                e.printStackTrace();
                Log.e("Err", "接收数据出错" + e.toString());
            }
        }

        Log.e("Server", "thServer is exit");
    }

    /**
     * 发送udp包给服务器
     */
    public void sendPacket(ProtocolPacket pData) {
        // The worker thread reads the shared sendProtocolPacket field, not pData, when it runs.
        sendProtocolPacket = pData;
        // Runs on its own thread because Android does not allow network I/O on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] buff = sendProtocolPacket.serialize();

                    // encryData returns a String; getBytes here uses the platform default charset,
                    // while the broadcast path converts with CommonVariables.EncodeName.
                    buff = DataTooler.encryData(buff).getBytes();

                    InetAddress address = InetAddress.getByName(CommonVariables.SERVER_IP);
                    DataTooler.bytesToHexString(buff);
                    //将构建好的消息从刚才建立的socket发送出去，udp不需要进行连接，因为只负责发送，所以只要端口
                    sendPacket = new DatagramPacket(buff, buff.length, address, CommonVariables.SERVER_PORT);

                    if (udpSocket != null) {
                        udpSocket.send(sendPacket);
                    } else {
                        // If the socket is null, a new socket on an ephemeral port is created and
                        // kept in udpSocket for later sends.
                        udpSocket = new DatagramSocket();
                        udpSocket.send(sendPacket);
                    }

                    // Decrypts the bytes just sent and parses their payload as a PacketData02 to
                    // build a log text naming the server address, ip, mobileNo and remark, which
                    // is posted as HANDLER_CREATE_USER.
                    buff = DataTooler.decryptData(buff);
                    ProtocolPacket pp = new ProtocolPacket();
                    pp.deserialize(buff);
                    PacketData02 pd2 = new PacketData02();
                    pd2.deserialize(pp.data);

                    String log = "服务地址及端口是" + CommonVariables.SERVER_IP + "," + CommonVariables.SERVER_PORT + "====  ip:" + pd2.ip + " ,mobile:" + pd2.mobileNo + ",remark: " + pd2.remark;
                    Message msg = new Message();
                    msg.what = CommonVariables.HANDLER_CREATE_USER;
                    msg.obj = log;
                    mHandler.sendMessage(msg);

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (SocketException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds a type-0 ProtocolPacket whose data is a serialized empty PacketData00, then sends it
     * encrypted to the broadcast address.
     */
    Runnable sendBroadcast = new Runnable() {
        @Override
        public void run() {
            ProtocolPacket pData = new ProtocolPacket();
            PacketData pd = new PacketData00();
            pData.initProtocol((byte) 0, (byte) 0, pd.serialize());
            try {
                // Runs only when no broadcast is in progress. The flag is set after the 2 s wait
                // and cleared once the send is done.
                if (!isBroadcasting) {
                    Thread.sleep(2000);

                    isBroadcasting = true;
                    InetAddress broadAddress = InetAddress.getByName(CommonVariables.BROADCAST_IP);
                    byte[] buff = pData.serialize();
                    DataTooler.bytesToHexString(buff);

                    String strBase64 = DataTooler.encryData(buff);
                    Message msg = new Message();
                    msg.what = CommonVariables.HANDLER_BROAD_DATA;
                    msg.obj = strBase64;
                    // The encrypted string is posted to the handler before anything is sent.
                    mHandler.sendMessage(msg);

                    buff = strBase64.getBytes(CommonVariables.EncodeName);

                    //将构建好的消息从刚才建立的socket发送出去，udp不需要进行连
                    //接，因为只负责发送，所以只要端口
                    sendPacket = new DatagramPacket(buff, buff.length, broadAddress, CommonVariables.LOCAL_PORT);
                    // If stopBroadcast clears the flag between the check above and this line, the
                    // datagram is not sent. It goes to LOCAL_PORT, the port this class binds, and
                    // run ignores the copy whose source address equals LOCAL_IP.
                    if (isBroadcasting) {
                        if (udpSocket != null) {
                            udpSocket.send(sendPacket);
                        } else {
                            udpSocket = new DatagramSocket();
                            udpSocket.send(sendPacket);
                        }

                        Log.e("Broatcase", "Broadcast sent");

                        isBroadcasting = false;
                    }
                    Log.e("Broatcase", "Broadcast is exit");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                // Any exception not caught above is posted as HANDLER_OTHER with a fixed text, and
                // out is reset to 0.
                Message errorMsg = new Message();
                errorMsg.what = CommonVariables.HANDLER_OTHER;
                errorMsg.obj = "服务器未响应";
                mHandler.sendMessage(errorMsg);
                out = 0;
            }
        }
    };

    /**
     * 发送广播
     */
    public void beginBroadcast() {
        // Each call starts a new thread, and tdBroadcast keeps only the newest one.
        Log.i("beginBroadcast", "beginBroadcast...");
        tdBroadcast = new Thread(sendBroadcast);
        tdBroadcast.start();

    }

    /**
     * Clears the flag on the singleton, waits 1 s and drops the thread reference without
     * interrupting it, so a send that is already past the flag check still finishes.
     */
    public void stopBroadcast() {
        if (udpServer != null) {
            udpServer.isBroadcasting = false;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (tdBroadcast != null) {
                tdBroadcast = null;
            }
        }
    }

}
