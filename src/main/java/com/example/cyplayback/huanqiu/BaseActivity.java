/*
 * Activity subclass that adds nothing; subclasses get the platform behaviour unchanged.
 */
package com.example.cyplayback.huanqiu;

import android.app.Activity;

public class BaseActivity extends Activity {
}
