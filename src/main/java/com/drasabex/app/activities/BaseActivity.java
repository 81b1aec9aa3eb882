package com.drasabex.app.activities;

import android.support.v4.app.FragmentActivity;

/**
 * The screens' base. ZZQSApplication keeps track of every screen, so that the background parts
 * can show their dialogs on the newest one and logout can close them all.
 */
public class BaseActivity extends FragmentActivity {
}
