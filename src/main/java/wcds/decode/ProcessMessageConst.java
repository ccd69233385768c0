package wcds.decode;

/**
 * Constants shared by the decoder's message processing and the transforms it runs.
 */
public interface ProcessMessageConst
{
}
