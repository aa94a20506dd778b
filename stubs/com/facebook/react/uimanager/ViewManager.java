// Stand-in for React Native's ViewManager, which can't run here.
package com.facebook.react.uimanager;

public abstract class ViewManager {}
