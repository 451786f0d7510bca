package com.torlelia.barcode;

import java.util.concurrent.ThreadFactory;

/**
 * Daemon threads let the JVM exit without waiting for pending timeouts.
 */
final class DaemonThreadFactory
  implements ThreadFactory
{
  private DaemonThreadFactory()
  {
  }

  DaemonThreadFactory(byte unused)
  {
    this();
  }

  public final Thread newThread(Runnable paramRunnable)
  {
    Thread localThread = new Thread(paramRunnable);
    localThread.setDaemon(true);
    return localThread;
  }
}
