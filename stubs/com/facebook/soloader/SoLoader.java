// Stand-in for SoLoader, whose init throws here: there are no native libraries to load under Robolectric.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
