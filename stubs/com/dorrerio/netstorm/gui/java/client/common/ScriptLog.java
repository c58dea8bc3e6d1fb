/*
 * Stand-in for the controller's com.dorrerio.netstorm.gui.java.client.common.ScriptLog (the
 * controller's library is not available): only the type is used, passed as null to the AMF3
 * decoder.
 */
package com.dorrerio.netstorm.gui.java.client.common;

public class ScriptLog
{
}
