// Stand-in for Google Play Services' people buffer: the people a people request loaded (the stand-in loads none).
package com.google.android.gms.internal;

public final class em
{
}
