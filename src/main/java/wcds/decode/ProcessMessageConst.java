package wcds.decode;

/** The constants of the decoder's messages, shared by the classes that run inside the decoder.
 *  The transform classes take none of them by name.
 */
public interface ProcessMessageConst
{
}
