package com.ideaworks3d.marmalade;

import android.app.Activity;

/**
 * Stand-in for the Marmalade engine's LoaderActivity, which no registry serves. A plain Activity:
 * Application calls only Activity's own members.
 */
public class LoaderActivity extends Activity
{
}
