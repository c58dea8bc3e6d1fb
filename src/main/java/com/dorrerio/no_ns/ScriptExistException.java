/*
 * Checked exception raised when a script, scenario, test case or test suite already exists.
 */
package com.dorrerio.no_ns;

class ScriptExistException extends Exception
{
  public ScriptExistException(String e)
  {
    super(e);
  }
}
