// Stand-in for the controller's data receiver (the process that reads what
// com.dorrerio.backend.CavJMSendData writes to localhost:<listenerPort>). Not the controller's code:
// it accepts the listener's connections on 127.0.0.1, reads the little-endian frames laid out as
// CavJMSendDataHandler writes them and CavJMUtils reads them, and prints one line per frame until the
// listener closes the connection.
package com.dorrerio.receiver;

import com.dorrerio.backend.CavJMConstants;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StandInDataReceiver implements Runnable
{
  private final ServerSocket server;
  private final PrintStream out;

  public StandInDataReceiver(ServerSocket server, PrintStream out)
  {
    this.server = server;
    this.out = out;
  }

  /**
   * Usage: StandInDataReceiver <port>. Listens on 127.0.0.1 until killed.
   */
  public static void main(String[] args) throws Exception
  {
    if (args.length != 1)
    {
      System.out.println("Usage: StandInDataReceiver <port>");
      return;
    }
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
    System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
    new StandInDataReceiver(server, System.out).run();
  }

  /**
   * Accepts connections until the server socket is closed; each is read on its own thread.
   */
  @Override
  public void run()
  {
    int connNum = 0;
    while (!server.isClosed())
    {
      try
      {
        Socket socket = server.accept();
        final int num = ++connNum;
        Thread t = new Thread(() -> readFrames(socket, num));
        t.setDaemon(true);
        t.start();
      }
      catch (Exception e)
      {
        if (!server.isClosed())
          e.printStackTrace();
      }
    }
  }

  private void readFrames(Socket socket, int num)
  {
    print("conn " + num + " opened");
    try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream()))
    {
      while (true)
      {
        byte[] lenBytes = new byte[4];
        try
        {
          in.readFully(lenBytes);
        }
        catch (EOFException e)
        {
          break;
        }
        int len = ByteBuffer.wrap(lenBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] frame = new byte[len];
        in.readFully(frame);
        print("conn " + num + " " + describe(ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN)));
      }
    }
    catch (Exception e)
    {
      print("conn " + num + " error " + e);
    }
    print("conn " + num + " closed");
  }

  private synchronized void print(String line)
  {
    out.println(line);
    out.flush();
  }

  /**
   * One line for a frame whose length field has been read: header, then the main body fields.
   */
  static String describe(ByteBuffer b)
  {
    short opcode = b.getShort();
    byte version = b.get();
    byte urlPageType = b.get();
    long sampleId = b.getLong();
    int user = b.getInt();
    b.getInt(); // reserved
    String head = "opcode=" + opcode + " version=" + version + " sample=" + sampleId + " user=0x" + Integer.toHexString(user);
    switch (opcode)
    {
      case CavJMConstants.HTTP_OPCODE:
      {
        long timeStamp = b.getLong();
        long start = b.getLong();
        long end = b.getLong();
        int pageId = b.getInt();
        int txId = b.getInt();
        int sessInst = b.getInt();
        b.getInt(); // running users
        int respTime = b.getInt();
        b.position(b.position() + 5 * 4); // dns, connect, ssl, first byte, download
        byte status = b.get();
        b.position(b.position() + 3 + 3 * 4 + 6 * 4 + 4); // pad, cache/edge/origin, sizes, error count
        int code = b.getInt();
        short pageInst = b.getShort();
        short txInst = b.getShort();
        short urlLen = b.getShort();
        short nameLen = b.getShort();
        short hostId = b.getShort();
        String url = getString(b, urlLen);
        String name = getString(b, nameLen);
        return "HTTP " + head + " urlPageType=" + urlPageType + " url=" + url + " code=" + code + " status=" + status
            + " page=" + name + " pageId=" + pageId + " txId=" + txId + " hostId=" + hostId + " session=" + sessInst
            + " pageInstance=" + pageInst + " txInstance=" + txInst + " respTime=" + respTime + " start=" + start
            + " end=" + end + " timeStamp=" + timeStamp;
      }
      case CavJMConstants.TX_OPCODE:
      {
        b.position(b.position() + 2 * 8); // bytes sent, received
        long start = b.getLong();
        long end = b.getLong();
        int txId = b.getInt();
        int sessInst = b.getInt();
        b.getInt(); // running users
        int duration = b.getInt();
        b.position(b.position() + 4 * 4); // edge, origin, cache, error count
        byte status = b.get();
        b.get();
        byte lastHttpStatus = b.get();
        b.get();
        short txInst = b.getShort();
        b.getShort();
        short nameLen = b.getShort();
        short numPages = b.getShort();
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < numPages; i++)
          pages.append(i == 0 ? "" : ",").append(b.getShort());
        String name = getString(b, nameLen);
        return "TX " + head + " name=" + name + " txId=" + txId + " status=" + status + " lastHttpStatus=" + lastHttpStatus
            + " session=" + sessInst + " txInstance=" + txInst + " duration=" + duration + " pages=[" + pages + "] start="
            + start + " end=" + end;
      }
      case CavJMConstants.PAGEDUMP_OPCODE:
      {
        b.position(b.position() + 3 * 8);
        int sessInst = b.getInt();
        int pageId = b.getInt();
        int pageInst = b.getInt();
        int status = b.getInt();
        b.getInt();
        short[] lens = new short[8];
        for (int i = 0; i < 8; i++)
          lens[i] = b.getShort();
        String pageName = getString(b, lens[0]);
        String assertion = getString(b, lens[1]);
        String txName = getString(b, lens[2]);
        getString(b, lens[3]);
        getString(b, lens[4]);
        String suffix = getString(b, lens[5]);
        return "PAGEDUMP " + head + " page=" + pageName + " pageId=" + pageId + " tx=" + txName + " session=" + sessInst
            + " pageInstance=" + pageInst + " status=" + status + " assertion=" + assertion + " suffix=" + suffix;
      }
      case CavJMConstants.SESS_RECORD_OPCODE:
      {
        long start = b.getLong();
        long end = b.getLong();
        int sessInst = b.getInt();
        byte status = b.get();
        return "SESSION_END " + head + " session=" + sessInst + " status=" + status + " start=" + start + " end=" + end;
      }
      case CavJMConstants.HEART_BEAT_OPCODE:
        return "HEARTBEAT " + head;
      case CavJMConstants.JMETER_OPCODE_NEW_OBJECT:
      {
        int id = b.getInt();
        byte type = b.get();
        b.get();
        short nameLen = b.getShort();
        String name = getString(b, nameLen);
        String[] types = {"script", "page", "transaction", "host"};
        return "NEW_OBJECT " + head + " type=" + (type >= 0 && type < types.length ? types[type] : String.valueOf(type))
            + " id=" + id + " name=" + name;
      }
      default:
        return "UNKNOWN " + head + " bodyBytes=" + b.remaining();
    }
  }

  // A string of len bytes followed by its null terminator.
  private static String getString(ByteBuffer b, int len)
  {
    byte[] bytes = new byte[len];
    b.get(bytes);
    b.get();
    return new String(bytes);
  }
}
