// Stand-in for Google Play Services' client type, the common type of the service clients (plus.a_2).
package com.google.android.gms.common;

public abstract interface b
{
}
