// Stand-in for the maker's ObservableActionCallbackPool: callbacks to reuse, keeping up to the
// given number that are handed back.
package hec.msgsystem;

import java.util.Vector;

public class ObservableActionCallbackPool {

  private int size;
  private Vector free = new Vector();

  public ObservableActionCallbackPool(int size) {
    this.size = size;
  }

  public synchronized Object getObject() {
    if (free.isEmpty()) {
      return new ObservableActionCallbackImpl();
    }
    return free.remove(free.size() - 1);
  }

  public synchronized void returnObject(Object o) {
    if (free.size() < size && !free.contains(o)) {
      free.addElement(o);
    }
  }
}
