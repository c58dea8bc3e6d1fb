/*
 * Stand-in for the controller's pac1.Bean.scenario.ScenarioFileUtility (the controller's library
 * is not available). The converters only construct it; they write scenario files themselves.
 */
package pac1.Bean.scenario;

public class ScenarioFileUtility
{
}
