package com.dorrerio.harUtils;

import com.AMF0.AMFDeserializer;
import com.AMF3.AMF3Deserializer;
import com.dorrerio.nsobject.NSJavaObjectUtility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns a captured HTTP request body into script body text. Depending on content, it inlines the
 * body, splits it into name/value pairs, formats multipart parts, or writes it to a file
 * referenced by a cav include string.
 */
public class HttpRequsetBodyFormatter {

  private static final String className = "HttpRequestBodyFormatter";
  private int indent = 4;
  private String scriptPath; 
  private String scriptType;
  private String flow;
  private double boundaryForBody;
  private String strToSplitItemData="&";
  private boolean nameValuePairFlag=false;
  private String nameValueEscapeChars="`~@#$%^&*()[]{}-+=|;:'\"./?\\";
  private int DATA_ASCII = 0;
  private int DATA_SJO   = 1;
  private int DATA_BINARY= 2;

  private String [] HTTP_HEADER_STR = {
    "accept","accept-charset","accept-encoding",
    "accept-language","authorization",
    "cache-control","connection","cookie",
    "content-length","content-type","date",
    "expect","from","host","if-match",
    "if-modified-since","if-none-match",
    "if-range","if-unmodified-since","max-forwards",
    "pragma","proxy-authorization","range",
    "referrer","te","upgrade",
    "user-agent","via","x-requested-with",
    "x-forwarded-for","x-forwarded-host",
    "x-forwarded-server","x-wap-profile","x-wap-profile-diff",
    "num_embed","ua-cpu","warning",
    "content-disposition","content-transfer-encoding" 
  };
  
  private String [] HTTP_HEADER_IGNORE = { "Host",
                                           "User-Agent",
                                           "Accept-Encoding",
                                           "Keep-Alive",
                                           "Referer",
                                           "Accept",
                                           "Connection",
                                          };
  
  private  String[][] toEscapeUnescapeStr = {{"\\\\","\\"}, { "\\\"","\""}};
  private  String[][] toEscapeQuotes = { { "\\\"","\""}};
  private String mutipartBodyFileCavString="";


  private final static Logger logger = LogManager.getLogger(HttpRequsetBodyFormatter.class);
  
  public HttpRequsetBodyFormatter(String scriptPath, String flow, String scriptType, double  boundaryForBody)
  {
    this.scriptPath = scriptPath;
    this.scriptType = scriptType;
    this.boundaryForBody = boundaryForBody;
    this.flow = flow;
    logger.trace("-- scriptPath {} flow {} scriptType {} boundaryForBody {} ", scriptPath, flow, scriptType, boundaryForBody);
  }

 

  /**
   * Dumps the raw body, then formats it by its Content-Type. Any failure yields an empty buffer
   * rather than an exception.
   */
  public StringBuffer formatReqBody(String headerBuffer, byte[] byteBody, String pageName, int pageId, int urlId, boolean mainUrl ) 
  {
    logger.trace(">> Method start...");
    try  {
    StringBuffer buffer = new StringBuffer();
    dumpRequestBody(pageName, urlId, byteBody, mainUrl);
    //get the content type
    String contentType = getContentType(headerBuffer);
    buffer = processRequestBody(contentType, byteBody, pageName, pageId, urlId, 1);
    logger.trace("-- data in buffer {}", buffer.toString());
    logger.trace("<< Method end");
    return buffer;
    }catch(Exception e)
    {
      logger.error("Exception {}", e);
      return new StringBuffer();
    }
  }
  
  /**
   * Dumps the request body to a file
   * @param currentPageName
   * @param urlId
   * @param body
   * @param mainUrl
   * @return
   */
  private boolean dumpRequestBody(String currentPageName, int urlId, byte[] body, boolean mainUrl)
  {
    logger.trace(">> Method start...");
    try {
      String path = scriptPath + "/dump/" +flow+"/" + "http_request_body";
      // mkdir creates only the last directory and returns false when it already exists. The
      // dump/flow parent must already be present or the stream below fails.
      boolean dirCreated = (new File(path)).mkdir();
      if(!dirCreated)
      logger.trace("-- path={} pageNum={}", path, currentPageName );

      String pathWithFileName = "";
      String fileName = "";
      if (mainUrl)  // This is  main url
        fileName = currentPageName + "_main_url.body";
      else //Inline url
        fileName = currentPageName + "_inline_url_"+ urlId + ".body";

      pathWithFileName = path+ "/" + fileName;

      // Append is false, so a later call for the same page and URL overwrites the previous dump.
      FileOutputStream fos = new FileOutputStream(pathWithFileName, false);
      PrintWriter pw = new PrintWriter(fos);

      fos.write(body);
      pw.flush();
      pw.close();
      fos.close();
      logger.trace(">> Method end");
      return true;
    } catch (IOException e) {
      logger.error("Exception in creating directory for http_request_body", e);
      return false;
    }
  }

