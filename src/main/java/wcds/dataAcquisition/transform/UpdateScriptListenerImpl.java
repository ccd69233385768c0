package wcds.dataAcquisition.transform;

/**
 * A default implementation of UpdateScriptListener.  The
 * methods implemented by this class do nothing.  This
 * approach is usually superior to implementing methods
 * as NOOPs becuase additional methods do not need to be
 * added to the implementing class when new methods are
 * added to the interface specification.
 **/
public class UpdateScriptListenerImpl implements UpdateScriptListener {

/**
 * The Transformer has started the updates from the runnable.
 **/
public void updateScriptStarted() {}

/**
 * The Transformer has completed the updates from the runnable.
 **/
public void updateScriptFinished() {}

}
