// Stand-in for Google Play Services' plus client settings: the account, scopes and packages the builder (plus.PlusClientBuilder) gathered.
package com.google.android.gms.internal;

public final class ed
{
  final String account;
  final String[] scopes;
  final String[] actions;
  final String[] g;
  final String packageName;
  final String callingPackageName;
  final String j;
  
  public ed(String account, String[] scopes, String[] actions, String[] g, String packageName, String callingPackageName, String j)
  {
    this.account = account;
    this.scopes = scopes;
    this.actions = actions;
    this.g = g;
    this.packageName = packageName;
    this.callingPackageName = callingPackageName;
    this.j = j;
  }
}
