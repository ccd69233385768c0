// Stand-in for the maker's ObservableActionCallbackImpl: holds a request sent to a server; when
// the server returns it (a remote call, once the callback is exported) it keeps the returned
// request, marks it returned and tells its observers.
package hec.msgsystem;

import java.io.Serializable;
import java.util.Observable;

public class ObservableActionCallbackImpl extends Observable implements ActionCallback {

  private Object action = null;
  private boolean returned = false;

  public ObservableActionCallbackImpl() {
  }

  /** Sets the request to send; it is not returned until the server answers. */
  public synchronized void setAction(Serializable action) {
    this.action = action;
    returned = false;
  }

  public synchronized Object getAction() {
    return action;
  }

  public void actionReturned(Serializable action) {
    synchronized (this) {
      this.action = action;
      returned = true;
      notifyAll();
    }
    setChanged();
    notifyObservers(action);
  }

  /** Waits until the request has been returned, also when that happened before the call. */
  public synchronized void waitForReturn() throws InterruptedException {
    while (!returned) {
      wait();
    }
  }
}
