// Stand-in for Google Play Services' data-object type, the common type of the person data (plus.a.b.*).
package com.google.android.gms.common.a;

public abstract interface a
{
}
