/*
 * Builds daemon threads, which do not keep the process from exiting.
 */
package com.torlelia.barcode;

import java.util.concurrent.ThreadFactory;

final class DaemonThreadFactory
  implements ThreadFactory
{
  public final Thread newThread(Runnable runnable)
  {
    Thread thread = new Thread(runnable);
    thread.setDaemon(true);
    return thread;
  }
}
