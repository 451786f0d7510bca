// Stand-in for Google Play Services' plus client: signs in the account named by the system property google.account once the user went through the sign-in resolution (no network).
package com.google.android.gms.internal;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonAgeRange;
import com.google.android.gms.plus.model.people.PersonImage;
import com.google.android.gms.plus.model.people.PersonName;
import com.google.android.gms.plus.model.people.PersonPlacesLived;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in person comes from system properties: google.account (the account e-mail; unset means
 * sign-in fails with a result that has no resolution), google.person_id, google.given_name,
 * google.family_name, google.birthday (yyyy-MM-dd), google.gender ("male" or "female") and
 * google.image_url. Callbacks run on the main looper.
 */
public final class ey
{
  /**
   * The account that the user chose for the app. As in Play Services it holds for every client of
   * the app until one clears it (f()). Until then a connection fails with a resolution, the account
   * picker, which chooses the account of google.account.
   */
  private static String defaultAccount;
  private final Context context;
  private final ed settings;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final ArrayList<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
  private final ArrayList<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
  private final ArrayList<com.google.android.gms.plus.c> moments = new ArrayList<com.google.android.gms.plus.c>();
  private boolean connected;
  private String accountName;
  private Person person;
  
  public ey(Context context, ed settings, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
  {
    this.context = context;
    this.settings = settings;
    a(callbacks);
    a(failedListener);
  }
  
  /**
   * The signed-in account name (e-mail), null while not connected.
   */
  public final String d()
  {
    // Play Services' plus client throws IllegalStateException when not connected; this keeps
    // returning the account after a() until f() clears it.
    return this.accountName;
  }
  
  public final void a(ConnectionCallbacks callbacks)
  {
    if (!this.connectionCallbacks.contains(callbacks)) {
      this.connectionCallbacks.add(callbacks);
    }
  }
  
  public final void a(OnConnectionFailedListener listener)
  {
    if (!this.failedListeners.contains(listener)) {
      this.failedListeners.add(listener);
    }
  }
  
  /**
   * Writes a moment to the signed-in account: the stand-in keeps it in this client.
   */
  public final void a(com.google.android.gms.plus.c moment, Uri uri, int value)
  {
    // Moments are kept whether or not the client is connected; Play Services' plus client throws
    // IllegalStateException when not connected.
    this.moments.add(moment);
  }
  
  /**
   * Loads people: there is no people service behind the stand-in, so the callback gets a failed
   * result without resolution and no people.
   */
  public final void a(final com.google.android.gms.plus.d callback, String value)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        callback.a(new ConnectionResult(null), null);
      }
    });
  }
  
  /**
   * The signed-in person, null while not connected.
   */
  public final Person e()
  {
    // As with d(), the person stays after a(), and no IllegalStateException is thrown when not
    // connected.
    return this.person;
  }
  
  public final boolean b(ConnectionCallbacks callbacks)
  {
    return this.connectionCallbacks.contains(callbacks);
  }
  
  public final boolean b(OnConnectionFailedListener listener)
  {
    return this.failedListeners.contains(listener);
  }
  
  /**
   * Forgets the signed-in account and the app's chosen one; the next connect needs the resolution again.
   */
  public final void f()
  {
    this.accountName = null;
    this.person = null;
    defaultAccount = null;
  }
  
  public final void c(ConnectionCallbacks callbacks)
  {
    this.connectionCallbacks.remove(callbacks);
  }
  
  public final void c(OnConnectionFailedListener listener)
  {
    this.failedListeners.remove(listener);
  }
  
  /**
   * Connects: with an account chosen for the app, signs it in and calls every connection callback.
   * Otherwise calls every failed listener with a result whose resolution, the account picker,
   * chooses google.account; without that property the result has no resolution.
   */
  public final void g()
  {
    if (this.connected) {
      return;
    }
    final String account = System.getProperty("google.account");
    if (defaultAccount == null)
    {
      PendingIntent picker = null;
      if ((account != null) && (!"".equals(account))) {
        picker = PendingIntent.getActivity(this.context, 0, AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
      }
      final ConnectionResult result = new ConnectionResult(picker, new Runnable()
      {
        public void run()
        {
          ey.defaultAccount = account;
        }
      });
      this.handler.post(new Runnable()
      {
        public void run()
        {
          for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(ey.this.failedListeners)) {
            listener.onConnectionFailed(result);
          }
        }
      });
      return;
    }
    this.accountName = defaultAccount;
    this.person = new PropertiesPerson(System.getProperty("google.person_id"), System.getProperty("google.given_name"), System.getProperty("google.family_name"), System.getProperty("google.birthday"), System.getProperty("google.gender"), System.getProperty("google.image_url"));
    this.connected = true;
    this.handler.post(new Runnable()
    {
      public void run()
      {
        if (ey.this.connected) {
          for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(ey.this.connectionCallbacks)) {
            callbacks.onConnected();
          }
        }
      }
    });
  }
  
  public final boolean h()
  {
    return this.connected;
  }
  
  /**
   * Disconnects; the account stays signed in until f() clears it.
   */
  public final void a()
  {
    this.connected = false;
  }
  
  /**
   * The person read from the system properties; data the properties do not give is null.
   */
  private static final class PropertiesPerson
    implements Person, PersonName
  {
    private final String id;
    private final String givenName;
    private final String familyName;
    private final String birthday;
    private final String gender;
    private final String imageUrl;
    
    PropertiesPerson(String id, String givenName, String familyName, String birthday, String gender, String imageUrl)
    {
      this.imageUrl = imageUrl;
      this.id = id;
      this.givenName = givenName;
      this.familyName = familyName;
      this.birthday = birthday;
      this.gender = gender;
    }
    
    /**
     * Places lived: none given.
     */
    public final List<PersonPlacesLived> getPlacesLived()
    {
      return null;
    }
    
    /**
     * Age range: none given.
     */
    public final PersonAgeRange getAgeRange()
    {
      return null;
    }
    
    public final String getBirthday()
    {
      return this.birthday;
    }
    
    /**
     * 0 male, 1 female, -1 not given.
     */
    public final int getGender()
    {
      if ("male".equals(this.gender)) {
        return 0;
      }
      if ("female".equals(this.gender)) {
        return 1;
      }
      return -1;
    }
    
    public final String getId()
    {
      return this.id;
    }
    
    /**
     * Image: its URL, null when none is given.
     */
    public final PersonImage getImage()
    {
      if (this.imageUrl == null) {
        return null;
      }
      return new PersonImage()
      {
        public String getUrl()
        {
          return PropertiesPerson.this.imageUrl;
        }
      };
    }
    
    public final PersonName getName()
    {
      return this;
    }
    
    public final String getFamilyName()
    {
      return this.familyName;
    }
    
    public final String getGivenName()
    {
      return this.givenName;
    }
  }
}
