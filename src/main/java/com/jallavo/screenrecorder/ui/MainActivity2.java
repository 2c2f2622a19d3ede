package com.jallavo.screenrecorder.ui;

import android.app.Activity;

public class MainActivity2 extends Activity {
}
