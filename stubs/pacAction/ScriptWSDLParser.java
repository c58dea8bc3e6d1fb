/*
 * Stand-in for the controller's pacAction.ScriptWSDLParser (the controller's library is not
 * available): reads a WSDL 1.1 file or URL (over an HTTP proxy when given) with the JDK's DOM and
 * returns the flow text for the script type: one SOAP request per operation of each SOAP port,
 * posted to the port's address with its SOAPAction and Content-Type headers and an envelope
 * naming the operation's input element.
 */
package pacAction;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUtilsBean;

public class ScriptWSDLParser
{
  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  private static final String SOAP11_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
  private static final String SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";

  private String scriptType = "c";

  public void setScriptType(String scriptType)
  {
    this.scriptType = scriptType;
  }

  public String getFlowTextForWSDL(String wsdlPath) throws Exception
  {
    return getFlowTextForWSDL(wsdlPath, null, 0, null, null, false);
  }

  /** With useProxy, a URL is fetched through proxyHost:port, sending user and password when given. */
  public String getFlowTextForWSDL(String wsdlPath, String proxyHost, int port, String user, String password, boolean useProxy) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc;
    if (wsdlPath.matches("(?i)https?://.*"))
    {
      Proxy proxy = useProxy ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port)) : Proxy.NO_PROXY;
      HttpURLConnection con = (HttpURLConnection) new URL(wsdlPath).openConnection(proxy);
      if (useProxy && user != null && !user.isEmpty())
        con.setRequestProperty("Proxy-Authorization", "Basic "
            + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
      try (InputStream in = con.getInputStream())
      {
        doc = factory.newDocumentBuilder().parse(in);
      }
    }
    else
      doc = factory.newDocumentBuilder().parse(new java.io.File(wsdlPath));

    Element definitions = doc.getDocumentElement();
    String tns = definitions.getAttribute("targetNamespace");
    StringBuilder flow = new StringBuilder();
    Set<String> pageNames = new HashSet<String>();
    for (Element wsdlPort : children(definitions.getElementsByTagNameNS(WSDL_NS, "port")))
    {
      Element address = first(wsdlPort, SOAP11_NS, "address");
      boolean soap12 = address == null;
      if (soap12)
        address = first(wsdlPort, SOAP12_NS, "address");
      Element binding = named(definitions, "binding", wsdlPort.getAttribute("binding"));
      if (address == null || binding == null)
        continue;
      Element portType = named(definitions, "portType", binding.getAttribute("type"));
      for (Element operation : children(binding.getElementsByTagNameNS(WSDL_NS, "operation")))
      {
        String opName = operation.getAttribute("name");
        Element soapOp = first(operation, soap12 ? SOAP12_NS : SOAP11_NS, "operation");
        String soapAction = soapOp == null ? "" : soapOp.getAttribute("soapAction");
        // The body's element: the input message part's element (document style), else an element
        // named after the operation in the target namespace (rpc style).
        String elementName = opName;
        String elementNs = tns;
        Element portOp = portType == null ? null : named(portType, "operation", opName);
        Element input = portOp == null ? null : first(portOp, WSDL_NS, "input");
        Element message = input == null ? null : named(definitions, "message", input.getAttribute("message"));
        Element part = message == null ? null : first(message, WSDL_NS, "part");
        if (part != null && part.hasAttribute("element"))
        {
          String qName = part.getAttribute("element");
          elementName = qName.substring(qName.indexOf(':') + 1);
          String nsValue = part.lookupNamespaceURI(qName.indexOf(':') < 0 ? null : qName.substring(0, qName.indexOf(':')));
          elementNs = nsValue == null ? tns : nsValue;
        }
        String envNs = soap12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + envNs + "\" xmlns:ns=\"" + elementNs + "\"><soapenv:Header/><soapenv:Body><ns:"
            + elementName + "></ns:" + elementName + "></soapenv:Body></soapenv:Envelope>";
        String pageName = opName;
        for (int i = 2; !pageNames.add(pageName); i++)
          pageName = opName + "_" + i;
        appendRequest(flow, pageName, address.getAttribute("location"), soapAction,
            soap12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8", envelope);
      }
    }
    return flow.toString();
  }

  private void appendRequest(StringBuilder flow, String pageName, String url, String soapAction, String contentType, String envelope)
  {
    String indent = ScriptFlowUtils.appendIndent();
    String argIndent = ScriptFlowUtils.appendIndent(4);
    String prefix = scriptType.equalsIgnoreCase("java") ? "status = nsApi." : "";
    flow.append(indent + prefix + "ns_start_transaction(\"" + pageName + "\");\n");
    flow.append(indent + prefix + "ns_web_url (\"" + pageName + "\",\n");
    flow.append(argIndent + "\"URL=" + url + "\",\n");
    flow.append(argIndent + "\"METHOD=POST\",\n");
    flow.append(argIndent + "\"HEADER=SOAPAction:" + ScriptUtilsBean.escapeStr("\"" + soapAction + "\"") + "\",\n");
    flow.append(argIndent + "\"HEADER=Content-Type:" + contentType + "\",\n");
    flow.append(argIndent + "BODY_BEGIN,\n");
    flow.append(ScriptFlowUtils.appendIndent(8) + "\"" + ScriptUtilsBean.escapeStr(envelope) + "\",\n");
    flow.append(argIndent + "BODY_END\n");
    flow.append(indent + ");\n");
    flow.append(indent + prefix + "ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n\n");
  }

  /** The child of parent of the given kind whose name attribute is the local part of qName. */
  private static Element named(Element parent, String kind, String qName)
  {
    String localName = qName.substring(qName.indexOf(':') + 1);
    for (Element e : children(parent.getElementsByTagNameNS(WSDL_NS, kind)))
      if (e.getAttribute("name").equals(localName))
        return e;
    return null;
  }

  private static Element first(Element parent, String ns, String localName)
  {
    NodeList list = parent.getElementsByTagNameNS(ns, localName);
    return list.getLength() == 0 ? null : (Element) list.item(0);
  }

  private static Iterable<Element> children(NodeList list)
  {
    java.util.List<Element> elements = new java.util.ArrayList<Element>();
    for (int i = 0; i < list.getLength(); i++)
      elements.add((Element) list.item(i));
    return elements;
  }
}
