package com.dorrerio.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Utility data structure class to maintain transaction related information.
 * </p>
 * 
 * <p>This class extends HashMap to keep a count per transaction name. In case of transaction name
 * not present in the key set of the map, it will add an entry in the map with the provided transaction name.
 *
 */
@SuppressWarnings("serial")
public class TransactionHandlerMap extends HashMap<String, Integer>
{
 
  /**
   * <p>Get the value corresponding to the provided key(transaction name). In case key is absent in 
   * the keys set, the method will add the key to the keys set and will provide 0 as the corresponding 
   * value
   * 
   * @param object: Key for the value to be retrieved. In our case it will be used to provide
   *                transaction name.
   * @return Value corresponding to the provided key
   */
  public Integer getOrCreateIfAbsence(Object object) 
  {
    // Looks up by the raw key but stores under String.valueOf(key). A non-String key is therefore
    // never found again and resets to 0 on each call.
    Integer n = get(object);
    if (n == null) 
    {
      n = 0;
      put(String.valueOf(object), n);
    }
    return n;
  }
;
 /**
  * <p>Increments the value by 1 for a provided key(transaction name).It will add the key to the keys set and provide
  * 1 as the corresponding value in case key is absent in the keys set.
  *
  * @param key: Key for the value to be incremented. In our case it will be used to provide
  *                transaction name.
  */
  public void increment(Object key) 
  {
    Integer n = getOrCreateIfAbsence(key);
    // n + 1 wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
    put(String.valueOf(key), n + 1);
  }
;
 /**
  * Reset the values of all transaction names in the keys set. Transaction names retrieved from Keyset are keys
  * for the corresponding values which need to reset.
  *
  */
  public void resetAll() 
  {
    // Keeps the keys and only zeroes the counts.
    for (Map.Entry<String, Integer> e : entrySet())
      e.setValue(0);
  }
;
  
}
