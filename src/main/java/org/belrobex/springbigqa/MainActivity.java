/*
 * Empty ReactActivity subclass; NSUserDefaultsModule's relaunch intent targets this class by name.
 */
package org.belrobex.springbigqa;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {}
