// Stand-in for Google Play Services' plus moment: an activity written to the signed-in account.
package com.google.android.gms.plus;

public abstract interface c
{
}
