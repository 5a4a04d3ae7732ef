/*
 * Starts named threads and keeps a Thread-to-name table so that live threads can be listed and
 * dead ones dropped. Each start first prunes ended entries, so the table holds only threads that
 * were alive at the last prune or were started since.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/** Use this to start new threads; it keeps track of them by name. */
public final class ThreadRunner {

  private static Hashtable threadNames = new Hashtable();

  private ThreadRunner() { }

  public static Thread startThread(Runnable runnable, String name) {
    return startThreadWithPriority(runnable, name, Thread.NORM_PRIORITY);
  }

  private static synchronized Thread startThreadWithPriority(Runnable runnable, String name, int priority) {
    String threadList = pruneThreads(false);

    if (Logger.debugEnabled)
      Logger.log("StartNewThread("+name+") - ["+threadList+"]");

    Thread t = new Thread(runnable);
    threadNames.put(t, name);

    t.setPriority(priority);
    t.start();

    return t;
  }

  /**
   * Removes ended threads, or every entry when cancelled is true, without stopping any thread. The
   * returned list, such as "SMSSend<Active>", is built only when debug logging is on and is empty
   * otherwise.
   */
  public static synchronized String pruneThreads(boolean cancelled) {
    Enumeration keys = threadNames.keys();

    String result = "";

    while (keys.hasMoreElements()) {
      Thread t = (Thread)keys.nextElement();

      if (Logger.debugEnabled) {
        if (result.length() > 0)
          result += ",";

        result += threadNames.get(t);
        result += (t.isAlive() ? "<Active>" : "<Ended>");
      }

      if (!t.isAlive() || cancelled) {
        threadNames.remove(t);
      }
    }

    return result;
  }
}
