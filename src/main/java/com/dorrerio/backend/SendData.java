package com.dorrerio.backend;

import java.nio.ByteBuffer;

/**
 *Interface for sending data to different targets
 *
 */
 public interface SendData
  {
    void sendData(String data);
    
    /**
     * Returns the number of bytes sent.
     */
    int sendData(ByteBuffer byteBuffer);
    
    void sendDataFormat(String s , Object... data);
    
    void close();
    
    void finalize() throws Throwable;
  }
