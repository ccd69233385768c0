/*
 * Client application wrapper subclass that cannot be instantiated, because its only constructor is
 * private.
 */
package wcds.script;

public class CAVI extends hec.script.ClientAppWrapper
{
    private CAVI()
    {
    }
}
