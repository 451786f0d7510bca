// Stand-in for the Facebook SDK's Session: signs in the account whose access token the system property facebook.access_token gives (no network, no login screen).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening reads the token from the system property facebook.access_token: with it the session is
 * OPENED, without it CLOSED_LOGIN_FAILED with an exception. Callbacks run on the main looper.
 */
public class Session
{
  private static final String STATE_KEY = "com.facebook.Session.state";
  private static final String TOKEN_KEY = "com.facebook.Session.token";
  private static Session activeSession;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final ArrayList<StatusCallback> callbacks = new ArrayList<StatusCallback>();
  private SessionState state = SessionState.CREATED;
  private String accessToken;
  
  /**
   * The stand-in needs no application id, so the context is not used.
   */
  public Session(Context context) {}
  
  public static Session getActiveSession()
  {
    return activeSession;
  }
  
  public static void setActiveSession(Session session)
  {
    activeSession = session;
  }
  
  /**
   * Makes a new active session and, when login UI is allowed, opens it with the callback. Without
   * login UI there is no cached token to open from, so nothing is opened and null is returned.
   */
  public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
  {
    Session session = new Session(activity);
    // The active session is replaced before the allowLoginUI check, even when null is returned;
    // the SDK sets it only when it opens the session, which without login UI needs a cached token.
    setActiveSession(session);
    if (!allowLoginUI) {
      return null;
    }
    session.openForRead(new OpenRequest(activity).setCallback(callback));
    return session;
  }
  
  /**
   * Keeps the state and token in the bundle for restoreSession.
   */
  public static void saveSession(Session session, Bundle bundle)
  {
    bundle.putString(STATE_KEY, session.state.name());
    bundle.putString(TOKEN_KEY, session.accessToken);
  }
  
  /**
   * The session saveSession kept in the bundle, or null when it holds none. A session that held a
   * token comes back as CREATED_TOKEN_LOADED, to be opened again.
   * @param tokenCache the stand-in caches no token; callers pass null
   */
  public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle)
  {
    if ((bundle == null) || (!bundle.containsKey(STATE_KEY))) {
      return null;
    }
    Session session = new Session(context);
    session.accessToken = bundle.getString(TOKEN_KEY);
    // The saved state only marks that a session was saved: the session comes back CREATED or
    // CREATED_TOKEN_LOADED, where the SDK restores the state it saved.
    if (session.accessToken != null) {
      session.state = SessionState.CREATED_TOKEN_LOADED;
    }
    if (callback != null) {
      session.addCallback(callback);
    }
    return session;
  }
  
  public final SessionState getState()
  {
    return this.state;
  }
  
  public final boolean isOpened()
  {
    return this.state == SessionState.OPENED;
  }
  
  public final boolean isClosed()
  {
    return (this.state == SessionState.CLOSED) || (this.state == SessionState.CLOSED_LOGIN_FAILED);
  }
  
  public final String getAccessToken()
  {
    return this.accessToken;
  }
  
  /**
   * Adds the request's callback and opens with the token of facebook.access_token; without one the
   * login fails.
   */
  public final void openForRead(OpenRequest request)
  {
    if (request.callback != null) {
      addCallback(request.callback);
    }
    // There is no state check here, so an opened or closed session opens again; the SDK throws
    // UnsupportedOperationException for a session that is not CREATED or CREATED_TOKEN_LOADED.
    String token = System.getProperty("facebook.access_token");
    if ((token == null) || ("".equals(token)))
    {
      this.accessToken = null;
      setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook login failed: no access token given (system property facebook.access_token)"));
      return;
    }
    this.accessToken = token;
    setState(SessionState.OPENED, null);
  }
  
  public final void closeAndClearTokenInformation()
  {
    this.accessToken = null;
    setState(SessionState.CLOSED, null);
  }
  
  /**
   * The stand-in starts no login activity, so no activity result belongs to it: always false.
   */
  public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
    return false;
  }
  
  public final void addCallback(StatusCallback callback)
  {
    if (!this.callbacks.contains(callback)) {
      this.callbacks.add(callback);
    }
  }
  
  public final void removeCallback(StatusCallback callback)
  {
    this.callbacks.remove(callback);
  }
  
  private void setState(final SessionState newState, final Exception exception)
  {
    this.state = newState;
    final ArrayList<StatusCallback> toCall = new ArrayList<StatusCallback>(this.callbacks);
    this.handler.post(new Runnable()
    {
      public void run()
      {
        for (StatusCallback callback : toCall) {
          callback.call(Session.this, newState, exception);
        }
      }
    });
  }
  
  public static abstract interface StatusCallback
  {
    public abstract void call(Session session, SessionState state, Exception exception);
  }
  
  public static final class OpenRequest
  {
    StatusCallback callback;
    List<String> permissions;
    
    /**
     * The stand-in shows no login screen, so the activity is not used.
     */
    public OpenRequest(Activity activity) {}
    
    public final OpenRequest setCallback(StatusCallback callback)
    {
      this.callback = callback;
      return this;
    }
    
    public final OpenRequest setPermissions(List<String> permissions)
    {
      this.permissions = permissions;
      return this;
    }
  }
  
  public static final class Builder
  {
    private final Context context;
    
    public Builder(Context context)
    {
      this.context = context;
    }
    
    public final Session build()
    {
      return new Session(this.context);
    }
  }
}
