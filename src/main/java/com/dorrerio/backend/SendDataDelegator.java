/*
 * Fans each string message out to a fixed list of two SendData targets, built in the constructor,
 * in list order. Formatted messages are formatted once and then fanned out. Byte-buffer sends are
 * not forwarded. close and finalize are passed on to every target.
 */
package com.dorrerio.backend;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for sending data to supporting classes
 *
 */
public class SendDataDelegator implements SendData
{
  private List<SendData> dataList = new ArrayList<SendData>();

  public SendDataDelegator()
  {
    dataList.add(new CavJMSendData());
    dataList.add(new CavJMSendDataEchoToFile());
  }

  @Override
  public void sendData(String data)
  {
    for(SendData sendData : dataList)
      sendData.sendData(data);
  }

  @Override
  public int sendData(ByteBuffer byteBuffer)
  {
    // Forwards nothing and always reports 0.
    return 0;
  }

  @Override
  public void sendDataFormat(String s, Object... data)
  {
    //create data
    String str = String.format(s, data);
    
    for(SendData sendData : dataList)
      sendData.sendData(str);
  }
  
  @Override
  public void close()
  {
    for(SendData sendData : dataList)
      sendData.close();
  }
  
  @Override
  public void finalize() throws Throwable
  {
    // Every target is finalised even if an earlier one throws; only the last throwable is rethrown
    // afterwards.
    Throwable throwable = null;
    
    for(SendData sendData : dataList)
      try
      {
        sendData.finalize();
      } catch(Throwable t)
      {
        throwable = t;
      }
    
    if(throwable != null)
      throw throwable; 
  }
}
