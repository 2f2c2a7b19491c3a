// Stand-in for the channel SDK's application class.
package com.ssy185.sdk;

import android.app.Application;

public class SuperSYApplication extends Application {
}