  /**
   * This method is to retrieve the content type from httpHeader
   * @param headerBuffer
   * @return
   */
  private String getContentType( String headerBuffer)
  {
    logger.trace("<< Method start...");
    try {
    String contentType = "";
    // The first header line containing content-type: wins. The value is the text between the first
    // and second colon, trimmed. No such line yields an empty string, which later routes the body
    // to the non-multipart paths.
    String[] strHeader = headerBuffer.split("\n");
    for (int i = 0; i < strHeader.length; i++) {
      if (strHeader[i].toLowerCase().contains("content-type:")) {
        String[] contentStr = strHeader[i].split(":");
        contentType = contentStr[1].trim();
        break;
      }
    }
    logger.trace(">> Method end");
    return contentType;
    }catch(Exception e)
    {
      logger.error("Exception {}", e);
      return "";
    }
  }

  /**
   * This method is to get the request body and decide to send for formatting or to write
   * it in cav include
   * @param contentType
   * @param byteBody
   * @param pageName
   * @param pageId
   * @param urlId
   * @param nestedCounter
   * @return
   */
   private StringBuffer processRequestBody(String contentType, byte[] byteBody, String pageName, int pageId, int urlId, int nestedCounter)
   {
     logger.trace("<< Method start...");
     try {
    StringBuffer buffer = new StringBuffer();
    // ISO-8859-1 maps each byte to one char, so a part's body gets its own bytes back unchanged.
    String body = new String(byteBody, StandardCharsets.ISO_8859_1);

    //check if multipart or not
    if(contentType.toLowerCase().startsWith("multipart")) 
    {
      logger.debug("-- Multipart body found");
      if(body.trim().equals("")) return new StringBuffer();

      buffer.append(appendIndent(nestedCounter * indent) + "MULTIPART_BODY_BEGIN,") ;

      // Parts are split on CRLF only. A body using bare LF stays as one line and never matches a
      // delimiter.
      String [] strBody = body.split("\r\n");
      String headBuffer = "";
      String strForBody = "";
      int indentForBoundary = (nestedCounter + 1);
      int indentForHeaders = (nestedCounter + 2);
      //to get boundary value from contentType
      String boundaryValue = getBoundary(contentType);
      //to check escaped (\") character over begin and end
      boundaryValue = boundaryValue.replace("\\\"","");

      //processing the multipart body
      for(int i=0; i< strBody.length; i++)
      {
        String strBodyLine = strBody[i];

        // check for the line starts from -- i.e a new multipart
        if( strBodyLine.startsWith("--"+ boundaryValue) && !strBodyLine.endsWith(boundaryValue + "--"))
        {
          // Finishes the previous part before a new one starts. The first delimiter has nothing
          // pending, so nothing is emitted for it.
          if(!headBuffer.equals("") || !strForBody.equals(""))
          {
            buffer.append(getHeaderAndBodyBuffer(headBuffer, strForBody, pageName, pageId, urlId, nestedCounter));
            headBuffer = "";
            strForBody = "";
          }
          buffer.append("\n" + appendIndent( indentForBoundary * indent) +"MULTIPART_BOUNDARY,") ;
          buffer.append("\n" + appendIndent( indentForBoundary * indent) +"//" + strBodyLine + "\n") ;
          
        } 
        else if( strBodyLine.endsWith(boundaryValue + "--" ) )
        {
          //flush the buffer for multipart body
          
          buffer.append(getHeaderAndBodyBuffer(headBuffer, strForBody, pageName, pageId, urlId, nestedCounter));
          headBuffer = "";
          strForBody = "";
        }
        else if (isHeader(strBodyLine)) // Means this is header 
        {
          strBodyLine = new String(strBodyLine.getBytes(StandardCharsets.ISO_8859_1));
          if(strBodyLine.startsWith("Cookie") ) 
          {
            //add cookie raw here
            logger.trace("-- Cookie found inside Multipart {}", strBodyLine);
            headBuffer += appendIndent(indentForHeaders * indent) + "Cookie=" + strBodyLine + "\",\n";
          }
          else
          {
            // isIgnoredHeader is case sensitive, so only headers in the exact casing of
            // HTTP_HEADER_IGNORE are dropped.
            if( !isIgnoredHeader(strBodyLine) ){
              
              //check for escaped characters
              strBodyLine = escapeStr(strBodyLine, toEscapeUnescapeStr);

              headBuffer += appendIndent(indentForHeaders * indent) + "\"HEADER=" + strBodyLine +"\",\n";
              // When the part uploads a file already present in http_request_body, its include
              // string is remembered. It is used as the body of the part if that part's body turns
              // out empty.
              String upload_file = checkUploadFileExist(strBodyLine);
              if(!upload_file.equals(""))
              {
                String cavBody ="$CAVINCLUDE_NOPARAM$=http_request_body/"+upload_file;
                setMultiPartBodyFileCavString(cavBody);
              }
            }
          }
        }
        else
        {
          // CRLF is restored because the split removed it. The CRLFs around the part body are cut
          // off later in getHeaderAndBodyBuffer.
          strForBody += strBodyLine + "\r\n";
        }
      }
      // The closing marker is indented one level less for C scripts than for other script types,
      // matching the BODY_END placement elsewhere.
      return buffer.append("\n" + 
                          (scriptType.equalsIgnoreCase("c")? appendIndent(nestedCounter * indent): appendIndent(indent * (nestedCounter + 1)) ) + 
      "MULTIPART_BODY_END");
    }
    


    //for non multipart and calling method to create buffer for body
    buffer = createBody(contentType, byteBody, pageName, pageId, urlId, nestedCounter, false);
    logger.trace("<< Method end");
    return buffer;
  }catch(Exception e)
  {
    logger.error("Exception ", e);
    return new StringBuffer();
  }
}

