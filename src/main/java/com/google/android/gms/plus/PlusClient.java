/*
 * Gives app code one GooglePlayServicesClient object for connecting, disconnecting, registering,
 * checking or removing listeners, reading the account name and current person, and clearing the
 * default account. Each method is mapped to exactly one method of the ey held in field a.
 */
package com.google.android.gms.plus;

import android.net.Uri;

import com.google.android.gms.internal.ey;
import com.google.android.gms.plus.model.people.Person;

/**
 * Facade that passes every call unchanged to the ey it was built with. It holds no other state.
 */
public final class PlusClient
  implements com.google.android.gms.common.GooglePlayServicesClient
{
  /**
   * Every method reads this field and it is fixed at construction, so a PlusClient stays tied to
   * one ey for its whole life.
   */
  final ey a;
  
  /**
   * Package-private; instances come from PlusClientBuilder.build().
   */
  PlusClient(ey client)
  {
    this.a = client;
  }
  
  public final String getAccountName()
  {
    return this.a.d();
  }
  
  public final void a(ConnectionCallbacks callbacks)
  {
    this.a.a(callbacks);
  }
  
  public final void a(OnConnectionFailedListener listener)
  {
    this.a.a(listener);
  }
  
  /**
   * Arguments pass straight through, with no checks here.
   */
  public final void a(c moment, Uri uri, int value)
  {
    this.a.a(moment, uri, value);
  }
  
  public final void a(d callback, String value)
  {
    this.a.a(callback, value);
  }
  
  public final Person getCurrentPerson()
  {
    return this.a.e();
  }
  
  public final boolean b(ConnectionCallbacks callbacks)
  {
    return this.a.b(callbacks);
  }
  
  public final boolean b(OnConnectionFailedListener listener)
  {
    return this.a.b(listener);
  }
  
  public final void clearDefaultAccount()
  {
    this.a.f();
  }
  
  public final void c(ConnectionCallbacks callbacks)
  {
    this.a.c(callbacks);
  }
  
  public final void c(OnConnectionFailedListener listener)
  {
    this.a.c(listener);
  }
  
  public final void connect()
  {
    this.a.g();
  }
  
  public final boolean isConnected()
  {
    return this.a.h();
  }
  
  /**
   * disconnect maps to the no-argument a(), unlike the one-argument a overloads used for
   * listeners.
   */
  public final void disconnect()
  {
    this.a.a();
  }
}
