/*
 * Stand-in for the controller's com.AMF0.AMFDeserializer (the controller's library is not
 * available, and no served package turns an AMF0 body into the XML the caller wants). It declines
 * with an IOException, which HttpRequsetBodyFormatter catches and then keeps the raw body.
 */
package com.AMF0;

import java.io.DataInputStream;
import java.io.IOException;

public class AMFDeserializer
{
  public AMFDeserializer(DataInputStream input) throws IOException
  {
    throw new IOException("AMF0 decoding is not available");
  }

  public StringBuffer getXMLData() throws IOException
  {
    throw new IOException("AMF0 decoding is not available");
  }
}