  /**
   * This method is to retrieve boundary from content type in multipart
   * @param contentType
   * @return
   */
   private String getBoundary(String contentType)
   {

     try{
     String boundary;

     // 9 is the length of "boundary=". A trailing \", left from a quoted header value is cut off,
     // so boundary=abc\", yields abc.
     if (contentType.endsWith("\","))
     boundary = contentType.substring(contentType.indexOf("boundary=") + 9, contentType.lastIndexOf("\","));
     else
     boundary = contentType.substring(contentType.indexOf("boundary=") + 9, contentType.length());

     return boundary;
   }catch(Exception e)
   {
     logger.error("Exception {}", e);
     return "";
   }
}


   /* This method is to check, whether the passed string is http header or not.
    * @param headerLine: string value
    */
   private boolean isHeader(String headerLine)
   {
     try {
    String headerLine_lower = headerLine.toLowerCase();
    
    boolean result = false;
    for(int j = 0; j < HTTP_HEADER_STR .length; j++) {
      if(headerLine_lower.startsWith(HTTP_HEADER_STR [j] + ":")) 
        {
        result = true;
        return result;
        }
    }
    return result;
     }catch(Exception e)
    {
      logger.error("Exception={}", e);
      return false;
    }
   }

   /**
    * This method is to check whether the header is one of the headers which need to be ignored
    * Note:- the values in array are case sensitive, so never use toLower in following code, eg, all the values 
    * are in this format,"key", "Key": beware
    * if a new key has to add , make sure that it is in this format
    */
   private boolean isIgnoredHeader(String str) 
   {
     boolean result = false;
     try {
     for(int j = 0; j < HTTP_HEADER_IGNORE.length; j++) 
         {
           if(str.startsWith(HTTP_HEADER_IGNORE[j]))
           {
             result = true;
             return result;
           }
         }
         return result;
     }catch(Exception e)
     {
       logger.error("Exception {}", e);
       return false;
     }
   }

/**
 * This method is to create perfect body buffer 
 * @param contentType
 * @param byteBody
 * @param pageName
 * @param pageId
 * @param urlId
 * @param nestedCounter
 * @param fromMultipartFlag
 * @return
 */
   private StringBuffer createBody(String contentType, byte[] byteBody, String pageName, int pageId, int urlId, int nestedCounter, boolean fromMultipartFlag)
   {
     logger.trace("<< Method start...");
     try {
    StringBuffer buffer = new StringBuffer();
    String binaryBodyFileName = "";
    String body = new String(byteBody);
    // The character length of the decoded body is compared with boundaryForBody. Shorter bodies
    // are inlined; equal or longer ones go to a cav include file.
    double bodyLength = body.length();
    

    //Check if it is amf or not
    if(contentType.toLowerCase().startsWith("application/x-amf")) {
      buffer = writeAMFContent(pageId, urlId, byteBody, nestedCounter);
    } 

    //check if multipart or not
    else if(contentType.toLowerCase().startsWith("multipart")) {

      // A multipart part that is itself multipart is processed one nesting level deeper.
      nestedCounter++;
      buffer = processRequestBody(contentType, byteBody, pageName, pageId, urlId, nestedCounter);
    } 


    /*
    *for Binary and Java Serialized object in request body
    */

    else if(!isPureAscii(body))//check if data is binary
    {
      binaryBodyFileName = createBinaryBodyFile(pageName, scriptPath, urlId, byteBody, true, nestedCounter );
      buffer.append(binaryBodyFileName);
    }

    //check for name value pair
    else if (nameValuePairFlag)
    {
      buffer.append(getBodyInNameValuePair(body, contentType, nestedCounter, pageName, urlId, bodyLength));
    }

    //this is the case for non multipart and for asciiBody
    else if (bodyLength < boundaryForBody)
    {
      if(!fromMultipartFlag) 
      {
        buffer.append(appendIndent(indent) + "BODY_BEGIN,\n" + 
          (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
            "\"" + escapeStr(body.trim(), toEscapeUnescapeStr) + "\",\n" +
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent) : appendIndent(indent * 2)) + "BODY_END");
      }
      else
      {
        if(!body.equals(""))
        {
          buffer.append(appendIndent(indent) + "BODY_BEGIN,\n" + 
            appendIndent(indent * (nestedCounter + 3)) + "\"" + escapeStr(body.trim(), toEscapeUnescapeStr) + "\",\n" +
            appendIndent(indent * (nestedCounter + 2)) + "BODY_END");
        }
        else
        {
          // An empty part body is replaced by the uploaded file include recorded earlier. The
          // recorded value is then cleared so it is used only once.
          buffer.append(appendIndent(indent) + "BODY_BEGIN,\n" + 
            appendIndent(indent * (nestedCounter + 3)) + "\"" + getMultiPartBodyFileCavString() + "\",\n" +
            appendIndent(indent * (nestedCounter + 2)) + "BODY_END");
            setMultiPartBodyFileCavString("");
        }
      }
    }

    //ascii body too large to inline, so it is written in cav include file
    else 
    {
      if(!fromMultipartFlag)
      {
        buffer.append(appendIndent(indent) + "BODY_BEGIN,\n" + 
          (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
            "\"" + getBodyInCavInclude(body, pageName, urlId, nestedCounter) + "\",\n" +
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent) : appendIndent(indent * 2)) + "BODY_END");
      }
      else
      {
        buffer.append(appendIndent(indent) + "BODY_BEGIN,\n" + 
          appendIndent(indent * (nestedCounter + 3)) + "\"" + getBodyInCavInclude(body, pageName, urlId, nestedCounter) + "\",\n" +
          appendIndent(indent * (nestedCounter + 2)) + "BODY_END");
      }
    }

