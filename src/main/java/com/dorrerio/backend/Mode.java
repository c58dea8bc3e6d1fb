/*
 * Two named modes, aggregate and simple, with no attached behaviour.
 */
package com.dorrerio.backend;

enum Mode
{
  AGGREGATE_MODE,
  SIMPLE_MODE
}
