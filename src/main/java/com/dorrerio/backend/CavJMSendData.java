/*
 * Sends text and byte buffers over one blocking SocketChannel to a localhost port named by the
 * listenerPort system property. The constructor parses the port and connects through
 * initScocketChannel, logging failures instead of throwing, so the channel may be null or
 * unconnected afterwards. sendData(String) and sendDataFormat encode text into a filled buffer for
 * sendData(ByteBuffer), which flips, writes and clears it. sendDataToNs writes without clearing
 * and reports a missing channel apart from a disconnected one.
 */
package com.dorrerio.backend;

import com.dorrerio.common.log.CavJMListenerLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class CavJMSendData implements SendData
{
  private SocketChannel socketChannel;
  /**
   * Null when the property is unset; Integer.parseInt then throws, and the constructor's catch
   * leaves socketChannel null.
   */
  private String tcpPort = System.getProperty("listenerPort");
  private final String className = "CavJMSendData";
  
  CavJMListenerLog cavJMListenerLog = CavJMBackendListener.cavJMListenerLog;
  
  public CavJMSendData() {
	  try  
	    {  
	       int port = Integer.parseInt(tcpPort);
	       if(CavJMBackendListener.debugLevel > 0) 
	         cavJMListenerLog.debugLog(className, "CavJMSendData", "", "", "CavJMBackendListener is going to listen on port " + port);  
	       initScocketChannel("localhost", port);
	    }  
	    catch (Exception e)  
	    {   
		    cavJMListenerLog.stackTraceLog(className, "CavJMSendData", "", "", "Exception in constructor", e);
	    }  
  }
  
  public void initScocketChannel(String host, int port)  
  { 
	 if(CavJMBackendListener.debugLevel > 1) 
	   cavJMListenerLog.debugLog(className, "initScocketChannel", "", "", " Method called.");
	 
	  try {  
		    socketChannel = SocketChannel.open();
		    // In blocking mode connect returns only once connected or after throwing, and each
		    // write sends every remaining byte before returning.
		    socketChannel.configureBlocking(true);
		    boolean  connectstatus = socketChannel.connect(new InetSocketAddress(host, port));
		    
		    if(CavJMBackendListener.debugLevel > 0) 
		    {
		       if(connectstatus)
		         cavJMListenerLog.debugLog(className, "initScocketChannel", "", "", "Socket connection between CavJMListenerLog and NS is established successfully.");
		       else
		         cavJMListenerLog.debugLog(className, "initScocketChannel", "", "", "Error in creating Socket connection between CavJMListenerLog and NS. Please check error log for more details.");
		    }
	        }catch (IOException e) {
	    	   // socketChannel is left non-null but not connected, so later sends log the
	    	   // disconnect and return -1.
	    	   cavJMListenerLog.stackTraceLog(className, "initScocketChannel", "", "", "Error in creating Socket connection between CavJMListenerLog and NS", e);
	  }
  }  
  
  @Override public void sendData (String data) 
  {
	  if(CavJMBackendListener.debugLevel > 1)
	    cavJMListenerLog.debugLog(className, "sendData", "", "", " Method called.");
	  
	  try
	  {
	    byte[] bytes = data.getBytes();
	    ByteBuffer buf = ByteBuffer.allocate(bytes.length);
	    // After put the position equals the byte count, which sendData(ByteBuffer) treats as a
	    // buffer still being filled: for "abc" position is 3, so flip gives limit 3 and position 0
	    // before the write.
	    buf.put(bytes);
	    sendData(buf);
	  }
	  catch(Exception e)  
	  {
		  cavJMListenerLog.stackTraceLog(className, "sendData", "", "", "Exception in sending data to NS", e);
	  }
  }
  
  @Override public int sendData (ByteBuffer buf) 
  {
    try
    {
      buf.order(ByteOrder.LITTLE_ENDIAN);
      // A position of 0 is taken as an already flipped buffer and written from 0 to its limit
      // unchanged.
      if(buf.position() != 0)
        buf.flip();
      // With no channel the write is skipped, but the buffer is still cleared and 0 returned.
      if(socketChannel != null)
      {
         if(!socketChannel.isConnected()) 
         {
           cavJMListenerLog.errorLog(className, "", "", "", "Currently socket is disconnected.");
           return -1;
         }

         if(CavJMBackendListener.debugLevel > 2)
           cavJMListenerLog.debugLog(className, "sendData", "", "", "Data :- WRITTEN " + buf.toString());
         
         socketChannel.write(buf);
         
         if(CavJMBackendListener.debugLevel == 4)
         CavJMUtils.readByteBuff(buf);
      }
      // Resets position to 0 and limit to capacity so the caller can refill the same buffer; the
      // -1 returns skip this.
      buf.clear();
    }
    catch (Exception e)
    {
      cavJMListenerLog.stackTraceLog(className, "sendData", "", "", "Exception in sending data to NS", e);
      return -1;
    }
    return 0;
  }
  
  /**
   * Returns 0 after a write, -1 when not connected and -2 for no channel or an exception; unlike
   * sendData(ByteBuffer) it leaves the position at the limit, so the buffer is not ready for
   * refilling until the caller clears it.
   */
  public int sendDataToNs (ByteBuffer buf) 
  {
    try
    {
      if(socketChannel == null)
        return -2;

      if(socketChannel.isConnected())
      {
        if(buf.position() != 0)
          buf.flip();
        buf.order(ByteOrder.LITTLE_ENDIAN);

        if(CavJMBackendListener.debugLevel > 2)
          cavJMListenerLog.debugLog(className, "sendData", "", "", "Data :- WRITTEN " + buf.toString());
        
        socketChannel.write(buf);
        if(CavJMBackendListener.debugLevel == 4)
          CavJMUtils.readByteBuff(buf);
      }
      else
      {
        cavJMListenerLog.errorLog(className, "", "", "", "Currently socket is disconnected.");
        return -1;
      }
    }
    catch (Exception e)
    {
      cavJMListenerLog.stackTraceLog(className, "sendData", "", "", "Exception in sending data to NS", e);
      return -2;
    }
    return 0;
  }

  @Override
  public void sendDataFormat(String format, Object... args) 
  {
    if(CavJMBackendListener.debugLevel > 1)
      cavJMListenerLog.debugLog(className, "sendDataFormat", "", "", "Data :- " + format);

    sendData(String.format(format, args));
  }

  @Override public void close() 
  {
	  if(CavJMBackendListener.debugLevel > 1)
		  cavJMListenerLog.debugLog(className, "close", "", "", " Method called.");
	   
       try
       {
         if(socketChannel != null){
	         socketChannel.close();
         }
       }
       catch(Exception e)
       {
    	   cavJMListenerLog.stackTraceLog(className, "close", "", "", "Exception in closing connection.", e);
       }
  }

  public void finalize() throws Throwable 
  {
	  close();
	  super.finalize();
  }
}