    logger.trace(">> Method end");
    return buffer;
  } catch(Exception e) 
  {
    logger.error("Exception {}", e);
    return new StringBuffer();
  }
}

/**
 * This method is to create the body buffer for amf content, deserializing it to xml when possible
 * @param pageId
 * @param urlId
 * @param byteBody
 * @param nestedCounter
 * @return
 */
   private StringBuffer  writeAMFContent(int pageId, int urlId, byte[] byteBody, int nestedCounter) {
      //create amf file
    try
    {
      addAMFBodyToFile(pageId, urlId, byteBody, nestedCounter);
      StringBuffer buffer = new StringBuffer();
      String  body = new String(byteBody);
      
     
      InputStream input = new ByteArrayInputStream(byteBody);
      // Reading the two version bytes advances the stream. Both deserializers therefore start
      // right after the version header.
      int version = readVersion(input);
      
      boolean parsed= false;
      
      if (version == 3) {
        
        AMF3Deserializer deserializer = null;
        
       
        try {
          deserializer = new AMF3Deserializer(input, 1, input.available(), null);
          parsed = deserializer.init();
        } catch (Exception e) {
          logger.error("Exception {}", e);
        }
        // If AMF3 parsing fails, body keeps the raw bytes decoded as a String.
        if (parsed) 
        {
          StringBuffer xmlData = deserializer.getXmlData();
          addXMLBodyToFile(pageId, urlId, xmlData,nestedCounter);
          body = addXMLBodyToFileForCavInclude(pageId, urlId, xmlData, nestedCounter);
        } 
      } 
      else 
      {
        AMFDeserializer deserializer = null;
        try 
        {
          deserializer = new AMFDeserializer(new DataInputStream(input));
          StringBuffer xmlData = deserializer.getXMLData();
          addXMLBodyToFile(pageId, urlId, xmlData,nestedCounter);
          body = addXMLBodyToFileForCavInclude(pageId, urlId, xmlData, nestedCounter);
        } catch (Exception e) {
          logger.error("Exception in Deserializing AMF 0 data packet {}", e);
        }
      }
      return buffer.append(appendIndent(nestedCounter * indent) + "BODY_BEGIN,\n" + 
          (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
            "\"" + body + "\",\n" + 
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent) : appendIndent(indent * 2)) + "BODY_END");
    }
    catch(Exception e) {
      logger.debug("Exception {}", e);
      return new StringBuffer();
    }
  }

