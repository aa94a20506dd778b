// Stand-in for React Native's ReactActivity, which can't run here (no view renders here).
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {}
