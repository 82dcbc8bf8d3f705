/*
 * Stand-in for the support library's AppCompatActivity (appcompat-v7 is served only as an AAR,
 * which Maven puts on no class path): the platform Activity does its work.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Has none of the support library's own members, such as getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