/**
 * This method is to read first 2 bytes of amf to identify version
 * @param input
 * @return
 */
  private int readVersion(InputStream input) {
    try{
    DataInputStream dataInput = new DataInputStream(input);
    
    int version = -1;
    try {
      version = dataInput.readUnsignedShort();
    } catch (IOException e) {
      logger.error("Exception {}", e);
    }
    return version;
  }catch(Exception e)
  {
    logger.error("Exception {}", e);
    return -1;
  }
}

  /**
   * This method is to create amf file for amf body
   * @param pageNum
   * @param urlId
   * @param byteBody
   * @param nestedCounter
   */
  private void addAMFBodyToFile(int pageNum, int urlId, byte[] byteBody, int nestedCounter) {
    try {
      String path =  scriptPath +"/dump/" +flow+"/"+ "http_request_body/";
      boolean dirCreated = (new File(path)).mkdir();
      if(!dirCreated)
      logger.trace ("-- pageNum {}", pageNum);

      FileOutputStream bodyFos = null;
      {
        // The millisecond timestamp in the name keeps repeated requests for the same page, URL and
        // nesting level from overwriting each other.
        bodyFos = new FileOutputStream(path+ "/url_req_body_" + pageNum + "_" + urlId + "_" + nestedCounter +"_"+ (new Date().getTime()) + ".amf" );
        bodyFos.write(byteBody);
        bodyFos.close();
      }

    } catch (Exception e) {
      logger.error("Exception in creating the FileOutputStream obj or PrintStream for the page {}", e);      
    }
  }

  private void addXMLBodyToFile(int pageNum, int urlId, StringBuffer xmlData,int nestedCounter) {
    try {
      String path =  scriptPath +"/dump/" +flow+"/"+ "http_request_body/";
      boolean dirCreated = (new File(path)).mkdir();
      if(!dirCreated)
      logger.trace ("-- pageNum {}", pageNum); 
      FileOutputStream bodyFos = null;
      PrintStream bodyPs = null;
      String fileName = "url_req_body_" + pageNum + "_" + urlId + "_" + nestedCounter+"_" + (new Date().getTime()) + ".xml";
      bodyFos = new FileOutputStream( path + fileName);
      bodyPs = new PrintStream( bodyFos);
      bodyPs.print(xmlData);
      bodyPs.close();
      bodyFos.close();
    } catch (Exception e) {
      logger.error("Exception {}", e);      
    }
  }

  private String addXMLBodyToFileForCavInclude(int pageNum, int urlId, StringBuffer xmlData,int nestedCounter) {
    
    String bodyStr = xmlData.toString();
    int bodyLength = bodyStr.length();
    
    // Here only bodies strictly longer than boundaryForBody go to an include file; equal length
    // stays inline. The XML is written under scriptPath directly, not under dump.
    if (bodyLength > boundaryForBody)
    {
      String path =  scriptPath +"/http_request_body/";
      //create a directory for storing body data 
      boolean dirCreated = (new File(path)).mkdir();
      if(!dirCreated)
      logger.trace ("-- pageNum {}", pageNum); 
      FileOutputStream bodyFos = null;
      PrintStream bodyPs = null;
      String fileName = "url_req_body_" + pageNum + "_" + urlId + "_" + nestedCounter+"_" + (new Date().getTime()) + ".xml";
      try{
      bodyFos = new FileOutputStream( path + fileName);
      bodyPs = new PrintStream( bodyFos);
      bodyPs.print(xmlData);
      bodyPs.close();
      bodyFos.close();
      }
      catch(Exception e)
      {
        logger.error("Exception {}", e);
      }
      return  "$CAVINCLUDE$=http_request_body/" + fileName ;
    }
    else
    {
      return bodyStr;
    }
  }

/**
 * This method is to identify whether the body data is ascii or binary or java serialized object
 * @param body
 * @return
 */
  private int getDataType(String body)throws IOException{
    logger.trace("<< Method start...");
    logger.debug("-- to check whether a body is of binarytype or ascii");
    byte[] data = body.getBytes(StandardCharsets.ISO_8859_1);
    //to check if data is Java Serialized Object or not 
    ByteArrayInputStream bb = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bb);
    // The first two bytes are compared with the Java serialization stream magic 0xACED. A body
    // shorter than two bytes (one non-ASCII byte) cannot be a serialized object.
    short magic = data.length < 2 ? 0 : dis.readShort();
    if(magic == (short) 0xACED)
    {
      logger.debug("-- Data type is java serializedObject");
      return DATA_SJO;
    }
    dis.close();
    bb.close();

    /*----if data is same ASCII type---*/
    int ascii = 0, other = 0; 
    for (int ip = 0; ip < data.length; ip++) 
    {
      byte b = data[ip];
      // Java bytes are signed, so any byte of 0x80 or above is negative and also lands here. Any
      // non-ASCII byte therefore classifies the body as binary, not only control bytes below TAB.
      if (b < 0x09) 
      {
        return DATA_BINARY;
      }
      // TAB, LF, FF and CR count as text. Other bytes below 0x20 other than these fall to other.
      // The counters do not affect the result; only the early binary return does.
      if (b == 0x09 ||
        b == 0x0A ||
        b == 0x0C ||
        b == 0x0D) 
        {
          ascii++;
        }
      else if (b >= 0x20  &&  b <= 0x7E) 
      {
        ascii++;
      }
      else 
      {
        other++;
      }
    }
    logger.trace(">> Method end");
    return DATA_ASCII;
  }


  /**
   * This method is to identify whether the body is pure ascii or not using charset decoder
   * @param body: body passed
   */
  private static boolean isPureAscii(String body) 
  {
    boolean result=false;
    byte[] bytearray = body.getBytes();
    // A fresh decoder reports malformed input by throwing instead of substituting. Any byte
    // outside 0..127 therefore makes this return false.
    CharsetDecoder decoder = Charset.forName("US-ASCII").newDecoder();
    try 
    {
      CharBuffer decoded = decoder.decode(ByteBuffer.wrap(bytearray));
      decoded.toString();
      return true;
    } 
    catch(CharacterCodingException e)
    {
      logger.error("Exception {}", e);
      return false;
    }
  }

  /**
   * This is to create binary body file(body in case of java serialized object and binary data also)
   * @param curPageName
   * @param path
   * @param urlId
   * @param body
   * @param mainUrl
   * @return
   */
  private String createBinaryBodyFile(String curPageName, String path, int urlId, byte[] body, boolean mainUrl,  int nestedCounter )
  {
    logger.trace(">> Method start");
    try {
      int bodyType = getDataType(new String(body, StandardCharsets.ISO_8859_1).trim());
      StringBuffer errBuffer = new StringBuffer();
      // If the serialized object cannot be converted, objBody is null and the body is written as a
      // binary file instead.
      if(bodyType == DATA_SJO)
      {
        NSJavaObjectUtility  nSJavaObjectUtility = new NSJavaObjectUtility(2);
        byte[] objBody = nSJavaObjectUtility.getObjectBasedType(2, body, errBuffer);
        if(objBody != null )
        {
          String xmlData = getXmlIndentData(new String(objBody),  (nestedCounter * indent ) + indent );
          String str = appendIndent(nestedCounter * indent) + "BODY_BEGIN,\n" +
            xmlData + ",\n" + 
            (scriptType.equalsIgnoreCase("c")? appendIndent(indent): appendIndent(indent * 2) ) + "BODY_END";

          return str;
        }
      }

      String pathOfBinaryData = path +"/http_request_body";
      String pathWithFileName = "";
      String fileName = "";
      // The buffer is filled and then flipped, so the channel writes from position 0 to the body
      // length.
      ByteBuffer buff = ByteBuffer.allocate(body.length);
      for(int i=0;i<body.length ;i++)
      {
        buff.put(body[i]);
      }
      boolean dirCreated = (new File(pathOfBinaryData)).mkdir();
      if(!dirCreated)
      logger.trace ("-- pageNum {}", curPageName);
      // Main URL files are keyed by nesting level and inline files by URL id. Both carry a
      // timestamp to stay unique.
      if( mainUrl )// This is  main url
      fileName = curPageName + "_main_url_" + nestedCounter +"_"+ (new Date().getTime()) + ".body";
      else//Inline url
      fileName = curPageName + "_inline_url_" + urlId + "_" + (new Date().getTime()) + ".body";
      pathWithFileName = pathOfBinaryData+ "/" + fileName;
      FileChannel channel = new FileOutputStream( pathWithFileName, false).getChannel();
      buff.flip();
      channel.write(buff);
      channel.close();
      logger.trace(">> Method end");
      return  appendIndent(nestedCounter * indent) + "BODY_BEGIN,\n" + 
        (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
          "\"$CAVINCLUDE_NOPARAM$=http_request_body/" + fileName + "\",\n" +
        (scriptType.equalsIgnoreCase("c") ? appendIndent(indent) : appendIndent(indent * 2)) + "BODY_END";
    } catch(IOException e) { logger.error("Exception {}", e); return null;}
  }

  /**
   * Opens the quoted string on the first line and closes it on the last. Every line is prefixed
   * with the given indent.
   */
  private String getXmlIndentData(String body, int indent)
  {
    String retString = "";
    String [] bodyStr = body.split("\n");
    for(int x = 0; x<bodyStr.length;x++)
    {
      if(x == 0)
      retString += appendIndent(indent) + "\""+ bodyStr[x] + "\n";
      else if( x != (bodyStr.length - 1))
      retString += appendIndent(indent) + bodyStr[x] + "\n";
      else
      retString += appendIndent(indent) + bodyStr[x] + "\"";
    }
    return retString;
  }

  /**
   * This is to create body file in case of parameterizing the request body
   * @param body
   * @param currentPageName
   * @param urlId
   */
  private String getBodyInCavInclude(String body, String currentPageName, int urlId, int nestedCounter)
  {
    logger.trace(">> Method start...");
    try  {
    String path =scriptPath + "/http_request_body";
    boolean dirCreated = (new File(path)).mkdir();
    if(!dirCreated)
    logger.trace ("-- pageName {}", currentPageName);
    String pathWithFileName = "";
    String fileName = "";
    fileName = currentPageName + "_url_" + urlId + "_" + nestedCounter +"_"+ (new Date().getTime()) + ".body";
    pathWithFileName =  path+ "/" + fileName;
    FileOutputStream fos = new FileOutputStream(pathWithFileName, false);
    PrintWriter pw = new PrintWriter(fos);
    pw.print(body);
    pw.flush();
    pw.close();
    fos.close();
    logger.trace("<< Method end");
    return "$CAVINCLUDE$=http_request_body/"+ fileName;
  }catch(IOException e)
  {
    logger.error("Error in creating File or Directory {}", e);
    return "";
  }
}

   /**
   * This is get header and body buffer, specifically in case of multipart
   * @param headBuffer
   * @param strForBody
   * @param pageName
   * @param pageId
   * @param urlId
   * @param nestedCounter
   * @return
   */
  private StringBuffer getHeaderAndBodyBuffer(String headBuffer, String strForBody, String pageName, int pageId, int urlId, int nestedCounter)
  {
    try {
      StringBuffer buffer =  new StringBuffer(headBuffer);
      String contentTypeInMultiPart = getContentType(headBuffer);
      // The CRLF ending the part's headers and the CRLF before the next delimiter are cut off, so the
      // part's own bytes, binary ones included, are passed on unchanged. fromMultipartFlag selects
      // the nested indentation in createBody.
      String partBody = strForBody.startsWith("\r\n") ? strForBody.substring(2) : strForBody;
      partBody = partBody.endsWith("\r\n") ? partBody.substring(0, partBody.length() - 2) : partBody;
      StringBuffer contentBuffer = createBody(contentTypeInMultiPart, partBody.getBytes(StandardCharsets.ISO_8859_1), pageName, pageId, urlId, nestedCounter, true); 
      buffer.append(appendIndent(nestedCounter * indent ) + contentBuffer + ",");
      return buffer;
    }catch (Exception e)
    {
      logger.error("Exception {}", e);
      return new StringBuffer();
    }
  }

 

  /**
   * This method is to format the body into name, value pair
   * @param body: request body
   */
  private String getBodyInNameValuePair( String body, String contentType, int nestedCounter, String pageName, int urlId, double bodyLength)
  {
    // The body is split only when it is non-empty, does not start with an escape character, and
    // does not look like markup. Otherwise it is emitted whole.
    if( !startsWithEscapeChar(body) && body.startsWith("<") == false  && body.startsWith(">") == false)
    {
      String[] splittedPostBody = body.split(strToSplitItemData);
      // The body is treated as name/value pairs only when every item has an '='. Otherwise, as
      // with an item lacking one or the empty item of a doubled '&', it is emitted whole.
      if(Arrays.stream(splittedPostBody).allMatch(item -> item.contains("=")))
      return splitBodyInNameValuePair(splittedPostBody, contentType, nestedCounter ).toString();
      else
      {
        if (bodyLength < boundaryForBody)
        {
          return appendIndent(indent) + "BODY_BEGIN,\n" + 
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
              "\"" + escapeStr(body, toEscapeUnescapeStr) + "\",\n" +
              (scriptType.equalsIgnoreCase("c") ? appendIndent(indent) : appendIndent(indent * 2)) + "BODY_END";
        }
        else
        {
          return appendIndent(indent) + "BODY_BEGIN,\n" + 
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
              "\"" + getBodyInCavInclude(body, pageName, urlId, nestedCounter) + "\",\n" + 
              (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + "BODY_END";
        }
      }
    }
    else 
    {
      if (bodyLength < boundaryForBody)
      {
        return appendIndent(indent) + "BODY_BEGIN,\n" + 
          (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
            "\"" + escapeStr(body, toEscapeUnescapeStr) + "\",\n" +
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent) : appendIndent(indent * 2)) + "BODY_END";
      }
      else
      {
        return appendIndent(indent) + "BODY_BEGIN,\n" + 
          (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + 
            "\"" + getBodyInCavInclude(body, pageName, urlId, nestedCounter) + "\",\n" +
            (scriptType.equalsIgnoreCase("c") ? appendIndent(indent * 2) : appendIndent(indent * 3)) + "BODY_END";
      }
    }
  }

 

  private StringBuffer splitBodyInNameValuePair(String []splittedPstBody, String contentType, int nestedCounter)
  {
    StringBuffer nameValuePairBuffer = new StringBuffer();
    
    nameValuePairBuffer.append(appendIndent(indent *nestedCounter)+ "ITEMDATA");
    
    for( int i = 0; i < splittedPstBody.length; i++)
    {
      int index = splittedPstBody[i].indexOf("=");
      String name = splittedPstBody[i].substring(0,index);
      String value = splittedPstBody[i].substring(index + 1);
      
      //Some name and value are urlEncoded so decode its.
      if(contentType.contains("application/x-www-form-urlencoded")) 
      {
        name = URLDecoder.decode(name);
        value =  URLDecoder.decode(value);
      }

      //Looking into possible escape character
      name = escapeStr(name, toEscapeUnescapeStr);
      value = escapeStr(value, toEscapeUnescapeStr);

      //Now going to append field in the buffer, which is formatted in name, value pair
      if(scriptType.toLowerCase().equals("c"))
      {
        nameValuePairBuffer.append(",\n" + appendIndent(indent*(nestedCounter + 1)) + "\"Name=" + name + "\", " +"\"Value=" + value + "\"");
      }
      else
      {
        nameValuePairBuffer.append(",\n" + appendIndent(indent*(nestedCounter + 2) ) + "\"Name=" + name + "\", " +"\"Value=" + value + "\"");
      }
    }
    nameValuePairBuffer.append(",\n" +((scriptType.toLowerCase().equals("c"))?appendIndent(indent*nestedCounter ):appendIndent(indent*(nestedCounter + 1))) + "ITEMDATA_END");
    return nameValuePairBuffer;
  }

   /**
   * This method checks the starting character of post request body, e.g. "&param1=value1", against the name value escape characters
   * @param body: string value 
   */
  private boolean startsWithEscapeChar( String body )
  {
    // An empty body counts as starting with an escape character, so it is never split.
    if(body.equals(""))
    {
      return true;
    }

    for( int i = 0; i < nameValueEscapeChars.length(); i++)
    {
      if(body.charAt(0) == nameValueEscapeChars.charAt(i))
      {
        logger.trace("-- the start character of body is matched with esc character {}", nameValueEscapeChars.charAt(i));
        return true;
      }
    }
    return false;
  }




  /**
   * This method is to escape the string
   * @param strSrc: source string value
   * @param toEscapeStr: pairs of escaped and unescaped values
   */
  private String escapeStr(String strSrc, String [][] toEscapeStr) 
  {
    // Pairs are applied in array order, and each replaces the unescaped form [1] with the escaped
    // form [0]. In toEscapeUnescapeStr the backslash pair must come first. Otherwise the backslash
    // just inserted before a quote would be doubled again. With backslash first, a"b\ becomes
    // a\"b\\.
    for ( int i = 0; i < toEscapeStr.length; i++) 
    {
      strSrc = replace(strSrc, toEscapeStr[i][1], toEscapeStr[i][0]);
    }
    logger.trace("-- strSrc {}", strSrc);
    return strSrc;
  }

  /**
   * Replaces every occurrence of toReplace, scanning left to right. Replaced text is never
   * rescanned. toReplace must be non-empty, because an empty match never advances start. A null
   * source yields an empty string.
   */
  private String replace( String source, String toReplace,String replaceWith ) 
  {
    if( null != source)
    {
      final int len = toReplace.length(); 
      final StringBuffer sb = new StringBuffer(); 

      int found = -1; 
      int start = 0; 

      while( (found = source.indexOf(toReplace, start) ) != -1 ) 
      { 
        sb.append( source.substring( start, found ) ); 
        sb.append( replaceWith ); 
        start = found + len; 
      }
      sb.append( source.substring( start ) );
      return sb.toString();
    }
    return "";
  }

  /**
   * Convenience overload that yields only the base indent, since appendIndent always adds the
   * field indent to its argument.
   */
  private String appendIndent()
  {
    return appendIndent(0);
  }

  /**
   * Returns indent + indentVal spaces, not indentVal spaces. With indent 4, appendIndent(8) gives
   * 12 spaces and appendIndent(indent * 3) gives 16, so every caller's nesting level is shifted by
   * one base indent.
   */
  private String appendIndent(int indentVal)
  {
    try {
    String indentation = "";
    for(int i = 0; i < indent + indentVal; i++) {
      indentation += " ";
    }
    return indentation;
  }catch (Exception e)
  {
    logger.error("Exception {}", e);
    return "";
  }
}

/**
 * This is a setter method
 */
 public void setEnableDisableNameValuePair(boolean nameValuePairFlag)
 {
  this.nameValuePairFlag = nameValuePairFlag;
}

/**
 * This is setter method: setnameValueEscapeChars
 * @param nameValueEscapeChars
 */
public void setnameValueEscapeChars(String nameValueEscapeChars)
{
  // An empty string keeps the default escape character set.
  if(nameValueEscapeChars.equals(""))
  {
    //use default value
  }
  else
  {
    this.nameValueEscapeChars = nameValueEscapeChars;
  }
}

/**
 * Returns the uploaded file name from a content-disposition line if that file exists in http_request_body, else empty
 * @param strBodyLine
 * @return
 */
private String checkUploadFileExist(String strBodyLine)
{
  try {
    String [] strBodyLineArr = strBodyLine.split(";");
    int length = strBodyLineArr.length;
    // Only the last ';'-separated field is examined. The line has already been through escapeStr,
    // so the quote appears as \" here.
    if(strBodyLineArr[length - 1].trim().contains("filename=\\\"")){

      // 11 is the length of filename=\" (the 9 characters of filename= plus backslash and quote).
      // The last 2 characters, the escaped closing quote, are dropped. So filename=\"a.txt\"
      // yields a.txt.
      String filename = strBodyLineArr[length - 1].substring(strBodyLineArr[length - 1].indexOf("filename=\\\"") + 11,
            strBodyLineArr[length - 1].length() - 2);
      String http_body_path = scriptPath +File.separator + "http_request_body";      
      // listFiles returns null when the directory is absent. The loop then throws, and the catch
      // returns empty.
      File [] http_body_path_file_Arr = (new File(http_body_path)).listFiles(); 
        for(File file : http_body_path_file_Arr)
        {
          if(file.getName().equals(filename))
          {
            logger.debug("-- File Uploaded filename and dumped in http_request_body");
            return filename;
          }    
        }
    }
    return "";
  } catch(Exception e)
  {
    logger.error("Exception {}", e);
    return "";
  }
}



private String getMultiPartBodyFileCavString()
{
  return mutipartBodyFileCavString;
}

private void setMultiPartBodyFileCavString(String cavBody)
{
  mutipartBodyFileCavString = cavBody;
}

}//End Class
